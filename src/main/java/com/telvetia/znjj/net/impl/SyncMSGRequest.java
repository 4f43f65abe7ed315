/*
 * Syncs messages by posting SyncMSGBean to ControllerURLUtil.SyncMSG through an HttpConnection
 * made in the constructor. connection() returns the reply cast to SyncMSGBean. No cancel override
 * calls conn.disconnection().
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.SyncMSGBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class SyncMSGRequest extends ABRequest<SyncMSGBean> {
    private SyncMSGBean syncMSGBean;
    private HttpConnection conn;

    private Context context;


    public SyncMSGRequest(Context context, IRespose<SyncMSGBean> respose, int id, Boolean isInMainThread, SyncMSGBean syncMSGBean) {
        super(context, respose, id, isInMainThread);
        this.context = context;
        this.syncMSGBean = syncMSGBean;
        conn = new HttpConnection();
    }

    @Override
    protected SyncMSGBean connection() throws Exception {

        // A reply of any other type throws ClassCastException rather than returning.
        return (SyncMSGBean) conn.connection(ControllerURLUtil.SyncMSG, syncMSGBean, context);
    }
}
