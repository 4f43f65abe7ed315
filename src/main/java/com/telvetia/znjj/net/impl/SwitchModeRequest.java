/*
 * Posts the SwitchModeBean from the constructor to ControllerURLUtil.changeMode and returns the
 * cast reply as the ABRequest result. Unlike its sibling requests, it creates its HttpConnection
 * in the field initializer rather than in the constructor.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.SwitchModeBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class SwitchModeRequest extends ABRequest<SwitchModeBean> {
    private SwitchModeBean switchModeBean;
    /**
     * Java runs this initializer right after super(...) returns and before the constructor body,
     * so conn is never null when connection() is called.
     */
    private HttpConnection conn=new HttpConnection();
    private Context context;

    public SwitchModeRequest(Context context, IRespose<SwitchModeBean> respose, int id, Boolean isInMainThread, SwitchModeBean switchModeBean) {
        super(context, respose, id, isInMainThread);
        this.switchModeBean=switchModeBean;
        this.context=context;


    }

    @Override
    protected SwitchModeBean connection() throws Exception {

        return (SwitchModeBean) conn.connection(ControllerURLUtil.changeMode,switchModeBean,context);
    }
}
