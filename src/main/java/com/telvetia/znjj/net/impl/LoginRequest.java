/*
 * Posts the LoginBean to ControllerURLUtil.Login through an HttpConnection made in the constructor
 * and returns the reply, cast to LoginBean, from connection(). This class has no doCancelRequest
 * override, so a cancel never calls conn.disconnection() for it.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.LoginBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class LoginRequest extends ABRequest<LoginBean> {
    private LoginBean loginBean;
    private HttpConnection conn;

    private Context context;


    public LoginRequest(Context context, IRespose<LoginBean> respose, int id, Boolean isInMainThread, LoginBean loginBean) {
        super(context, respose, id, isInMainThread);
        this.context = context;
        this.loginBean = loginBean;
        conn = new HttpConnection();
    }

    @Override
    protected LoginBean connection() throws Exception {

        return (LoginBean) conn.connection(ControllerURLUtil.Login, loginBean, context);
    }
}
