/*
 * Request and reply for fetching alarm messages. flag, gatewayId, the time range, ids, userId and
 * modifyTime are all exposed and posted. Unset numbers go out as 0, and null gatewayId or ids are
 * omitted by Gson's default settings. The reply lists messages as AlarmBean, and getModifyTime on
 * the returned object reads the modifyTime the server sent back.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 *
 * 描述：同步报警信息Bean（按网关：gatewayId、startTime、endTime、ids；按用户：userId、modifyTime）<br>
 */
public class SyncAlarmBean {
    @Expose
    private int flag;
    @Expose
    private String gatewayId;
    @Expose
    private long startTime;
    @Expose
    private long endTime;
    /**
     * Message ids the client already holds, each sent as {"id": n}.
     */
    @Expose
    private List<AlarmIdBean> ids;
    @Expose
    private int userId;
    @Expose
    private long modifyTime;
    private int result;
    private List<AlarmBean> message;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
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

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public int getResult() {
        return result;
    }

    public List<AlarmBean> getMessage() {
        return message;
    }
}
