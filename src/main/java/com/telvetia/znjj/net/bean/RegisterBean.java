/*
 * Posts the new account's userName, password, realName, mobileNo and email. The reply adds result,
 * error and the new userId. email also has a getter, so the returned object holds whatever email
 * the reply carries, or null if there is none.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

/**
 *
 * 描述：注册Bean<br>
 */
public class RegisterBean {
    @Expose
    private String userName;
    @Expose
    private String password;
    @Expose
    private String realName;
    @Expose
    private String mobileNo;
    @Expose
    private String email;
    private int result;
    private int error;
    private int userId;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public int getResult() {
        return result;
    }

    public int getError() {
        return error;
    }

    public int getUserId() {
        return userId;
    }
}
