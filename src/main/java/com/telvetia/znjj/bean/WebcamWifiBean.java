/*
 * Holds one Wi-Fi access point as listed in the comment below, keeping the security mode as an int
 * code that getSecurity turns into a display name and getAuthtype returns as is.
 */
package com.telvetia.znjj.bean;

public class WebcamWifiBean {
	/*
	 * <AP> <entry>...</entry> <channel>9</channel>
	 * <security>1</security> <dbm0>76</dbm0> <dbm1>-79</dbm1>
	 * <mode>1</mode> <ssid>...</ssid> </AP>
	 */
	private String ssid;
	private int security;
	private int channel;
	private int mode;
	private String dbm1;
	private String dbm0;

	/**
	 * Only ssid, security and dbm0 are set here; channel and mode stay 0 and dbm1 stays null.
	 */
	public WebcamWifiBean(String ssid, int security, String dbm0) {
		super();
		this.ssid = ssid;
		this.security = security;
		this.dbm0 = dbm0;
	}

	public WebcamWifiBean() {
		super();
	}

	public String getDbm0() {
		return dbm0;
	}

	public void setDbm0(String dbm0) {
		this.dbm0 = dbm0;
	}

	/**
	 * Maps codes 1 to 5 to their encryption names, e.g. 4 gives "WPA2-PSK(AES)"; 0 and any other
	 * code give the 不加密 text.
	 */
	public String getSecurity() {
		String authType = null;
		switch (security) {
		case 1:
			authType = "WEP";
			break;
		case 2:
			authType = "WPA-PSK(AES)";
			break;
		case 3:
			authType = "WPA-PSK(TKIP)";
			break;
		case 4:
			authType = "WPA2-PSK(AES)";
			break;
		case 5:
			authType = "WPA2-PSK(TKIP)";
			break;
		default:
			authType = "不加密";
			break;

		}
		return authType;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getDbm1() {
		return dbm1;
	}

	public void setDbm1(String dbm1) {
		this.dbm1 = dbm1;
	}

	/**
	 * 获取认证方式
	 */
	public int getAuthtype() {
		// Returns the raw code, the same value getSecurity maps to a name.
		return security;
	}
}
