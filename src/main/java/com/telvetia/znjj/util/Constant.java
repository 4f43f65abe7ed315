/*
 * Holds shared settings: the content padding, server and broadcast addresses taken from system
 * properties with defaults, a fixed port, UDP buffer sizes, and a 25-byte command frame filled in
 * by the static block.
 */
package com.telvetia.znjj.util;

public class Constant {
	
	/**
	 * This value is not final, so other code can change the padding that CommandFragment reads on
	 * each use.
	 */
	public static int PADDING_VALUE = 240;
	public static final int PADDING_INIT_VALUE = 240;
	
	/**
	 * This array is separate from DirectiveBean's array of the same name: it is 25 bytes long and
	 * has more positions set.
	 */
	public final static byte[] CHUANGLIAN_1_CLOSE = new byte[25];
	
	/**
	 * It can be overridden with the znjj.server property, and ControllerURLUtil builds every URL
	 * from it.
	 */
	public final static String IP = System.getProperty("znjj.server", "203.0.113.10");//服务端地址IP
	
	public final static int PORT = 5000;			//服务端端口
	public final static String BROADCAST = System.getProperty("znjj.broadcast", "255.255.255.255");//局域网广播地址
	
	public final static String UID = "YOUR_P2P_UID";
	
	public static void main(String[] args) {
		System.out.println(ByteUtil.byteToHexStr(CHUANGLIAN_1_CLOSE," "));
	}
	
	static{
		CHUANGLIAN_1_CLOSE[8] = (byte) 0xff;
		CHUANGLIAN_1_CLOSE[9] = (byte) 0x55;
		CHUANGLIAN_1_CLOSE[10] = (byte) 0X0d;
		CHUANGLIAN_1_CLOSE[11] = (byte) 0X20;
		CHUANGLIAN_1_CLOSE[12] = (byte) 0X02;
		CHUANGLIAN_1_CLOSE[14] = (byte) 0X01;
		CHUANGLIAN_1_CLOSE[15] = (byte) 0X02;
		CHUANGLIAN_1_CLOSE[19] = (byte) 0X01;
		CHUANGLIAN_1_CLOSE[23] = (byte) 0X02;
		CHUANGLIAN_1_CLOSE[24] = (byte) 0Xfe;
	}
	
	public static final int UDP_MAX_SEND_VALUE = 1024; //1024字节
	public static final int UDP_MAX_RECEIVE_VALUE = 1024; //1024字节
	
}
