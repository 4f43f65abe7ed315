/*
 * Shows the current gateway's scene modes in a pull-to-refresh grid, loaded from the local mode
 * table. A pull to refresh runs a device sync, and both of its callbacks then start a mode sync
 * with flag false, which applies server changes to the local tables and reloads the grid. Tapping
 * a mode shows a progress dialog and runs the mode sync with flag true, which then sends a switch
 * request for the tapped mode. A successful switch, or one that throws, starts another mode sync
 * with flag false to reload the grid. The handlers share modeList, the adapter, info, pDialog and
 * the saved sync timestamps.
 */
package com.telvetia.znjj.activity.moshi;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.MainActivity;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.MoShiDao;
import com.telvetia.znjj.db.dao.SheBeiDao;
import com.telvetia.znjj.db.dao.SheBeiMoShiDao;
import com.telvetia.znjj.db.table.TB_MoShi;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.db.table.TB_ShebeiMoshi;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.DeviceBean;
import com.telvetia.znjj.net.bean.ModeBean;
import com.telvetia.znjj.net.bean.ModeDeviceBean;
import com.telvetia.znjj.net.bean.SwitchModeBean;
import com.telvetia.znjj.net.bean.SyncDevicesBean;
import com.telvetia.znjj.net.bean.SyncLinkedDataBean;
import com.telvetia.znjj.net.impl.SwitchModeRequest;
import com.telvetia.znjj.net.impl.SyncDeviceRequest;
import com.telvetia.znjj.net.impl.SyncLinkedDataRequest;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.adapter.ModeAdapter;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshBase;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshGridView;

import java.util.List;

/**
 * 情景模式展示界面
 *
 */
public class NewModeFrag extends Fragment {

	private PullToRefreshGridView gv_mode;
	/**
	 * Backing list of the adapter; every reload clears and refills this same object and then
	 * notifies the adapter, so it must not be replaced.
	 */
	private List<TB_MoShi> modeList;
	private ModeAdapter adapter;
	private ProgressDialog pDialog;

	private GatewayDao gatewayDao;
	private MoShiDao moshiDao = null;
	private SheBeiDao shebeiDao;
	private SheBeiMoShiDao shebeimoshiDao;
	/**
	 * Preferences "maxtime" holding the last modify times returned by the server, one key for
	 * devices and one for modes.
	 */
	private SharedPreferences maxTime;
	/**
	 * Preferences "defaultGateway"; its "id" entry selects the gateway, and the DAO default is
	 * used when it is absent.
	 */
	private SharedPreferences editor;

	/**
	 * Mode tapped most recently; updateModeRequest reads its gateway id and id, so it must be set
	 * before a sync with flag true.
	 */
	private TB_MoShi info = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_mode_main, null);
		gv_mode = (PullToRefreshGridView) view.findViewById(R.id.gv_mode);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = getActivity().getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		// Top padding is half the screen height minus 200 pixels, so a 1920 px screen gives 760 px
		// above the grid items.
		gv_mode.getRefreshableView().setPadding(40, height / 2 - 200, 40, 0);
		gatewayDao = GatewayDao.newInstance(getActivity());
		moshiDao = MoShiDao.newInstance(getActivity());
		editor = getActivity().getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
		modeList = moshiDao.queryAllByGetewayId(editor.getString("id", gatewayDao.getDefaultGateway()));
		adapter = new ModeAdapter(modeList, getActivity());
		gv_mode.setAdapter(adapter);
		
		maxTime = getActivity().getSharedPreferences("maxtime", Context.MODE_PRIVATE);
		shebeiDao = SheBeiDao.newInstance(getActivity());
		shebeimoshiDao = SheBeiMoShiDao.newInstance(getActivity());
		
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getActivity().getResources().getString(R.string.moshi_switch));
		// A pull runs the device sync first; the grid reload and onRefreshComplete happen later,
		// inside the mode sync it chains into.
		gv_mode.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				syncDeviceRequest();
			}
		});
		
		gv_mode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The dialog shown here is dismissed by the mode sync or the switch handler,
				// depending on which step ends the chain.
				pDialog.show();
				info = null;
				 info = modeList.get(position);
				 // Status is set only on the in-memory row; the switch request itself always sends
				 // modestate 1.
				 info.setStatus(1);
				 syncModeRequest(true);
			}
		});
		
		gv_mode.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				MainActivity.currentItem = 0;
				Intent intent = new Intent(getActivity(),EditMoShiActivity.class);
				// Reloads the list from the database before reading the position, so the extra
				// carries the stored row rather than a possibly stale one.
				modeList.clear();
				modeList.addAll(moshiDao.queryAllByGetewayId(editor.getString("id", gatewayDao.getDefaultGateway())));
				intent.putExtra("moshi", modeList.get(position));
				startActivity(intent);
				return true;
			}
		});
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		gv_mode.setRefreshing(false);
	}
	/**
	 * 同步设备信息
	 */
	private  void syncDeviceRequest(){
		SyncDevicesBean info = new SyncDevicesBean();
		info.setGatewayId(editor.getString("id", gatewayDao.getDefaultGateway()));
		// Sends -1 when no device sync time has been saved yet.
		info.setModifyTime(maxTime.getLong(SaveKeyBean.getShebeiMaxTime(), -1L));
		RequestManager.connection(new SyncDeviceRequest(getActivity(),new IRespose<SyncDevicesBean>() {
			@Override
			public void doResult(SyncDevicesBean t, int typeId) {
				// A result of 0, or a null response, applies nothing; otherwise the new modify
				// time is saved before the device records are applied.
				if(t != null&&t.getResult()!=0){
					maxTime.edit().putLong(SaveKeyBean.getShebeiMaxTime(), t.getModifyTime()).commit();
					List<DeviceBean> allDevice = t.getDevice();
					if(allDevice!=null&&allDevice.size()>0){
						for (DeviceBean info : allDevice) {
							// syncType 1 deletes and 2 updates by device id; any other value,
							// including unknown ones, inserts a new row.
							switch (info.getSyncType()) {
							case 1:
								shebeiDao.deleteByID(info.getDevicesId());
								break;
							case 2:
									TB_SheBei sheBei = new TB_SheBei();
									sheBei.setDevicesId(info.getDevicesId());
									sheBei.setEndCommand(info.getEndCommand());
									sheBei.setGatewayId(info.getGatewayId());
									sheBei.setName(info.getName());
									sheBei.setRemark(info.getRemark());
									sheBei.setStartCommand(info.getStartCommand());
									sheBei.setStatue(info.getStatue());
									shebeiDao.update(info.getDevicesId(), sheBei);
								break;
							default:
								TB_SheBei sheBei1 = new TB_SheBei();
								sheBei1.setDevicesId(info.getDevicesId());
								sheBei1.setEndCommand(info.getEndCommand());
								sheBei1.setGatewayId(info.getGatewayId());
								sheBei1.setName(info.getName());
								sheBei1.setRemark(info.getRemark());
								sheBei1.setStartCommand(info.getStartCommand());
								sheBei1.setStatue(info.getStatue());
								shebeiDao.insert(sheBei1);
								break;
							}
						}
					}
				}
				// Runs after every response, including a null one, so the grid is reloaded and the
				// refresh is finished in the mode sync.
				syncModeRequest(false);
			}
			@Override
			public void doException(Exception e) {
				ToastShow.showMessage(R.string.net_error);
				e.printStackTrace();
				// Still chains into the mode sync so the grid reloads from local data and the pull
				// gesture completes.
				syncModeRequest(false);
			}
		}, 0, true,info));
	}
	
	/**
	 * 同步情景模式
	 */
	private  void syncModeRequest(final boolean flag){
		SyncLinkedDataBean syncLinkedDataBean =  new SyncLinkedDataBean();
		syncLinkedDataBean.setGatewayId(editor.getString("id", gatewayDao.getDefaultGateway()));
		// Uses a separate timestamp key from the device sync; -1 when none is saved.
		syncLinkedDataBean.setModifyTime(maxTime.getLong(SaveKeyBean.getMoshiMaxTime(), -1L));
		RequestManager.connection(new SyncLinkedDataRequest(getActivity(),new IRespose<SyncLinkedDataBean>() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void doResult(SyncLinkedDataBean t, int typeId) {
				if(t!=null){
					// Result 0 means no changes to apply: with flag true the switch is sent at
					// once, otherwise the grid is reloaded from the database.
					if(t.getResult() == 0){
						if(flag){
							updateModeRequest();
							return;
						}
						if(getActivity()!=null)
							modeList.clear();
						modeList.addAll(moshiDao.queryAllByGetewayId(editor.getString("id", gatewayDao.getDefaultGateway())));
						adapter.notifyDataSetChanged();
					}else{
							List<ModeBean> mode = t.getMode();
							List<ModeDeviceBean> mode_device = t.getMode_device();
							// Mode-device links are applied before the modes, with the same
							// syncType scheme: 1 delete, 2 update, anything else insert.
							if(mode_device!=null&&mode_device.size()>0){
								for (ModeDeviceBean info : mode_device) {
									switch (info.getSyncType()) {
									case 1:
										shebeimoshiDao.deleteByID(info.getId());
										break;
									case 2:
											TB_ShebeiMoshi tb_ShebeiMoshi = new TB_ShebeiMoshi();
											tb_ShebeiMoshi.setId(info.getId());
											tb_ShebeiMoshi.setMoShiId(info.getMoShiId());
											tb_ShebeiMoshi.setSheBeiId(info.getSheBeiId());
											shebeimoshiDao.update(info.getId(), tb_ShebeiMoshi);
										break;
									default:
										TB_ShebeiMoshi tb_ShebeiMoshi1 = new TB_ShebeiMoshi();
										tb_ShebeiMoshi1.setId(info.getId());
										tb_ShebeiMoshi1.setMoShiId(info.getMoShiId());
										tb_ShebeiMoshi1.setSheBeiId(info.getSheBeiId());
										shebeimoshiDao.insert(tb_ShebeiMoshi1);
										break;
									}
								}
							}
							if(mode!=null&&mode.size()>0){
								// The mode time is saved only when the mode list is non-empty, so
								// a response carrying only link changes leaves the stored time as
								// it was, and the next sync sends the old time again.
								maxTime.edit().putLong(SaveKeyBean.getMoshiMaxTime(), t.getModifyTime()).commit();
								for (ModeBean info : mode) {
									switch (info.getSyncType()) {
									case 1:
										moshiDao.deleteByID(info.getId());
										break;
									case 2:
											TB_MoShi moshi = new TB_MoShi();
											moshi.setGatewayId(info.getGatewayId());
											moshi.setId(info.getId());
											moshi.setMemo(info.getMemo());
											moshi.setName(info.getName());
											moshi.setStatus(info.getStatus());
											moshiDao.update(info.getId(), moshi);
										break;
									default:
										TB_MoShi moshi1 = new TB_MoShi();
										moshi1.setGatewayId(info.getGatewayId());
										moshi1.setId(info.getId());
										moshi1.setMemo(info.getMemo());
										moshi1.setName(info.getName());
										moshi1.setStatus(info.getStatus());
										moshiDao.insert(moshi1);
										break;
									}
								}
							}
							// With flag true the switch follows the applied changes; its handler
							// reloads the grid afterwards through a sync with flag false.
							if(flag) 
							updateModeRequest();
							else{
								modeList.clear();
								modeList.addAll(moshiDao.queryAllByGetewayId(editor.getString("id", gatewayDao.getDefaultGateway())));
								adapter.notifyDataSetChanged();
							}
						}
				}else if(flag){
					// The switch is not sent, so its progress dialog closes here.
					ToastShow.showMessage(R.string.net_getMsg_error);
					pDialog.dismiss();
				}
				// The early return that sends the switch skips this line; the switch handler's
				// follow-up sync reaches it instead, but a null switch response starts no
				// follow-up.
				gv_mode.onRefreshComplete();
			}
			@Override
			public void doException(Exception e) {
				ToastShow.showMessage(R.string.net_error);
				e.printStackTrace();
				// Only the tap path shows the dialog, and only that path passes flag true.
				if(flag)
					pDialog.dismiss();
				gv_mode.onRefreshComplete();
			}
		},0, true ,syncLinkedDataBean));
	}

	/**
	 * 情景模式切换
	 */
	private  void updateModeRequest(){
		SwitchModeBean switchModeBean =  new SwitchModeBean();
		switchModeBean.setGatewayId(info.getGatewayId());
		switchModeBean.setModeId(info.getId());
		// The requested state is fixed at 1 whatever the tapped mode's stored status.
		switchModeBean.setModestate(1);
		RequestManager.connection(new SwitchModeRequest(getActivity(),new IRespose<SwitchModeBean>() {
			@Override
			public void doResult(SwitchModeBean t, int typeId) {
				if(t == null){
					pDialog.dismiss();
					ToastShow.showMessage(R.string.net_submit_error);
				}else{
					// Result 0 shows an error and leaves the grid as it is; any other result
					// reloads it through a sync with flag false.
					if(t.getResult()==0 ){
						ToastShow.showMessage(R.string.net_edit_error);
					}else{
						syncModeRequest(false);
					}
					pDialog.dismiss();
				}
			}
			@Override
			public void doException(Exception e) {
				e.printStackTrace();
				// On failure the grid is still resynced, and the dialog is closed in every case.
				syncModeRequest(false);
				pDialog.dismiss();
			}
		},0, true ,switchModeBean));
	}

}
