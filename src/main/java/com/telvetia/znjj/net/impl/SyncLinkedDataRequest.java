package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.SyncLinkedDataBean;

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

        return (SyncLinkedDataBean) conn.connection("http://203.0.113.40:80/sync/modeDevice", syncLinkedDataBean, context);
    }

    @Override
    public synchronized void doCancelRequest() {
        super.doCancelRequest();
        conn.disconnection();
    }
}
