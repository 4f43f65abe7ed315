/*
 * Request and reply for the user's own messages: userId, flag, the time range and the ids already
 * held are posted. Unlike in SyncAlarmBean, modifyTime is not @Expose here. It is only read from
 * the reply, alongside result and the MSGBean list.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 *
 * 描述：同步用户消息Bean<br>
 */
public class SyncMSGBean {
    @Expose
    private int userId;
    @Expose
    private int flag;
    @Expose
    private long startTime;
    @Expose
    private long endTime;
    @Expose
    private List<AlarmIdBean> ids;
    private int result;
    private long modifyTime;
    private List<MSGBean> message;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setIds(List<AlarmIdBean> ids) {
        this.ids = ids;
    }

    public int getResult() {
        return result;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public List<MSGBean> getMessage() {
        return message;
    }
}
