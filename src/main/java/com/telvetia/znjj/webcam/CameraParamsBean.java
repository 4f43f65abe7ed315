/*
 * Holds the resolution code, brightness and contrast. Only resolution has a getter; toString
 * prints all three.
 */
package com.telvetia.znjj.webcam;

/**
 * 摄像头参数：分辨率（0 为 640×480，1 为 320×240）、亮度、对比度
 */
public class CameraParamsBean {

	private int resolution;
	private int brightness;
	private int contrast;

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	@Override
	public String toString() {
		return "CameraParamsBean [resolution=" + resolution + ", brightness=" + brightness + ", contrast=" + contrast + "]";
	}

}
