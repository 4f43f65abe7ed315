/*
 * Shows the modes stored locally for the current gateway and refreshes them from the server on
 * pull-to-refresh. A refresh first syncs devices, then, whether that succeeds or fails, syncs
 * mode-device links and modes into SQLite, reloads the modes and ends the refresh. moshiList is
 * shared by the adapter, the item click handler and both sync callbacks, and it is refilled in
 * place with clear and addAll. The gateway id always comes from the "defaultGateway" preferences
 * key "id", falling back to gatewayDao.getDefaultGateway(). The last server modify time for each
 * sync kind is kept in the "maxtime" preferences.
 */
package com.telvetia.znjj.activity.moshi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseFragment;
import com.telvetia.znjj.activity.DrawerlayoutFragment;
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
import com.telvetia.znjj.net.bean.SyncDevicesBean;
import com.telvetia.znjj.net.bean.SyncLinkedDataBean;
import com.telvetia.znjj.net.impl.SyncDeviceRequest;
import com.telvetia.znjj.net.impl.SyncLinkedDataRequest;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.adapter.MoShiAdapter;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshBase;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class MoShiFragment extends BaseFragment {
	private View contentView;
	private static View rootView;
	public static final String TAG = "Moshi";
	/**
	 * Static so that the sync callbacks and later fragment instances reach the same list view; it
	 * is assigned in initWidget.
	 */
	public static PullToRefreshListView lv_allSheBei;
	List<TB_MoShi> moshiList = null;
	/**
	 * Static and replaced in two places: once in onCreateView and again on every unchanged mode
	 * sync, so code holding an older reference may update an adapter the list no longer uses.
	 */
	public static MoShiAdapter adapter = null;
	private Button btn_add = null;
	MoShiDao moshiDao = null;
	private GatewayDao gatewayDao;
	private SheBeiDao shebeiDao;
	private SheBeiMoShiDao shebeimoshiDao;
	/**
	 * Preferences named "defaultGateway", read for the current gateway id before every query and
	 * request.
	 */
	SharedPreferences editor;
	private SharedPreferences isFirst;
	/**
	 * Preferences named "maxtime", holding device and mode modify times under the keys from
	 * SaveKeyBean; a missing key reads as -1.
	 */
	private SharedPreferences maxTime;
	private SharedPreferences sync;

	 /**
	  * Any message, whatever its code, just refreshes the current static adapter. A Handler built
	  * without a Looper uses the looper of the thread that constructs the fragment.
	  */
	 private Handler handler = new Handler() {  
		 
	        @Override  
	        public void handleMessage(Message msg) {  
	            adapter.notifyDataSetChanged();
	        } 
	 } ;
	 
	private static MoShiFragment obj;

	/**
	 * Returns the cached instance until onDestroy clears obj; the slidingMenu argument is not
	 * used.
	 */
	public static MoShiFragment newInstance(SlidingMenu slidingMenu) {
		if (obj == null) {
			obj = new MoShiFragment();
		}
		return obj;
	}
	 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "MODE onCreate ");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "MODE oncreateview ");
		getActivity().setTitle(R.string.item_moshi);

		// Setup runs once per instance: later calls reuse the cached view along with its adapter
		// and listeners, and skip the database query.
		if (contentView == null) {
			maxTime = getActivity().getSharedPreferences("maxtime", Context.MODE_PRIVATE);
			sync = getActivity().getSharedPreferences("sync", Context.MODE_PRIVATE); 
			
			gatewayDao = GatewayDao.newInstance(getActivity());
			shebeiDao = SheBeiDao.newInstance(getActivity());
			shebeimoshiDao = SheBeiMoShiDao.newInstance(getActivity());
			editor = getActivity().getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
			moshiDao = MoShiDao.newInstance(getActivity());
			
			// Loads the first snapshot of modes; this same list object is handed to the adapter
			// below.
			moshiList = moshiDao.queryAllByGetewayId(editor.getString("id", gatewayDao.getDefaultGateway()));
			contentView = inflater.inflate(R.layout.activity_moshi_main, null);

			initWidget();
			// The adapter receives moshiList by reference, so a later clear or addAll on it shows
			// up after notifyDataSetChanged.
			lv_allSheBei.setAdapter(adapter = new MoShiAdapter(getActivity(), moshiList, lv_allSheBei));
			lv_allSheBei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MainActivity.currentItem = 0;
					Intent intent = new Intent(getActivity(),
							EditMoShiActivity.class);

					// Re-reads the modes so the item passed to the editor matches the database at
					// click time, into the list the adapter shows.
					moshiList.clear();
					moshiList.addAll(moshiDao.queryAllByGetewayId(editor.getString(
							"id", gatewayDao.getDefaultGateway())));
					adapter.notifyDataSetChanged();
					// 列表带有下拉刷新头部，位置需减一
					intent.putExtra("moshi", moshiList.get(position - 1));
					startActivity(intent);

				}
			});

			btn_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.currentItem = 0;
					Intent intent = new Intent(getActivity(),
							AddMoShiActivity.class);
					startActivity(intent);
				}
			});

			//下拉刷新监听

			lv_allSheBei.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Starts the device-then-mode sync chain; the refresh indicator is ended only
					// inside syncModeRequest's callbacks.
					syncDeviceRequest();
					
				}
			});
		}
		// A cached view may still be attached to an earlier container, and Android throws
		// IllegalStateException when a view that already has a parent is added again.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "MODE onActivityCreated ");
		// Enters the refreshing state once the activity exists; it stays until onRefreshComplete
		// runs at the end of the mode sync.
		lv_allSheBei.setRefreshing(false);
	}

	private void initWidget() {
		lv_allSheBei = (PullToRefreshListView) contentView
				.findViewById(R.id.lv_activity_moshi);
		btn_add = (Button) contentView.findViewById(R.id.btn_activity_moshi_add);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG, "MODE onResume currentItem"+ DrawerlayoutFragment.posi);
 		// Re-enters the refreshing state only while drawer position 0 is selected.
 		if (DrawerlayoutFragment.posi == 0) {
 			Log.d(TAG, " mode  onresume refreshing");
 			lv_allSheBei.setRefreshing(false);
		}
 		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the next newInstance call build a fresh fragment instead of returning the destroyed
		// one.
		obj = null;

	}

	 
    /**
     * Sends the gateway id and the stored device modify time, which is -1 before the first
     * successful sync. When the result is nonzero, the new modify time is saved before the devices
     * are written, and each device is applied by syncType. The mode sync is always chained
     * afterwards, from both the result callback and the exception callback.
     */
    private void syncDeviceRequest() {
		SyncDevicesBean info = new SyncDevicesBean();
		info.setGatewayId(editor.getString("id", gatewayDao.getDefaultGateway()));
		info.setModifyTime(maxTime.getLong(SaveKeyBean.getShebeiMaxTime(), -1));

		SyncDeviceRequest request = new SyncDeviceRequest(getActivity(),
				new IRespose<SyncDevicesBean>() {
					@Override
					public void doResult(SyncDevicesBean response, int id) {
						if (null != response) {
							// A result of 0 means no local writes. Any other value carries device
							// changes, including an empty or null device list, which still
							// advances the stored time.
							if (response.getResult() != 0) {
								maxTime.edit()
										.putLong(SaveKeyBean.getShebeiMaxTime(),
												response.getModifyTime())
										.commit();
								// 更新sqlite数据库
								List<DeviceBean> allDevice = response.getDevice();
								if (allDevice != null && allDevice.size() > 0) {
									for (DeviceBean info : allDevice) {
										int syncType = info.getSyncType();
										switch (syncType) {
										case 1:// 删除
											shebeiDao.deleteByID(info.getDevicesId());
											break;
										case 2:// 更新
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

										// Any syncType other than 1 or 2 inserts, so 0 and 3 both
										// add a new row.
										default:// 新增
											TB_SheBei sheBei2 = new TB_SheBei();
											sheBei2.setDevicesId(info.getDevicesId());
											sheBei2.setEndCommand(info.getEndCommand());
											sheBei2.setGatewayId(info.getGatewayId());
											sheBei2.setName(info.getName());
											sheBei2.setRemark(info.getRemark());
											sheBei2.setStartCommand(info.getStartCommand());
											sheBei2.setStatue(info.getStatue());

											shebeiDao.insert(sheBei2);
											break;
										}
									}
								}
								
							}
						}
						// Reached for a null response, for result 0 and after the changes are
						// applied.
						syncModeRequest();
					}
					@Override
					public void doException(Exception e) {
						ToastShow.showMessage(R.string.net_error);
						e.printStackTrace();
						syncModeRequest();

					}
				}, 0, true, info);

		RequestManager.connection(request);
	}
	
	
    /**
     * Mirrors the device sync for modes. Result 0 reloads the local modes and binds a new adapter.
     * Any other result applies mode-device links first, then modes, then reloads the shared list.
     * Every path ends the pull-to-refresh.
     */
    private void syncModeRequest() {
    	SyncLinkedDataBean syncLinkedDataBean = new SyncLinkedDataBean();
    	syncLinkedDataBean.setGatewayId(editor.getString("id", gatewayDao.getDefaultGateway()));
    	syncLinkedDataBean.setModifyTime(maxTime.getLong(SaveKeyBean.getMoshiMaxTime(), -1)) ;
    	 
		SyncLinkedDataRequest request = new SyncLinkedDataRequest(getActivity(),
				new IRespose<SyncLinkedDataBean>() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void doResult(SyncLinkedDataBean response, int id) {
						if (null != response) {
							// Result 0 here means nothing changed on the server, so only the local
							// modes are reloaded.
							if (response.getResult() == 0) {
								if (getActivity() != null) {
									moshiList.clear();
								} 
								moshiList.addAll(moshiDao.queryAllByGetewayId(editor.getString(
										"id", gatewayDao.getDefaultGateway())));
								if (obj != null) {
									// Uses the static singleton's activity for the new adapter;
									// when obj is null, the old adapter stays bound.
									lv_allSheBei.setAdapter( adapter = new MoShiAdapter(obj.getActivity(), moshiList, lv_allSheBei));
								}
								// The message code 11 is not read; the handler only calls
								// notifyDataSetChanged on the adapter just bound.
								handler.sendEmptyMessage(11);
							} else {
								List<ModeBean> mode = response.getMode();
								List<ModeDeviceBean> mode_device = response.getMode_device();
								// Link rows are keyed by their own id; type 1 deletes, type 2
								// updates and any other type inserts, as with devices.
								if (mode_device != null && mode_device.size() > 0) {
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
										default:// 新增
											TB_ShebeiMoshi tb_ShebeiMoshi1 = new TB_ShebeiMoshi();
											tb_ShebeiMoshi1.setId(info.getId());
											tb_ShebeiMoshi1.setMoShiId(info.getMoShiId());
											tb_ShebeiMoshi1.setSheBeiId(info.getSheBeiId());
											shebeimoshiDao.insert(tb_ShebeiMoshi1);
											break;
										}
									}
								}

								// 处理场景数据
								if (mode != null && mode.size() > 0) {
									// The mode modify time advances only when the mode list is
									// non-empty. A response carrying only link changes leaves it
									// as it was, so the next request sends the same time again.
									maxTime.edit()
											.putLong(SaveKeyBean.getMoshiMaxTime(),
													response.getModifyTime())
											.commit();
									// 更新sqlite数据库
									for (ModeBean info : mode) {
										switch (info.getSyncType()) {
										case 1:// 删除
											moshiDao.deleteByID(info.getId());
											break;
										case 2:// 更新
											TB_MoShi moshi = new TB_MoShi();
											moshi.setGatewayId(info.getGatewayId());
											moshi.setId(info.getId());
											moshi.setMemo(info.getMemo());
											moshi.setName(info.getName());
											moshi.setStatus(info.getStatus());
											moshiDao.update(info.getId(), moshi);
											break;
										default:// 新增
											TB_MoShi moshi0 = new TB_MoShi();
											moshi0.setGatewayId(info.getGatewayId());
											moshi0.setId(info.getId());
											moshi0.setMemo(info.getMemo());
											moshi0.setName(info.getName());
											moshi0.setStatus(info.getStatus());
											moshiDao.insert(moshi0);
											break;
										}
									}

								}
								// Refilled in place so the adapter bound earlier sees the rows
								// after notifyDataSetChanged.
								moshiList.clear();
								moshiList.addAll(moshiDao.queryAllByGetewayId(editor.getString(
										"id", gatewayDao.getDefaultGateway())));
								adapter.notifyDataSetChanged();
							}
						}
						// Runs for a null response and for every result value; doException also
						// calls it so the refresh header is dismissed on network errors.
						lv_allSheBei.onRefreshComplete();
					}

					@Override
					public void doException(Exception e) {
						ToastShow.showMessage(R.string.net_error);
						e.printStackTrace();
						lv_allSheBei.onRefreshComplete();

					}
				}, 0, true, syncLinkedDataBean);

		RequestManager.connection(request);
	}


}
