/*
 * Shows the signed-in user's messages from a local table in a pull-to-refresh list and keeps that
 * table in step with a server sync request. Every read goes through initData, which refills the
 * shared list in place from the DAO. Pulling down sends a forward sync starting at the saved max
 * modify time. Reaching the list end, or tapping the footer text, sends a backward sync starting
 * at the oldest shown send time. Replies are applied as deletes, updates or inserts, the max time
 * is saved, the list is reloaded, and footer state changes through the handler. The view, list
 * view, adapter and instance are static and built once, so later onCreateView calls reuse them
 * until onDestoryCache clears the instance and view.
 */
package com.telvetia.znjj.activity.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.User;
import com.telvetia.znjj.activity.ActivityControlTool;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.activity.IFragmentDestoryCache;
import com.telvetia.znjj.activity.MainActivity;
import com.telvetia.znjj.bean.MessageBean;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.UserMessageDao;
import com.telvetia.znjj.db.table.TB_UserMessage;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.AlarmIdBean;
import com.telvetia.znjj.net.bean.MSGBean;
import com.telvetia.znjj.net.bean.SyncMSGBean;
import com.telvetia.znjj.net.impl.SyncMSGRequest;
import com.telvetia.znjj.view.adapter.UserMessageAdapter;
import com.telvetia.znjj.view.pull2refresh.BaseFristRefresh;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshBase;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MsgInfoFragment extends Fragment implements View.OnClickListener,BaseFristRefresh,IFragmentDestoryCache{
	private static final String TAG = "UserMessage";
	/**
	 * The adapter holds this same list, so after creation it is cleared and refilled in place,
	 * never swapped; the adapter shows changes only after notifyDataSetChanged.
	 */
	private static List<MessageBean> messages;
	private static UserMessageAdapter adapter;
	private static PullToRefreshListView lv_activity_message;
	private Button btn_msg_delAll;
	private Button btn_msg_readAll;
	private UserMessageDao usermessageDao;
	private boolean isScrollStateIdle;
	/**
	 * Passed as the first filter to the DAO query, read-all and delete-all; nothing shown changes
	 * it from 0, and the sync method's parameter of the same name hides it.
	 */
	private static int flag=0;
	private GatewayDao gatewayDao;
	private SharedPreferences msgGetewayId;
	private String gatwayIdStr;
	
	private static View contentView;
	private static String  value;
	
	private ImageView footview_icon;
	private TextView footview_txt;
	private FrameLayout lv_footerview;

	private Animation rotate;
	private View footerview;
	
	private SharedPreferences msgMaxTime;//消息最大modifyTime
	private SharedPreferences sync;

	/**
	 * Handler codes for the footer: done hides the footer, error keeps it shown with a
	 * tap-to-retry label.
	 */
	private static final int loadMoreDone=888;
	private static final int loadMoreError=777;
	private static MsgInfoFragment obj;
	
	private Display dsp=null;
	
	/**
	 * Hands back one cached fragment until onDestoryCache sets obj to null.
	 */
	public static MsgInfoFragment newInstance(){
		if(obj==null){
			obj = new MsgInfoFragment();
		}
		return obj;
	}
	

	/**
	 * Footer changes from the network callbacks pass through here so they run on the handler's
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override  
		 public void handleMessage(Message msg) { 
			switch (msg.what) {  
			case 666:
				lv_activity_message.onRefreshComplete();
				break;
			case loadMoreDone:
				footview_icon.clearAnimation();
				footview_icon.setVisibility(View.INVISIBLE);
				lv_footerview.setVisibility(View.GONE);
				break;
			// The footer stays visible so the retry label can be tapped; invalidate redraws it
			// with the new text.
			case loadMoreError:
				footview_icon.clearAnimation();
				footview_icon.setVisibility(View.INVISIBLE);
				footview_txt.setText(R.string.onclick_refresh);
				lv_footerview.invalidate();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes any refresh still shown and reloads the first 15 rows, so table changes made
		// while away appear.
		lv_activity_message.onRefreshComplete();
		initData(15);
		adapter.notifyDataSetChanged();
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "ONCREATEVIEW");
		// Setup runs only while the static view is null, so listeners and DAOs are attached once
		// per cache lifetime.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.activity_message_main, null);
			footerview = LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_header_vertical_view, null);
			initWidget();
			gatewayDao = GatewayDao.newInstance(getActivity());
			msgMaxTime = getActivity().getSharedPreferences("maxtime", Context.MODE_PRIVATE);
			sync = getActivity().getSharedPreferences("sync", Context.MODE_PRIVATE);
			msgGetewayId =  getActivity().getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
			// The stored "id" preference wins; the DAO's default gateway is used only when none is
			// saved.
			gatwayIdStr=msgGetewayId.getString("id", gatewayDao.getDefaultGateway());
			usermessageDao=UserMessageDao.newInstance(getActivity());
			messages = new ArrayList<MessageBean>();
			btn_msg_readAll.setOnClickListener(this);
			btn_msg_delAll.setOnClickListener(this);
			lv_activity_message.getRefreshableView().addFooterView(footerview);
			lv_activity_message.setAdapter(adapter = new UserMessageAdapter(getActivity(), messages));
			initData(15);
			lv_activity_message
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// A pull refresh first clears the pending notification count. When no
							// max time has been saved yet, -1 is sent as the start time.
							if(ActivityControlTool.currentNotificeNum != 0){
								ActivityControlTool.currentNotificeNum = 0;
								ActivityControlTool.cancelAlarmNotification();
							}
							//1、代表刷新   
							syncUserMsgRequest(1,msgMaxTime.getLong("usermessagetMaxTime", -1),false);
						}
					});
			lv_activity_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions run one ahead of messages, so tapping position 1 marks
					// messages[0]; the size check drops taps past the last message, such as on the
					// footer. Only unread rows (-1) are set to 1, in the table and in memory.
					int pos=position-1;
					if(messages.size()>pos){
						if(messages.get(pos).getIsRead()==-1){
							MessageBean mb=messages.get(pos);
							mb.setIsRead(1);
							usermessageDao.update(mb.getId(), 1);
							messages.set(pos, mb);
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
			lv_activity_message.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,int scrollState) {
						// Read in onScroll so the footer is hidden only while the user is actively
						// scrolling.
						if(scrollState==SCROLL_STATE_IDLE){
							isScrollStateIdle =true;
						
						}else{
							isScrollStateIdle =false;
							
						}
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// One load goes per arrival at the end: ispollToLast, set when it is sent,
						// holds back the layouts that follow (its own reload among them) until the
						// list leaves the end.
						if(firstVisibleItem+visibleItemCount<totalItemCount){
							ispollToLast = false;
						}else if(ispollToLast){
							return;
						}
						// Loading more needs a full first page: with 10 messages at the end
						// nothing is requested, and the next branch hides the footer while
						// scrolling. The request starts from the last, oldest shown send time.
						if(firstVisibleItem+visibleItemCount==totalItemCount&&messages.size()>=15){
							lv_footerview.setVisibility(View.VISIBLE);
							footview_icon.setVisibility(View.VISIBLE);
							footview_icon.startAnimation(rotate);
							footview_txt.setText(R.string.pull_to_refresh_refreshing_label);
							syncUserMsgRequest(0,messages.get(messages.size()-1).getSendTime(),true);
							ispollToLast = true;
						}else if(firstVisibleItem+visibleItemCount==totalItemCount&&isScrollStateIdle==false){
								footview_icon.clearAnimation();
								lv_footerview.setVisibility(View.GONE);
						}
					}
				});
			footview_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Retry after an error; it reads the last message, so the list must not be
					// empty.
					footview_icon.setVisibility(View.VISIBLE);
					footview_icon.startAnimation(rotate);
					footview_txt.setText(R.string.pull_to_refresh_refreshing_label);
					syncUserMsgRequest(0,messages.get(messages.size()-1).getSendTime(),true);
				}
			});
		}
		// A view can have only one parent, so the reused view is detached before being returned
		// again.
		ViewGroup parent=(ViewGroup) contentView.getParent();
		if(parent!=null){
			parent.removeView(contentView);
		}
		return contentView;
	}

	private void initWidget() {
		lv_activity_message = (PullToRefreshListView) contentView.findViewById(R.id.lv_activity_message);
		btn_msg_delAll=(Button) contentView.findViewById(R.id.btn_msg_delAll);
		btn_msg_readAll=(Button) contentView.findViewById(R.id.btn_msg_readAll);
		lv_footerview = (FrameLayout) footerview.findViewById(R.id.lv_footerview);
		footview_icon=(ImageView) footerview.findViewById(R.id.lv_footview_image);
		footview_txt=(TextView) footerview.findViewById(R.id.lv_footview_txt);
		rotate= AnimationUtils.loadAnimation(getActivity(), R.anim.loading_rotateicon);
		footview_icon.setBackgroundResource(R.drawable.footview_refresh_bottom_img);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the loading icon spinning at a constant speed.
		rotate.setInterpolator(lin);
	}
	
	private boolean ispollToLast=false;
	/**
	 * A limit of 15 loads 15 rows; -1 loads the current size plus 14, so 15 shown gives a query
	 * for 29. Rows with send time 0 are skipped, so the list can come out shorter than the limit.
	 */
	private void initData(int limit) {
		int i=15;
		if(limit==-1){
			i = messages.size()+14;
		}
		List<TB_UserMessage> msgs=usermessageDao.queryDifferenValues(flag,User.getUserId(),i);
		messages.clear();
		if(msgs!=null&&msgs.size()>0){
			for(TB_UserMessage info:msgs){
				if(info.getSendTime()!=0){
					messages.add(new MessageBean(info.getMessageId(),info.getMessagemark(),info.getSendTime(),info.getMessageTitle(),info.getMessageContent()));
				}
			}
		}
		adapter.notifyDataSetChanged();
		if(messages!=null){
			int size = messages.size();
		}
	}
	
	private void syncUserMsgRequest(final int flag,long modifyTime,final boolean isLastProll){
		SyncMSGBean syncMSGBean = new SyncMSGBean();
		syncMSGBean.setUserId(User.getUserId());
		// Flag 1 is the forward sync started by a pull; any other flag is a backward load from the
		// given send time.
		if(flag == 1){
			syncMSGBean.setFlag(flag);
			syncMSGBean.setStartTime(modifyTime);
			syncMSGBean.setEndTime(11);
		}else{
			// The DAO derives the start time from the given send time. When it returns 0 the
			// request carries no ids; otherwise it carries the ids the DAO finds at that start
			// time.
			long resultTime=usermessageDao.queryMaxTime(User.getUserId(),modifyTime);
			if(resultTime==0){
				syncMSGBean.setIds(null);
				syncMSGBean.setFlag(flag);
				syncMSGBean.setStartTime(resultTime);
				syncMSGBean.setEndTime(modifyTime);
			}else{
				List<AlarmIdBean> idsList=usermessageDao.queryStartTime(User.getUserId(), resultTime);
				syncMSGBean.setIds(idsList);
				syncMSGBean.setFlag(flag);
				syncMSGBean.setStartTime(resultTime);
				syncMSGBean.setEndTime(modifyTime);
			}
		}
		RequestManager.connection(new SyncMSGRequest(getActivity(),new IRespose<SyncMSGBean>() {
			@Override
			public void doResult(SyncMSGBean t, int id) {
				// A null reply only affects load-more, which shows the retry label; the pull
				// spinner is closed at the end of the callback.
				if(t==null){
					if(isLastProll){
						handler.sendEmptyMessage(loadMoreError);
					}
				}else{
					// Result 0 means no changes. Load-more then shows the retry label, and a
					// backward sync reloads size plus 14 rows from the table.
					if(t.getResult() == 0){
						lv_activity_message.onRefreshComplete();
						
						if(isLastProll){
							handler.sendEmptyMessage(loadMoreError);
						}
						if (flag == 0) {
							initData(-1);
						}
					}else{
						List<MSGBean> list = t.getMessage();
						// Saved before the rows are applied; it becomes the start time of the next
						// pull refresh.
						msgMaxTime.edit().putLong("usermessagetMaxTime", t.getModifyTime()).commit();
						TB_UserMessage tb_usermessage = null;
						if(list!=null&&list.size()>0){
							for(MSGBean info:list){
								// Sync type 1 deletes, 2 updates without touching the mark, and
								// any other type inserts with the mark.
								switch (info.getSyncType()) {
								case 1:
									usermessageDao.delete(info.getMessageId());
									break;
								case 2:
									tb_usermessage = new TB_UserMessage();
									tb_usermessage.setMessageId(info.getMessageId());
									tb_usermessage.setUserId(User.getUserId());
									tb_usermessage.setMessageContent(info.getMessageContent());
									tb_usermessage.setMessageTitle(info.getMessageTitle());
									tb_usermessage.setMessageType(info.getMessageType());
									tb_usermessage.setSendTime(info.getSendTime());
									usermessageDao.update(tb_usermessage);
									break;
								default:
									tb_usermessage = new TB_UserMessage();
									tb_usermessage.setMessageId(info.getMessageId());
									tb_usermessage.setUserId(User.getUserId());
									tb_usermessage.setMessageContent(info.getMessageContent());
									tb_usermessage.setMessageTitle(info.getMessageTitle());
									tb_usermessage.setMessageType(info.getMessageType());
									tb_usermessage.setSendTime(info.getSendTime());
									tb_usermessage.setMessagemark(info.getMessagemark());
									usermessageDao.insert(tb_usermessage);
									break;
								}
							}
							// Both branches reload size plus 14 rows so newly stored rows show
							// without losing loaded pages; only the backward load zeroes the alarm
							// count.
							if(flag==1){
								initData(-1);
							}else{
								BaseActivity.currentAlarmSum = 0;
								initData(-1);
							}
							if(isLastProll){
								handler.sendEmptyMessage(loadMoreDone);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
				 lv_activity_message.onRefreshComplete();
			}
			
			@Override
			public void doException(Exception e) {
				if(isLastProll){
					handler.sendEmptyMessage(loadMoreError);
				}
				// The error message shows only while attached and while the parent pager is on
				// page 0; the casts expect a MessageFragment parent and a MainActivity host.
				if(getActivity()!=null&&getParentFragment()!=null&&((MessageFragment)getParentFragment()).getVp().getCurrentItem()==0){
					((MainActivity) getActivity()).showMessage(R.string.net_error);
				}
				e.printStackTrace();
				lv_activity_message.onRefreshComplete();
			}
		}, 0, true,syncMSGBean));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_readAll:
			BaseActivity.currentAlarmSum = 0;
			// Marks all matching rows read in the table, then reloads the first 15 so the adapter
			// reflects it.
			usermessageDao.readAll(flag,gatwayIdStr);
			initData(15);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_msg_delAll:
			BaseActivity.currentAlarmSum = 0;
			// Deletes matching rows in the table, then empties the in-memory list so the screen
			// matches without a query.
			usermessageDao.delAll(flag,gatwayIdStr);
			messages.clear();
			messages.clear();
			adapter.notifyDataSetChanged();
			// With no rows left, the footer goes as after the last page, leaving no retry to tap.
			handler.sendEmptyMessage(loadMoreDone);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onrefresh() {
		lv_activity_message.setRefreshing(false);
	}
	@Override
	public void onDestoryCache() {
		// The next newInstance and onCreateView then build a fresh fragment and view; the static
		// list, adapter and list view are replaced only during that rebuild.
		obj=null;
		contentView=null;		
	}
}
