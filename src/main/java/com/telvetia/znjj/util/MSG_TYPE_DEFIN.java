/*
 * Session mode and session status codes, with lookups that turn each code into Chinese display
 * text.
 */
package com.telvetia.znjj.util;

public class MSG_TYPE_DEFIN {
    // session modes
    static final int P2P_MODE_P2P_RELAY            = 0;
    static final int P2P_MODE_P2P_CONNECTED        = 1;

    // session status
    public static final int P2P_STATUS_CONNECT_TIME_OUT     = 0;
    static final int P2P_STATUS_INVALID_ID          = 1;
    public static final int P2P_STATUS_CONNECT_SUCCESS      = 2;
    public static final int P2P_STATUS_DISCONNECTED         = 3;
    static final int P2P_STATUS_CONNECT_FAILED      = 4;
    public static final int P2P_STATUS_CONNECTING            = 5;
    public static final int P2P_STATUS_DEVICE_NOT_LINE       = 6;
    static final int P2P_STATUS_INVALID_USER_PWD    = 7;
    
    /**
     * P2P_STATUS_CONNECT_FAILED (4) has no case, so it returns the unknown-error text, as do
     * values outside 0 to 7. Example: 2 returns the online text and 6 returns the device-offline
     * text.
     */
    public static String getMSG_TYPE_P2P_STATUS(int status){
    	String mess = "未知错误"; 
    	switch(status){
    		case P2P_STATUS_CONNECT_TIME_OUT: mess = "连接超时";break;
    		case P2P_STATUS_INVALID_ID: mess = "无效的ID";break;
    		case P2P_STATUS_CONNECT_SUCCESS: mess = "在线";break;
    		case P2P_STATUS_DISCONNECTED: mess = "连接断开";break;
    		case P2P_STATUS_CONNECTING: mess = "正在连接";break;
    		case P2P_STATUS_DEVICE_NOT_LINE: mess = "设备不在线";break;
    		case P2P_STATUS_INVALID_USER_PWD: mess = "用户名或密码错误";break;
    	}
    	return mess;
    }

    /**
     * Unlike the status lookup, this is an instance method, so a caller needs an object. 0 means
     * the session is relayed through a forwarding server, 1 means a direct P2P connection, and any
     * other value gives the unknown-error text.
     */
    public  String getMSG_TYPE_P2P_MODE(int mode){
    	String mess = "未知错误"; 
    	switch(mode){
    		case P2P_MODE_P2P_RELAY:mess = "通过转发服务器连接";break;
    		case P2P_MODE_P2P_CONNECTED:mess = "P2P连接";break;
    	}
    	return mess;
    }
}
