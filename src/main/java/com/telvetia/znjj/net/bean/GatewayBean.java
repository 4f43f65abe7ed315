/*
 * Extends TB_Gateway with an int syncType; it has no @Expose, so a Gson limited to exposed fields
 * skips it.
 */
package com.telvetia.znjj.net.bean;

import com.telvetia.znjj.db.table.TB_Gateway;

public class GatewayBean extends TB_Gateway {
    private int syncType;

    public int getSyncType() {
        return syncType;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }


}
