/*
 * Posts the installed version number ver and reads a reply describing the available update:
 * result, type, version name, update notes, download url and appSize. ver is both sent and read.
 * On the returned object, getVer gives the server's value if the reply has one, otherwise 0.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 *
 * 描述：检查应用版本Bean<br>
 */
public class CheckApplicationBean implements Serializable {
    @Expose
    private int ver;
    private int result;
    private int type;
    private String verName;
    private String updateContent;
    private String url;
    private long appSize;

    public void setVer(int ver) {
        this.ver = ver;
    }

    public int getVer() {
        return ver;
    }

    public int getResult() {
        return result;
    }

    public int getType() {
        return type;
    }

    public String getVerName() {
        return verName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getUrl() {
        return url;
    }

    public long getAppSize() {
        return appSize;
    }
}
