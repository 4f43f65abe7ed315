/*
 * Posts userId and a modifyTime, and reads back result, the gateway list and a modifyTime. Because
 * modifyTime is both sent and parsed, the returned object holds the server's value if the reply
 * includes one.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 *
 * 描述：同步网关Bean<br>
 */
public class SyncGatewayBean {
    @Expose
    private long modifyTime;
    @Expose
    private int userId;
    private int result;
    private List<GatewayBean> gateways;

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getResult() {
        return result;
    }

    public List<GatewayBean> getGateways() {
        return gateways;
    }
}
