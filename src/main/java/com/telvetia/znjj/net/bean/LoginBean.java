/*
 * Posts userName, password and androidId, and reads back result, userId, email and clientCount.
 * Only the three @Expose fields are ever sent, so the reply fields never go out in a request, even
 * if the bean is reused.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

/**
 *
 * 描述：登录Bean<br>
 */
public class LoginBean {
    @Expose
    private String userName;
    @Expose
    private String password;
    @Expose
    private String androidId;
    private int result;
    private int userId;
    private String email;
    private int clientCount;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public int getResult() {
        return result;
    }

    public int getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public int getClientCount() {
        return clientCount;
    }
}
