/*
 * HTTP endpoint URLs, all built once at class load from Constant.IP on port 80, most of them under
 * the /sync path. They are static final strings, so the znjj.server property only affects them if
 * it is set before Constant and this class load. Each string names one server action, such as
 * login, registration, profile, per-category sync, device and gateway addition, feedback or
 * environment history.
 */
package com.telvetia.znjj.util;

public class ControllerURLUtil {
	public static final String IP = Constant.IP;//服务端地址IP
	
	/**
	 * changePassword, like changeMode and BASEURL, sits at the server root rather than under
	 * /sync.
	 */
	public static final String ChangePassword = "http://" + IP + ":80/changePassword";

	public static final String APPUpdate = "http://" + IP + ":80/sync/appVer";
	
	public static final String BASEURL = "http://" + IP + ":80";
	
	public static final String BASE_URL = "http://" + IP + ":80/sync";

	public static final String Login = "http://" + IP + ":80/sync/login";
	
	public static final String Register = "http://" + IP + ":80/sync/regist";
	
	public static final String GetProfile = "http://" + IP + ":80/sync/user";
	
	public static final String SyncGateway = "http://" + IP + ":80/sync/gateway";
	
	public static final String SyncDevice = "http://" + IP + ":80/sync/device";
	
	public static final String SyncMSG = "http://" + IP + ":80/sync/message";
	
	public static final String syncAlarm = "http://" + IP + ":80/sync/alarm";
	
	public static final String SyncMode = "http://" + IP + ":80/sync/modeDevice";
	
	public static final String AddDevice = "http://" + IP + ":80/sync/addDevice";
	
	public static final String SyncWebCam = "http://" + IP + ":80/sync/webcam";
	
	public static final String Update = "http://" + IP + ":80/sync/update";
	
	public static final String AddGatwat = "http://" + IP + ":80/sync/addGateway";
	
	public static final String SubmitFeedBack = "http://" + IP + ":80/sync/feedback";
	
	public static final String airHistory = "http://" + IP + ":80/sync/getEnvData";
	
	public static final String changeMode = "http://" + IP + ":80/changeMode";
	
	public static final String PROJECTNAME = "sync";
	
	/**
	 * port repeats the 80 written into each URL above, and PORT repeats Constant.PORT; neither
	 * value is used to build the strings.
	 */
	public static final int port = 80;
	
	public static final int PORT = 5000;			//服务端端口
}
