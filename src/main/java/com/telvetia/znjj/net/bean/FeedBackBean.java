/*
 * Posts a feedback text with the user's id and email, the device name, the system version and the
 * app version; all six are @Expose and are sent. Only result is read back from the reply object.
 * Fields left null are omitted from the JSON by Gson's default settings.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

/**
 *
 * 描述：意见反馈Bean<br>
 */
public class FeedBackBean {
    @Expose
    private String content;
    @Expose
    private int userId;
    @Expose
    private String email;
    @Expose
    private String deviceName;
    @Expose
    private String systemVer;
    @Expose
    private String appVer;
    private int result;

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setSystemVer(String systemVer) {
        this.systemVer = systemVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public int getResult() {
        return result;
    }
}
