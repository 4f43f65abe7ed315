/*
 * Creates a new mode (name, memo and a set of linked devices) for the current gateway and saves it
 * both on the server and in the local database. The gateway id always comes from the "id" entry of
 * the "defaultGateway" preferences, falling back to gatewayDao.getDefaultGateway(). Device ticks
 * live in ChooseSheBeiAdapter's static isSelected map, keyed by list position, and the save
 * handler reads that map by index into allSheBei. Saving first runs syncModeRequest, which brings
 * the local mode tables up to date. Its callbacks then call addModeRequest, which posts the new
 * mode and, on success, stores the ids the server returned and closes the screen.
 */
package com.telvetia.znjj.activity.moshi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.MoShiDao;
import com.telvetia.znjj.db.dao.SheBeiDao;
import com.telvetia.znjj.db.dao.SheBeiMoShiDao;
import com.telvetia.znjj.db.table.TB_MoShi;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.db.table.TB_ShebeiMoshi;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.ModeBean;
import com.telvetia.znjj.net.bean.ModeDeviceBean;
import com.telvetia.znjj.net.bean.SyncLinkedDataBean;
import com.telvetia.znjj.net.bean.UpdateLinkedDataBean;
import com.telvetia.znjj.net.impl.SyncLinkedDataRequest;
import com.telvetia.znjj.net.impl.UpdateLinkedDataRequest;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.adapter.ChooseSheBeiAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddMoShiActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private ProgressDialog pdialog;
	private Button btn_shebei_save;
	private ListView lv_linkedDevice;
	private MoShiDao moshiDao;
	private ImageView iv_logo;
	private EditText et_shebei_name;
	private EditText et_shebei_memo;
	/**
	 * Opens the same "defaultGateway" file as defaultGateway; its "id" entry selects the gateway
	 * for every query and request here.
	 */
	private SharedPreferences editor;
	private SharedPreferences defaultGateway;
	/**
	 * Opens the same "maxtime" file as maxTime, so a modify time written through either field is
	 * read back by the other under SaveKeyBean.getMoshiMaxTime().
	 */
	private SharedPreferences modeMaxTime;
	private SharedPreferences maxTime;
	private SheBeiMoShiDao shebeimoshiDao;
	/**
	 * Local modes of the current gateway; syncModeRequest reloads it after each sync, and nothing
	 * else on this screen reads it.
	 */
	List<TB_MoShi> moshiList = null;
	private static final int ARMING = 1;
	private List<TB_SheBei> allSheBei;
	/**
	 * Devices ticked at save time, rebuilt from isSelected on every save; addModeRequest sends
	 * them, and its callback reads them back by index.
	 */
	private List<TB_SheBei> allArming;
	/**
	 * Request body of the last add, kept as a field so the response callback can copy each mode's
	 * gateway, memo, name and status back by index.
	 */
	UpdateLinkedDataBean updateLinkedDataBean = null;
	private GatewayDao gatewayDao;
	private SheBeiDao shebeiDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_moshi_add);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.command_titlebar_onup_noother);

		editor = getSharedPreferences("defaultGateway",
				Activity.MODE_PRIVATE);
		modeMaxTime = getSharedPreferences("maxtime",
				Activity.MODE_PRIVATE);
		maxTime = getSharedPreferences("maxtime",
				Activity.MODE_PRIVATE);
		shebeiDao = SheBeiDao.newInstance(this);
		moshiDao = MoShiDao.newInstance(this);
		shebeimoshiDao = SheBeiMoShiDao.newInstance(this);
		defaultGateway = getSharedPreferences("defaultGateway",
				Activity.MODE_PRIVATE);
		gatewayDao = GatewayDao.newInstance(this);
		pdialog = new ProgressDialog(this);
		pdialog.setMessage(getResources().getString(R.string.net_submiting));
		// 查询当前网关下的所有设备
		allSheBei = shebeiDao.queryAllByGetewayId(editor.getString(
				"id", gatewayDao.getDefaultGateway()));
		allArming = new ArrayList<TB_SheBei>();
		moshiList = moshiDao.queryAllByGetewayId(editor.getString(
				"id", gatewayDao.getDefaultGateway()));
		initWidget();
		tv_title.setText(getResources().getString(R.string.moshi_add));
		lv_linkedDevice.setAdapter(new ChooseSheBeiAdapter(allSheBei, this,
				new ArrayList<Integer>()));
		iv_logo.setOnClickListener(this);
		btn_shebei_save.setOnClickListener(this);
		// Tapping a row toggles its checkbox and records the new state under the row's position in
		// the static isSelected map, which the save handler reads later.
		lv_linkedDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ChooseSheBeiAdapter.ViewHolder holder = (ChooseSheBeiAdapter.ViewHolder) view
						.getTag();
				holder.checkbox.toggle();
				ChooseSheBeiAdapter.isSelected.put(position,
						holder.checkbox.isChecked());
			}
		});
	}

	private void initWidget() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_shebei_save = (Button) findViewById(R.id.btn_shebei_save);
		et_shebei_name = (EditText) findViewById(R.id.et_shebei_name);
		et_shebei_memo = (EditText) findViewById(R.id.et_shebei_memo);
		lv_linkedDevice = (ListView) findViewById(R.id.lv_chooseshebei);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logo:
			finish();
			break;
		case R.id.btn_shebei_save:
			allArming.clear();
			// Position i of the map stands for allSheBei.get(i): with three devices and positions
			// 0 and 2 ticked, allArming receives devices 0 and 2 in that order.
			for (int i = 0; i < ChooseSheBeiAdapter.isSelected.size(); i++) {
				if (ChooseSheBeiAdapter.isSelected.get(i)) {
					allArming.add(allSheBei.get(i));
				}
			}
			// Only the name is required; the memo may be empty. Both checks run after allArming is
			// rebuilt, so a failed check still leaves the current ticks in it.
			if ("".equals(et_shebei_name.getText().toString())) {
				ToastShow.showMessage(R.string.moshi_input_name);
				break;
			}
			if (allArming.size() <= 0) {
				ToastShow.showMessage(R.string.moshi_input_least_shebei);
				break;
			}
			// Saving never posts directly: the sync request's callbacks decide whether
			// addModeRequest runs.
			syncModeRequest();
			break;

		default:
			break;
		}
	}

	// 新增布防撤防
	private void addModeRequest() {
		// Sends one ModeBean with sync type 0 and status -1, plus one ModeDeviceBean with sync
		// type 0 for each ticked device, in a single UpdateLinkedDataRequest; the progress dialog
		// stays up until the callback dismisses it.
		pdialog.show();
		updateLinkedDataBean = new UpdateLinkedDataBean();
		// 存放新增的布防和撤防
		List<ModeBean> modes = new ArrayList<ModeBean>();
		ModeBean mode = new ModeBean();
		mode.setName(et_shebei_name.getText().toString());
		mode.setMemo(et_shebei_memo.getText().toString());
		mode.setGatewayId(editor.getString("id",
				gatewayDao.getDefaultGateway()));
		mode.setSyncType(0);
		mode.setStatus(-1);
		modes.add(mode);
		// 布防和设备的关联
		List<ModeDeviceBean> modeDeviceBeans = new ArrayList<ModeDeviceBean>();
		for (int i = 0; i < allArming.size(); i++) {
			ModeDeviceBean modeDeviceBean = new ModeDeviceBean();
			modeDeviceBean.setSheBeiId(allArming.get(i).getDevicesId());
			modeDeviceBean.setSyncType(0);
			modeDeviceBeans.add(modeDeviceBean);
		}
		updateLinkedDataBean.setMode(modes);
		updateLinkedDataBean.setMode_device(modeDeviceBeans);
		RequestManager
				.connection(new UpdateLinkedDataRequest(
						AddMoShiActivity.this,
						new IRespose<UpdateLinkedDataBean>() {
							@Override
							public void doResult(UpdateLinkedDataBean t, int id) {
								// A null bean means no usable response; a non-zero result is
								// handled as success, and a result of 0 as a rejected submit.
								if (t == null) {
									ToastShow
											.showMessage(R.string.net_getMsg_error);
								} else if (t.getResult() != 0) {
									List<ModeBean> modes = t.getMode();
									if (modes != null && modes.size() > 0) {
										// Storing the server's modify time lets the next sync ask
										// only for changes made after this add.
										modeMaxTime
												.edit()
												.putLong(SaveKeyBean
														.getMoshiMaxTime(),
														t.getModifyTime())
												.commit();
										for (int i = 0; i < modes.size(); i++) {
											TB_MoShi tb_moshi = new TB_MoShi();
											tb_moshi.setId(modes.get(i).getId());
											// The id comes from the response, while the other
											// fields come from the request bean at the same index,
											// so the server must return modes in the order they
											// were sent.
											tb_moshi.setGatewayId(updateLinkedDataBean
													.getMode().get(i)
													.getGatewayId());
											tb_moshi.setMemo(updateLinkedDataBean
													.getMode().get(i).getMemo());
											tb_moshi.setName(updateLinkedDataBean
													.getMode().get(i).getName());
											tb_moshi.setStatus(updateLinkedDataBean
													.getMode().get(i)
													.getStatus());
											moshiDao.insert(tb_moshi);
										}
									}
									// 布防与设备之间的关系
									List<ModeDeviceBean> modeDeviceBean = t
											.getMode_device();
									if (modeDeviceBean != null
											&& modeDeviceBean.size() > 0) {
										for (int i = 0; i < modeDeviceBean
												.size(); i++) {
											TB_ShebeiMoshi tb_shebeiMoshi = new TB_ShebeiMoshi();
											// Every link is tied to the first returned mode, and
											// its device id is taken from allArming at the same
											// index i. The response links must therefore match
											// allArming's order and may not outnumber it.
											tb_shebeiMoshi.setMoShiId(modes
													.get(0).getId());
											tb_shebeiMoshi
													.setSheBeiId(allArming
															.get(i)
															.getDevicesId());
											tb_shebeiMoshi
													.setId(modeDeviceBean
															.get(i).getId());
											shebeimoshiDao
													.insert(tb_shebeiMoshi);
										}
									}
									// On success the dialog is dismissed and the screen closed;
									// the return skips the shared dismiss below.
									pdialog.dismiss();
									finish();
									return;
								} else {
									ToastShow
											.showMessage(R.string.net_submit_error);
								}
								pdialog.dismiss();
							}

							@Override
							public void doException(Exception e) {
								ToastShow.showMessage(R.string.net_error);
								e.printStackTrace();
								pdialog.dismiss();
							}
						}, 0, true, updateLinkedDataBean));
	}

	private void syncModeRequest() {
		// Asks the server for mode changes since the stored modify time, or since -1 when none is
		// stored. It applies them to the local tables, reloads moshiList and then calls
		// addModeRequest. A null response calls nothing further, so no add is made.
		SyncLinkedDataBean syncLinkedDataBean = new SyncLinkedDataBean();
		syncLinkedDataBean.setGatewayId(editor.getString(
				"id", gatewayDao.getDefaultGateway()));
		syncLinkedDataBean.setModifyTime(maxTime.getLong(
				SaveKeyBean.getMoshiMaxTime(), -1));
		RequestManager
				.connection(new SyncLinkedDataRequest(AddMoShiActivity.this,
						new IRespose<SyncLinkedDataBean>() {
							@TargetApi(Build.VERSION_CODES.HONEYCOMB)
							@Override
							public void doResult(SyncLinkedDataBean t, int id) {
								if (t != null) {
									// A result of 0 applies nothing: the list is only reloaded
									// before the add.
									if (t.getResult() == 0) {
										if (AddMoShiActivity.this != null) {
											moshiList.clear();
										}
										moshiList
												.addAll(moshiDao
														.queryAllByGetewayId(editor
																.getString(
																		"id",
																		gatewayDao
																				.getDefaultGateway())));
										addModeRequest();
									} else {
										List<ModeBean> mode = t.getMode();
										List<ModeDeviceBean> mode_device = t
												.getMode_device();
										// Link changes are applied before mode changes. Sync type
										// 1 deletes the row by id, 2 overwrites the row with that
										// id, and any other value inserts a new row.
										if (mode_device != null
												&& mode_device.size() > 0) {
											for (ModeDeviceBean info : mode_device) {
												switch (info.getSyncType()) {
												case 1:
													shebeimoshiDao
															.deleteByID(info
																	.getId());
													break;
												case 2:
													TB_ShebeiMoshi tb_ShebeiMoshi = new TB_ShebeiMoshi();
													tb_ShebeiMoshi.setId(info
															.getId());
													tb_ShebeiMoshi
															.setMoShiId(info
																	.getMoShiId());
													tb_ShebeiMoshi
															.setSheBeiId(info
																	.getSheBeiId());
													shebeimoshiDao.update(
															info.getId(),
															tb_ShebeiMoshi);
													break;
												default:
													TB_ShebeiMoshi tb_ShebeiMoshis = new TB_ShebeiMoshi();
													tb_ShebeiMoshis.setId(info
															.getId());
													tb_ShebeiMoshis
															.setMoShiId(info
																	.getMoShiId());
													tb_ShebeiMoshis
															.setSheBeiId(info
																	.getSheBeiId());
													shebeimoshiDao
															.insert(tb_ShebeiMoshis);
													break;
												}
											}
										}
										if (mode != null && mode.size() > 0) {
											// The modify time advances only when at least one mode
											// changed; a response carrying only link changes
											// leaves it as it was.
											maxTime.edit()
													.putLong(SaveKeyBean
															.getMoshiMaxTime(),
															t.getModifyTime())
													.commit();
											for (ModeBean info : mode) {
												switch (info.getSyncType()) {
												case 1:
													moshiDao.deleteByID(info
															.getId());
													break;
												case 2:
													TB_MoShi moshi = new TB_MoShi();
													moshi.setGatewayId(info
															.getGatewayId());
													moshi.setId(info.getId());
													moshi.setMemo(info.getMemo());
													moshi.setName(info.getName());
													moshi.setStatus(info
															.getStatus());
													moshiDao.update(
															info.getId(),
															moshi);
													break;
												default:
													TB_MoShi moshis = new TB_MoShi();
													moshis.setGatewayId(info
															.getGatewayId());
													moshis.setId(info.getId());
													moshis.setMemo(info.getMemo());
													moshis.setName(info.getName());
													moshis.setStatus(info
															.getStatus());
													moshiDao.insert(moshis);
													break;
												}
											}
										}
										moshiList.clear();
										moshiList
												.addAll(moshiDao
														.queryAllByGetewayId(editor
																.getString(
																		"id",
																		gatewayDao
																				.getDefaultGateway())));
										addModeRequest();
									}
								}
							}

							@Override
							public void doException(Exception e) {
								ToastShow.showMessage(R.string.net_error);
								e.printStackTrace();
								// A network failure during the sync still goes on to the add,
								// working from whatever local data already exists.
								addModeRequest();
							}
						}, 0, true, syncLinkedDataBean));
	}
}
