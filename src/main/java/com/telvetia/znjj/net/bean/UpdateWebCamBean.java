/*
 * Holds a camera upload: a WebCamBean list, which is the only @Expose field, plus a sync time, a
 * result code and a camera ID that a Gson limited to exposed fields neither writes nor reads.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 *
 * 描述：更新视频设备Bean<br>
 */
public class UpdateWebCamBean {

    private long modifyTime;
    private int result;
    @Expose
    private List<WebCamBean> webcam;
    private int webcamId;

    public List<WebCamBean> getWebcam() {
        return webcam;
    }

    public void setWebcam(List<WebCamBean> webcam) {
        this.webcam = webcam;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getWebcamId() {
        return webcamId;
    }

    public void setWebcamId(int webcamId) {
        this.webcamId = webcamId;
    }

}
