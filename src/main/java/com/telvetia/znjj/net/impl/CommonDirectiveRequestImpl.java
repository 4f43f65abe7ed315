/*
 * Sends a CommonRequestBean through the static UDPConnect.connection and returns its reply as the
 * ABRequest result. Unlike the HTTP requests, it keeps no connection object and no context of its
 * own.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.UDPConnect;
import com.telvetia.znjj.net.bean.CommonRequestBean;

public class CommonDirectiveRequestImpl extends ABRequest<CommonRequestBean> {
    private CommonRequestBean commonBean;

    public CommonDirectiveRequestImpl(Context context, IRespose<CommonRequestBean> respose, CommonRequestBean commonBean) {
        // id is always 0 and isInMainThread is always true, so callers cannot choose either.
        super(context, respose, 0, true);
        this.commonBean = commonBean;
    }

    @Override
    protected CommonRequestBean connection() throws Exception {
        return UDPConnect.connection(commonBean);
    }
}
