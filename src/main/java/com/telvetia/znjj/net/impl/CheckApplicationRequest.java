/*
 * Asks for application update information by posting CheckApplicationBean to
 * ControllerURLUtil.APPUpdate. The constructor creates one HttpConnection, and connection() and
 * doCancelRequest() both use it, so a cancel acts on the connection that the request itself is
 * using.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.CheckApplicationBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class CheckApplicationRequest extends ABRequest<CheckApplicationBean> {
    private HttpConnection conn=null;
    private Context context;
    private CheckApplicationBean checkApplicationBean;

    public CheckApplicationRequest(Context context, IRespose<CheckApplicationBean> respose, int id, Boolean isInMainThread, CheckApplicationBean checkApplicationBean) {
        super(context, respose, id, isInMainThread);
        this.context = context;
        this.checkApplicationBean = checkApplicationBean;
        conn = new HttpConnection();

    }

    @Override
    public synchronized void doCancelRequest() {
        super.doCancelRequest();
        conn.disconnection();
    }

    @Override
    protected CheckApplicationBean connection() throws Exception {
        return (CheckApplicationBean) conn.connection(ControllerURLUtil.APPUpdate, checkApplicationBean, context);

    }

}
