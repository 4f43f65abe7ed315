/*
 * Requests air history by posting the supplied AirHistoryBean to ControllerURLUtil.airHistory
 * through an HttpConnection made in the constructor. connection() returns the cast reply as the
 * ABRequest result, and this class has no doCancelRequest override that calls
 * conn.disconnection().
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.AirHistoryBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class AirHistoryRequest extends ABRequest<AirHistoryBean> {
    private Context mContext;
    private AirHistoryBean airHistoryBean;
    private HttpConnection conn;

    public AirHistoryRequest(Context context, IRespose<AirHistoryBean> respose, int id, Boolean isInMainThread, AirHistoryBean mAirHistoryBean) {
        super(context, respose, id, isInMainThread);
        mContext=context;
        airHistoryBean=mAirHistoryBean;
        conn=new HttpConnection();
    }

    @Override
    protected AirHistoryBean connection() throws Exception {

        // mContext is the same context already given to super, passed again so that HttpConnection
        // has it.
        return (AirHistoryBean) conn.connection(ControllerURLUtil.airHistory, airHistoryBean, mContext);
    }
}
