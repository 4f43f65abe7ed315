/*
 * Request and reply body for binding a gateway to a user: gatewayId, name and userId are posted.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

/**
 *
 * 描述：添加网关Bean<br>
 */
public class AddGatewayBean {
    @Expose
    private String gatewayId;
    @Expose
    private String name;
    @Expose
    private int userId;
    /**
     * Stays 0 in the bean that was sent; only the object returned by HttpConnection carries the
     * server's result and error.
     */
    private int result;
    private int error;

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getResult() {
        return result;
    }

    public int getError() {
        return error;
    }
}
