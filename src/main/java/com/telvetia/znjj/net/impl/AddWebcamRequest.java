/*
 * Posts the UpdateWebCamBean given at construction to the ControllerURLUtil.Update endpoint and
 * returns the reply as this ABRequest's result. The constructor passes context, respose, id and
 * the thread flag to ABRequest, and builds one HttpConnection that connection() then uses.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.UpdateWebCamBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class AddWebcamRequest extends ABRequest<UpdateWebCamBean> {
    private UpdateWebCamBean updateWebCamBean;
    private HttpConnection conn;

    private Context context;


    public AddWebcamRequest(Context context, IRespose<UpdateWebCamBean> respose, int id, Boolean isInMainThread, UpdateWebCamBean updateWebcamBean) {
        super(context, respose, id, isInMainThread);
        this.updateWebCamBean = updateWebcamBean;
        this.context = context;
        conn = new HttpConnection();
    }

    @Override
    protected UpdateWebCamBean connection() throws Exception {

        // The reply is cast to UpdateWebCamBean, so a reply of any other type fails here with a
        // ClassCastException instead of reaching the caller.
        return (UpdateWebCamBean) conn.connection(ControllerURLUtil.Update, updateWebCamBean, context);
    }
}
