/*
 * Holds a camera sync exchange: a user ID, an update time, a gateway ID, a list of WebCamBean
 * entries and a result code. Only modifyTime and gatwayId have @Expose, so a Gson limited to
 * exposed fields handles just those two.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 *
 * 描述：同步视频设备Bean<br>
 */
public class SyncWebCamBean {
    private int userId;
    @Expose
    private long modifyTime;
    @Expose
    private String gatwayId;
    private List<WebCamBean> webcam;
    private int result;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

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

    /**
     * The accessors follow the gatwayId field spelling, which Gson also uses as the JSON key
     * unless a naming policy says otherwise.
     */
    public String getGatwayId() {
        return gatwayId;
    }

    public void setGatwayId(String gatwayId) {
        this.gatwayId = gatwayId;
    }


}
