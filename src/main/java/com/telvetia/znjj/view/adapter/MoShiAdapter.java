/*
 * Binds each mode row of a list to an on/off switch and carries a toggle through a confirm dialog
 * and two network rounds. The switch posts DEVICEOPNE or DEVICECLOSE with the row index to the
 * handler, which asks for confirmation. Cancelling reloads the list from the local database.
 * Confirming records the chosen row in info and the new state in setModeStatue.
 * syncModeRequest(true) first pulls server changes into the mode and device-mode tables, then
 * updateModeRequest sends the switch, and its reply triggers syncModeRequest(false), which closes
 * the progress dialog and reloads the rows. The list passed in is cleared and refilled in place,
 * so the caller's list changes too.
 */
package com.telvetia.znjj.view.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.MoShiDao;
import com.telvetia.znjj.db.dao.SheBeiMoShiDao;
import com.telvetia.znjj.db.table.TB_MoShi;
import com.telvetia.znjj.db.table.TB_ShebeiMoshi;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.ModeBean;
import com.telvetia.znjj.net.bean.ModeDeviceBean;
import com.telvetia.znjj.net.bean.SwitchModeBean;
import com.telvetia.znjj.net.bean.SyncLinkedDataBean;
import com.telvetia.znjj.net.impl.SwitchModeRequest;
import com.telvetia.znjj.net.impl.SyncLinkedDataRequest;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.SwitchView;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshListView;

import java.util.List;
import java.util.Map;

public class MoShiAdapter extends BaseAdapter {

	// Handler message codes sent by the switch view and the sync requests
	private static final int DEVICEOPNE = 0x999;
	private static final int DEVICECLOSE = 0x888;
	private static final int UPDATEDONE = 0x777;

	private List<TB_MoShi> list;
	private Context context;
	private AlertDialog.Builder builder = null;
	private TB_MoShi info = null;
	private MoShiDao moshiDao = null;
	private SheBeiMoShiDao shebeimoshiDao = null;
	private int position;
	private int setModeStatue;
	private GatewayDao gatewayDao = null;
	private SharedPreferences editor;
	private SharedPreferences moshiMaxTime;
	private SharedPreferences sync;
	private Map<Integer, Boolean> map = null;
	private MoShiAdapter adapter = null;
	private int current;
	private GestureDetector gd;
	private ProgressDialog pDialog = null;
	private PullToRefreshListView lv_shebei;
	/**
	 * Bound to the looper of the thread that constructs the adapter. Every message, UPDATEDONE
	 * included, copies its arg1 into position, and the confirm callbacks read that field only when
	 * OK is pressed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			position = msg.arg1;
			switch (msg.what) {
			case DEVICEOPNE:
				// The builder is shared and keeps the cancel button set in initDialog; only the
				// message and the OK button are replaced here, so each dialog created from it
				// carries the listener for the latest request.
				builder.setMessage(context.getResources().getString(
						R.string.shebei_msg_changestatue2Open));
				builder.setCancelable(false);
				builder.setNegativeButton(context.getResources().getString(
						R.string.command_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								info = null;
								info = list.get(position);
								// The in-memory row becomes 1 at once, and setModeStatue carries
								// the same value into the switch request that updateModeRequest
								// builds.
								info.setStatus(1);
								setModeStatue = 1;
								pDialog.show();
								// true makes the sync continue to updateModeRequest afterwards
								// instead of reloading the list.
								syncModeRequest(true);
							}
						});
				builder.create().show();
				break;
			case DEVICECLOSE:
				builder.setCancelable(false);
				builder.setMessage(context.getResources().getString(
						R.string.shebei_msg_changestatue2Close));
				builder.setNegativeButton(context.getResources().getString(
						R.string.command_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								info = null;
								info = list.get(position);
								// -1 is the off state, matching the test in getView.
								info.setStatus(-1);
								setModeStatue = -1;
								pDialog.show();
								syncModeRequest(true);
							}
						});
				builder.create().show();
				break;
			case UPDATEDONE:
				// Only closes the progress dialog; refilling the list is left to the sync
				// callbacks.
				pDialog.dismiss();
				break;
			}
		};
	};

	ModeBean modeBean = null;

	/**
	 * Prepares the dialog builder, the data-access objects and the preference files before any row
	 * is bound. editor holds the current gateway under key id, and moshiMaxTime holds the last
	 * mode sync time sent to the server.
	 */
	public MoShiAdapter(Context context, List<TB_MoShi> list,
			PullToRefreshListView lv_shebei) {
		this.context = context;
		this.list = list;
		initDialog();
		adapter = this;
		moshiDao = MoShiDao.newInstance(context);
		shebeimoshiDao = SheBeiMoShiDao.newInstance(context);
		gatewayDao = GatewayDao.newInstance(context);
		editor = context.getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
		moshiMaxTime = context.getSharedPreferences("maxtime", Context.MODE_PRIVATE);
		sync = context.getSharedPreferences("sync", Context.MODE_PRIVATE);
		pDialog = new ProgressDialog(context);
		pDialog.setCancelable(false);
		pDialog.setMessage(context.getResources()
				.getString(R.string.moshi_switch));
		this.lv_shebei = lv_shebei;
	}

	/**
	 * Cancelling reloads every mode of the current gateway from the database and redraws, so each
	 * switch is set again from its stored status. The gateway falls back to gatewayDao's default
	 * when no id is stored.
	 */
	private void initDialog() {
		builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources()
				.getString(R.string.command_warn));
		builder.setPositiveButton(
				context.getResources().getString(R.string.command_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						list.clear();
						list.addAll(moshiDao.queryAllByGetewayId(editor.getString(
								"id", gatewayDao.getDefaultGateway())));
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_command_item, null);
			viewHolder.tv_item_name = (TextView) convertView
					.findViewById(R.id.tv_item_name);
			viewHolder.tv_item_other = (TextView) convertView
					.findViewById(R.id.tv_item_other);
			viewHolder.sv_shebei_shock = (SwitchView) convertView
					.findViewById(R.id.sv_shebei_shock);
			viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.position = position;
		viewHolder.tv_item_name.setText(list.get(position).getName());
		// Views are recycled, so the message codes, row index and handler are set again on every
		// bind; otherwise a reused switch would report the row it was first built for.
		viewHolder.sv_shebei_shock.setMSG(new int[] { DEVICEOPNE, DEVICECLOSE });
		viewHolder.sv_shebei_shock.setArg1(position);
		// Only -1 shows the switch off; 1 and any other status show it on.
		if (list.get(position).getStatus() == -1) {
			viewHolder.sv_shebei_shock.setCurrentStatus(false);
		} else {
			viewHolder.sv_shebei_shock.setCurrentStatus(true);
		}
		viewHolder.sv_shebei_shock.control();
		viewHolder.sv_shebei_shock.setHandler(handler);

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_item_name;
		private TextView tv_item_other;
		private SwitchView sv_shebei_shock;
		private Button btn_del;
		private int position;

		private void onclick() {
			btn_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * Pulls changes newer than the stored mode time for the current gateway and applies them to
	 * the local tables. With flag true, this is the pass before a switch: it always goes on to
	 * updateModeRequest, even when the reply is null or has result 0. With flag false, this is the
	 * pass after a switch: it dismisses the progress dialog first and then reloads the list from
	 * the database.
	 */
	private void syncModeRequest(final boolean flag) {
		SyncLinkedDataBean syncLinkedDataBean = new SyncLinkedDataBean();
		syncLinkedDataBean.setGatewayId(editor.getString("id",
				gatewayDao.getDefaultGateway()));
		syncLinkedDataBean
				.setModifyTime(moshiMaxTime.getLong(SaveKeyBean.getMoshiMaxTime(), -1));
		RequestManager.connection(new SyncLinkedDataRequest(context,
				new IRespose<SyncLinkedDataBean>() {

					@Override
					public void doResult(SyncLinkedDataBean t, int id) {
						if (!flag) {
							handler.sendEmptyMessage(UPDATEDONE);
						}
						if (t == null) {
							ToastShow.showMessage(R.string.net_getMsg_error);
							handler.sendEmptyMessage(UPDATEDONE);
						} else if (t.getResult() == 0) {
							// Nothing to apply; the switch or the reload below follows.
						} else {
							List<ModeBean> mode = t.getMode();
							List<ModeDeviceBean> mode_device = t
									.getMode_device();
							// Each record's syncType selects the action: 1 deletes the row by id,
							// 2 overwrites it, and any other value inserts it as new. The mode
							// records below follow the same scheme.
							if (mode_device != null && mode_device.size() > 0) {
								for (ModeDeviceBean info : mode_device) {
									switch (info.getSyncType()) {
									case 1:
										shebeimoshiDao.deleteByID(info.getId());
										break;
									case 2:
										TB_ShebeiMoshi tb_ShebeiMoshi = new TB_ShebeiMoshi();
										tb_ShebeiMoshi.setId(info.getId());
										tb_ShebeiMoshi.setMoShiId(info
												.getMoShiId());
										tb_ShebeiMoshi.setSheBeiId(info
												.getSheBeiId());
										shebeimoshiDao.update(info.getId(),
												tb_ShebeiMoshi);
										break;
									default:
										tb_ShebeiMoshi = new TB_ShebeiMoshi();
										tb_ShebeiMoshi.setId(info.getId());
										tb_ShebeiMoshi.setMoShiId(info
												.getMoShiId());
										tb_ShebeiMoshi.setSheBeiId(info
												.getSheBeiId());
										shebeimoshiDao.insert(tb_ShebeiMoshi);
										break;
									}
								}
							}
							if (mode != null && mode.size() > 0) {
								// The server's modify time is stored before the mode rows are
								// applied, and only when at least one mode came back. A reply
								// carrying device links alone leaves the stored time unchanged.
								moshiMaxTime.edit()
										.putLong(SaveKeyBean.getMoshiMaxTime(), t.getModifyTime())
										.commit();
								for (ModeBean info : mode) {
									TB_MoShi moshi;
									switch (info.getSyncType()) {
									case 1:
										moshiDao.deleteByID(info.getId());
										break;
									case 2:
										moshi = new TB_MoShi();
										moshi.setGatewayId(info.getGatewayId());
										moshi.setId(info.getId());
										moshi.setMemo(info.getMemo());
										moshi.setName(info.getName());
										moshi.setStatus(info.getStatus());
										moshiDao.update(info.getId(), moshi);
										break;
									default:
										moshi = new TB_MoShi();
										moshi.setGatewayId(info.getGatewayId());
										moshi.setId(info.getId());
										moshi.setMemo(info.getMemo());
										moshi.setName(info.getName());
										moshi.setStatus(info.getStatus());
										moshiDao.insert(moshi);

										break;
									}
								}
							}
						}
						if (flag) {
							updateModeRequest();
						} else {
							list.clear();
							list.addAll(moshiDao.queryAllByGetewayId(editor
									.getString(
											"id",
											gatewayDao.getDefaultGateway())));
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void doException(Exception e) {
						e.printStackTrace();
						// Falls back to whatever the local database holds for the current gateway.
						list.clear();
						list.addAll(moshiDao.queryAllByGetewayId(editor
								.getString("id",
										gatewayDao.getDefaultGateway())));
						adapter.notifyDataSetChanged();
						// No switch is sent, so the progress dialog closes in either pass.
						handler.sendEmptyMessage(UPDATEDONE);
					}
				}, 0, true, syncLinkedDataBean));
	}

	/**
	 * Sends the chosen state for the mode stored in info, so it must run only after a confirm
	 * callback has set info and setModeStatue. A null reply or result 0 shows an error and closes
	 * the progress dialog without reloading. Success and an exception both run the second sync, so
	 * the list ends up matching the server.
	 */
	private void updateModeRequest() {
		SwitchModeBean switchModeBean = new SwitchModeBean();
		switchModeBean.setGatewayId(info.getGatewayId());
		switchModeBean.setModeId(info.getId());
		switchModeBean.setModestate(setModeStatue);
		RequestManager.connection(new SwitchModeRequest(context,
				new IRespose<SwitchModeBean>() {

					@Override
					public void doResult(SwitchModeBean t, int id) {
						if (t == null) {
							ToastShow.showMessage(R.string.net_submit_error);
							handler.sendEmptyMessage(UPDATEDONE);
						} else if (t.getResult() == 0) {
							ToastShow.showMessage(R.string.net_edit_error);
							handler.sendEmptyMessage(UPDATEDONE);
						} else {
							syncModeRequest(false);
						}
					}

					@Override
					public void doException(Exception e) {
						e.printStackTrace();
						syncModeRequest(false);
					}
				}, 0, true, switchModeBean));
	}
}
