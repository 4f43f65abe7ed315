/*
 * Shows the devices of the selected gateway in a pull-to-refresh list and keeps the local device
 * table in step with the server. onCreateView builds the view once and loads rows from SheBeiDao
 * for the gateway id saved in the "defaultGateway" preferences, or GatewayDao's default when none
 * is saved. Tapping a row opens EditSheBeiActivity. Pulling down runs syncDeviceRequest, which
 * sends the last saved modify time, applies each returned change to the table, then refills the
 * list and notifies the adapter. newInstance hands out one shared static instance until onDestroy
 * clears it.
 */
package com.telvetia.znjj.activity.shebei;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseFragment;
import com.telvetia.znjj.activity.DrawerlayoutFragment;
import com.telvetia.znjj.activity.MainActivity;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.SheBeiDao;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.DeviceBean;
import com.telvetia.znjj.net.bean.SyncDevicesBean;
import com.telvetia.znjj.net.impl.SyncDeviceRequest;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.adapter.SheBeiAdapter;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshBase;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class AllSheBeiFragment extends BaseFragment {
	public static final String TAG = "Device";
	/**
	 * Shared instance returned by newInstance and reset to null in onDestroy.
	 */
	private static AllSheBeiFragment obj;// 单列对象

	private PullToRefreshListView pull_refresh_list;

	/**
	 * shebeiMaxTime keeps the server modify time from the last sync that returned devices.
	 */
	private SharedPreferences shebeiMaxTime, sync;

	private TB_SheBei currentItem = null;

	public static SlidingMenu slidingMenu;

	/**
	 * Refilled in place by both sync callbacks rather than replaced, followed by
	 * notifyDataSetChanged.
	 */
	List<TB_SheBei> list = null;// 设备的实体类型列表

	private static SheBeiAdapter adapter = null;// 设备适配器

	private View contentView;

	private SheBeiDao shebeiDao = null;

	SharedPreferences editor = null;// 默认网关配置
	GatewayDao gatewayDao = null;

	/**
	 * 设备主界面初始化
	 */
	public static AllSheBeiFragment newInstance(SlidingMenu slidingMenu) {
		// Overwritten on every call, even when the cached instance is returned.
		AllSheBeiFragment.slidingMenu = slidingMenu;
		if (obj == null) {
			obj = new AllSheBeiFragment();
		}
		return obj;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "Device  onCreateView ");
		getActivity().setTitle(R.string.item_shebei);
		// contentView is cached, so this setup runs only on the first call; later calls reuse the
		// view, list and adapter.
		if (null == contentView) {// 绑定布局

			contentView = inflater.inflate(R.layout.activity_command_listview,
					null);
			initWidget();

			editor = getActivity().getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
			sync = getActivity().getSharedPreferences("sync", Context.MODE_PRIVATE);
			shebeiMaxTime = getActivity().getSharedPreferences("maxtime", Context.MODE_PRIVATE);
			gatewayDao = GatewayDao.newInstance(getActivity());
			shebeiDao = SheBeiDao.newInstance(getActivity());
			list = shebeiDao.queryAllByGetewayId(editor.getString("id",
					gatewayDao.getDefaultGateway()));// 得到设备列表
			pull_refresh_list.setAdapter(adapter = new SheBeiAdapter(
					getActivity(), list));
			pull_refresh_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							MainActivity.currentItem = 0;
							Intent intent = new Intent(getActivity(),
									EditSheBeiActivity.class);
							// Position 0 is treated as the list header, so tapping position 1
							// opens list item 0.
							intent.putExtra("shebei", list.get(position - 1));
							startActivity(intent);
						}
					});
			// 设置监听器
			pull_refresh_list
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							syncDeviceRequest();
						}
					});
		}
		// Runs on every call, not only the first, so the refreshing state is entered each time the
		// fragment's view is shown.
		pull_refresh_list.setRefreshing(false);
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The next newInstance builds a new fragment, with views of the activity it is shown in.
		obj = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "Device  onActivityCreated ");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "Device  onResume ");

		// The refreshing state is entered on resume only while DrawerlayoutFragment.posi equals 1.
		if (DrawerlayoutFragment.posi == 1) {

			pull_refresh_list.setRefreshing(false);

		}
	}

	// 创建组件

	private void initWidget() {
		pull_refresh_list = (PullToRefreshListView) contentView
				.findViewById(R.id.pull_refresh_list);
	}

	// 同步设备
	private void syncDeviceRequest() {
		SyncDevicesBean info = new SyncDevicesBean();
		// Same gateway lookup as onCreateView: the saved id, else the default gateway.
		info.setGatewayId(editor.getString("id", gatewayDao.getDefaultGateway()));
		// Sends -1 when no modify time has been saved yet.
		info.setModifyTime(shebeiMaxTime.getLong(SaveKeyBean.getShebeiMaxTime(),-1));
		RequestManager.connection(new SyncDeviceRequest(getActivity(),new IRespose<SyncDevicesBean>() {
					@Override
					public void doResult(SyncDevicesBean t, int id) {
						// A null response or a result of 0 skips the table changes, but the list
						// below is still reloaded and the refresh completed.
						if (t != null&&t.getResult()!=0) {
							List<DeviceBean> allDevice = t.getDevice();
							if (allDevice != null && allDevice.size() > 0) {
								// Saved only when at least one device came back, and before the
								// changes are applied.
								shebeiMaxTime.edit()
										.putLong(SaveKeyBean.getShebeiMaxTime(),//保存修改时间
												t.getModifyTime()).commit();
								for (DeviceBean info : allDevice) {
									
									// Sync type 1 deletes the row by device id, 2 builds a
									// TB_SheBei from the bean and updates the row with that id,
									// and any other value inserts a new row with the same fields.
									switch (info.getSyncType()) {
									//判断修改类型
									case 1:
										//删除
										shebeiDao.deleteByID(info
												.getDevicesId());
										break;
									case 2:
										//更新
										TB_SheBei sheBei = new TB_SheBei();
										sheBei.setDevicesId(info
												.getDevicesId());
										sheBei.setEndCommand(info
												.getEndCommand());
										sheBei.setGatewayId(info
												.getGatewayId());
										sheBei.setName(info.getName());
										sheBei.setRemark(info.getRemark());
										sheBei.setStartCommand(info
												.getStartCommand());
										sheBei.setStatue(info.getStatue());
										shebeiDao.update(info
												.getDevicesId(), sheBei);
										break;
									default:
										//插入
										 sheBei = new TB_SheBei();
										sheBei.setDevicesId(info
												.getDevicesId());
										sheBei.setEndCommand(info
												.getEndCommand());
										sheBei.setGatewayId(info
												.getGatewayId());
										sheBei.setName(info.getName());
										sheBei.setRemark(info.getRemark());
										sheBei.setStartCommand(info
												.getStartCommand());
										sheBei.setStatue(info.getStatue());
										shebeiDao.insert(sheBei);
										break;
									}
								}
							}
						}
						// Reloads from the table so the list reflects every delete, update and
						// insert just applied.
						list.clear();
						list.addAll(shebeiDao.queryAllByGetewayId(editor
								.getString("id", gatewayDao.getDefaultGateway())));
						adapter.notifyDataSetChanged();
						pull_refresh_list.onRefreshComplete();
				
					}

					@Override
					public void doException(Exception e) {
						ToastShow.showMessage(R.string.net_error);
						e.printStackTrace();
						list.clear();
						// Preferences are read through the list view's context rather than
						// getActivity().
						editor = pull_refresh_list.getContext()
								.getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
						String gatewayId = editor.getString("id", gatewayDao
								.getDefaultGateway());
						Log.e(TAG, gatewayId);
						// On a network failure the list shows whatever the local table already
						// holds for that gateway.
						list.addAll(shebeiDao.queryAllByGetewayId(gatewayId));
						adapter.notifyDataSetChanged();
						// Ends the refresh so the pull indicator stops on failure as well as on
						// success.
						pull_refresh_list.onRefreshComplete();

					}
				}, 0, true, info));
	}
}
