/*
 * Syncs webcam data by posting SyncWebCamBean to ControllerURLUtil.SyncWebCam through an
 * HttpConnection built in the constructor. connection() returns the cast reply as the ABRequest
 * result. doCancelRequest() uses the same conn, so a cancel acts on the call that is running.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.SyncWebCamBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class SyncWebCamRequest extends ABRequest<SyncWebCamBean> {
    private SyncWebCamBean syncWebCamBean;
    private HttpConnection conn;
    private Context context;

    public SyncWebCamRequest(Context context, IRespose<SyncWebCamBean> respose, int id, Boolean isInMainThread, SyncWebCamBean webCamBean) {
        super(context, respose, id, isInMainThread);
        this.context = context;
        this.syncWebCamBean = webCamBean;
        conn = new HttpConnection();

    }

    @Override
    protected SyncWebCamBean connection() throws Exception {
        return (SyncWebCamBean) conn.connection(ControllerURLUtil.SyncWebCam, syncWebCamBean, context);
    }

    @Override
    public synchronized void doCancelRequest() {
        super.doCancelRequest();
        conn.disconnection();
    }


}
