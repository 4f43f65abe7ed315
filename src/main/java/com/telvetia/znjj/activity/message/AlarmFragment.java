/*
 * Lists alarm messages for the current gateway in a pull-to-refresh expandable list, backed by the
 * local alarm table and synced with the server. initData fills groupList from the table. When it
 * holds 15 or more rows, an extra row built with TB_Alarm(-1) is appended as the last group.
 * Pulling down syncs with flag 1 from the stored alarm max time. Scrolling to the end, or the
 * handler's MSGSYNC, syncs with flag 0 from the send time of the next-to-last group. Each sync
 * applies deletes, updates and inserts to the table, then reloads the list from it. The handler
 * also confirms single-message deletes carried in MSGDEL.
 */
package com.telvetia.znjj.activity.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.telvetia.znjj.R;
import com.telvetia.znjj.User;
import com.telvetia.znjj.activity.ActivityControlTool;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.activity.MainActivity;
import com.telvetia.znjj.db.dao.AlarmDao;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.table.TB_Alarm;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.AlarmBean;
import com.telvetia.znjj.net.bean.SyncAlarmBean;
import com.telvetia.znjj.net.impl.SyncAlarmRequest;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.view.adapter.AlarmAdapter;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshBase;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class AlarmFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * When MSGSYNC arrives, the handler asks the server for older messages. MSGDEL must carry the
	 * TB_Alarm to delete in msg.obj.
	 */
	public static final int MSGSYNC = 777;
	
	private static final int MSGDEL = 888;
	
	private static final String TAG = "AlarmFragment";
	private Button btn_msg_delAll;
	//全部阅读
	private Button btn_msg_readAll;
	/**
	 * It is static so that the static ui() can start a refresh; it holds the view found by the
	 * latest initWidget call.
	 */
	private static PullToRefreshExpandableListView pull_refresh_expandable_list;
	private ExpandableListView lv_message;
	List<TB_Alarm> groupList = null;
	List<List<TB_Alarm>> childList = null;
	private AlarmAdapter adapter;
	private AlarmDao alarmDao;
	private SharedPreferences msgMaxTime;
	private SharedPreferences sync, gateway;
	private GatewayDao gatewayDao;
	private boolean isStop;
	private boolean isScrollStop;
	
	
	/**
	 * This flag makes reaching the list end send a single load-more request; initData clears it
	 * only when it appends the extra last row again.
	 */
	private boolean ispollToLast = false;
	private int flag;
	
	private String value;
	private TB_Alarm alarmBean;

	private View contentView;
	
	private FrameLayout fl_inner = null;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG, "AlarmFragment oncreateview");
		// The view is cached, so setup runs only on the first call. Later calls detach it from its
		// old parent before returning it, since a view can have only one parent.
		if (contentView == null) {
			contentView = inflater
					.inflate(R.layout.activity_settings_msg, null);
			
			initWidget();
			msgMaxTime = getActivity().getSharedPreferences("maxtime",
					Context.MODE_PRIVATE);
			sync = getActivity().getSharedPreferences("sync",
					Context.MODE_PRIVATE);
			gateway = getActivity().getSharedPreferences("defaultGateway",
					Context.MODE_PRIVATE);
			gatewayDao = GatewayDao.newInstance(getActivity());
			alarmDao = AlarmDao.newInstance(getActivity());
			groupList = new ArrayList<TB_Alarm>();
			childList = new ArrayList<List<TB_Alarm>>();

			initData(15);
			
			// 得到这个引用
			lv_message = pull_refresh_expandable_list.getRefreshableView();
			
			lv_message.setGroupIndicator(null);
			
			
			pull_refresh_expandable_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			pull_refresh_expandable_list
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
						@Override
						public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
							if (ActivityControlTool.currentNotificeNum != 0) {
								ActivityControlTool.currentNotificeNum = 0;
								ActivityControlTool.cancelAlarmNotification();// 清空消息
							}
						
							// A pull-down requests newer changes (flag 1) starting from the stored
							// alarm max time, or -1 if none has been saved yet.
							syncUserMsgRequest(1, msgMaxTime.getLong(SaveKeyBean.getAlarmMaxTime(), -1),false);
						}
					});
			
			
			// 设置适配器
			lv_message.setAdapter(adapter = new AlarmAdapter(getActivity(), groupList, childList, getHandler()));
			
			lv_message.setDividerHeight(0);
			
			// 设置事件监听
			// ExpandableList的事件监听主要有GroupClick、GroupExpand、GroupCollapse 和ChildClick
			// 要根据不同的事件，指派不同的Callback内部接口
			lv_message
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							// A mark of -1 becomes 1 on tap and is saved. currentAlarmSum is then
							// recounted from queryAllUnRead, or set to 0 when that returns null.
							if(groupList.get(groupPosition).getMessagemark()==-1){
								TB_Alarm bean = groupList.get(groupPosition);
								bean.setMessagemark(1);
								alarmDao.update(bean);
								groupList.set(groupPosition, bean);
								if(alarmDao.queryAllUnRead()!=null){
									BaseActivity.currentAlarmSum = alarmDao.queryAllUnRead().size();
								}else{
									BaseActivity.currentAlarmSum = 0;
								}
								adapter.notifyDataSetChanged();
							}
							// A tap on a last group with an empty title posts MSGSYNC instead of
							// expanding; returning true consumes the click.
							if (groupPosition == groupList.size() - 1
									&& "".equals(groupList.get(groupList.size() - 1).getMessageTitle())) {
								getHandler().sendEmptyMessage(MSGSYNC);
								return true;
							}
							
							return false;
						}
					});
			
			
			pull_refresh_expandable_list.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView paramAbsListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// This fires when the final item is visible and at least 15 groups exist. For
					// example, with 15 rows plus the extra row (16 groups), index 14 supplies the
					// send time, which is the last real row. isLastProll is true, so a failed
					// request resets the last row's messageId to 0.
					if (firstVisibleItem+visibleItemCount == totalItemCount && groupList.size() >= 15 && !ispollToLast) {
						
						syncUserMsgRequest(0, groupList.get(groupList.size() - 2).getSendTime(),true);
						ispollToLast = true;
					} 
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				isScrollStop=scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE?true:false;
			}
				
		});
			
			
			

			btn_msg_delAll.setOnClickListener(this);
			btn_msg_readAll.setOnClickListener(this);

		}
		ViewGroup vg = (ViewGroup) contentView.getParent();
		if (vg != null) {
			vg.removeView(contentView);
		}
		return contentView;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "AlarmFragment onActivityCreated");
		pull_refresh_expandable_list.setRefreshing(false);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSGSYNC:
				// Like the scroll path, this uses the next-to-last group's send time, but with
				// isLastProll false, so failure leaves the last row alone.
				syncUserMsgRequest(0, groupList.get(groupList.size()-2).getSendTime(),false);
				break;

			case MSGDEL:
				alarmBean = (TB_Alarm) msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle( "提示");
				builder.setMessage( "是否删除此消息");
				builder.setPositiveButton( "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Groups are collapsed before the delete. initData(-1) then
								// reloads at the current length instead of dropping back to the
								// first 15 rows.
								collapseAllGroup();
								alarmDao.delete(alarmBean.getMessageId());
								initData(-1);
								adapter.notifyDataSetChanged();
							}
						});
				builder.setNegativeButton( "取消", null);
				builder.create().show();
				break;
			
			}
		}
	};

	// 闭合ExpandableListView所有的Group
	private void collapseAllGroup() {
		if(groupList!=null && groupList.size()>0){
			for (int i = 0; i < groupList.size(); i++) {
				lv_message.collapseGroup(i);
			}
		}
		 
		
	}

	private void initWidget() {
		pull_refresh_expandable_list = (PullToRefreshExpandableListView) contentView
				.findViewById(R.id.pull_refresh_expandable_list);

		btn_msg_delAll = (Button) contentView
				.findViewById(R.id.btn_msg_delAll);
		btn_msg_readAll = (Button) contentView
				.findViewById(R.id.btn_msg_readAll);
	}

	/**
	 * A limit of -1 queries groupList.size() plus 14 rows; any other value queries 15. For
	 * example, 16 groups give a query limit of 30. The gateway id comes from the "defaultGateway"
	 * preferences key "id", falling back to the DAO's default gateway.
	 */
	private void initData(int limit) {
		// 讲群组内容添加进去
		int i = 0;
		if(limit==-1){
			i = groupList.size()+14;
		}else{
			i = 15;
		}
		List<TB_Alarm> msgs = alarmDao.queryAll(i, gateway.getString("id", gatewayDao.getDefaultGateway()));
		groupList.clear();
		childList.clear();
		
		if(msgs!=null&&msgs.size()>0){
			for(TB_Alarm tbinfo :msgs){
				// Rows whose send time is 0 are left out of the list.
				if(tbinfo.getSendTime()!=0){
					groupList.add(tbinfo);
					childList.add(groupList);
				}
			}
		}
		
		// Fewer than 15 rows means no extra last row, and the scroll listener's load-more also
		// stays off.
		if( groupList!=null&&groupList.size()>=15 ){
			groupList.add(new TB_Alarm(-1));
			childList.add(groupList);
			ispollToLast = false;
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "AlarmFragment onresume");
	}
	
	
	
	private void syncUserMsgRequest(final int flag, long modifyTime,final boolean isLastProll) {

		// When "syncAlrm" is false (it defaults to true), no request is sent and the refresh
		// spinner is just closed.
		if (!sync.getBoolean("syncAlrm", true)) {
			collapseAllGroup();
			pull_refresh_expandable_list.onRefreshComplete();
			return;
		}
		
		SyncAlarmBean bean = new SyncAlarmBean();
		bean.setUserId(User.getUserId());
		bean.setFlag(flag);
		bean.setModifyTime(modifyTime);

		RequestManager.connection(new SyncAlarmRequest(getActivity(),
				new IRespose<SyncAlarmBean>() {

					@Override
					public void doResult(SyncAlarmBean t, int id) {

						// With no reply during a load-more, the last row's messageId is set to 0
						// and the list is redrawn.
						if (t == null) {
							if(isLastProll){
								groupList.get(groupList.size()-1).setMessageId(0);
								adapter.notifyDataSetChanged();
							}
							
						} else {
							// A result of 0 changes nothing; only a nonzero result applies the
							// returned messages.
							if (t.getResult() == 0) {
							} else {

								List<AlarmBean> list = t.getMessage();

								// The new max time is saved even when the returned list is empty.
								msgMaxTime.edit()
										.putLong(SaveKeyBean.getAlarmMaxTime(),t.getModifyTime()).commit();

								if (list != null && list.size() > 0) {

									TB_Alarm tbMsg = null;
									for (AlarmBean msg : list) {

										// Sync type 1 deletes and type 2 updates without touching
										// the mark. Any other type inserts, copying the mark, but
										// only when the send time is nonzero.
										switch (msg.getSyncType()) {
										case 1:
											alarmDao.delete(msg.getMessageId());
											break;
										case 2:
											tbMsg = new TB_Alarm();
											tbMsg.setMessageId(msg.getMessageId());
											tbMsg.setMessageGatewayId(msg.getMessageGatewayId());
											tbMsg.setMessageContent(msg.getMessageContent());
											tbMsg.setMessageTitle(msg.getMessageTitle());
											tbMsg.setSendTime(msg.getSendTime());
											alarmDao.update(tbMsg);
											break;
										default:
											if(msg.getSendTime()!=0){
												tbMsg = new TB_Alarm();
												tbMsg.setMessageId(msg.getMessageId());
												tbMsg.setMessageGatewayId(msg.getMessageGatewayId());
												tbMsg.setMessageContent(msg.getMessageContent());
												tbMsg.setMessageTitle(msg.getMessageTitle());
												tbMsg.setSendTime(msg.getSendTime());
												tbMsg.setMessagemark(msg.getMessagemark());
												alarmDao.insert(tbMsg);
											}
											
										}

									}

									// A pull-down (flag 1) reloads the first 15 rows; a load-more
									// extends the current length.
									if (flag == 1) {
										initData(15);
									} else {
										initData(-1);
									}

									adapter.notifyDataSetChanged();
								}
							}
						}
						// Both the null and non-null paths end by collapsing groups and closing
						// the refresh spinner.
						collapseAllGroup();
						pull_refresh_expandable_list.onRefreshComplete();
					}

					@Override
					public void doException(Exception e) {

						// The host is checked for null because the fragment may be detached when
						// the reply arrives; the cast expects a MainActivity host.
						if(getActivity()!=null){
							((MainActivity) getActivity()).showMessage(R.string.net_error);
						}
						e.printStackTrace();
						collapseAllGroup();
						pull_refresh_expandable_list.onRefreshComplete();
						if(isLastProll){
							groupList.get(groupList.size()-1).setMessageId(0);
							adapter.notifyDataSetChanged();
						}
					}
				}, 0, true, bean));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_readAll:
			// Resets the unread count, marks every alarm of the current gateway read, and reloads
			// the first 15 rows.
			BaseActivity.currentAlarmSum = 0;
			alarmDao.readAll(gateway.getString("id", gatewayDao.getDefaultGateway()));
			initData(15);
			adapter.notifyDataSetChanged();

			break;
		case R.id.btn_msg_delAll:
			// Deleting all clears both lists directly instead of querying the now-empty table.
			BaseActivity.currentAlarmSum = 0;
			alarmDao.delAll(gateway.getString("id", gatewayDao.getDefaultGateway()));
			groupList.clear();
			childList.clear();
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Starts a refresh on the shared list; this works only after onCreateView has run once, since
	 * the static field is null before then.
	 */
	public static void ui(){
		
		pull_refresh_expandable_list.setRefreshing();
		
	}
	

}
