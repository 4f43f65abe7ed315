/*
 * Looks up the TelephonyManager system service from the given context once, at construction, and
 * keeps it in a field.
 */
package com.telvetia.znjj.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡信息
 */
public class SIMCardInfo {

	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
