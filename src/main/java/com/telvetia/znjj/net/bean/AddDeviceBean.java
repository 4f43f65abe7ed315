/*
 * Request and reply body for adding a device through HttpConnection. The @Expose fields, set
 * through the setters, form the JSON that is posted. result and updateTime are never sent and are
 * read only from the parsed reply.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 *
 * 描述：添加设备Bean<br>
 */
public class AddDeviceBean {
    @Expose
    private String deviceTypeId;
    @Expose
    private String gatewayId;
    @Expose
    private String name;
    @Expose
    private String startCommand;
    /**
     * Serialized as a JSON array of DeviceBean objects under the key device.
     */
    @Expose
    private List<DeviceBean> device;
    private int result;
    private long updateTime;

    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartCommand(String startCommand) {
        this.startCommand = startCommand;
    }

    public void setDevice(List<DeviceBean> device) {
        this.device = device;
    }

    public int getResult() {
        return result;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
