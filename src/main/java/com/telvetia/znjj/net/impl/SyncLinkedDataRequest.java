/*
 * Syncs linked data by posting SyncLinkedDataBean through an HttpConnection built in the
 * constructor and returning the cast reply as the ABRequest result. doCancelRequest() shares that
 * conn, so a cancel reaches the call in progress.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.SyncLinkedDataBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class SyncLinkedDataRequest extends ABRequest<SyncLinkedDataBean> {
    private SyncLinkedDataBean syncLinkedDataBean;
    private HttpConnection conn;

    private Context context;


    public SyncLinkedDataRequest(Context context, IRespose<SyncLinkedDataBean> respose, int id, Boolean isInMainThread, SyncLinkedDataBean syncLinkedData) {
        super(context, respose, id, isInMainThread);
        this.context = context;
        this.syncLinkedDataBean = syncLinkedData;
        conn = new HttpConnection();

    }

    @Override
    protected SyncLinkedDataBean connection() throws Exception {

        // The endpoint used here is ControllerURLUtil.SyncMode, not a constant named after linked
        // data.
        return (SyncLinkedDataBean) conn.connection(ControllerURLUtil.SyncMode, syncLinkedDataBean, context);
    }

    @Override
    public synchronized void doCancelRequest() {
        super.doCancelRequest();
        conn.disconnection();
    }
}
