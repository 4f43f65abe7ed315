/*
 * Syncs alarm data by posting SyncAlarmBean to ControllerURLUtil.syncAlarm through an
 * HttpConnection made in the constructor. connection() returns the reply cast to SyncAlarmBean.
 * There is no cancel override.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.SyncAlarmBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class SyncAlarmRequest  extends ABRequest<SyncAlarmBean>{
    private SyncAlarmBean syncAlarmBean;
    private HttpConnection conn;
    private Context context;
    public SyncAlarmRequest(Context context, IRespose<SyncAlarmBean> respose, int id, Boolean isInMainThread, SyncAlarmBean syncAlarmBean) {
        super(context, respose, id, isInMainThread);
        this.context=context;
        this.syncAlarmBean=syncAlarmBean;
        conn=new HttpConnection();
    }
    @Override
    protected SyncAlarmBean connection() throws Exception {

        // A reply of another type throws ClassCastException here, which propagates out of
        // connection().
        return (SyncAlarmBean) conn.connection(ControllerURLUtil.syncAlarm,syncAlarmBean,context);
    }
}
