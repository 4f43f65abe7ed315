/*
 * Nine fixed 15-byte command frames, for two curtains and three lamps, filled once in the static
 * initializer. All frames share the same bytes at indices 8 to 11 and differ only at index 12;
 * every other byte stays zero. Callers pick a frame by field name and send the array as it is.
 */
package com.telvetia.znjj.util;

/**
 * 命令帮助
 *
 */
public class DirectiveBean {

	/**窗帘1关闭**/
	public static final byte[] CHUANGLIAN_1_CLOSE = new byte[15];
	/**窗帘1停止**/
	public static final byte[] CHUANGLIAN_1_STOP = new byte[15];
	/**窗帘1打开**/
	public static final byte[] CHUANGLIAN_1_OPEN = new byte[15];
	
	/**窗帘2关闭**/
	public static final byte[] CHUANGLIAN_2_CLOSE = new byte[15];
	/**窗帘2停止**/
	public static final byte[] CHUANGLIAN_2_STOP = new byte[15];
	/**窗帘2打开**/
	public static final byte[] CHUANGLIAN_2_OPEN = new byte[15];
	
	/**灯1**/
	public static final byte[] LAMP_1 = new byte[15];
	/**灯2**/
	public static final byte[] LAMP_2 = new byte[15];
	/**灯3**/
	public static final byte[] LAMP_3 = new byte[15];
	
	static{
		// Each array is one shared instance, so a write by any caller changes the frame that every
		// later user sends. For each curtain, the close, stop and open frames differ only in the
		// index-12 byte.
		CHUANGLIAN_1_CLOSE[8] = (byte) 0xff;
		CHUANGLIAN_1_CLOSE[9] = (byte) 0x55;
		CHUANGLIAN_1_CLOSE[10] = (byte) 0X03;
		CHUANGLIAN_1_CLOSE[11] = (byte) 0x10;
		CHUANGLIAN_1_CLOSE[12] = (byte) 0X17;
		
		CHUANGLIAN_1_STOP[8] = (byte) 0xff;
		CHUANGLIAN_1_STOP[9] = (byte) 0x55;
		CHUANGLIAN_1_STOP[10] = (byte) 0X03;
		CHUANGLIAN_1_STOP[11] = (byte) 0x10;
		CHUANGLIAN_1_STOP[12] = (byte) 0X16;
		
		CHUANGLIAN_1_OPEN[8] = (byte) 0xff;
		CHUANGLIAN_1_OPEN[9] = (byte) 0x55;
		CHUANGLIAN_1_OPEN[10] = (byte) 0X03;
		CHUANGLIAN_1_OPEN[11] = (byte) 0x10;
		CHUANGLIAN_1_OPEN[12] = (byte) 0X15;
		
		// Curtain 2 repeats curtain 1's layout, with its own values at index 12.
		CHUANGLIAN_2_CLOSE[8] = (byte) 0xff;
		CHUANGLIAN_2_CLOSE[9] = (byte) 0x55;
		CHUANGLIAN_2_CLOSE[10] = (byte) 0X03;
		CHUANGLIAN_2_CLOSE[11] = (byte) 0x10;
		CHUANGLIAN_2_CLOSE[12] = (byte) 0X1A;
		
		CHUANGLIAN_2_STOP[8] = (byte) 0xff;
		CHUANGLIAN_2_STOP[9] = (byte) 0x55;
		CHUANGLIAN_2_STOP[10] = (byte) 0X03;
		CHUANGLIAN_2_STOP[11] = (byte) 0x10;
		CHUANGLIAN_2_STOP[12] = (byte) 0X19;
		
		CHUANGLIAN_2_OPEN[8] = (byte) 0xff;
		CHUANGLIAN_2_OPEN[9] = (byte) 0x55;
		CHUANGLIAN_2_OPEN[10] = (byte) 0X03;
		CHUANGLIAN_2_OPEN[11] = (byte) 0x10;
		CHUANGLIAN_2_OPEN[12] = (byte) 0X18;
		
		// The lamp frames follow the same layout, and each lamp has a single frame rather than
		// separate on and off frames.
		LAMP_1[8] = (byte) 0xff;
		LAMP_1[9] = (byte) 0x55;
		LAMP_1[10] = (byte) 0X03;
		LAMP_1[11] = (byte) 0x10;
		LAMP_1[12] = (byte) 0X11;
		
		LAMP_2[8] = (byte) 0xff;
		LAMP_2[9] = (byte) 0x55;
		LAMP_2[10] = (byte) 0X03;
		LAMP_2[11] = (byte) 0x10;
		LAMP_2[12] = (byte) 0X12;
		
		LAMP_3[8] = (byte) 0xff;
		LAMP_3[9] = (byte) 0x55;
		LAMP_3[10] = (byte) 0X03;
		LAMP_3[11] = (byte) 0x10;
		LAMP_3[12] = (byte) 0X13;
	}
}
