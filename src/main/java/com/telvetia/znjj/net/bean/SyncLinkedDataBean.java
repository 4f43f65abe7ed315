/*
 * Holds a scene-mode sync exchange for one gateway: a list of modes, a list of their linked
 * devices, an update time and a result code. Only modifyTime and gatewayId have @Expose, so a Gson
 * limited to exposed fields writes and reads just those two. The two lists and the result keep
 * whatever code sets.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 *
 * 描述：同步情景模式Bean<br>
 */
public class SyncLinkedDataBean {
    /**
     * 情景模式列表
     */
    private List<ModeBean> mode;
    /**
     * 关联设备列表
     */
    private List<ModeDeviceBean> mode_device;
    /**
     * 数据更新时间
     */
    @Expose
    private long modifyTime;
    /**
     * 网关ID
     */
    @Expose
    private String gatewayId;
    /**
     * 返回的结果码
     */
    private int result;

    public List<ModeBean> getMode() {
        return mode;
    }

    public void setMode(List<ModeBean> mode) {
        this.mode = mode;
    }

    public List<ModeDeviceBean> getMode_device() {
        return mode_device;
    }

    public void setMode_device(List<ModeDeviceBean> mode_device) {
        this.mode_device = mode_device;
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
