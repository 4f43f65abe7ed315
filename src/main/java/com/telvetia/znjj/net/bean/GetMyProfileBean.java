/*
 * Posts userId; the reply carries result and a nested user object that Gson parses into GetUser.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

/**
 *
 * 描述：获取个人资料Bean<br>
 */
public class GetMyProfileBean {
    @Expose
    private int userId;
    private int result;
    private GetUser user;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getResult() {
        return result;
    }

    public GetUser getUser() {
        return user;
    }
}
