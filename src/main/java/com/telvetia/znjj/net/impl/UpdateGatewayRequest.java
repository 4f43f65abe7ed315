/*
 * Posts AddGatewayBean through an HttpConnection built in the constructor and returns the reply
 * cast to AddGatewayBean as this ABRequest's result. No cancel override calls
 * conn.disconnection().
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.AddGatewayBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class UpdateGatewayRequest extends ABRequest<AddGatewayBean> {
    private Context context;
    private AddGatewayBean addGatewayBean;
    private HttpConnection conn;

    public UpdateGatewayRequest(Context context, IRespose<AddGatewayBean> respose, int id, Boolean isInMainThread, AddGatewayBean mAddGatewayBean) {
        super(context, respose, id, isInMainThread);
        this.context = context;
        addGatewayBean = mAddGatewayBean;
        conn = new HttpConnection();
    }

    @Override
    protected AddGatewayBean connection() throws Exception {
        // The endpoint constant is ControllerURLUtil.AddGatwat, and a reply of another type throws
        // ClassCastException.
        return (AddGatewayBean) conn.connection(ControllerURLUtil.AddGatwat, addGatewayBean, context);
    }
}
