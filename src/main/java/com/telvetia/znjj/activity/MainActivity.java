/*
 * Hosts the app's main screen: a custom title bar, a sliding drawer menu and a content frame whose
 * first fragment is picked from intent extras (message screen, settings when no gateway is bound,
 * or the mode screen). On start it syncs alarm records from the server into the local alarm table
 * and, when a user id is set, starts a background thread that blinks an alarm banner through a
 * handler while the shared unread alarm count is above zero. Content changes go through
 * switchFragment (replace) or switchFragment1 (add or reattach by index tag). Titles and fading
 * messages are set through static views assigned in onCreate, so those calls need onCreate to have
 * run first.
 */
package com.telvetia.znjj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetia.znjj.HomeKeyEventReceiver;
import com.telvetia.znjj.R;
import com.telvetia.znjj.User;
import com.telvetia.znjj.activity.jiankong.WebCameraFragment;
import com.telvetia.znjj.activity.message.AlarmMsgFragment;
import com.telvetia.znjj.activity.message.MessageFragment;
import com.telvetia.znjj.activity.moshi.MoShiFragment;
import com.telvetia.znjj.activity.moshi.NewModeFrag;
import com.telvetia.znjj.activity.settings.SettingsActivity;
import com.telvetia.znjj.activity.shebei.NewDeviceFrag;
import com.telvetia.znjj.db.dao.AlarmDao;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.table.TB_Alarm;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.AlarmBean;
import com.telvetia.znjj.net.bean.SyncAlarmBean;
import com.telvetia.znjj.net.impl.SyncAlarmRequest;
import com.telvetia.znjj.p2papi.NativeCaller;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.view.pull2refresh.BaseFristRefresh;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

// 未读报警数和 PollingService、消息页用的是同一个
import static com.telvetia.znjj.activity.BaseActivity.currentAlarmSum;

public class MainActivity extends SlidingMenuBaseActivity {
	private static final String TAG = "MainActivity";
	public static int currentItem = -1;
	/**
	 * Set false in onCreate and true in both onDestroy and finish, so other classes can tell
	 * whether this screen has ended.
	 */
	public static boolean isfinish = false;
	private DrawerlayoutFragment drawerlayoutFragment;
	private Fragment mcontent;

	/**
	 * Recreated on every onCreate; switchFragment1 uses each fragment's position in this list as
	 * its fragment tag.
	 */
	private static List<Fragment> fragments ;
	public static int Notifnum = 0;

	private SharedPreferences msgMaxTime;
	private AlarmDao alarmDao;
	private ImageView alarmImageView;
	private WindowManager wm = null;
	private WindowManager.LayoutParams lp = null;
	SharedPreferences gateway = null;

	private GatewayDao gatewayDao;
	private int screenWidth;

	private Handler handler = null;
	/**
	 * Alarm banner in the title bar; the blink handler makes it visible and REMOVE hides it again.
	 */
	private static RelativeLayout rl_alarm;
	/**
	 * Flips on every blink tick; when true the icon is drawn and the banner shown, otherwise the
	 * icon is set to a transparent colour.
	 */
	boolean isred = false;
	/**
	 * True while the banner is treated as hidden; it guards the wm.removeView calls in onDestroy
	 * and finish.
	 */
	private boolean isremove = true;
	/**
	 * Handler message codes; any other code, such as the 1 sent by the blink thread, is treated as
	 * a blink tick.
	 */
	private static final int REMOVE = 2;
	private static final int UPDATE = 3;
	private int state=1;
	private boolean notbindgateway=false;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private HomeKeyEventReceiver homeKeyEventReceiver = new HomeKeyEventReceiver();

	private static TextView tv_title, tv_content_title;
	private ImageView iv_logo,iv_alarmicon;
	private TextView tv_content;
	private static AlphaAnimation alphaAnimation;

	/**
	 * Passes the app name resource to SlidingMenuBaseActivity.
	 */
	public MainActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("MainActivity", "MainActivity onCreate");
		// With the msg extra, the static caches kept by the drawer, message and camera fragment
		// classes are cleared before anything is built.
		if (getIntent().getBooleanExtra("msg", false)) {
			DrawerlayoutFragment.onDestoryCache();
			MessageFragment.onDestoryCache();
			WebCameraFragment.onDestoryCache();
		}
		super.onCreate(savedInstanceState);
		isfinish = false;
		registerReceiver(homeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
		fragments = new ArrayList<Fragment>();
		// Window features must be requested before setContentView, and setFeatureInt sets the
		// title layout only after the content is set.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.content_frame);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.command_titlebar_onup_noother);
		

		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content_title = (TextView) findViewById(R.id.tv_content_title);
		tv_content_title.setBackgroundResource(R.color.command_greenbutton_bg);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setVisibility(View.GONE);
		iv_alarmicon=(ImageView) findViewById(R.id.iv_alarm);
		
		rl_alarm = (RelativeLayout) findViewById(R.id.rl_alarm_bg);
		rl_alarm.setVisibility(View.INVISIBLE);
		state = getIntent().getIntExtra("state", 1);
		notbindgateway=getIntent().getBooleanExtra("notbindgateway", notbindgateway);
		
		gateway=getSharedPreferences("defaultGateway", MODE_PRIVATE);
		Log.e(TAG,state+"");

		rl_alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMSGFragment();
			}
		});

		
		tv_title.setText(getResources().getString(R.string.item_moshi));

		// Fades from full to 0.1 opacity over the resource duration; the listener shows the
		// message view at the start and hides it at the end, so text from showMessage is visible
		// only while it fades.
		alphaAnimation = new AlphaAnimation(1, 0.1f);
		alphaAnimation.setDuration(getResources().getInteger(R.integer.listview_toastshow_time));
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				tv_content_title.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tv_content_title.setVisibility(View.INVISIBLE);
			}
		});
		
		
		TextView tv = new TextView(this);
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(300, 100);
		tv.setLayoutParams(lp2);
		tv.setText(getResources().getString(R.string.main_loaded));
		
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);

		// The drawer fragment is kept in a field as it is created, because the UPDATE handler case
		// and toMSGFragment call it later.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, drawerlayoutFragment = DrawerlayoutFragment.newInstance(getSlidingMenu()))
				.commit();

		// The msg extra selects the message screen and drawer item 4, which selectMenuItem also
		// maps to the message title.
		if (getIntent().getBooleanExtra("msg", false)) {
			tv_title.setText(getResources().getString(R.string.item_msg));
			mcontent = MessageFragment.newInstance(getSlidingMenu());
			DrawerlayoutFragment.currentItem = 4;
		}else {
			mcontent=new NewModeFrag();
		}
		//判断是否有连接网关  
		Log.d("notbindgateway", notbindgateway+"main");
		// Checked after the msg choice, so it wins: with both extras true the content is settings
		// under the settings title, while DrawerlayoutFragment.currentItem stays 4.
		if (notbindgateway) {
			tv_title.setText(getResources().getString(R.string.item_settings));
			SettingsActivity.GetboolGateway(notbindgateway);
			mcontent=SettingsActivity.newInstance();
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mcontent).commit();

		// customize the SlidingMenu
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				// Opening the drawer hides the floating alarm image if init has created it.
				if (alarmImageView != null) {
					alarmImageView.setVisibility(View.GONE);
				}
			}
		});
		getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				
			}
		});

		// The preferences and DAOs must exist before syncAlearmRequest, which reads all three.
		msgMaxTime = getSharedPreferences("maxtime", MODE_PRIVATE);
		alarmDao  = AlarmDao.newInstance(this);
		gatewayDao  = GatewayDao.newInstance(this);

		syncAlearmRequest();
		
		// Alarm polling only runs when a user id is set. The handler must be created before
		// showAlarm starts its thread, because the thread posts to it at once; the polling
		// service's updateNotificationNum posts to it with or without a user id.
		createHanlder();
		if(User.getUserId() != 0) {
			flag = true;
			// The unread rows in the local table set the shared count; isremove is cleared because
			// the blink thread is about to show the banner.
			List<TB_Alarm> alarms = alarmDao.queryAllUnRead();
			if (alarms != null && alarms.size() > 0) {
				currentAlarmSum = alarms.size();
				isremove = false;
			}else{
				currentAlarmSum=0;
			}
			showAlarm();
		}

		Log.d("PSD", "" + getIntent().getExtras());
		Log.d("PSD", "" + getIntent().getBooleanExtra("msg", false));

		iv_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSlidingMenu().showMenu();
			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the calling thread; onCreate calls this on
	 * the UI thread, so handleMessage can touch views.
	 */
	void createHanlder(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REMOVE:
					rl_alarm.setVisibility(View.INVISIBLE);
					isremove = true;
					break;
				case UPDATE:
					drawerlayoutFragment.uodateNtfNum();
					break;
				default:
					// blink the alarm icon
					if (isred) {
						iv_alarmicon.setImageResource(R.drawable.alarm_icon);
						rl_alarm.setVisibility(View.VISIBLE);
					}else {
						iv_alarmicon.setImageResource(R.color.trans);
					}
					// With the thread ticking every 250 ms, the icon is on for one tick and off
					// for the next, a 500 ms blink cycle.
					isred=!isred?true:false;
					break;
			}
			}
		};
	}

	void init() {
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		// Places the floating view near the right edge: for a screen width of 1080 this gives x =
		// 1080 + 2 - 80 = 1002, y = 40.
		lp.x = screenWidth + 2 - 80;
		lp.y = 40;
		lp.width = 100;
		lp.height = 60;
		// Not focusable and not touch modal, so key input and touches outside the small window go
		// to the windows behind it.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		lp.format = PixelFormat.TRANSLUCENT;
		lp.windowAnimations = 0;

		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));

		alarmImageView = new ImageView(this);
		alarmImageView.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));

		alarmImageView.setPadding(0, 10, 0, 10);
		alarmImageView.setBackgroundResource(R.color.red);
		alarmImageView.setImageResource(R.drawable.alarm_icon);

		alarmImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMSGFragment();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Replaces everything in the content frame, records the new content and closes the drawer; it
	 * does not touch the fragments list.
	 */
	void switchFragment(Fragment newContent) {


		
		mcontent = newContent;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newContent).commit();
		getSlidingMenu().showContent();
	}
	/**
	 * Adds fragments on top of the frame without removing others, tagging each new one with its
	 * list index. Example: A gets tag "0" and B gets tag "1"; passing A again finds index 0 and
	 * reattaches the fragment tagged "0". The loop keeps the last index whose class matches.
	 * Indexes 0, 1 and 2 are looked up as the mode, device and camera fragments; any other index
	 * changes only mcontent.
	 */
	void switchFragment1(Fragment newContent) {
		
			getSlidingMenu().showContent();
			FragmentManager fm= getSupportFragmentManager();
		    FragmentTransaction tx = fm.beginTransaction();
		    if(fragments.contains(newContent)){
		    	boolean contain =  newContent.getClass().getSimpleName().equals(NewModeFrag.class.getClass().getSimpleName());
		    	int value = 0;
		    	for (int i = 0; i < fragments.size(); i++) {
					if(newContent.getClass() == fragments.get(i).getClass()){
						value = i;
					}
				}
		    	Log.d("MainActivity", " contain  value::"+value);
		        if(value == 0){
		        	MoShiFragment fagment = (MoShiFragment) fm.findFragmentByTag(String.valueOf(value));
		        	if(fagment != null){
		        		// Detach then attach in one transaction rebuilds the fragment's view while
		        		// keeping the instance.
		        		tx.detach(fagment);  //暂时去掉Fragment，在重新进入到此Fragment时，仍然会调用onCreateView
		        		tx.attach(fagment);//将新创建好的Fragment加载到Activity中，
		        		tx.commit();
		        	}else{
		        		tx.add(R.id.content_frame, newContent,String.valueOf(value)).commit();
		        	}
		        }else if(value == 1){
		        	NewDeviceFrag fagment = (NewDeviceFrag) fm.findFragmentByTag(String.valueOf(value));
		        	if(fagment != null){
		        		tx.detach(fagment);  //暂时去掉Fragment，在重新进入到此Fragment时，仍然会调用onCreateView
		        		tx.attach(fagment);//将新创建好的Fragment加载到Activity中，
		        		tx.commit();
		        	}else{
		        		tx.add(R.id.content_frame, newContent,String.valueOf(value)).commit();
		        	}
		        }else if(value == 2){
		        	WebCameraFragment fagment = (WebCameraFragment) fm.findFragmentByTag(String.valueOf(value));
		        	if(fagment != null){
		        		tx.detach(fagment);  //暂时去掉Fragment，在重新进入到此Fragment时，仍然会调用onCreateView
		        		tx.attach(fagment);//将新创建好的Fragment加载到Activity中，
		        		tx.commit();
		        	}else{
		        		tx.add(R.id.content_frame, newContent,String.valueOf(value)).commit();
		        	}
		        }
		        
		    }else{
		    	fragments.add(newContent);
		    	Log.d("MainActivity", " add value"+fragments.size());
		    	tx.add(R.id.content_frame, newContent,String.valueOf(fragments.size() - 1)).commit();

		    }
			
		    mcontent = newContent;
		    

	}
	/**
	 * 物理按键结果处理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		boolean handled;
		// Only the first back press, with a repeat count of 0 and the drawer closed, opens the
		// exit dialog and is consumed; held-key repeats and presses while the drawer shows go to
		// the superclass.
		if(action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if(event.getRepeatCount() == 0) {
				if(!getSlidingMenu().isMenuShowing()) {
					dialog();
					handled = true;
				} else {
					handled = super.dispatchKeyEvent(event);
				}
			} else {
				handled = super.dispatchKeyEvent(event);
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		
		
		return handled;
	}
	
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.mian_exit_confirm));
		builder.setTitle(getResources().getString(R.string.main_hint));
		builder.setPositiveButton(getResources().getString(R.string.main_confirm), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				// Confirming hands the exit of all screens to ActivityControlTool.finishAll.
				ActivityControlTool.finishAll();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.main_cancal), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		int[] p = new int[2];
		iv_alarmicon.getLocationInWindow(p);
		Log.d("MainActivity", "MainActivity onResume+" + iv_logo.getRight());
	}

	@Override
	protected void onDestroy() {
		Log.d("MainActivity", "MainActivity onDestroy");

		// Clearing flag ends the blink loop at its next check, at most one 250 ms sleep later.
		flag = false;

		// Both finish and onDestroy run this cleanup; setting isremove true in the first stops the
		// second from removing the view again.
		if (wm != null && !isremove) {
			wm.removeView(alarmImageView);
		}
		isremove = true;
		isfinish = true;
		
		Log.d("PSD1", "MainActivity is destorty" + isfinish);
		unregisterReceiver(homeKeyEventReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		Log.d("PSD1", "MAIN ACTIVITY finish");

		flag = false;

		if (wm != null && !isremove) {
			wm.removeView(alarmImageView);
		}
		isremove = true;
		isfinish = true;

		// Clears the same static fragment caches that onCreate clears for the msg extra.
		DrawerlayoutFragment.onDestoryCache();
		MessageFragment.onDestoryCache();
		WebCameraFragment.onDestoryCache();
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Loop condition of the blink thread: set true in onCreate only when a user id is set, false
	 * in finish and onDestroy.
	 */
	private boolean flag;

	/**
	 * Each call starts a new thread that ticks every 250 ms: a count above zero sends a blink
	 * tick, zero sends REMOVE. Example: with 3 unread alarms the handler gets four ticks a second
	 * and the icon blinks twice a second.
	 */
	public void showAlarm() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				System.err.println("flag::"+flag+"currentAlarmSum::::"+currentAlarmSum+"wm::"+String.valueOf(wm));
				while (flag) {
					Log.d("TIME", "currentAlarmSum::::"+currentAlarmSum);
					if (currentAlarmSum > 0) {
						if (iv_alarmicon != null) {
							handler.sendEmptyMessage(1);
						}
					}else
						if (iv_alarmicon != null) {
							handler.sendEmptyMessage(REMOVE);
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

	/**
	 * 报警通知栏
	 */
	void toMSGFragment() {
		try {
			// From another screen this opens the message screen with drawer item 4 selected. On
			// the message screen it refreshes the alarm tab if that tab is shown, or else scrolls
			// to it. Any exception is only printed, so a tap never crashes the activity.
			if (!(mcontent instanceof MessageFragment)) {
				tv_title.setText(getResources().getString(R.string.item_msg));
				DrawerlayoutFragment.currentItem = 4;
				drawerlayoutFragment.ui();
				switchFragment(MessageFragment.newInstance(getSlidingMenu()));
			} else {
				MessageFragment msgFragment = (MessageFragment) mcontent;
				if (msgFragment.getVp().getCurrentItem() == 0) {
					AlarmMsgFragment alarmFragment = (AlarmMsgFragment) ((FragmentStatePagerAdapter) msgFragment.getVp().getAdapter()).getItem(0);
					alarmFragment.onrefresh();
				} else {
					msgFragment.getVp().setCurrentItem(0, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void syncAlearmRequest() {
		SyncAlarmBean syncAlarmBean = new SyncAlarmBean();
		syncAlarmBean.setFlag(1);
		// The gateway id saved in preferences is used, falling back to the DAO's default gateway.
		syncAlarmBean.setGatewayId(gateway.getString("id", gatewayDao.getDefaultGateway()));// 网关id
		// The start time is the last modify time the server returned, or -1 if none was saved.
		syncAlarmBean.setStartTime(msgMaxTime.getLong(SaveKeyBean.alarmMaxTime, -1));
		syncAlarmBean.setEndTime(11L);
		RequestManager.connection(new SyncAlarmRequest(this, new IRespose<SyncAlarmBean>() {

			@Override
			public void doResult(SyncAlarmBean t, int id) {
				// A null response or a result of 0 leaves the local table and saved time
				// unchanged.
				if (t == null || t.getResult() == 0) {
					return;
				}
				List<AlarmBean> list = t.getMessage();
				// Stores the server's modify time so the next sync starts from it.
				msgMaxTime.edit().putLong(SaveKeyBean.getAlarmMaxTime(), t.getModifyTime()).commit();
				if (list != null && list.size() > 0) {
					for (AlarmBean info : list) {
						TB_Alarm tb_alarm = null;
						// Sync type 1 deletes the alarm by message id; type 2 updates the row's
						// fields without the mark; any other type inserts a new row with its mark,
						// but only when its send time is non-zero.
						switch (info.getSyncType()) {
						case 1:
							alarmDao.delete(info.getMessageId());
							break;
						case 2:
							tb_alarm = new TB_Alarm();
							tb_alarm.setMessageId(info.getMessageId());
							tb_alarm.setMessageGatewayId(info.getMessageGatewayId());
							tb_alarm.setMessageContent(info.getMessageContent());
							tb_alarm.setMessageTitle(info.getMessageTitle());
							tb_alarm.setSendTime(info.getSendTime());
							alarmDao.update(tb_alarm);
							break;
						default:
							if(info.getSendTime()!=0){
							tb_alarm = new TB_Alarm();
							tb_alarm.setMessageId(info.getMessageId());
							tb_alarm.setMessageGatewayId(info.getMessageGatewayId());
							tb_alarm.setMessageContent(info.getMessageContent());
							tb_alarm.setMessageTitle(info.getMessageTitle());
							tb_alarm.setSendTime(info.getSendTime());
							tb_alarm.setMessagemark(info.getMessagemark());
							alarmDao.insert(tb_alarm);
							}
							break;
						}
					}
				}
			}

			@Override
			public void doException(Exception e) {
				// Failures are only printed; the local table and saved time stay as they were.
				e.printStackTrace();
			}
		}, 0, true, syncAlarmBean));
	}

	/**
	 * Maps drawer indexes to titles: 0 mode, 1 device, 2 camera, 3 air, 4 message, 5 settings; any
	 * other index leaves the title unchanged.
	 */
	public static void selectMenuItem(int select) {
		switch (select) {
		case 0:
			tv_title.setText(R.string.item_moshi);
			break;
		case 1:
			tv_title.setText(R.string.item_shebei);
			break;
		case 2:
			tv_title.setText(R.string.item_shexiang);
			break;
		case 3:
			tv_title.setText(R.string.item_air);
			break;
		case 4:
			tv_title.setText(R.string.item_msg);
			break;
		case 5:
			tv_title.setText(R.string.item_settings);
			break;
		default:
			break;
		}
	}

	/**
	 * Flips on each showMessage call instead of tracking the fade, so the running animation is
	 * cleared on every second call. Example: the first call finds false and sets true; the second
	 * call clears the animation and sets false.
	 */
	private static boolean isAnimationing = false;

	public void showMessage(String message) {
		if (isAnimationing) {
			tv_content_title.clearAnimation();
		}
		tv_content_title.setText(message);
		// Restarting the shared animation shows the view again through the listener's start
		// callback.
		tv_content_title.startAnimation(alphaAnimation);
		isAnimationing = !isAnimationing;
	}

	public void showMessage(int messageResouce) {
		if (isAnimationing) {
			tv_content_title.clearAnimation();
		}
		tv_content_title.setText(messageResouce);
		tv_content_title.startAnimation(alphaAnimation);
		isAnimationing = !isAnimationing;
	}

	/**
	 * Shows or hides the secondary text view, which onCreate starts hidden.
	 */
	public void showTitle() {
		tv_content.setVisibility(View.VISIBLE);
	}

	public void hideTitle() {
		tv_content.setVisibility(View.GONE);
	}

	/**
	 * 刷新视图点
	 */
	public void refreshWebcamStatus() {
		((WebCameraFragment) mcontent).getVp();
		FragmentStatePagerAdapter adapter = ((WebCameraFragment) mcontent).getAdapter();
		if (adapter != null) 
		{
			NativeCaller.p2pinit();
			((BaseFristRefresh) adapter.getItem(0)).onrefresh();
		}
	}

	/**
	 * 更新通知显示数目
	 */
	public void updateNotificationNum() {
		// Goes through the handler so the drawer updates on the UI thread.
		handler.sendEmptyMessage(UPDATE);
	}
}
