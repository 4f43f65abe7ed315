/*
 * Holds one found camera's ID, device name and user name. The user name has a setter but no
 * getter.
 */
package com.telvetia.znjj.webcam;

/**
 * 局域网搜索到的摄像头：ID、设备名、用户名
 */
public class SearchDevBean {

	private String ID;
	private String devName;
	private String uName;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

}
