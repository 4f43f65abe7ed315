/*
 * Shows short text notices as one TextView laid over other windows through the WindowManager, with
 * every show and hide done by a Handler on the main looper. INIT must run once with an Activity
 * first; it builds the singleton, whose constructor stores the context and makes the handler, and
 * then the shared view. Each static showMessage overload wraps the text in an NToast and posts it
 * under a type code, and the handler uses that code to replace the waiting toast, drop it, or
 * suppress a repeat. show attaches the view and posts a delayed HIDE, whose handling detaches it
 * and shows any waiting toast.
 */
package com.telvetia.znjj.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来实现Toast提示。
 */
public class ToastShow {

	/**
	 * Display time in milliseconds used when a caller gives none.
	 */
	public static final int SHOW_DEFAULT_TIME = 3000;// 三秒
	private static final int SHOW = 1101;
	private static final int HIDE = 1110;
	/**
	 * These codes serve both as Handler message kinds and as NToast.type.
	 */
	public static final int SHOW_AT_TIME = 1111;
	public static final int SHOW_AT_DELAY = 1112;
	public static final int TIME_DELAY = 50;
	private static final int SHOW_NO_REPEAT = 1113;
	private static final int SHOW_GATEWAY_ONLINE = 1114;
	/**
	 * Set by the constructor; the int overloads resolve string ids through it, so they too need
	 * INIT first.
	 */
	private static Context context = null;
	private WindowManager.LayoutParams params;
	private WindowManager mWindowManager;
	private static ToastShow toastUtil;
	/**
	 * True from show until the next HIDE; the SHOW_NO_REPEAT case reads it.
	 */
	private static boolean hasToastVisible;
	private Handler handler;
	private TextView tv;
	/**
	 * Both add methods leave at most one entry here, so this acts as a single waiting slot rather
	 * than a growing queue.
	 */
	private static List<NToast> toasts = new ArrayList<NToast>();

	/*
	 * 通过这里的y可以改变Toast显示的位置
	 */
	private static String recentText = "";
	/**
	 * Last text handled as SHOW_GATEWAY_ONLINE, just as recentText holds the last one handled as
	 * SHOW_NO_REPEAT.
	 */
	private static String isonline = "";
	/**
	 * y is the vertical offset in pixels that show applies; INIT fills it once while it is still
	 * 0.
	 */
	private static int x = 0, y = 0;

	/**
	 * The window flags keep the overlay from taking focus or touches. The Handler is bound to the
	 * main looper, so every view change and list change runs on the UI thread even when
	 * showMessage is called from another thread.
	 */
	@SuppressLint("HandlerLeak")
	ToastShow(Context context) {
		this.context = context;
		mWindowManager = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
		params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// PixelFormat.TRANSLUCENT lets the rounded toast frame blend with what lies behind it.
		params.format = PixelFormat.TRANSLUCENT;
		params.windowAnimations = android.R.style.Animation_Dialog;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		params.setTitle("Toast");
		handler = new Handler(context.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW:
					show((NToast) msg.obj);// 显示一个Toast
					break;

				case HIDE:
					cancelCurrentToast(); // 隐藏当前Toast
					break;

				case SHOW_AT_TIME:
					addToast2Start((NToast) msg.obj);
					break;

				case SHOW_AT_DELAY:
					addToast2End((NToast) msg.obj);
					break;

				// Same text as the previous SHOW_NO_REPEAT is dropped while a toast is visible and
				// shown again once hidden, and recentText is updated either way; A then A within
				// three seconds shows A once.
				case SHOW_NO_REPEAT:		
					NToast timedToast = (NToast) msg.obj;
					if (!recentText.equals(timedToast.text.toString()))
						addToast2End(timedToast);
					else if (recentText.equals(timedToast.text.toString())
							&& !hasToastVisible)
						addToast2End(timedToast);
					recentText = timedToast.text.toString();
					break;
				// Queued only when the text differs from the last one of this kind, whatever is
				// visible, so a repeated status stays dropped until a different text comes in
				// between.
				case SHOW_GATEWAY_ONLINE:
					NToast nToast = (NToast) msg.obj;
					if (!isonline.equals(nToast.text.toString()))
						addToast2End(nToast);
					isonline = nToast.text.toString();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 
	 * 使用前，需要使用一个Activity实例进行初始化。
	 * 
	 * @param context
	 */
	public static void INIT(Activity context) {
		// Only the first call builds anything; later calls, even with another Activity, keep the
		// first context.
		if (toastUtil == null) {
			Log.d("ToastShow", "ToastShow已初始化完成");
			toastUtil = new ToastShow(context);
			toastUtil.tv = new TextView(context);
			toastUtil.tv.setTextSize(18);

			toastUtil.tv.setTextColor(Color.WHITE);

			toastUtil.tv.setSingleLine(false);
			toastUtil.tv.setPadding(8, 4, 8, 4);
			if (y == 0) { // 默认纵向偏移为屏幕高度的3/8
				Display display = context.getWindowManager().getDefaultDisplay();
				// On a display 1920 pixels high this gives 720.
				y = display.getHeight() * 3 / 8;
			}

		}

	}

	// 以下，从int到String
	public static void showMessage(int messageId) {
		// Ids passed alone go through SHOW_NO_REPEAT, while the other int overloads use
		// SHOW_AT_DELAY.
		showMessage(context.getString(messageId), SHOW_DEFAULT_TIME, -1,
				Gravity.CENTER, SHOW_NO_REPEAT);
	}

	public static void showMessage(int messageId, int delayTime) {
		showMessage(context.getString(messageId), delayTime, -1, Gravity.CENTER,
				SHOW_AT_DELAY);
	}

	public static void showMessageByColor(int messageId, int color) {
		showMessage(context.getString(messageId), SHOW_DEFAULT_TIME, color,
				Gravity.CENTER, SHOW_AT_DELAY);
	}

	public static void showMessage(int messageId, int delayTime, int color) {
		showMessage(context.getString(messageId), delayTime, color,
				Gravity.CENTER, SHOW_AT_DELAY);
	}

	// ------------------------------------------------------------

	public static void showMessage(CharSequence message) {
		// A color of -1 is the same int as Color.WHITE, since white is 0xFFFFFFFF.
		showMessage(message, SHOW_DEFAULT_TIME, -1, Gravity.CENTER,
				SHOW_NO_REPEAT);
	}

	public static void showMessageNoRepeat(CharSequence message) {
		showMessage(message, SHOW_DEFAULT_TIME, -1, Gravity.CENTER,
				SHOW_GATEWAY_ONLINE);
	}

	public static void showMessageAtTime(CharSequence message) {
		showMessage(message, SHOW_DEFAULT_TIME, -1, Gravity.CENTER,
				SHOW_AT_TIME);
	}

	public static void showMessage(CharSequence message, int delayTime) {
		showMessage(message, delayTime, -1, Gravity.CENTER, SHOW_AT_DELAY);
	}

	public static void showMessageByColor(CharSequence message, int color) {
		showMessage(message, SHOW_DEFAULT_TIME, color, Gravity.CENTER,
				SHOW_AT_DELAY);
	}

	public static void showMessage(CharSequence message, int delayTime,
			int color) {
		// Unlike its neighbours, this overload posts SHOW_AT_TIME.
		showMessage(message, delayTime, color, Gravity.CENTER, SHOW_AT_TIME);
	}

	public static void showMessage(CharSequence message, int delayTime,
			int color, int gravity, int type) {

		// Without INIT the exception is thrown and caught at once, so the caller sees only a
		// printed stack trace and nothing is shown.
		if (toastUtil == null) {
			try {
				throw new Exception("Intend to use uninitialized ToastShow");
				// 使用没有进行初始化的ToastShow。请使用INIT方法进行初始化。
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 新建一个NToast对象
			NToast th = new NToast();
			th.color = color;
			th.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			th.text = message;
			th.length = delayTime;
			th.type = type;
			// Posting instead of calling lets showMessage run from any thread; the type picks the
			// handler case.
			Message msg = toastUtil.handler.obtainMessage();
			msg.what = type;
			msg.obj = th;
			toastUtil.handler.sendMessage(msg);

		}

	}

	/**
	 * 
	 * 清空List后放入一个Toast，并尝试显示。
	 * 
	 * @param th
	 */
	private void addToast2End(NToast th) {
		// The new toast replaces any waiting one; start shows it at once only when no toast is
		// attached, otherwise it waits for the current toast's HIDE.
		synchronized (toasts) {
			toasts.clear();
			toasts.add(0, th);
			start();

		}

	}

	/**
	 * 
	 * 队首不是SHOW_AT_DELAY的Toast时移除队首，否则清空List后放入该Toast；然后尝试显示。
	 * 
	 * @param th
	 */
	private void addToast2Start(NToast th) {
		synchronized (toasts) {
			// When a waiting toast of another type sits at the head, it is removed and the new
			// toast is not added, leaving the slot empty.
			if (toasts.isEmpty() || toasts.get(0).type == SHOW_AT_DELAY) {
				toasts.clear();
				toasts.add(0, th);
			} else {
				toasts.remove(0);
			}
			start();
		}

	}

	/**
	 * 
	 * 从toast的List的头部取出一个Toast。
	 * 
	 * @return
	 */
	private NToast toast() {
		synchronized (toasts) {
			return toasts.remove(0);
		}

	}

	/**
	 * 
	 * 开始显示一个Toast。
	 */
	private void start() {
		// 当前无Toast正在显示，且有等待显示的Toast时，显示Toast。
		if (!toasts.isEmpty() && tv.getParent() == null) {
			showNext();
		}
	}

	/**
	 * 
	 * 隐藏当前正在显示的Toast，并显示下一个等待显示的Toast。
	 * 
	 */
	private void cancelCurrentToast() {
		// Runs on the delayed HIDE; the parent check skips removal when the view is already
		// detached.
		if (tv != null && tv.getParent() != null) {
			mWindowManager.removeView(tv);

		}
		hasToastVisible = false;

		showNext();
	}

	/**
	 * 显示下一个等待显示的Toast。
	 */
	private void showNext() {
		if (!toasts.isEmpty()) {
			// 如果List的中有等待显示的Toast
			NToast nt = toast();// 获得一个Toast
			show(nt);// 显示Toast
		}
	}

	/**
	 * 
	 * 显示一个Toast
	 * 
	 * @param toast
	 */
	private void show(NToast toast) {
		if (toast != null) {
			Log.d("Toast", toast.text + "");
			tv.setText(toast.text);
			tv.setTextColor(toast.color);
			tv.setBackgroundResource(android.R.drawable.toast_frame);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.y = y;
			// The view is detached first because adding a view that is already attached to the
			// window manager fails.
			if (tv.getParent() != null) {
				mWindowManager.removeView(tv);
			}

			mWindowManager.addView(tv, params);
			// Schedules the HIDE that detaches this toast after length milliseconds and then shows
			// the next waiting one.
			toastUtil.handler.sendEmptyMessageDelayed(HIDE, toast.length);
			hasToastVisible = true;
		}
	}

	/**
	 * Payload carried in the Handler message: text, display time in milliseconds, text color and
	 * the type code that routed it.
	 */
	static class NToast {
		CharSequence text = "";
		int length = SHOW_DEFAULT_TIME;
		int color = Color.WHITE;
		int gravity = Gravity.CENTER;
		int type = SHOW_AT_TIME;

	}

}
