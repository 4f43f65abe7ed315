/*
 * Syncs device data by posting SyncDevicesBean to ControllerURLUtil.SyncDevice through an
 * HttpConnection made in the constructor. connection() returns the cast reply as the ABRequest
 * result. doCancelRequest() uses the same conn, so a cancel can act on the call that is running.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.SyncDevicesBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class SyncDeviceRequest extends ABRequest<SyncDevicesBean> {
    private SyncDevicesBean syncDevicesBean;
    private HttpConnection conn;

    private Context context;


    public SyncDeviceRequest(Context context, IRespose<SyncDevicesBean> respose, int id, Boolean isInMainThread, SyncDevicesBean syncDevicesBean) {
        super(context, respose, id, isInMainThread);
        this.context = context;
        this.syncDevicesBean = syncDevicesBean;
        conn = new HttpConnection();

    }

    @Override
    protected SyncDevicesBean connection() throws Exception {
        return (SyncDevicesBean) conn.connection(ControllerURLUtil.SyncDevice, syncDevicesBean, context);
    }

    @Override
    public synchronized void doCancelRequest() {
        super.doCancelRequest();
        conn.disconnection();
    }
}
