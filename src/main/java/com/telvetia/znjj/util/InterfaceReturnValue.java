/*
 * Maps P2P API result codes, where 0 means success and negative values mean errors, to Chinese
 * messages for display.
 */
package com.telvetia.znjj.util;

public class InterfaceReturnValue {
	
	static final int ERROR_P2PAPI_OK = 0;
	
	static final int ERROR_P2PAPI_NOT_INITALIZED = -1;
	
	static final int ERROR_P2PAPI_INVALID_HANDLE = -2;
	
	static final int ERROR_HANDLE_EXHAUST = -3;
	
	static final int ERROR_P2PAPI_INVALID_PARAM = -4;
	
	static final int ERROR_P2PAPI_WRONG_CALL_ORDER = -5;
	
	static final int ERROR_P2PAPI_P2P_NOT_CONNECTED = -6;
	
	
	/**
	 * Only 0 and -1 to -6 have messages. Any other value, including positive ones, returns the
	 * default unknown-error text.
	 */
	public static String getRetrunValue(int errorid){
		String value = "未知错误";
		switch(errorid){
			case ERROR_P2PAPI_OK:value = "连接成功";break;
			case ERROR_P2PAPI_NOT_INITALIZED:value = "未初始化";break;
			case ERROR_P2PAPI_INVALID_HANDLE:value = "无效处理";break;
			case ERROR_HANDLE_EXHAUST:value = "资源耗尽";break;
			case ERROR_P2PAPI_INVALID_PARAM:value = "无效参数";break;
			case ERROR_P2PAPI_WRONG_CALL_ORDER:value = "错误的执行顺序";break;
			case ERROR_P2PAPI_P2P_NOT_CONNECTED:value = "未连接";break;
		}
		return value;
	}
	
}
