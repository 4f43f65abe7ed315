/*
 * Reports whether the device has network: true only when ConnectivityManager returns active
 * network info that also reports itself available, otherwise false.
 */
package com.telvetia.znjj.net.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LinstenNetState {
	
	public static boolean isLinkState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			return true;
		}
		return false;
	}
}
