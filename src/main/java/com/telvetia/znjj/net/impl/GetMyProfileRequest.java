/*
 * Fetches profile data by posting GetMyProfileBean to ControllerURLUtil.GetProfile through an
 * HttpConnection built in the constructor. connection() returns the cast reply as the ABRequest
 * result. doCancelRequest() reaches the same conn, so a cancel can act on the call in progress.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.GetMyProfileBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class GetMyProfileRequest extends ABRequest<GetMyProfileBean> {
    private GetMyProfileBean getMyProfileBean;
    private HttpConnection conn;

    private Context context;

    public GetMyProfileRequest(Context context, IRespose<GetMyProfileBean> respose, int id, Boolean isInMainThread, GetMyProfileBean getMyProfileBean) {
        super(context, respose, id, isInMainThread);
        this.getMyProfileBean = getMyProfileBean;
        this.context = context;
        conn = new HttpConnection();
    }

    @Override
    protected GetMyProfileBean connection() throws Exception {

        return (GetMyProfileBean) conn.connection(ControllerURLUtil.GetProfile, getMyProfileBean, context);
    }

    @Override
    public synchronized void doCancelRequest() {
        super.doCancelRequest();
        conn.disconnection();
    }
}
