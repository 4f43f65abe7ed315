/*
 * Mutable holder for one camera's status: system version, device name and id, alarm and SD card
 * state, SD card sizes, two MAC strings, and DNS and UPnP status codes. Each field has a getter
 * and setter that store and return the value as given, with no checks, so nulls and any int pass
 * through unchanged.
 */
package com.telvetia.znjj.webcam;

public class CameraStatusBean {

	private String sysver;
	private String devname;
	private String devid;
	/**
	 * From here on the fields have package access, so other classes in this package can change
	 * them directly without going through the setters.
	 */
	int alarmstatus;
	int sdcardstatus;
	/**
	 * The sizes are plain ints and are not converted or checked against each other here.
	 */
	int sdcardtotalsize;
	int sdcardremainsize;
	String mac;
	String wifimac;
	int dns_status;
	int upnp_status;

	public String getSysver() {
		return sysver;
	}

	public void setSysver(String sysver) {
		this.sysver = sysver;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public int getAlarmstatus() {
		return alarmstatus;
	}

	public void setAlarmstatus(int alarmstatus) {
		this.alarmstatus = alarmstatus;
	}

	public int getSdcardstatus() {
		return sdcardstatus;
	}

	public void setSdcardstatus(int sdcardstatus) {
		this.sdcardstatus = sdcardstatus;
	}

	public int getSdcardtotalsize() {
		return sdcardtotalsize;
	}

	public void setSdcardtotalsize(int sdcardtotalsize) {
		this.sdcardtotalsize = sdcardtotalsize;
	}

	public int getSdcardremainsize() {
		return sdcardremainsize;
	}

	public void setSdcardremainsize(int sdcardremainsize) {
		this.sdcardremainsize = sdcardremainsize;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getWifimac() {
		return wifimac;
	}

	public void setWifimac(String wifimac) {
		this.wifimac = wifimac;
	}

	public int getDns_status() {
		return dns_status;
	}

	public void setDns_status(int dns_status) {
		this.dns_status = dns_status;
	}

	public int getUpnp_status() {
		return upnp_status;
	}

	public void setUpnp_status(int upnp_status) {
		this.upnp_status = upnp_status;
	}

}
