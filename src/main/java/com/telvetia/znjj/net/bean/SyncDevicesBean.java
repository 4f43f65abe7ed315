/*
 * Holds one device sync exchange for a gateway. Only gatewayId and modifyTime have @Expose, so a
 * Gson limited to exposed fields writes and reads just those two; the device list and the result
 * code keep whatever code sets.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SyncDevicesBean {
    private List<DeviceBean> device;
    @Expose
    private String gatewayId;
    @Expose
    private long modifyTime;
    private int result;

    public List<DeviceBean> getDevice() {
        return device;
    }

    public void setDevice(List<DeviceBean> device) {
        this.device = device;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
