/*
 * Static conversions between bytes, hex strings, ints and text, plus trimming of zero padding. The
 * two int helpers share little-endian order, so byteToInt(intToByte(x)) returns x.
 */
package com.telvetia.znjj.util;

import java.io.UnsupportedEncodingException;

/**
 * 字节工具类：十六进制字符串、整数与字节数组之间的转换<br>
 * 整数按低位在前排列：intToByte(x)[0] 是最低字节，报文里用它作一字节的长度。
 */
public class ByteUtil {

	/** 字节数组转十六进制字符串（大写），sep 为字节之间的分隔符 */
	public static String byteToHexStr(byte[] b, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				sb.append(sep);
			}
			// Masking with 0xff keeps negative bytes in 00 to FF: the byte -85 prints as AB, not
			// FFFFFFAB.
			sb.append(String.format("%02X", b[i] & 0xff));
		}
		return sb.toString();
	}

	/** 十六进制字符串转字节数组，如 "00003874" 转成 4 个字节 */
	public static byte[] hexStrToByte(String hex) {
		// An odd-length string silently drops its last digit, and non-hex text throws
		// NumberFormatException.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** 低位在前的字节数组转整数（1 到 4 个字节） */
	public static int byteToInt(byte[] b) {
		int value = 0;
		for (int i = b.length - 1; i >= 0; i--) {
			// Walks from the last, most significant byte downward: for {0x34, 0x12}, value becomes
			// 0x12 and then 0x1234. With more than 4 bytes, the highest ones are shifted out.
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}

	/** 整数转 4 个字节，低位在前 */
	public static byte[] intToByte(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Uses an arithmetic shift, so -1 gives four 0xFF bytes, and 0x1234 gives {0x34, 0x12,
			// 0, 0}.
			b[i] = (byte) (value >> (8 * i));
		}
		return b;
	}

	/** 按给定编码把字节数组转成字符串 */
	public static String byteToString(byte[] b, String charset) {
		try {
			return new String(b, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset falls back to the platform's default charset instead of failing.
			return new String(b);
		}
	}

	/** 去掉末尾的 0x00 */
	public static byte[] trimRightBytes(byte[] b) {
		int end = b.length;
		// An all-zero array trims to an empty array, never to null.
		while (end > 0 && b[end - 1] == 0) {
			end--;
		}
		byte[] r = new byte[end];
		System.arraycopy(b, 0, r, 0, end);
		return r;
	}

	/** 去掉开头的 0x00 */
	public static byte[] trimLeftBytes(byte[] b) {
		int start = 0;
		while (start < b.length && b[start] == 0) {
			start++;
		}
		byte[] r = new byte[b.length - start];
		System.arraycopy(b, start, r, 0, r.length);
		return r;
	}
}
