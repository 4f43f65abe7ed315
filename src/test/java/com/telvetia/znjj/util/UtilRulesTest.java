/*
 * Pins the ByteUtil, DateTool and MD5Util behaviour that other code relies on: int packing with
 * the low byte first, hex round trips, zero trimming, date strings usable in file names, and
 * lowercase MD5 hex.
 */
package com.telvetia.znjj.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Date;
import org.junit.Test;

public class UtilRulesTest {

	@Test
	public void bytesAreLowFirstAndHexRoundTrips() {
		// the heartbeat sends intToByte(x)[0] as its one-byte length
		assertEquals(15, ByteUtil.intToByte(15)[0]);
		assertEquals(0x12345678, ByteUtil.byteToInt(ByteUtil.intToByte(0x12345678)));
		// AirActivity reads the PM value from two bytes, high byte second
		assertEquals(0x0102, ByteUtil.byteToInt(new byte[] { 2, 1 }));
		// 200 stored as a byte is -56, so a result of 200 shows that bytes are read unsigned.
		assertEquals(200, ByteUtil.byteToInt(new byte[] { (byte) 200, 0, 0, 0 }));
		assertEquals("00 00 38 74", ByteUtil.byteToHexStr(ByteUtil.hexStrToByte("00003874"), " "));
		// Only the zeros at the trimmed end are removed; the inner zero stays.
		assertArrayEquals(new byte[] { 1, 0, 2 }, ByteUtil.trimRightBytes(new byte[] { 1, 0, 2, 0, 0 }));
		assertArrayEquals(new byte[] { 3, 0 }, ByteUtil.trimLeftBytes(new byte[] { 0, 0, 3, 0 }));
	}

	@Test
	public void fileNameDatesHoldNoSeparators() {
		Date d = new Date(1700000000123L);
		for (int type : new int[] { 1, 2, 5 }) {
			String s = DateTool.formatDate(type, d);
			assertFalse(s, s.contains("/") || s.contains(":") || s.contains(" "));
		}
		// Two times one second apart must give different type-5 strings, so that format resolves
		// at least whole seconds.
		assertFalse(DateTool.formatDate(5, d).equals(DateTool.formatDate(5, new Date(1700000001123L))));
		assertEquals(10, DateTool.parseDate(3, d.getTime()).length());
	}

	@Test
	public void md5IsLowerCaseHex() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.getMD5("123456"));
	}
}
