/*
 * Shows the signed-in user's messages from the local table in a pull-to-refresh list and keeps
 * that table in step with the server through SyncMSGRequest. The instance, its inflated view, the
 * list view, the adapter and the message list are static, so they outlive one onCreateView and are
 * rebuilt only after onDestoryCache clears the instance and view. Pulling down asks for changes
 * since the stored max time. Reaching the bottom asks for messages older than the last one shown.
 * Each reply is written through UserMessageDao, then initData re-reads the table into the shared
 * list and the handler updates the footer.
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

/**
 * 消息主界面
 */
public class MsgNoticeFragment extends Fragment implements View.OnClickListener,
		BaseFristRefresh, IFragmentDestoryCache {
	private static final String TAG = "MsgNoticeFragment";
	private static UserMessageAdapter adapter;
	private static PullToRefreshListView lv_activity_message;
	/**
	 * Passed to queryDifferenValues, readAll and delAll; nothing in this class changes it from 1,
	 * and the parameter of the same name in syncUserMsgRequest hides it there.
	 */
	private static int flag = 1;
	private GatewayDao gatewayDao;
	private Button btn_msg_readAll, btn_msg_delAll;
	private static String value;
	/**
	 * The one list the adapter was built with, so every reload clears and refills this instance
	 * rather than replacing it.
	 */
	private static List<MessageBean> messages;
	/**
	 * Holds "usermessagetMaxTime", the modify time from the last reply with a non-zero result; a
	 * pull-down sends -1 until one is stored.
	 */
	private SharedPreferences msgMaxTime;
	private SharedPreferences sync;
	/**
	 * Its "id" entry picks the gateway for read-all and delete-all, falling back to the DAO's
	 * default gateway.
	 */
	private SharedPreferences gateway;
	private UserMessageDao usermessageDao;
	private boolean ispollToLast = false;
	private boolean isScrollStateIdle; // 判断ListView是否处于空闲状态
	private Display dsp = null;
	private FrameLayout lv_footerview;
	private View footerview;
	private ImageView footview_icon;
	private TextView footview_txt;
	private Animation rotate;
	private static final int loadMoreError = 777; // 数据接受错误
	private static final int loadMoreDone = 888; // 加载更多完成
	/**
	 * A Handler built with no looper uses the creating thread's looper, so footer changes sent
	 * from the request callbacks run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The footer stays visible with tap-to-retry text, which is what footview_txt's click
			// listener resends from.
			case loadMoreError:
				MsgNoticeFragment.this.footview_icon.clearAnimation();
				MsgNoticeFragment.this.footview_icon
						.setVisibility(View.INVISIBLE);
				MsgNoticeFragment.this.footview_txt
						.setText(R.string.onclick_refresh);
				lv_footerview.invalidate();
				break;
			// Hides the whole footer.
			case loadMoreDone:
				MsgNoticeFragment.this.footview_icon.clearAnimation();
				MsgNoticeFragment.this.footview_icon
						.setVisibility(View.INVISIBLE);
				MsgNoticeFragment.this.lv_footerview.setVisibility(View.GONE);
				break;
			case 666:
				lv_activity_message.onRefreshComplete();
			default:
				break;
			}
		}
	};
	private static View contentView;
	private static MsgNoticeFragment obj;

	/**
	 * One shared instance is kept until onDestoryCache resets it.
	 */
	public static MsgNoticeFragment newInstance() {
		if (obj == null) {
			obj = new MsgNoticeFragment();
		}
		return obj;
	}

	public MsgNoticeFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "ONCREATEVIEW");
		// Later calls skip this block and reuse the static view, so listeners and the first load
		// are set up once per cached instance.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.activity_message_main,
					null);
			// The footer must exist before initWidget, which looks up its children.
			footerview = LayoutInflater.from(getActivity()).inflate(
					R.layout.pull_to_refresh_header_vertical_view, null);

			initWidget();

			gatewayDao = GatewayDao.newInstance(getActivity());
			// 获取最新的消息更新时间
			msgMaxTime = getActivity().getSharedPreferences("maxtime",
					Context.MODE_PRIVATE);
			sync = getActivity()
					.getSharedPreferences("sync", Context.MODE_PRIVATE);
			gateway = getActivity().getSharedPreferences("defaultGateway",
					Context.MODE_PRIVATE);
			usermessageDao = UserMessageDao.newInstance(getActivity());
			messages = new ArrayList<MessageBean>();

			btn_msg_readAll.setOnClickListener(this);
			btn_msg_delAll.setOnClickListener(this);
			/* 将footview的视图加到这里 */
			lv_activity_message.getRefreshableView()
					.addFooterView(footerview);
			lv_activity_message.setAdapter(adapter = new UserMessageAdapter(
					getActivity(), messages));
			// 初始化默认只显示一页的数据
			initData(15);
			// 给listview设置下拉刷新
			lv_activity_message
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// A pull-down also clears the pending notification count and cancels
							// the alarm notification.
							if (ActivityControlTool.currentNotificeNum != 0) {
								ActivityControlTool.currentNotificeNum = 0;
								ActivityControlTool.cancelAlarmNotification();
							}
							syncUserMsgRequest(1, msgMaxTime.getLong(
									"usermessagetMaxTime", -1), false);
						}
					});
			lv_activity_message
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) { // 点击ListView中任何一项，执行的响应操作
							// Rows sit one ahead of messages, so position 3 maps to
							// messages.get(2); tapping the footer gives position size+1, which
							// fails the size check. Only rows still at -1 are marked read and
							// saved by id.
							if (messages.size() > (position - 1)
									&& messages.get(position - 1).getIsRead() == -1) {
								MessageBean mb = messages.get(position - 1);
								mb.setIsRead(1);
								usermessageDao.update(mb.getId(), 1);
								messages.set(position - 1, mb);
								adapter.notifyDataSetChanged();
							}

						}
					});

			// 为listview 增加下滑刷新最老的消息
			lv_activity_message.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					isScrollStateIdle = (scrollState == SCROLL_STATE_IDLE);
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// One load goes per arrival at the end: ispollToLast, set when it is sent, holds
					// back the layouts that follow (its own reload among them) until the list leaves
					// the end.
					if (firstVisibleItem + visibleItemCount < totalItemCount) {
						ispollToLast = false;
					} else if (ispollToLast) {
						return;
					}
					// A full page (15) is needed before loading older messages; with 10 shown no
					// request goes, since the first load already got fewer than a page.
					if ((firstVisibleItem + visibleItemCount) == totalItemCount
							&& messages.size() >= 15) {
						lv_footerview.setVisibility(View.VISIBLE);
						footview_icon.setVisibility(View.VISIBLE);
						footview_icon.startAnimation(rotate);
						footview_txt
								.setText(R.string.pull_to_refresh_refreshing_label);
						// The oldest shown send time bounds the request from above.
						syncUserMsgRequest(
								0,
								messages.get(messages.size() - 1).getSendTime(),
								true);
						ispollToLast = true;
					} else if ((firstVisibleItem + visibleItemCount) == totalItemCount
							&& !isScrollStateIdle) {
						footview_icon.clearAnimation();
						lv_footerview.setVisibility(View.GONE);
					}
				}
			});
			// The retry sends the same load-older request but does not set ispollToLast.
			footview_txt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					footview_icon.setVisibility(View.VISIBLE);
					footview_icon.startAnimation(rotate);
					footview_txt
							.setText(R.string.pull_to_refresh_refreshing_label);
					syncUserMsgRequest(0,
							messages.get(messages.size() - 1).getSendTime(),
							true);
				}
			});
		}
		// The cached view may still sit in an earlier container; a view with a parent cannot be
		// added to another, so it is detached first.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	private void initWidget() {
		lv_activity_message = (PullToRefreshListView) contentView
				.findViewById(R.id.lv_activity_message);
		btn_msg_delAll = (Button) contentView.findViewById(R.id.btn_msg_delAll);
		btn_msg_readAll = (Button) contentView
				.findViewById(R.id.btn_msg_readAll);
		lv_footerview = (FrameLayout) footerview
				.findViewById(R.id.lv_footerview);
		footview_icon = (ImageView) footerview
				.findViewById(R.id.lv_footview_image);
		footview_txt = (TextView) footerview.findViewById(R.id.lv_footview_txt);
		rotate = AnimationUtils.loadAnimation(getActivity(),
				R.anim.loading_rotateicon);
		footview_icon
				.setBackgroundResource(R.drawable.footview_refresh_bottom_img);
		LinearInterpolator lin = new LinearInterpolator();
		rotate.setInterpolator(lin);
	}

	/**
	 * A limit of -1 grows the window by one page less one: 30 shown gives 30+15-1 = 44; any other
	 * value reads 15. Rows with send time 0 are skipped.
	 */
	private void initData(int limit) {
		if (limit == -1) {
			limit = messages.size() + 15 - 1;
		} else {
			limit = 15;
		}
		// The query runs before messages is cleared, so the list is emptied only once new rows are
		// in hand.
		List<TB_UserMessage> msgs = usermessageDao.queryDifferenValues(flag,User.getUserId(), limit);
		messages.clear();
		if (msgs != null && msgs.size() > 0) {
			for (TB_UserMessage info : msgs) {
				if (info.getSendTime() != 0) {
					messages.add(new MessageBean(info.getMessageId(), info
							.getMessagemark(), info.getSendTime(), info
							.getMessageTitle(), info.getMessageContent()));
				}
			}
		}
		adapter.notifyDataSetChanged();
		if (messages != null) {
			messages.size();
		}
	}

	@Override
	public void onResume() {
		// Coming back stops any pull-refresh spinner and returns to the first 15 rows, dropping
		// older pages loaded by scrolling.
		super.onResume();
		lv_activity_message.onRefreshComplete();
		initData(15);
		adapter.notifyDataSetChanged();
	}

	// 获取消息的同步请求
	private void syncUserMsgRequest(final int flag, final long modifyTime,
			final boolean isLastProll) {
		// Flag 1 asks for changes from modifyTime on; any other flag asks for the span ending at
		// modifyTime.
		SyncMSGBean syncMSGBean = new SyncMSGBean();
		syncMSGBean.setUserId(User.getUserId());
		if (flag == 1) {
			syncMSGBean.setFlag(flag);
			syncMSGBean.setStartTime(modifyTime);
			syncMSGBean.setEndTime(11);
		} else {
			// When the DAO returns 0 the span is 0 to modifyTime with no ids; otherwise the ids
			// from queryStartTime at resultTime go with the span resultTime to modifyTime.
			long resultTime = usermessageDao.queryMaxTime(User.getUserId(),
					modifyTime);
			if (resultTime == 0) {
				syncMSGBean.setIds(null);
				syncMSGBean.setFlag(flag);
				syncMSGBean.setStartTime(resultTime);
				syncMSGBean.setEndTime(modifyTime);
			} else {
				List<AlarmIdBean> idsList = usermessageDao.queryStartTime(
						User.getUserId(), resultTime);
				syncMSGBean.setIds(idsList);
				syncMSGBean.setFlag(flag);
				syncMSGBean.setStartTime(resultTime);
				syncMSGBean.setEndTime(modifyTime);
			}
		}
		RequestManager.connection(new SyncMSGRequest(getActivity(),
				new IRespose<SyncMSGBean>() {
					@Override
					public void doResult(SyncMSGBean t, int id) {
						// A null reply only shows the retry footer, and only for a load-older
						// request.
						if (t == null) {
							if (isLastProll) {
								handler.sendEmptyMessage(loadMoreError);
							}
						} else {
							// A result of 0 stores nothing. A load-older request still re-reads the
							// table with one more page, so the older rows it holds show.
							if (t.getResult() == 0) {
								lv_activity_message.onRefreshComplete();
								if (isLastProll) {
									handler.sendEmptyMessage(loadMoreError);
								}
								if (flag == 0) {
									initData(-1);
								}
							} else {
								List<MSGBean> list = t.getMessage();
								// Saved even when the message list is empty, so the next pull-down
								// starts from the server's latest time.
								msgMaxTime
										.edit()
										.putLong("usermessagetMaxTime",
												t.getModifyTime()).commit();
								if (list != null && list.size() > 0) {
									for (MSGBean info : list) {
										TB_UserMessage tb_usermessage = null;
										// Sync type 1 deletes by message id, 2 updates the row
										// without its mark, and any other value inserts the full
										// message.
										switch (info.getSyncType()) {
										case 1:
											usermessageDao.delete(info
													.getMessageId());
											break;
										case 2:// 消息为更新时,更新本地消息
											tb_usermessage = new TB_UserMessage();
											tb_usermessage.setMessageId(info
													.getMessageId());
											tb_usermessage.setUserId(User
													.getUserId());
											tb_usermessage.setMessageContent(info
													.getMessageContent());
											tb_usermessage.setMessageTitle(info
													.getMessageTitle());
											tb_usermessage.setMessageType(info
													.getMessageType());
											tb_usermessage.setSendTime(info
													.getSendTime());
											usermessageDao
													.update(tb_usermessage);
											break;
										default: // 新增的消息将所有的信息更新存储到本地数据库中
											tb_usermessage = new TB_UserMessage();
											tb_usermessage.setMessageId(info
													.getMessageId());
											tb_usermessage.setUserId(User
													.getUserId());
											tb_usermessage.setMessageContent(info
													.getMessageContent());
											tb_usermessage.setMessageTitle(info
													.getMessageTitle());
											tb_usermessage.setMessageType(info
													.getMessageType());
											tb_usermessage.setSendTime(info
													.getSendTime());
											tb_usermessage.setMessagemark(info
													.getMessagemark());
											usermessageDao
													.insert(tb_usermessage);
											break;
										}
									}
									// Both paths reload with one extra page; a load-older request
									// also zeroes the alarm counter.
									if (flag == 1) {
										initData(-1);
									} else {
										BaseActivity.currentAlarmSum = 0;
										initData(-1);
									}
									if (isLastProll) {
										handler.sendEmptyMessage(loadMoreDone);
									}
									adapter.notifyDataSetChanged();
								}
							}
						}
						// Every reply ends the pull-refresh state, whatever the result.
						lv_activity_message.onRefreshComplete();
					}

					@Override
					public void doException(Exception e) {
						if (isLastProll) {
							handler.sendEmptyMessage(loadMoreError);
						}
						// The network-error notice shows only while the fragment is attached and
						// the parent MessageFragment's pager is on page 0.
						if (getActivity() != null
								&& getParentFragment() != null
								&& ((MessageFragment) getParentFragment())
										.getVp().getCurrentItem() == 0) {
							((MainActivity) getActivity())
									.showMessage(R.string.net_error);
						}
						e.printStackTrace();
						lv_activity_message.onRefreshComplete();
					}
				}, 0, true, syncMSGBean));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_readAll:
			// Zeroes the alarm counter, marks this gateway's messages read, then reloads the first
			// page.
			BaseActivity.currentAlarmSum = 0;
			usermessageDao.readAll(
					flag,
					gateway.getString("id",
							gatewayDao.getDefaultGateway()));
			initData(15);
			adapter.notifyDataSetChanged();
			break;

		case R.id.btn_msg_delAll:
			BaseActivity.currentAlarmSum = 0;
			// Rows are deleted for the chosen gateway, then the in-memory list is emptied without
			// re-reading the table.
			usermessageDao.delAll(flag,
					gateway.getString("id", gatewayDao.getDefaultGateway()));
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
		// Puts the list into its refreshing state, as BaseFristRefresh asks.
		lv_activity_message.setRefreshing(false);
	}

	@Override
	public void onDestoryCache() {
		// Clearing both makes the next newInstance and onCreateView build a new instance and view;
		// the other static fields are replaced then.
		obj = null;
		contentView = null;
	}
}
