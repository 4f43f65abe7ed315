/*
 * Posts UpdateLinkedDataBean through an HttpConnection created in the constructor and returns the
 * cast reply as the ABRequest result. doCancelRequest() reaches the same conn, so cancelling can
 * act on the call in progress.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.UpdateLinkedDataBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class UpdateLinkedDataRequest extends ABRequest<UpdateLinkedDataBean> {
    private Context context;
    private UpdateLinkedDataBean updateLinkedDataBean;
    private HttpConnection conn;

    public UpdateLinkedDataRequest(Context context, IRespose<UpdateLinkedDataBean> respose, int id, Boolean isInMainThread, UpdateLinkedDataBean mUpdateLinkedDataBean) {
        super(context, respose, id, isInMainThread);
        this.context=context;
        this.updateLinkedDataBean=mUpdateLinkedDataBean;
        conn=new HttpConnection();
    }

    @Override
    protected UpdateLinkedDataBean connection() throws Exception {
        // This uses the same ControllerURLUtil.Update endpoint as AddWebcamRequest and
        // UpdateWebCamRequest, and only the bean type differs.
        return (UpdateLinkedDataBean) conn.connection(ControllerURLUtil.Update,updateLinkedDataBean,context);
    }

    @Override
    public synchronized void doCancelRequest() {
        super.doCancelRequest();
        conn.disconnection();
    }
}
