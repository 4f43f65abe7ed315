/*
 * Posts the old password, the new password and userId, and reads back only result. The passwords
 * go out exactly as the setters received them; nothing here hashes them.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

/**
 *
 * 描述：修改密码Bean<br>
 */
public class ChangePasswordBean {
    @Expose
    private String oldpassword;
    @Expose
    private String password;
    @Expose
    private int userId;
    private int result;

    public void setOldpassword(String oldpassword) {
        this.oldpassword = oldpassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getResult() {
        return result;
    }
}
