/*
 * Tracks the app's activities and polling service in static fields, and posts or cancels its
 * status-bar notifications. Activities join through add, report visibility through onResume,
 * onStop and onDestory, and leave through remove. Each visibility change recounts the visible
 * activities, then either cancels the app notification or, when none is visible and SHOW is still
 * true, posts it. The polling service raises alarm notifications through showAlarmNotification,
 * and cancelAlarmNotification clears them. Most methods need currentActivity, context or
 * pollService set beforehand.
 */
package com.telvetia.znjj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.telvetia.znjj.R;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.net.polling.PollingService;
import com.telvetia.znjj.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityControlTool {
	/**
	 * Last activity passed to add; used as the Context for preferences and pending intents.
	 */
	public static Context context;
	/**
	 * Moved by remove to the last remaining entry; if the list empties, it keeps the activity that
	 * was removed.
	 */
	public static Activity currentActivity;
	/**
	 * Set by add(Service); alarm notifications read preferences and post through it, so it must be
	 * set before showAlarmNotification.
	 */
	public static Context pollService;
	/**
	 * Kept in registration order; remove, removeActivity and finishAllActivity synchronize on this
	 * list.
	 */
	public static ArrayList<Activity> activitys = new ArrayList<Activity>();

	private final static String ActivityUtil = "ActivityUtil";
	/**
	 * Only finishAllActivity sets this false, which stops check from reposting the app
	 * notification while everything closes.
	 */
	public static boolean SHOW = true;
	public static boolean destory;
	/**
	 * Visibility per activity: true after onResume, false after onStop; onDestory drops the entry.
	 */
	static Map<Activity, Boolean> map = new HashMap<Activity, Boolean>();
	/**
	 * Title of the first alarm in the current run, reused to build the combined title for later
	 * alarms.
	 */
	private static String firsttitle;
	/**
	 * This class only reads this count and resets it to zero in cancelAlarmNotification.
	 */
	public static int currentNotificeNum = 0;

	public static void add(Service service) {
		pollService = service;
	}

	/**
	 * The newest added activity becomes both context and currentActivity, so it backs later
	 * notification and preference calls.
	 */
	public static void add(Activity activity) {
		Log.v(ActivityUtil, activity.getClass().getName() + "add");
		activitys.add(activity);
		context = activity;
		currentActivity = activity;
	}

	public static void onStop(Activity activity) {
		Log.v(ActivityUtil, activity.getClass().getName() + "onStop");
		map.put(activity, false);
		check(activity);
	}

	public static void onResume(Activity activity) {
		Log.v(ActivityUtil, activity.getClass().getName() + "onResume");
		map.put(activity, true);
		check(activity);
	}

	public static void onDestory(Activity activity) {
		Log.v(ActivityUtil, activity.getClass().getName() + "onDestory");
		map.remove(activity);
		check(activity);
	}

	public static void remove(Activity activity) {
		Log.v(ActivityUtil, activity.getClass().getName() + "remove");
		synchronized (activitys) {
			int size = activitys.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (activitys.get(i) == activity) {
						activitys.remove(activity);
						// The break is required because size was read before the removal;
						// continuing would index past the shortened list.
						break;
					}
				}
			}
			if (activitys.size() > 0) {
				currentActivity = activitys.get(activitys.size() - 1);
			}
		}
	}

	/**
	 * Unlike check, this posts whenever any activity is tracked, without counting the visible
	 * ones.
	 */
	public static void check1(Activity activity) {
		if (SHOW) {
			if (map.size() > 0) {
				showNotification();
			}
		}
	}

	/**
	 * Counts visible activities. For example, map {A:true, B:false} gives 1 and cancels the app
	 * notification, while {B:false} gives 0 and, with SHOW true, posts it. The ongoing
	 * notification therefore shows only while no tracked screen is visible. An empty map posts
	 * nothing.
	 */
	public static void check(Activity activity) {
		int activie = 0;
		Set<Activity> set = map.keySet();
		for (Activity act : set) {
			if (map.get(act)) {
				activie++;
			}
		}
		Log.v(ActivityUtil, activity.getClass().getName() + "activie=="
				+ activie + ",map.size===" + map.size());
		if (activie >= 1) {
			NotificationManager manager = (NotificationManager) currentActivity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(R.string.app_name);
		} else {
			if (SHOW) {
				if (map.size() > 0) {
					showNotification();
				}
			}
		}
	}

	/**
	 * 显示提示
	 */
	private static void showNotification() {
		String appName="智能安防";
		String message = "触摸即可进入智能安防";
		
		GatewayDao gatewayDao = GatewayDao.newInstance(currentActivity);
		SharedPreferences gateway = context.getSharedPreferences(
				"defaultGateway", Context.MODE_PRIVATE);
		// Saved gateway name first; if none is saved, the database's default gateway name.
		String gatewayName = gateway.getString("name",
				gatewayDao.getDefaultGatewayName());
		// A launcher-style intent to LoginActivity with RESET_TASK_IF_NEEDED, so a tap acts like
		// opening the app from the home screen.
		Intent intent = new Intent();
		ComponentName cn = new ComponentName(currentActivity,
				LoginActivity.class.getName());
		intent.setComponent(cn);
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		int icon = R.drawable.ic_launcher;
		Notification notification = new Notification();
		notification.icon = icon;
		notification.number = 0;
		RemoteViews rv = new RemoteViews(currentActivity.getPackageName(),
				R.layout.activity_notication_app);
		rv.setImageViewResource(R.id.notification_icon,
				R.drawable.ic_launcher);
		rv.setTextViewText(R.id.notification_from, appName);
		rv.setTextViewText(R.id.notification_gateway, gatewayName);
		rv.setTextViewText(R.id.notification_message, message);
		// Ongoing, so the user cannot swipe it away; check and finishAll remove it by cancelling
		// the app_name id.
		notification.flags |= Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_AUTO_CANCEL;
		notification.contentView = rv;
		notification.contentIntent = contentIntent;
		NotificationManager manager = (NotificationManager) currentActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app_name resource id doubles as the notification id; every cancel of this
		// notification must use the same id.
		manager.notify(R.string.app_name, notification);
	}

	/**
	 * Finishes every tracked activity except LoginActivity instances, skipping ones already
	 * finishing. It iterates over a copy and, unlike finishAllActivity, leaves the list itself
	 * untouched.
	 */
	public static void removeActivity() {
		synchronized (activitys) {
			int size = activitys.size();
			if (size > 0) {
				ArrayList<Activity> as = (ArrayList<Activity>) activitys
						.clone();
				for (Activity act : as) {
					if (!(act instanceof LoginActivity)) {
						if (!act.isFinishing()) {
							act.finish();
						}
					}
				}
			}
		}
	}

	/**
	 * Posts one notification per gateway: same id as the app notification, but tagged with
	 * gatewayId, so entries stay separate and can be cancelled one by one. Vibration and sound
	 * follow the "default" preferences, both on when unset. The sound file is defaultSoundType
	 * under StringUtil.defaultNotificationFile, or "classic.mp3" if nothing is saved.
	 */
	private static void showGatewayOnLine(String gatewayId) {
		GatewayDao.newInstance(currentActivity);
		String gatewayName = GatewayDao.newInstance(context)
				.getGatewayNameByGatewayId(gatewayId);
		String appName = gatewayName+"掉线";
		String message="该网关暂时不能收到报警消息。";
		SharedPreferences defaultNotification = pollService
				.getSharedPreferences("default", Context.MODE_PRIVATE);

		Intent intent = new Intent();
		ComponentName cn = new ComponentName(currentActivity,
				LoginActivity.class.getName());
		intent.setComponent(cn);
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		int icon = R.drawable.ic_launcher;
		Notification notification = new Notification();
		if (defaultNotification.getBoolean("defaultShock", true)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (defaultNotification.getBoolean("defaultSound", true)) {
			// 得到系统声音的路径
			Uri uri = Uri.parse(StringUtil.defaultNotificationFile
					+ "/"
					+ defaultNotification.getString("defaultSoundType",
							"classic.mp3"));
			notification.sound = uri;
		}
		notification.icon = icon;
		notification.number = 0;
		RemoteViews rv = new RemoteViews(currentActivity.getPackageName(),
				R.layout.activity_notication_app);
		rv.setImageViewResource(R.id.notification_icon,
				R.drawable.ic_launcher);
		rv.setTextViewText(R.id.notification_from, appName);
		rv.setTextViewText(R.id.notification_gateway, gatewayName);
		rv.setTextViewText(R.id.notification_message, message);
		notification.flags |= Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_AUTO_CANCEL;
		notification.contentView = rv;
		notification.contentIntent = contentIntent;
		NotificationManager manager = (NotificationManager) currentActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(gatewayId,R.string.app_name, notification);
	}

	/**
	 * Cancels only the entry tagged with this gateway id; the untagged app notification is
	 * unaffected.
	 */
	private static void CancelGatewayOnLine(String gatewayId) {
		NotificationManager manager = (NotificationManager) currentActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(gatewayId,R.string.app_name);
	}

	/**
	 * A fixed id, so each new alarm replaces the previous alarm notification instead of adding
	 * another.
	 */
	public static int alarmNotificationId = 255;

	/**
	 * 报警通知栏
	 * 
	 * @param id
	 * @param gatewayId
	 * @param title
	 */
	public static void showAlarmNotification(int id, String gatewayId,
			String title) {
		// Builds the alarm notification; tapping it opens LoginActivity with msg=true and state=0.
		String notificationTitile;
		GatewayDao gatewayDao = GatewayDao.newInstance(currentActivity);
		String gatewayName = gatewayDao.getGatewayNameByGatewayId(gatewayId);
		SharedPreferences defaultNotification = pollService
				.getSharedPreferences("default", Context.MODE_PRIVATE);
		SharedPreferences gatewayidName = pollService.getSharedPreferences(
				"defaultGateway", Context.MODE_PRIVATE);

		// When the alarm's gateway differs from the saved default (or the database default if none
		// is saved), that gateway becomes the saved default id and name, and a visible
		// MainActivity refreshes its count.
		if (!gatewayId.equals(gatewayidName.getString("id",
				gatewayDao.getDefaultGateway()))) {
			gatewayidName.edit().putString("id", gatewayId)
					.putString("name", gatewayName).commit();
			if (currentActivity instanceof MainActivity) {
				((MainActivity) currentActivity).updateNotificationNum();
			}
		}
		
		//通知栏显示如果是第一条报警消息，就显示该条标题
		//如果不是第一条，就用第一条的标题加上现在有多少条消息
		Intent intent = new Intent(pollService, LoginActivity.class);
		intent.putExtra("msg", true);
		intent.putExtra("state", 0);
		
		Notification notification = new Notification();
        if (defaultNotification.getBoolean("defaultShock", true)) {
        	notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
        if (defaultNotification.getBoolean("defaultSound", true)) {
        	//得到系统声音的路径
			Uri uri = Uri.parse(StringUtil.defaultNotificationFile
					+ "/"
					+ defaultNotification.getString("defaultSoundType",
							"classic.mp3"));
			notification.sound = uri;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentintent = PendingIntent.getActivity(pollService, 0,
				intent, 0);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.ic_launcher;
		notification.contentIntent = contentintent;
		// With the count at 0, the alarm's own title is shown and remembered. Otherwise, for
		// example, first title "A" and count 2 give "A等(3)".
		if (currentNotificeNum == 0) {
			notificationTitile = title;
			firsttitle = notificationTitile;
		} else {
			notificationTitile = firsttitle + "等(" + (currentNotificeNum + 1)
					+ ")";
		}
		notification.setLatestEventInfo(pollService, notificationTitile,
				gatewayName, contentintent);
		NotificationManager nm = (NotificationManager) pollService
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(alarmNotificationId, notification);
		if (currentActivity instanceof MainActivity) {
			((MainActivity) currentActivity).updateNotificationNum();
		}
	}

	/**
	 * Resetting the count makes the next alarm start a fresh title.
	 */
	public static void cancelAlarmNotification() {
		NotificationManager nm = (NotificationManager) currentActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		currentNotificeNum = 0;
		nm.cancel(alarmNotificationId);
	}

	/**
	 * finishAll
	 */
	@SuppressLint("NewApi")
	public static void finishAll() {
		// Cancels only the untagged app notification; per-gateway and alarm notifications remain.
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(R.string.app_name);
		finishAllActivity();
	}

	public static void finishService() {
		// Stopping needs currentActivity as the Context, so it must still be set.
		Intent intent = new Intent(currentActivity, PollingService.class);
		currentActivity.stopService(intent);
	}

	/**
	 * SHOW is cleared first so that stops fired while activities close never repost the app
	 * notification; the list is cleared after the copy is finished.
	 */
	private static synchronized void finishAllActivity() {
		SHOW = false;
		synchronized (activitys) {
			int size = activitys.size();
			if (size > 0) {
				ArrayList<Activity> as = (ArrayList<Activity>) activitys
						.clone();
				for (Activity act : as) {
					act.finish();
				}
				activitys.clear();
			}
		}
	}

}
