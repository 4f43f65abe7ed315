/*
 * Base class for the app's screens. On creation it registers with ActivityControlTool, stores the
 * unread-alarm count from AlarmDao in the shared static currentAlarmSum, and starts a thread that
 * blinks an alarm icon while that count is positive. onResume finds the icon and its background in
 * the layout and wires a tap that returns to MainActivity with msg=true. Lifecycle callbacks go to
 * ActivityControlTool and the analytics agent, and a fast rightward swipe closes the screen.
 */
package com.telvetia.znjj.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.jiankong.ShowImgActivity;
import com.telvetia.znjj.activity.jiankong.WebCameraShowActivity;
import com.telvetia.znjj.db.dao.AlarmDao;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.table.TB_Alarm;
import com.telvetia.znjj.p2papi.NativeCaller;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.util.ToastShow;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 父类
 */
@SuppressWarnings("unused")
public class BaseActivity extends Activity implements GestureDetector.OnGestureListener {

	private int screenWidth;
	private WindowManager wm = null;
	private WindowManager.LayoutParams lp = null;
	@SuppressWarnings("unused")
	SharedPreferences gateway = null;
	private GestureDetector gd;

	private AlarmDao alarmDao;
	private List<TB_Alarm> alarms;
	private GatewayDao gatewayDao;
	// 用于监听当前报警次数
	public static int currentAlarmSum;

	protected static BaseActivity activity;
	/**
	 * Keeps the blink thread running; onDestroy clears it, so the loop ends within one 250 ms
	 * sleep.
	 */
	private boolean flag;

	private Handler handler = null;
	/**
	 * Which image the next handler message shows; it flips after each message.
	 */
	boolean isred = false;
	/**
	 * Set false only when unread alarms exist at creation; onDestroy removes alarmImageView only
	 * when wm is set and this is false.
	 */
	private boolean isremove = true;
	private boolean isMainAcitivty = false;
	protected ImageView iv_alarm = null;
	protected RelativeLayout rl_alarm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to true when the launching intent lacks the extra; it is only logged in finish.
		isMainAcitivty = getIntent().getBooleanExtra("isMainAcitivty", true);
		ActivityControlTool.add(this);
		ToastShow.INIT(this);
		StringUtil.initDefault(this);
		gd = new GestureDetector(this);
		gateway = getSharedPreferences("defaultGateway", MODE_PRIVATE);
		gatewayDao = GatewayDao.newInstance(this);
		flag = true;
		// 检验是否有新的报警
		alarmDao = AlarmDao.newInstance(this);
		alarms = alarmDao.queryAllUnRead();

		// A null or empty list gives a count of 0 and leaves isremove true.
		if (alarms != null && alarms.size() > 0) {
			currentAlarmSum = alarms.size();
			isremove = false;
		} else {
			currentAlarmSum = 0;
		}
		MobclickAgent.setDebugMode(true);

		createHanlder();

		showAlarm();

	}

	@Override
	public void setContentView(int layoutResID) {

		super.setContentView(layoutResID);
	}

	/**
	 * 更新主UI的handler。
	 */
	void createHanlder() {

		// Created in onCreate on the UI thread, so messages from the blink thread run there. At
		// one message per 250 ms, the icon alternates between the alarm image and transparent
		// every quarter second.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				Log.d("XL", "更新ui");
				iv_alarm.setVisibility(View.VISIBLE);
				if (isred) {
					iv_alarm.setImageResource(R.drawable.alarm_icon);
				} else {
					iv_alarm.setImageResource(R.color.trans);
				}
				isred = !isred;
			}
		};
	}

	void init() {
		// 设置LayoutParams(全局变量）相关参数
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		// Starting x is screenWidth - 78, for example 642 on a 720-pixel width.
		lp.x = screenWidth + 2 - 80; // 起始位置
		lp.y = 70; // 起始位置
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// LayoutParams.FLAG_NOT_ FOCUSABLE只是决定能否得到焦点（既是否需要显示输入法）
		lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.format = PixelFormat.TRANSLUCENT;
		lp.windowAnimations = 0;

		// 初始化imageview
		alarmImageView = new ImageView(this);
		alarmImageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		alarmImageView.setBackgroundResource(R.color.red);

		alarmImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If MainActivity is not flagged, this stops all camera streams and recording and
				// switches the tracked MainActivity to its message fragment. Otherwise it finishes
				// all non-login screens and starts a new MainActivity with msg=true. Both paths
				// finish this screen.
				if (!MainActivity.isfinish) {
					for (Activity act : ActivityControlTool.activitys) {
						if (act instanceof MainActivity) {

							NativeCaller.StopAudio();
							NativeCaller.StopTalk();
							NativeCaller.StopVideo();
							NativeCaller.StopP2P();
							NativeCaller.stopRecordingVideo();
							WebCameraShowActivity.isRecordingVideo = false;
							WebCameraShowActivity.t.cancel();
							((MainActivity) act).toMSGFragment();

							break;
						}

					}
				} else {
					// 用于MainActivity当主acitivty时finish掉
					ActivityControlTool.removeActivity();
					Intent intent = new Intent(BaseActivity.this,
							MainActivity.class);
					intent.putExtra("msg", true);
					finish();
					startActivity(intent);
				}

				finish();

			}
		});

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// ShowImgActivity receives no gesture detection, so swipe-to-close does not apply there;
		// nor does WebCameraShowActivity, whose own detector already calls its gesture methods.
		if (!(this instanceof ShowImgActivity || this instanceof WebCameraShowActivity)) {
			gd.onTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityControlTool.onResume(this);
		// Views are looked up once per instance. On a layout without iv_alarm, findViewById
		// returns null and setVisibility throws; the catch resets both fields, so the lookup
		// repeats on each resume and the blink thread keeps skipping.
		if(iv_alarm==null||rl_alarm==null){
			try {
				iv_alarm = (ImageView) findViewById(R.id.iv_alarm);
				iv_alarm.setVisibility(View.INVISIBLE);
				rl_alarm = (RelativeLayout) this
						.findViewById(R.id.rl_alarm_bg);
				rl_alarm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						System.out.println("queding.....");
						// The camera screen refuses to leave while recording and shows a toast;
						// otherwise it finishes the camera activity through its static reference.
						if (BaseActivity.this instanceof WebCameraShowActivity) {
							if(WebCameraShowActivity.isRecordingVideo){
								Toast.makeText(BaseActivity.this,BaseActivity.this.getResources().getString(R.string.webcam_transcribe_not_back), Toast.LENGTH_LONG).show();
								return;
							}
							else
						WebCameraShowActivity.activity.finish();
						}
						// The old MainActivity is finished before a new one starts, so it does not
						// stay beneath the new instance.
						for (Activity act : ActivityControlTool.activitys) {
							if (act instanceof MainActivity) {
								act.finish();
								break;
							}
						}

						Intent intent = new Intent(BaseActivity.this,
								MainActivity.class);
						intent.putExtra("msg", true);
						BaseActivity.this.finish();
						BaseActivity.this.startActivity(intent);
					}
				});	
		
			}
			catch(Exception e){
				e.printStackTrace();
				iv_alarm=null;
				rl_alarm=null;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityControlTool.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag = false;
		if (wm != null) {
			if (!isremove) {
				wm.removeView(alarmImageView);
			}
		}
		isremove = true;
		// remove runs before onDestory so that currentActivity has moved to a still-tracked
		// activity before check uses it.
		ActivityControlTool.remove(this);
		ActivityControlTool.onDestory(this);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
			// For example, a swipe from x 100 to x 350 covers 250 (over 200); with velocityX 400
			// (over 300), the screen closes with a slide-right animation. Leftward or slow swipes
			// do nothing, and false leaves the event unconsumed.
			float x1 = e1.getX();
			float distanceX = e2.getX() - x1;
			System.out.println("velocityX:::"+velocityX);
			// 向右快速滑动时关闭当前页面
			if(distanceX>200&&velocityX>300){
				this.overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				finish();
			}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	private ImageView alarmImageView;

	public void showAlarm() {
		new Thread(new Runnable() {

			
			@Override
			public void run() {
				while (flag) {


					// Nothing is sent while the count is 0 or the icon is missing, so the icon
					// keeps its last state.
					if (currentAlarmSum > 0 && iv_alarm != null) {
						handler.sendEmptyMessage(1);
					}
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}
		}).start();

	}

	@Override
	public void finish() {
		// Only logs the two flags before the normal finish.
		Log.d("PSD", "isMainAcitivty::"+isMainAcitivty+",MainActivity.isfinish"+MainActivity.isfinish);
		super.finish();

	}
}
