/*
 * Builds the app's side menu: a gateway header and six entries whose taps swap the main content
 * through MainActivity. The selection is kept in currentItem, which is static so it outlives each
 * view and is read again when the view is rebuilt. tempItem holds the selection from the last time
 * the menu closed; the open and close listeners compare the two to move the highlight, stop camera
 * streams and refresh status. Tapping the header runs an incremental gateway sync whose server
 * result is written into the local gateway table. newInstance must be called before onCreateView,
 * because the view registers listeners on the static slidingMenu.
 */
package com.telvetia.znjj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.User;
import com.telvetia.znjj.activity.air.AirActivity;
import com.telvetia.znjj.activity.jiankong.WebCameraFragment;
import com.telvetia.znjj.activity.message.MessageFragment;
import com.telvetia.znjj.activity.moshi.NewModeFrag;
import com.telvetia.znjj.activity.settings.SettingsActivity;
import com.telvetia.znjj.activity.settings.SettingsGatewayActivity;
import com.telvetia.znjj.activity.shebei.NewDeviceFrag;
import com.telvetia.znjj.bean.MenuItemBean;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.table.TB_Gateway;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.GatewayBean;
import com.telvetia.znjj.net.bean.SyncGatewayBean;
import com.telvetia.znjj.net.impl.SyncGatewayRequest;
import com.telvetia.znjj.p2papi.NativeCaller;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.adapter.DrawerAdapter;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class DrawerlayoutFragment extends BaseFragment {
	private TextView tv_gatewayname;
	private ImageView iv_gatewayicon;
	private SharedPreferences share=null;
	/**
	 * Static so the open and close listeners, the handler and ui() all redraw the same adapter.
	 */
	static DrawerAdapter drawerAdapter;
	private static List<MenuItemBean> list;
	private ListView lv_menu;
	public static DrawerlayoutFragment fragment;
	public static SlidingMenu slidingMenu;
	/**
	 * Index of the selected entry, or -1 when a tap chose no page (camera without external
	 * storage).
	 */
	public static int currentItem;
	public static int posi=0;//记录当前界面
	/**
	 * Set only when the menu closes, so comparing it with currentItem shows whether the selection
	 * changed since then.
	 */
	public  int tempItem;// 用于判断选中条目是否有发生变化
	private GatewayDao dao;
	private GatewayDao gatewayDao;
	private SharedPreferences sync;
	private SharedPreferences  gatewayMaxTime;
	private ProgressDialog pdialog;
	/**
	 * Returns one cached instance and replaces slidingMenu on every call; after onDestoryCache the
	 * next call creates a new instance.
	 */
	public static DrawerlayoutFragment newInstance(SlidingMenu slidingMenu) {
		if (null == fragment) {
			fragment = new DrawerlayoutFragment();
		}
		DrawerlayoutFragment.slidingMenu = slidingMenu;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main_menu, null);
		iv_gatewayicon= (ImageView) view.findViewById(R.id.iv_menuitem_icon);
		tv_gatewayname = (TextView) view.findViewById(R.id.tv_menuitem_name);
		lv_menu = (ListView) view.findViewById(R.id.lv_menu);
		iv_gatewayicon.setBackgroundResource(R.drawable.menu_gateway);
		 share =getActivity().getSharedPreferences("defaultGateway",
					Activity.MODE_PRIVATE);
	  sync=getActivity().getSharedPreferences("sync", Activity.MODE_PRIVATE);
		gatewayMaxTime = getActivity().getSharedPreferences("maxtime", Activity.MODE_PRIVATE);
		// Shown by syncGateway and dismissed in both request callbacks.
		pdialog=new ProgressDialog(getActivity());
		pdialog.setMessage(getResources().getString(R.string.net_loading));
		pdialog.setCanceledOnTouchOutside(false);
		gatewayDao = GatewayDao.newInstance(getActivity());
		tv_gatewayname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				syncGateway();
			}
		});

		dao = GatewayDao.newInstance(getActivity());

		// Rebuilt on every onCreateView, with only entry 0 marked; the positions 0 to 5 must match
		// the switch in onActivityCreated.
		list = new ArrayList<MenuItemBean>();
		// 第一个模式图标
		list.add(new MenuItemBean(getResources().getString(R.string.item_moshi),
				true));
		list.add(new MenuItemBean(getResources().getString(R.string.item_shebei),
				false));
		list.add(new MenuItemBean(getResources().getString(R.string.item_shexiang),
				false));
		list.add(new MenuItemBean(getResources().getString(R.string.item_air),
				false));
		list.add(new MenuItemBean(getResources().getString(R.string.item_msg),
				false));
		list.add(new MenuItemBean(getResources().getString(R.string.item_settings),
				false));

		// Moves the mark to the stored selection; -1 (no page chosen, see the camera entry) keeps
		// entry 0 marked.
		if (currentItem > 0) {
			MenuItemBean bean = list.get(0);
			bean.setIscurrent(false);
			list.set(0, bean);

			bean = list.get(currentItem);
			bean.setIscurrent(true);
			list.set(currentItem, bean);
		}
		lv_menu.setAdapter(drawerAdapter = new DrawerAdapter(getActivity(), list));
		
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			
			@Override
			public void onOpened() {
				// Example: the last close left tempItem at 0 and currentItem is now 3, so entry 3
				// is marked, entry 0 is unmarked and the list redraws.
				if (tempItem != currentItem) {
					MenuItemBean bean = list.get(currentItem);
					bean.setIscurrent(true);
					list.set(currentItem, bean);

					bean = list.get(tempItem);
					bean.setIscurrent(false);
					list.set(tempItem, bean);
					drawerAdapter.notifyDataSetChanged();
				}
				
				// Runs when the camera entry is selected but was not selected at the last close;
				// it shuts down audio, talk, video, recording and all P2P sessions.
				if (currentItem == 2&&tempItem!=2) {
					NativeCaller.StopAudio();
					NativeCaller.StopTalk();
					NativeCaller.StopVideo();
					NativeCaller.stopRecordingVideo();
					NativeCaller.StopP2P();
					NativeCaller.StopALLP2P();
				}
			}
		});

		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				// Closing on the message entry clears the alarm count and its notification, then
				// redraws the list through the handler.
				if (currentItem==4) {
					if(ActivityControlTool.currentNotificeNum!=0){
						ActivityControlTool.currentNotificeNum=0;
						ActivityControlTool.cancelAlarmNotification();
					}
					 handler.sendEmptyMessage(0xd5);
				}
				
				// refreshed is also set by onPause, so the webcam status is refreshed once after
				// the camera page is entered or after the fragment resumes, and then the flag is
				// cleared.
				if (currentItem==2&&tempItem!=2) {
					refreshed=true;
				}
				
				if (currentItem==2&&refreshed) {
					MainActivity main=((MainActivity)getActivity());
					main.refreshWebcamStatus();
					refreshed=false;
				}
				// Updated last, so each check above compares against the previous close.
				tempItem = currentItem;
			}
		});
		
		return view;
	}

	private boolean refreshed=false;
	@Override
	public void onResume() {
		super.onResume();
		// Reads the key "name" from the "defaultGateway" preferences, falling back to the DAO
		// default; an empty name shows the prompt text, which syncGateway later checks for.
		String gatewayname = share.getString("name", dao.getDefaultGatewayName());
		tv_gatewayname.setText("".equals(gatewayname) ?getResources().getString(R.string.menu_gateway_get): gatewayname);
	}
	@Override
	public void onPause() {
		super.onPause();
		refreshed=true;
	}
	
	/**
	 * Sends a message to the handler, so the redraw runs on the thread that created the handler.
	 */
	public void uodateNtfNum(){
		handler.sendEmptyMessage(0xd5);
	}

	/**
	 * Ignores the message code and always redraws the whole list.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			drawerAdapter.notifyDataSetChanged();
		};
	};

	
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// MainActivity's own currentItem is reset on every tap, including a tap on the
				// entry that is already selected.
				MainActivity.currentItem=-1;
				// Tapping the selected entry only closes the menu; any other entry moves the
				// highlight and loads that entry's page.
				if (position != currentItem) {// 点击条目时，与当前条目比较
					MainActivity.selectMenuItem(position);
					for (int i = 0; i < list.size(); i++) {
						if (i == position) {
							list.get(i).setIscurrent(true);
						} else {
							list.get(i).setIscurrent(false);
						}
					}
					drawerAdapter.notifyDataSetChanged();
					currentItem = position;//设置为当前已选选项
					Fragment newContent = null;
					posi=position;//记录当前界面
					switch (position) {
					case 0:// 模式
						((MainActivity) getActivity()).hideTitle();
						newContent = new NewModeFrag();
						break;
					case 1:// 设备
						((MainActivity) getActivity()).hideTitle();
						newContent = NewDeviceFrag.newInstance(slidingMenu);
						break;
					case 2:// 摄像头
						// If storage is not mounted, entry 2 stays marked while currentItem
						// becomes -1, so the next tap on any entry, the camera included, counts as
						// a change.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							((MainActivity) getActivity()).showTitle();
							newContent = WebCameraFragment.newInstance(slidingMenu);
						} else {
							currentItem = -1;
							ToastShow.showMessage(R.string.nont_sdcard);
						}
						break;
					case 3:// 空调
						((MainActivity) getActivity()).hideTitle();
						newContent = AirActivity.newInstance();
						break;
					case 4:// 消息
						((MainActivity) getActivity()).showTitle();
						//告警数量清空
						if(ActivityControlTool.currentNotificeNum!=0){
							ActivityControlTool.currentNotificeNum=0;
							ActivityControlTool.cancelAlarmNotification();
						}
						newContent = MessageFragment.newInstance(slidingMenu);
						handler.sendEmptyMessage(0xd5);
						break;
					case 5:// 设置
						((MainActivity) getActivity()).hideTitle();
						newContent = SettingsActivity.newInstance();
						break;
					}
					// newContent is null only in the camera case without storage, and then the
					// content is left unchanged.
					if (newContent != null)
						switchFragment(newContent);
				} else {// 点击条目时，与当前条目相同
					slidingMenu.showContent();
				}
			}
		});

		
	}

	private void switchFragment(Fragment fragment) {
		// When the fragment is detached there is no activity, and the switch is skipped.
		if (getActivity() == null) {
			return;
		}  
		MainActivity mainactivity = (MainActivity) getActivity();
		mainactivity.switchFragment(fragment);
	}
	 /**
	  * Shows the message page without changing the highlight or currentItem.
	  */
	 void  setMsgFragment(){
		 switchFragment(MessageFragment.newInstance(slidingMenu));
		}
	 /**
	  * Drops the cached instance so the next newInstance builds a new one.
	  */
	 public static void onDestoryCache() {
			fragment = null;
		}

	/**
	 * Does the same highlight move as the open listener, but stops no streams and leaves tempItem
	 * unchanged.
	 */
	public void ui(){

		if (tempItem != currentItem) {
			MenuItemBean bean = list.get(currentItem);
			bean.setIscurrent(true);
			list.set(currentItem, bean);

			bean = list.get(tempItem);
			bean.setIscurrent(false);
			list.set(tempItem, bean);
			drawerAdapter.notifyDataSetChanged();
		}
	}

	// 同步网关
	private void syncGateway() {
		pdialog.show();
		SyncGatewayBean bean = new SyncGatewayBean();
		// Sends the last stored modify time, or -1 if no sync has stored one yet.
		bean.setModifyTime(gatewayMaxTime.getLong("gatewayMaxTime", -1));
		bean.setUserId(User.getUserId());
		RequestManager.connection(new SyncGatewayRequest(getActivity(), new IRespose<SyncGatewayBean>() {
			@Override
			public void doResult(SyncGatewayBean t, int id) {
				// A null reply shows an error, a result of 0 opens the gateway settings, and any
				// other result applies the returned changes.
				if(t==null){
					ToastShow.showMessage(R.string.net_getMsg_error);
				}else if (t.getResult()==0) {
					startActivity(new Intent(getActivity(),SettingsGatewayActivity.class));
				}else {
					
				List<GatewayBean> gateways = t.getGateways();
				// A null or empty gateway list leaves the stored time and the table unchanged.
				if(gateways!=null&&gateways.size()>0){
				
				// The server's modify time is stored before the changes are applied, and the next
				// sync sends it.
				gatewayMaxTime.edit().putLong("gatewayMaxTime", t.getModifyTime()).commit();
				for (GatewayBean gateway : gateways) {
					// syncType 1 deletes by id, 2 overwrites the row with that id, and any other
					// value inserts a new row.
					switch (gateway.getSyncType()) {
					case 1:
						//删除
						gatewayDao.deleteByID(gateway.getGatewayId());
						break;
					case 2:
						TB_Gateway tb_gateway=new TB_Gateway();
						tb_gateway.setHardwareVer(gateway.getHardwareVer());
						tb_gateway.setGatewayId(gateway.getGatewayId());
						tb_gateway.setMemo(gateway.getMemo());
						tb_gateway.setModel(gateway.getModel());
						tb_gateway.setName(gateway.getName());
						tb_gateway.setSoftwareVer(gateway.getSoftwareVer());
						tb_gateway.setUserId(gateway.getUserId());
						//更新
						gatewayDao.update(gateway.getGatewayId(), tb_gateway);
						break;

					default://添加
						TB_Gateway tb_gateway1=new TB_Gateway();
						tb_gateway1.setHardwareVer(gateway.getHardwareVer());
						tb_gateway1.setGatewayId(gateway.getGatewayId());
						tb_gateway1.setMemo(gateway.getMemo());
						tb_gateway1.setModel(gateway.getModel());
						tb_gateway1.setName(gateway.getName());
						tb_gateway1.setSoftwareVer(gateway.getSoftwareVer());
						tb_gateway1.setUserId(gateway.getUserId());
						gatewayDao.insert(tb_gateway1);
						break;
					}
				}
				// If the header still shows the prompt, it is filled with the default gateway
				// name; otherwise the gateway settings open.
				if(tv_gatewayname.getText().equals(getResources().getString(R.string.menu_gateway_get)) ){
						System.out.println("34543545645");
						String defaultGatewayName = share.getString("name", dao.getDefaultGatewayName());
						tv_gatewayname.setText(defaultGatewayName);
					}
				else{
					 startActivity(new Intent(getActivity(),SettingsGatewayActivity.class));
				}
			}
			}
				// Reached on every doResult path, so the dialog closes whatever the reply.
				pdialog.dismiss();
			}

			@Override
			public void doException(Exception e) {
				ToastShow.showMessage(R.string.net_error);
				e.printStackTrace();
				pdialog.dismiss();
			}
		},0, true, bean));
	
	}
	
	

	



}
