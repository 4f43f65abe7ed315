/*
 * Syncs gateway data by posting SyncGatewayBean to ControllerURLUtil.SyncGateway through an
 * HttpConnection made in the constructor. connection() returns the cast reply. doCancelRequest()
 * uses that same conn, so a cancel reaches the call in progress.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.SyncGatewayBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class SyncGatewayRequest extends ABRequest<SyncGatewayBean> {
    private SyncGatewayBean syncGatewayBean;
    private HttpConnection conn;

    private Context context;

    public SyncGatewayRequest(Context context, IRespose<SyncGatewayBean> respose, int id, Boolean isInMainThread, SyncGatewayBean syncGatewayBean) {
        super(context, respose, id, isInMainThread);
        this.context = context;
        this.syncGatewayBean = syncGatewayBean;
        conn = new HttpConnection();

    }

    @Override
    protected SyncGatewayBean connection() throws Exception {

        return (SyncGatewayBean) conn.connection(ControllerURLUtil.SyncGateway, syncGatewayBean, context);
    }

    @Override
    public synchronized void doCancelRequest() {
        super.doCancelRequest();
        conn.disconnection();
    }
}
