/*
 * Carries one scene-mode switch for a gateway. gatewayId, modeId and modestate have @Expose, but
 * result does not, so a Gson limited to exposed fields neither writes nor reads result, and result
 * keeps whatever code sets.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

/**
 *
 * 描述：开关情景模式<br>
 */
public class SwitchModeBean {
    @Expose
    private String gatewayId;
    @Expose
    private int modeId; // 情景模式ID
    @Expose
    private int modestate; // 模式状态
    private int result;

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public int getModeId() {
        return modeId;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getModestate() {
        return modestate;
    }

    public void setModestate(int modestate) {
        this.modestate = modestate;
    }
}
