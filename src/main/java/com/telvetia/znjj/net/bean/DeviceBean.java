/*
 * Extends the TB_SheBei row with an int syncType; its @Expose mark keeps it in the JSON when Gson
 * is limited to exposed fields.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;
import com.telvetia.znjj.db.table.TB_SheBei;

/**
 *
 * 描述：设备BEAN<br>
 */
public class DeviceBean extends TB_SheBei {
    @Expose
    private int syncType;

    public int getSyncType() {
        return syncType;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }




}
