/*
 * Hashes a string with MD5 and returns the digest as hex.
 */
package com.telvetia.znjj.util;

import java.security.MessageDigest;

/**
 * MD5 工具类：密码以 32 位小写十六进制的 MD5 发送和保存
 */
public class MD5Util {

	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps leading zeros, so the 16 digest bytes always give 32 lowercase
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every failure becomes a RuntimeException, including the NullPointerException from a
			// null str.
			throw new RuntimeException(e);
		}
	}
}
