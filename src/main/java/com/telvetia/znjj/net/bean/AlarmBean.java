/*
 * Extends the TB_Alarm row with an int syncType; its @Expose mark keeps it in the JSON when Gson
 * is limited to exposed fields.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;
import com.telvetia.znjj.db.table.TB_Alarm;

/**
 *
 * 描述：返回数据Bean<br>
 */
public class AlarmBean extends TB_Alarm {
    @Expose
    private int syncType;

    public int getSyncType() {
        return syncType;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }


}
