/*
 * Extends the TB_MoShi row with an int syncType; its @Expose mark keeps it in the JSON when Gson
 * is limited to exposed fields.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;
import com.telvetia.znjj.db.table.TB_MoShi;

/**
 *
 * 描述：情景模式Bean<br>
 */
public class ModeBean extends TB_MoShi {
    @Expose
    private int syncType;

    public int getSyncType() {
        return syncType;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }


}
