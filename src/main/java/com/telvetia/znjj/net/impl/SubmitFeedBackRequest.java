/*
 * Sends user feedback by posting FeedBackBean to ControllerURLUtil.SubmitFeedBack. One
 * HttpConnection, made in the constructor, is shared by connection() and doCancelRequest(), so
 * cancelling reaches the connection that is in use.
 */
package com.telvetia.znjj.net.impl;

import android.content.Context;

import com.telvetia.znjj.net.ABRequest;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.bean.FeedBackBean;
import com.telvetia.znjj.util.ControllerURLUtil;

public class SubmitFeedBackRequest extends ABRequest<FeedBackBean> {
    /**
     * conn starts as null and the constructor replaces it, so it is set before connection() or
     * doCancelRequest() can be called.
     */
    private HttpConnection conn=null;
    private Context context;
    private FeedBackBean feedbackBean;

    public SubmitFeedBackRequest(Context context, IRespose<FeedBackBean> respose, int id, Boolean isInMainThread, FeedBackBean mFeedbackBean) {
        super(context, respose, id, isInMainThread);
        this.context = context;
        feedbackBean = mFeedbackBean;
        conn = new HttpConnection();
    }

    @Override
    public synchronized void doCancelRequest() {
        super.doCancelRequest();
        conn.disconnection();
    }

    @Override
    protected FeedBackBean connection() throws Exception {
        return (FeedBackBean) conn.connection(ControllerURLUtil.SubmitFeedBack, feedbackBean, context);
    }
}
