/*
 * Lists the current gateway's alarm messages from the local alarm table and keeps that table in
 * step with the server. Each refresh of the screen reads rows through AlarmDao into the shared
 * messages list behind the adapter. Pulling down asks the server for changes since the stored max
 * time, and reaching the list end asks for messages older than the last shown send time. Server
 * replies are written into the table first and the list is then rebuilt from it, while a Handler
 * switches the footer between loading, retry and hidden. One instance and its inflated view stay
 * cached in fields until onDestoryCache drops them.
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.ActivityControlTool;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.activity.IFragmentDestoryCache;
import com.telvetia.znjj.activity.MainActivity;
import com.telvetia.znjj.bean.MessageBean;
import com.telvetia.znjj.db.dao.AlarmDao;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.table.TB_Alarm;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.AlarmBean;
import com.telvetia.znjj.net.bean.AlarmIdBean;
import com.telvetia.znjj.net.bean.SyncAlarmBean;
import com.telvetia.znjj.net.impl.SyncAlarmRequest;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.adapter.MessageAdapter;
import com.telvetia.znjj.view.pull2refresh.BaseFristRefresh;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshBase;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警消息界面
 */
public class AlarmMsgFragment extends Fragment implements View.OnClickListener,
		BaseFristRefresh, IFragmentDestoryCache {

	/**
	 * Handler message codes: loadMoreDone hides the footer after a page arrives, and loadMoreError
	 * leaves a tap-to-retry label.
	 */
	private static final int loadMoreDone = 888;
	private static final int loadMoreError = 777;
	private View contentView;
	private static final String TAG = "AlarmMSG";
	/*
	 * pull2Refresh listView
	 */
	private static PullToRefreshListView lv_activity_message;
	/**
	 * Backing list shared with the adapter; initData clears and refills it in place, so the
	 * adapter sees the changes after notifyDataSetChanged.
	 */
	private static List<MessageBean> messages;
	private Button btn_msg_delAll, btn_msg_readAll;
	private static MessageAdapter adapter;
	private AlarmDao alarmDao;
	/**
	 * Holds the server's last modify time under SaveKeyBean.getAlarmMaxTime(); pull-down refresh
	 * sends it as the start time, or -1 when none is stored.
	 */
	private static SharedPreferences msgMaxTime;
	/**
	 * gateway holds the selected gateway id under "id"; every query and request here falls back to
	 * GatewayDao's default gateway when that key is absent.
	 */
	private SharedPreferences sync, gateway;
	private GatewayDao gatewayDao;
	//底部下拉刷新icon
	private ImageView footview_icon;
	//底部下拉刷新Layout
	private FrameLayout lv_footerview;
	private TextView footview_txt;
	private View footerview;
	private Animation rotate;
	//listview状态正常
	private boolean isScrollStateIdle;
	/**
	 * Single instance handed out by newInstance; onDestoryCache clears it so the next call builds
	 * a fresh fragment.
	 */
	private static AlarmMsgFragment obj;
	//开启subThread请求之后是否自动拉取下数据的Flag
	private boolean ispollToLast = false;
	Display dsp = null;
	public static LinearLayout mFloatLayout;
	public static WindowManager wManager = null;
	public static WindowManager.LayoutParams wmLayout = null;

	public static AlarmMsgFragment newInstance() {
		if (obj == null) {
			obj = new AlarmMsgFragment();
		}
		return obj;
	}

	/**
	 * @param context
	 *            Context
	 * @param pxValue
	 *            float
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest whole dip: at density 2.0, 45px gives 22.5 + 0.5 = 23.
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "ONCREATEVIEW");
		// The view is built once and reused while contentView stays set; the listeners below read
		// the static list, adapter and list view fields.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.activity_message_main, null);
			footerview = LayoutInflater.from(getActivity()).inflate(
					R.layout.pull_to_refresh_header_vertical_view, null);
			initWidget();
			gatewayDao = GatewayDao.newInstance(getActivity());
			msgMaxTime = getActivity().getSharedPreferences("maxtime",
					Context.MODE_PRIVATE);
			sync = getActivity().getSharedPreferences("sync",
					Context.MODE_PRIVATE);
			gateway = getActivity().getSharedPreferences("defaultGateway",
					Context.MODE_PRIVATE);
			alarmDao = AlarmDao.newInstance(getActivity());
			messages = new ArrayList<MessageBean>();
			btn_msg_readAll.setOnClickListener(this);
			btn_msg_delAll.setOnClickListener(this);

			// Added before setAdapter, which ListView required for footer views on older Android
			// versions.
			lv_activity_message.getRefreshableView().addFooterView(footerview);

			lv_activity_message
					.setAdapter(adapter = new MessageAdapter(getActivity(),
							messages));
			// Shows up to 15 stored rows before any server reply arrives.
			initData(15);

			lv_activity_message
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Pulling down also resets the pending alarm notification count and
							// cancels the notification itself.
							if (ActivityControlTool.currentNotificeNum != 0) {
								ActivityControlTool.currentNotificeNum = 0;
								ActivityControlTool.cancelAlarmNotification();
							}
							syncUserMsgRequest(
									1,
									msgMaxTime.getLong(SaveKeyBean
											.getAlarmMaxTime(), -1), false);
						}
					});
			lv_activity_message
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// List positions run one ahead of messages indices, so position 1 is
							// messages[0].
							int i = position - 1;
							if (messages.size() > i) {
								// Only unread rows (-1) change: the row is marked 1 both in the
								// table and in the list.
								if (messages.get(i).getIsRead() == -1) {
									MessageBean mb = messages.get(i);
									mb.setIsRead(1);
									alarmDao.update(mb.getId(), 1);
									messages.set(i, mb);
									adapter.notifyDataSetChanged();
								}
							}
						}
					});
			lv_activity_message.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					isScrollStateIdle = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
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
					// Paging starts only at the end of a list holding at least 15 messages, a full
					// first page, and asks for rows older than the last message's send time.
					if (firstVisibleItem + visibleItemCount == totalItemCount
							&& messages.size() >= 15) {
						lv_footerview.setVisibility(View.VISIBLE);
						footview_icon.setVisibility(View.VISIBLE);
						footview_icon.startAnimation(rotate);
						footview_txt
								.setText(R.string.pull_to_refresh_refreshing_label);
						syncUserMsgRequest(
								0,
								messages.get(messages.size() - 1)
										.getSendTime(), true);
						ispollToLast = true;
					} else if (firstVisibleItem + visibleItemCount == totalItemCount
							&& !isScrollStateIdle) {
						footview_icon.clearAnimation();
						lv_footerview.setVisibility(View.GONE);
					}
				}
			});
			// Tapping the footer text retries paging from the last message; this is the label
			// loadMoreError leaves behind.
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
			// Puts the list into its refreshing state once the view is first built, through the
			// BaseFristRefresh hook.
			onrefresh();
		}
		
		// A reused view may still be attached to its previous container; Android refuses to add a
		// view that already has a parent, so it is detached first.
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
		footview_icon.setBackgroundResource(R.drawable.footview_refresh_bottom_img);
		LinearInterpolator lin = new LinearInterpolator();
		rotate.setInterpolator(lin);
	}

	private void initData(int limit) {
		List<TB_Alarm> msgs = null;
		int i = limit;
		// limit -1 reloads what is shown plus more: with 15 messages loaded, the DAO is asked for
		// 29.
		if (limit == -1) {
			i = messages.size() + 14;
		}
		msgs = alarmDao.queryDifferenValues(gateway.getString("id",
				gatewayDao.getDefaultGateway()), i);
		messages.clear();
		if (msgs != null && msgs.size() > 0) {
			for (TB_Alarm info : msgs) {
				// Rows with a send time of 0 are skipped, so messages can end up shorter than the
				// count asked for.
				if (info.getSendTime() != 0)
					messages.add(new MessageBean(info.getMessageId(), info
							.getMessagemark(), info.getSendTime(), info
							.getMessageTitle(), info.getMessageContent()));
			}
		}
		adapter.notifyDataSetChanged();

		if (messages != null && messages.size() > 0) {
		}
	}

	/*
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// On return, any stuck refresh indicator is ended and the list is reset to the first 15
		// stored rows.
		lv_activity_message.onRefreshComplete();
		initData(15);
		adapter.notifyDataSetChanged();
	}

	/*
	 * 报警信息请求
	 */
	private void syncUserMsgRequest(final int flag, long modifyTime,
			final boolean isLastProll) {
		// flag 1 (pull down) sends the stored max time as the start and 11 as the end; flag 0
		// (paging) sends a window ending at modifyTime, the last shown send time.
		SyncAlarmBean syncAlarmBean = new SyncAlarmBean();
		syncAlarmBean.setGatewayId(gateway.getString("id",
				gatewayDao.getDefaultGateway()));
		if (flag == 1) {
			syncAlarmBean.setFlag(flag);
			syncAlarmBean.setStartTime(modifyTime);
			syncAlarmBean.setEndTime(11);
		} else {
			long resultTime = alarmDao.queryMaxTime(
					gateway.getString("id", gatewayDao.getDefaultGateway()),
					modifyTime);
			// When queryMaxTime returns 0 for that time, the start is 0 and no ids are sent;
			// otherwise the start is the returned time and the ids from queryStartTime go along
			// with it.
			if (resultTime == 0) {
				syncAlarmBean.setIds(null);
				syncAlarmBean.setFlag(flag);
				syncAlarmBean.setStartTime(resultTime);
				syncAlarmBean.setEndTime(modifyTime);
			} else {
				List<AlarmIdBean> idsList = alarmDao.queryStartTime(
						gateway.getString("id",
								gatewayDao.getDefaultGateway()), resultTime);
				syncAlarmBean.setIds(idsList);
				syncAlarmBean.setFlag(flag);
				syncAlarmBean.setStartTime(resultTime);
				syncAlarmBean.setEndTime(modifyTime);
			}
		}
		// The request reads the activity through obj, so obj is this fragment again if it was
		// cleared.
		if (obj == null) {
			obj = this;
		}

		RequestManager.connection(new SyncAlarmRequest(obj.getActivity(),
				new IRespose<SyncAlarmBean>() {

					@Override
					public void doResult(SyncAlarmBean t, int id) {
						// A null reply only affects the footer, and only when paging; the refresh
						// indicator is ended below in every case.
						if (t == null) {
							if (isLastProll) {
								handler.sendEmptyMessage(loadMoreError);
							}
						} else {
							// Result 0 carries no rows: the refresh ends, a page request shows the
							// retry footer, and paging reloads the list from the table.
							if (t.getResult() == 0) {
								lv_activity_message.onRefreshComplete();
								if (isLastProll) {
									handler.sendEmptyMessage(loadMoreError);
								}
								if (flag == 0) {
									initData(-1);
								}

							} else {
								TB_Alarm tb_alarm = null;
								List<AlarmBean> list = t.getMessage();
								// Any other result saves the reply's modify time as the start for
								// the next pull-down, before the rows are applied.
								msgMaxTime
										.edit()
										.putLong(SaveKeyBean.getAlarmMaxTime(),
												t.getModifyTime()).commit();
								// If the reply's list is empty, the list is not reloaded and no
								// loadMoreDone is sent.
								if (list != null && list.size() > 0) {
									for (AlarmBean info : list) {
										// syncType 1 deletes the row and 2 updates it; anything
										// else inserts it unless its send time is 0.
										switch (info.getSyncType()) {
										case 1:
											alarmDao.delete(info
													.getMessageId());
											break;
										case 2:
											tb_alarm = new TB_Alarm();
											tb_alarm.setMessageId(info
													.getMessageId());
											tb_alarm
													.setMessageGatewayId(info
															.getMessageGatewayId());
											tb_alarm
													.setMessageContent(info
															.getMessageContent());
											tb_alarm
													.setMessageTitle(info
															.getMessageTitle());
											tb_alarm.setSendTime(info
													.getSendTime());
											alarmDao.update(tb_alarm);
											break;
										default:
											if (info.getSendTime() != 0) {
												tb_alarm = new TB_Alarm();
												tb_alarm.setMessageId(info
														.getMessageId());
												tb_alarm
														.setMessageGatewayId(info
																.getMessageGatewayId());
												tb_alarm
														.setMessageContent(info
																.getMessageContent());
												tb_alarm
														.setMessageTitle(info
																.getMessageTitle());
												tb_alarm.setSendTime(info
														.getSendTime());
												tb_alarm
														.setMessagemark(info
																.getMessagemark());
												alarmDao.insert(tb_alarm);
											}
											break;
										}
									}
									// Both branches reload the shown count plus 14 from the table;
									// paging also resets BaseActivity.currentAlarmSum.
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
						lv_activity_message.onRefreshComplete();
					}

					@Override
					public void doException(Exception e) {
						if (isLastProll) {
							handler.sendEmptyMessage(loadMoreError);
						}
						// The network error is shown only while the fragment is attached and its
						// parent MessageFragment has its pager on page 0.
						if (getActivity() != null) {
							if (((MessageFragment) AlarmMsgFragment.this
									.getParentFragment()) != null) {
								if (((MessageFragment) AlarmMsgFragment.this
										.getParentFragment()).getVp()
										.getCurrentItem() == 0)
									((MainActivity) getActivity())
											.showMessage(R.string.net_error);
							}
						}
						e.printStackTrace();
						lv_activity_message.onRefreshComplete();
					}

				}, 0, true, syncAlarmBean));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_readAll:
			// Read-all clears the unread sum, marks the gateway's rows read in the table and
			// reloads 15 rows.
			BaseActivity.currentAlarmSum = 0;
			alarmDao.readAll(gateway.getString("id",
					gatewayDao.getDefaultGateway()));
			initData(15);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_msg_delAll:
			// Delete-all empties the table for the gateway and clears the list directly, without
			// reading the table back.
			BaseActivity.currentAlarmSum = 0;
			alarmDao.delAll(gateway.getString("id",
					gatewayDao.getDefaultGateway()));
			messages.clear();
			messages.clear();
			adapter.notifyDataSetChanged();
			// With no rows left, the footer goes as after the last page, leaving no retry to tap.
			handler.sendEmptyMessage(loadMoreDone);
			break;
		}
	}

	@Override
	public void onrefresh() {
		lv_activity_message.setRefreshing(false);

	}

	/**
	 * Bound to the looper of the thread that built the fragment; request callbacks change the
	 * footer through messages sent here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// loadMoreError keeps the footer visible with a tap-to-retry label, while loadMoreDone
			// hides it entirely.
			case loadMoreError:
				ToastShow.showMessage(R.string.msg_not_refresh_data);
				footview_icon.clearAnimation();
				footview_icon.setVisibility(View.INVISIBLE);
				footview_txt.setText(R.string.onclick_refresh);
				lv_footerview.invalidate();
				break;
			case loadMoreDone:
				footview_icon.clearAnimation();
				footview_icon.setVisibility(View.INVISIBLE);
				lv_footerview.setVisibility(View.GONE);
				break;
			case 666:
				lv_activity_message.onRefreshComplete();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onDestoryCache() {
		// Drops the singleton and the cached view so the next newInstance and onCreateView build
		// them again; the static list fields are replaced at that point.
		obj = null;
		contentView = null;
	}

}
