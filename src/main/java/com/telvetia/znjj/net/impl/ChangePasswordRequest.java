/*
 * Submits a password change by posting the ChangePasswordBean from the constructor to
 * ControllerURLUtil.ChangePassword. The reply, cast to ChangePasswordBean, becomes the result of
 * this ABRequest. Context, id and the main-thread flag go straight to the ABRequest constructor,
 * and this class keeps its own copy of the context.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.ChangePasswordBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class ChangePasswordRequest extends ABRequest<ChangePasswordBean>{
    private ChangePasswordBean changePasswordBean;
    private HttpConnection conn;
    private Context context;


    public ChangePasswordRequest(Context context, IRespose<ChangePasswordBean> respose, int id, Boolean isInMainThread, ChangePasswordBean changePasswordBean) {
        super(context, respose, id, isInMainThread);
        this.changePasswordBean=changePasswordBean;
        this.context=context;
        conn=new HttpConnection();

    }

    @Override
    protected ChangePasswordBean connection() throws Exception {

      // conn is created in the constructor, so no setup is needed here, and a reply that is not a
      // ChangePasswordBean throws ClassCastException.
      return (ChangePasswordBean) conn.connection(ControllerURLUtil.ChangePassword,changePasswordBean,context);
    }
}
