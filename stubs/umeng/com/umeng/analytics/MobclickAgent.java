/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (an analytics service, not served by any
 * registry here). It keeps the calls the app makes and records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
