/*
 * Declares static native entry points into the znjj library for a P2P camera: connecting by device
 * UID, starting and stopping audio, talk, video and recording, and sending device setting and
 * control messages. No Java logic sits between caller and native code, so argument checks and any
 * required order between calls, such as connecting before streaming, are left to the library. The
 * static block loads ffmpeg and then znjj when the class is first initialized, which always
 * happens before any static method here runs.
 */
package com.telvetia.znjj.p2papi;

import android.graphics.Bitmap;
import android.os.Environment;

import com.telvetia.znjj.webcam.DateTimeParamsBean;
import com.telvetia.znjj.webcam.MAILPARAMSBean;
import com.telvetia.znjj.webcam.NetWorkParamsBean;
import com.telvetia.znjj.webcam.UserInfoBean;
import com.telvetia.znjj.webcam.WIFIParamsBean;

import java.io.File;

public class NativeCaller {
	private File soPathfile;
	private static final String LOG_TAG = "PSD";
	
	public NativeCaller() {
		// The only instance state; every native method is static, so no instance is needed to call
		// them.
		soPathfile = Environment.getExternalStorageDirectory();
	}
	public static native void Init();
	public static native void Free();
	public static native void Destroy();
	
    /**
    	CONNECT	uid: 设备云UID
    			user:设备的用户名	
    			pwd:	设备密码
    	return  cid  设备连接标识
     */
	public static native int CONNECT(String uid, String user, String pwd);

	// 音视频
	public static native int StartAudio();
	public static native void p2pinit();
	
	public static native int  TalkData(byte[] pcm);
	/**
	 * Overloads the no-argument StartAudio with device credentials.
	 */
	public static native int StartAudio(String user,String pwd);
	public static native int StopAudio();
 
	public static native int StartTalk();

	public static native int StopTalk();

	public static native int StartVideo(Bitmap bitmap);
	public static native int StopVideo();
	public static native int  sendSET_MSG_TYPE_SET_DEVNAME(String devName);	// 设置设备名
	public static native int  sendSET_MSG_RESTORE();									// 恢复出厂设置
	
	public static native int  sendSET_MSG_TYPE_RESTART();	
	/**
	 * Callback targets are passed as class and method name strings rather than as objects.
	 */
	public static native int sendMSG_TYPE_SNAPSHOT(String callbackClass,String callbackMethod);
	public static native int sendSingleMSG_TYPE_SNAPSHOT(int id,String callbackClass,String callbackMethod);
	public static native int StartSingleP2P(String uid,int channel, String callbackClass, String callbackMethod);
	public static native int StopSingleP2P(int channel);
	public static native int StartP2P(String uid, String user, String pwd, String callbackClass, String callbackMethod);
	public static native int StopP2P();
	public static native int StopALLP2P();
	public static native void sendMSG_TYPE_GET_STATUS();
	public static native int sendMSG_TYPE_CAMERA_CONTROL(int param,int value);
	public static native int sendMSG_TYPE_SET_USER(UserInfoBean userInfoBean);
	public static native int sendMSG_TYPE_SET_DATETIME(DateTimeParamsBean DateTimeParamsBean);
	public static native void sendMSG_TYPE_GET_PTZ_PARAMS();
	public static native int sendMSG_TYPE_SET_NETWORK(NetWorkParamsBean netWorkParamsBean);
	public static native int sendMSG_TYPE_DECODER_CONTROL(int param);
	public static native int sendMSG_TYPE_SET_MAIL(MAILPARAMSBean mAILPARAMSBean);
	public static native int sendMSG_TYPE_GET_CAMERA_PARAMS(String callbackClass,String callbackMethod);
	public static native int sendMSG_TYPE_WIFI_SCAN(String callbackClass,String callbackMethod,String beanClass);
	/**
	 * Two overloads: this one passes the Wi-Fi fields and callback names separately, the next
	 * passes a WIFIParamsBean.
	 */
	public static native int sendMSG_TYPE_SET_WIFI(String callbackClass, String callbackMethod, String ssid, int channel, int mode,int authtype,String psk);
	public static native int sendMSG_TYPE_SET_WIFI(WIFIParamsBean wIFIParamsBean);
	public static native void GET_MSG_TYPE_GET_PARAMS();
	public static native void sendMSG_TYPE_RESTORE_FACTORY();//恢复出厂设置
	public static native void sendMSG_TYPE_REBOOT_DEVICE();//设备重新启动
	public static native int GETAllDevStatus(String uid, String user, String[] pwd);
	
	public static native int sendMessage();
	public static native int stopRecordingVideo();
	public static native int startRecordingVideo(String savePath, int audioMode);
	public static native int startAudio1();
	static{		
		// UnsatisfiedLinkError is an Error, not an Exception, so a missing library is not caught
		// here and fails class initialization; if ffmpeg fails to load, znjj is never attempted.
		try {
			System.loadLibrary("ffmpeg");
			System.loadLibrary("znjj");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("数据加载错误");
		}
		
		
	}
}
