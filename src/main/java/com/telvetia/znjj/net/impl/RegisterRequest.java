/*
 * Posts the RegisterBean given at construction to ControllerURLUtil.Register through a per-request
 * HttpConnection. connection() returns the reply, cast to RegisterBean, as this ABRequest's
 * result. No cancel override is present.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.RegisterBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class RegisterRequest extends ABRequest<RegisterBean> {
    private RegisterBean registerBean;
    private HttpConnection conn;
    private Context context;

    public RegisterRequest(Context context, IRespose<RegisterBean> respose, int id, Boolean isInMainThread, RegisterBean mRegisterBean) {
        super(context, respose, id, isInMainThread);
        this.context=context;
        registerBean=mRegisterBean;
        conn=new HttpConnection();
    }

    @Override
    protected RegisterBean connection() throws Exception {
        // The cast makes any reply type other than RegisterBean fail with a ClassCastException.
        return (RegisterBean) conn.connection(ControllerURLUtil.Register,registerBean,context);
    }
}
