/*
 * Lists the devices of one gateway, with an icon per row that shows whether each is armed, and
 * runs a confirm-then-sync round trip when that icon is tapped. A tap posts a message to the
 * handler, which fills the shared dialog builder and shows a warning. Confirming flips the row's
 * status in memory and runs a sync with flag true. That sync merges server changes into SheBeiDao
 * and sends the changed device as an update, which in turn triggers a sync with flag false that
 * reloads the list from the database. Every query and request takes the gateway id from the
 * "defaultGateway" preferences, falling back to GatewayDao's default.
 */
package com.telvetia.znjj.view.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.SheBeiDao;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.AddDeviceBean;
import com.telvetia.znjj.net.bean.DeviceBean;
import com.telvetia.znjj.net.bean.SyncDevicesBean;
import com.telvetia.znjj.net.impl.SyncDeviceRequest;
import com.telvetia.znjj.net.impl.UpdateDeviceRequest;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.ToastShow;

import java.util.ArrayList;
import java.util.List;

public class SheBeiAdapter extends BaseAdapter {
	private Context context;
	private List<TB_SheBei> list;
	private SheBeiAdapter adapter;
	/**
	 * Message codes for the handler: DEVICEOPNE and DEVICECLOSE carry the row index in arg1 and
	 * open the confirm dialog, and UPDATEDONE closes the progress dialog.
	 */
	private static final int UPDATEDONE = 1911;
	/**
	 * Preferences whose "id" entry names the selected gateway; each read falls back to
	 * GatewayDao.getDefaultGateway().
	 */
	private SharedPreferences editor;
	private SharedPreferences sync;
	/**
	 * Holds the last server modify time under SaveKeyBean.getShebeiMaxTime(), read as -1 until a
	 * sync stores one, and sent as the modify time of each sync request.
	 */
	private SharedPreferences shebeiMaxTime;
	private static final int DEVICEOPNE = 2457;
	private static final int DEVICECLOSE = 2184;
	/**
	 * One builder is shared by both prompts: initDialog sets its title and cancel button once, and
	 * each handler message replaces the message text and the OK listener before building a new
	 * dialog.
	 */
	private AlertDialog.Builder builder = null;
	private GatewayDao gatewayDao = null;
	private SheBeiDao shebeiDao = null;
	private ProgressDialog pDialog = null;
	/**
	 * Bound to the Looper of the thread that constructs the adapter, so the UPDATEDONE posts from
	 * the network callbacks make the dismiss run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Stores the row index in the shared position field; the OK listener reads the field
			// only when pressed, so it acts on the row of the most recent message.
			position = msg.arg1;
			switch (msg.what) {
			case DEVICEOPNE:
				builder.setMessage(context.getResources().getString(
						R.string.shebei_msg_changestatue2Open));
				// The negative slot holds OK, while the positive slot, set in initDialog, holds
				// cancel.
				builder.setNegativeButton(context.getResources().getString(
						R.string.command_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						info = null;
						// The row is read when OK is pressed and kept in info, so that
						// updateDeviceRequest can send it later.
						info = list.get(position);
						// A status of -1 becomes 1 and any other value becomes -1; the change
						// lives only in memory until the update is sent.
						info.setStatue(info.getStatue()==-1?1:-1);
						// The progress dialog is dismissed only by UPDATEDONE, which is sent once
						// the follow-up sync (flag false) answers, or when this first sync fails.
						pDialog.show();
						syncDeviceRequest(true);
					}
				});
				builder.create().show();
				break;
			case DEVICECLOSE:
				builder.setMessage(context.getResources().getString(
						R.string.shebei_msg_changestatue2Close));
				builder.setNegativeButton(context.getResources().getString(
						R.string.command_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						info = null;
						info = list.get(position);
						// Reached from a row whose status was 1 at tap time: 1 becomes -1, and any
						// other value becomes 1.
						info.setStatue(info.getStatue()==1?-1:1);
						pDialog.show();
						syncDeviceRequest(true);
					}
				});
				builder.create().show();
				break;
			case UPDATEDONE:
				pDialog.dismiss();
				break;
			}
		};
	};

	public SheBeiAdapter(Context context, List<TB_SheBei> list) {
		super();
		this.context = context;
		this.list = list;
		this.adapter = this;
		// initDialog runs before the DAOs and preferences are assigned; its cancel listener reads
		// them only when pressed, after the constructor has finished.
		initDialog();
		gatewayDao = GatewayDao.newInstance(context);
		shebeiDao = SheBeiDao.newInstance(context);
		editor = context.getSharedPreferences("defaultGateway",
				Context.MODE_PRIVATE);
		sync = context.getSharedPreferences("sync", Context.MODE_PRIVATE);
		shebeiMaxTime = context.getSharedPreferences("maxtime",
				Context.MODE_PRIVATE);
		pDialog = new ProgressDialog(context);
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(context.getResources().getString(
				R.string.shebei_switch));
	}

	/**
	 * Builds the shared warning builder with its title and a cancel button that reloads the
	 * gateway's devices from SheBeiDao and refreshes the list, so the rows match the database.
	 */
	private void initDialog() {
		if (context == null)
			Log.e("dialog", "context is null");
		builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.command_warn));
		builder.setPositiveButton(context.getResources().getString(
				R.string.command_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears and refills the same list object the caller passed in, so the caller's
				// reference stays in step with what is shown.
				list.clear();
				list.addAll(shebeiDao
						.queryAllByGetewayId(editor.getString(
								"id",
								gatewayDao
										.getDefaultGateway())));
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
		// The row index is the id, so an id names a different device once the list is reloaded in
		// another order.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates only when no recycled row is given; the holder keeps the child views in the
		// row's tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_shebei_command_item, null);
			viewHolder.shebei_tv_item_name = (TextView) view
					.findViewById(R.id.shebei_tv_item_name);
			viewHolder.shebei_tv_item_other = (TextView) view
					.findViewById(R.id.shebei_tv_item_other);
			viewHolder.shebei_sv_shebei_shocks = (ImageView) view
					.findViewById(R.id.shebei_sv_shebei_shocks);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.position = position;
		viewHolder.shebei_tv_item_name.setText(list.get(position).getName());

		// Status 1 shows activity_place, and every other value, -1 included, shows
		// activity_withdraw; both branches set the image, so a recycled row never keeps an old
		// icon.
		if (list.get(position).getStatue() == 1) {
			viewHolder.shebei_sv_shebei_shocks
					.setImageResource(R.drawable.activity_place);
		} else {
			viewHolder.shebei_sv_shebei_shocks
					.setImageResource(R.drawable.activity_withdraw);
		}
		// The icon asks to disarm an armed device and to arm any other.
		viewHolder.shebei_sv_shebei_shocks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The status is read at tap time, not at bind time, so a reload after binding
				// still picks the matching prompt.
				handler.obtainMessage(list.get(position).getStatue() == 1 ? DEVICECLOSE : DEVICEOPNE, position, 0).sendToTarget();
			}
		});
		return view;
	}

	private class ViewHolder {
		private TextView shebei_tv_item_name;
		private TextView shebei_tv_item_other;
		private ImageView shebei_sv_shebei_shocks;
		private int position;
	}

	/**
	 * Sends the gateway id and the stored modify time, then applies the reply. Flag true marks the
	 * pass started by OK, which on a reply chains to updateDeviceRequest; flag false marks the
	 * pass after the update, which reloads the list.
	 */
	private void syncDeviceRequest(final boolean flag) {
		SyncDevicesBean info = new SyncDevicesBean();
		info.setGatewayId(editor.getString("id",
				gatewayDao.getDefaultGateway()));
		info.setModifyTime(shebeiMaxTime.getLong(
				SaveKeyBean.getShebeiMaxTime(), -1));
		RequestManager.connection(new SyncDeviceRequest(context,
				new IRespose<SyncDevicesBean>() {

					@Override
					public void doResult(SyncDevicesBean t, int id) {
						// UPDATEDONE is posted for a null reply in either pass and for any reply
						// in the flag-false pass; in the flag-true pass with a reply, the dialog
						// stays up for the update.
						if (!flag || t == null)
							handler.sendEmptyMessage(UPDATEDONE);
						if (t == null) {
							ToastShow
									.showMessage(R.string.net_getMsg_error);
						} else if (t.getResult() == 0) {
							if (flag) {
								updateDeviceRequest();
							}
						} else {
							List<DeviceBean> allDevice = t
									.getDevice();
							// A null or empty device list leaves the stored time and the database
							// unchanged, but the flag handling below still runs.
							if (allDevice != null && allDevice.size() > 0) {
								// The reply's time is saved before its rows are applied, and
								// commit writes it synchronously, so the next sync sends it.
								shebeiMaxTime.edit()
										.putLong(
												SaveKeyBean.getShebeiMaxTime(),
												t.getModifyTime()).commit();
								for (DeviceBean info : allDevice) {
									// Sync type 1 deletes by device id, 2 rewrites the stored row
									// from the reply's fields, and any other value inserts a new
									// row.
									switch (info.getSyncType()) {
									case 1:
										// 删除
										shebeiDao.deleteByID(info
												.getDevicesId());
										break;
									case 2:
										// 更新
										TB_SheBei sheBei = new TB_SheBei();
										sheBei.setDevicesId(info.getDevicesId());
										sheBei.setEndCommand(info.getEndCommand());
										sheBei.setGatewayId(info.getGatewayId());
										sheBei.setName(info.getName());
										sheBei.setRemark(info.getRemark());
										sheBei.setStartCommand(info
												.getStartCommand());
										sheBei.setStatue(info.getStatue());
										shebeiDao.update(info.getDevicesId(), sheBei);
										break;
									default:
										// 添加
										TB_SheBei newSheBei = new TB_SheBei();
										newSheBei.setDevicesId(info.getDevicesId());
										newSheBei.setEndCommand(info.getEndCommand());
										newSheBei.setGatewayId(info.getGatewayId());
										newSheBei.setName(info.getName());
										newSheBei.setRemark(info.getRemark());
										newSheBei.setStartCommand(info
												.getStartCommand());
										newSheBei.setStatue(info.getStatue());
										shebeiDao.insert(newSheBei);
										break;
									}
								}
							}
							// With flag true the list is left as is and the toggled info is sent
							// next; the reload happens in the flag-false pass.
							if (flag) {
								updateDeviceRequest();
							} else {
								list.clear();
								list.addAll(shebeiDao
										.queryAllByGetewayId(editor
												.getString(
														"id",
														gatewayDao
																.getDefaultGateway())));
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void doException(Exception e) {
						e.printStackTrace();
						// A failure in either pass reloads the list from the database, which drops
						// the in-memory toggle when the update was never sent.
						list.clear();
						list.addAll(shebeiDao.queryAllByGetewayId(editor.getString(
								"id", gatewayDao.getDefaultGateway())));
						adapter.notifyDataSetChanged();
						// No update is sent after a failure, so the progress dialog closes in
						// either pass.
						handler.sendEmptyMessage(UPDATEDONE);
					}
				}, 0, true, info));
	}

	/**
	 * The row picked by the last OK press and its index, shared between the handler and
	 * updateDeviceRequest.
	 */
	private TB_SheBei info;
	private int position;
	DeviceBean deviceBean = null;

	/**
	 * Sends info as a single-device update with sync type 2, copying each field, the toggled
	 * status included. A null reply, result 0 and an exception each show a different toast before
	 * the follow-up sync.
	 */
	private void updateDeviceRequest() {
		AddDeviceBean updateDeviceBean = new AddDeviceBean();
		List<DeviceBean> devices = new ArrayList<DeviceBean>();
		deviceBean = new DeviceBean();
		deviceBean.setSyncType(2);
		deviceBean.setDevicesId(info.getDevicesId());
		deviceBean.setEndCommand(info.getEndCommand());
		deviceBean.setGatewayId(info.getGatewayId());
		deviceBean.setName(info.getName());
		deviceBean.setRemark(info.getRemark());
		deviceBean.setStartCommand(info.getStartCommand());
		deviceBean.setStatue(info.getStatue());
		devices.add(deviceBean);
		updateDeviceBean.setDevice(devices);
		RequestManager.connection(new UpdateDeviceRequest(context,
				new IRespose<AddDeviceBean>() {

					@Override
					public void doResult(AddDeviceBean t, int id) {
						if (t == null) {
							ToastShow.showMessage(R.string.net_submit_error);
						} else if (t.getResult() == 0) {
							ToastShow.showMessage(R.string.net_edit_error);
						}
						// A sync with flag false pulls the merged state and closes the progress
						// dialog, after a refusal as well.
						syncDeviceRequest(false);
					}

					@Override
					public void doException(Exception e) {
						ToastShow.showMessage(R.string.net_error);
						e.printStackTrace();
						syncDeviceRequest(false);
					}
				}, 0, true, updateDeviceBean));
	}
}
