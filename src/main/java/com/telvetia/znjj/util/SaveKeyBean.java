/*
 * Key strings for SharedPreferences entries: first-run and login state, gateway selection,
 * notification settings, sync flags and per-category last-sync times. Some keys are public
 * constants and others are static fields read through getters. The stored text, not the field
 * name, is what identifies saved data, so changing a string leaves earlier values under the old
 * key.
 */
package com.telvetia.znjj.util;

/**SharedPreferences 用到的key值**/
public class SaveKeyBean {
	
	/**是否第一次登陆**/
	public static final String isFirst = "isFirstIn";	
	/**首选项保存名**/
	public static final String userId = "userId";
	public static final String userName = "userName";
	public static final String password = "password";
	public static final String autologin = "autologin";
	
	/**网关**/
	public static final String gatewayId = "id";
	public static final String gatewayName = "name";
	public static final String gatewayMaxTime = "gatewayMaxTime";
	
	public static final String maxTime = "maxtime";
	
	/**是否在线**/
	public static final String online = "online";
	
	/**是否禁言**/
	public static final String isClose = "isClose";
	
	/**
	 * These fields are not final, unlike the constants, so they can be reassigned at runtime, and
	 * each getter returns whatever value was last set.
	 */
	private static String webcamMaxTime = "webcamMaxTime";
	
	public static String alarmMaxTime = "alarmMaxTime";
	
	public static String getAlarmMaxTime() {
		return alarmMaxTime;
	}

	private static String shebeiMaxTime = "shebeiMaxTime";
	
	public static String getShebeiMaxTime() {
		return shebeiMaxTime;
	}

	private static String moshiMaxTime = "moshiMaxTime";
	
	public static String getMoshiMaxTime() {
		return moshiMaxTime;
	}

	public static String getWebcamMaxTime() {
		return webcamMaxTime;
	}

	/**用户消息***/
	public static final String usermessagetMaxTime = "usermessagetMaxTime";
	
	/**用户拥有网关id**/
	public static final String users = "users";
	
	/**默认网关Id**/
	public static final String defaultGateway = "defaultGateway";
	
	/**是否开启默认声音提醒**/
	public static final String defaultSound = "defaultSound";
	public static final String defaultSoundType = "defaultSoundType";
	
	/**是否震动**/
	public static final String defaultShock = "defaultShock";
	
	/**
	 * Each sync key has a text equal to its field name; the last one, "sync", has no category
	 * suffix.
	 */
	public static final String syncGateway = "syncGateway";
	public static final String syncAlrm = "syncAlrm";
	public static final String syncDevice = "syncDevice";
	public static final String syncMode = "syncMode";
	public static final String syncWebcam = "syncWebcam";
	public static final String syncMsg = "syncMsg";
	public static final String sync = "sync";
	
	public static final String Default = "default";
	
}
