/*
 * Extends the TB_WebCamera row with an int syncType; its @Expose mark keeps it in the JSON when
 * Gson is limited to exposed fields.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;
import com.telvetia.znjj.db.table.TB_WebCamera;

public class WebCamBean extends TB_WebCamera {

    @Expose
    private int syncType;

    public int getSyncType() {
        return syncType;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }

}
