/*
 * Profile fields read from the nested user object of the profile reply. There are no setters: Gson
 * fills the fields by name, and createTime is kept as a long.
 */
package com.telvetia.znjj.net.bean;

import java.io.Serializable;

/**
 *
 * 描述：个人资料Bean<br>
 */
public class GetUser implements Serializable {
    private String name;
    private String email;
    private String address;
    private long createTime;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public long getCreateTime() {
        return createTime;
    }
}
