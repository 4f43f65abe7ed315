/*
 * Camera record that adds an int state, 0 until set, to the fields it inherits from the camera
 * table class.
 */
package com.telvetia.znjj.webcam;

import com.telvetia.znjj.db.table.TB_WebCamera;

/**
 * 网络摄像机信息类
 */
public class WebCameraItemBean extends TB_WebCamera {

	/**
	 * 网络摄像机状态
	 */
	private int webcamera_state;

	public int getWebcamera_state() {
		return webcamera_state;
	}

	public void setWebcamera_state(int webcameraState) {
		webcamera_state = webcameraState;
	}

}
