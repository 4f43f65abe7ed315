/*
 * Posts the AddDeviceBean given at construction through a per-request HttpConnection and returns
 * the reply cast to AddDeviceBean as the ABRequest result. There is no cancel override.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.AddDeviceBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class UpdateDeviceRequest extends ABRequest<AddDeviceBean> {
    private AddDeviceBean addDeviceBean;
    private Context context;
    private HttpConnection conn;

    public UpdateDeviceRequest(Context context, IRespose<AddDeviceBean> respose, int id, Boolean isInMainThread, AddDeviceBean mAddDeviceBean) {
        super(context, respose, id, isInMainThread);
        this.addDeviceBean=mAddDeviceBean;
        this.context=context;
        conn=new HttpConnection();
    }

    @Override
    protected AddDeviceBean connection() throws Exception {
        // The endpoint is ControllerURLUtil.AddDevice, so this update request shares its URL
        // constant with adding a device.
        return (AddDeviceBean) conn.connection(ControllerURLUtil.AddDevice,addDeviceBean,context);
    }
}
