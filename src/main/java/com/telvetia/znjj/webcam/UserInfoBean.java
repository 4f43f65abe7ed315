package com.telvetia.znjj.webcam;

/**
 * 摄像头用户参数：只作为 NativeCaller 的设置方法的参数类型，应用里没有调用
 */
public class UserInfoBean {

}
