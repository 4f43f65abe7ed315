/*
 * Extends the TB_ShebeiMoshi row with an int syncType; its @Expose mark keeps it in the JSON when
 * Gson is limited to exposed fields.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;
import com.telvetia.znjj.db.table.TB_ShebeiMoshi;

/**
 *
 * 描述：情景模式设备Bean<br>
 */
public class ModeDeviceBean extends TB_ShebeiMoshi {
    @Expose
    private int syncType;

    public int getSyncType() {
        return syncType;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }


}
