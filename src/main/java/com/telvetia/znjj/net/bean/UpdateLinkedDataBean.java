/*
 * Holds a scene-mode upload: a list of modes, a list of their linked devices, the sync time and
 * the upload result. Unlike SyncLinkedDataBean, only the two lists have @Expose, so a Gson limited
 * to exposed fields writes and reads the lists and leaves modifyTime and result as code sets them.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 *
 * 描述：更新情景模式Bean<br>
 */
public class UpdateLinkedDataBean {

    /**
     * 情景模式列表
     */
    @Expose
    private List<ModeBean> mode;
    /**
     * 关联设备列表
     */
    @Expose
    private List<ModeDeviceBean> mode_device;
    /**
     * 同步时间
     */
    private long modifyTime;
    /**
     * 上传结果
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
