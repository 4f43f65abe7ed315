/*
 * Wraps one message id so that a list of them serializes as objects of the form {"id": n}.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

/**
 *
 * 描述：本地已有的报警或消息的ID，加载更早的消息时发给服务端<br>
 */
public class AlarmIdBean {
    @Expose
    private int id;

    public AlarmIdBean(int id) {
        this.id = id;
    }

}
