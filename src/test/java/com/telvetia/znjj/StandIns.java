/*
 * Gives tests two tools. post sends a JSON body to the server at Constant.IP and returns the reply
 * as text. until runs the main looper in 20 ms steps until a condition holds, and fails the test
 * after about 500 tries.
 */
package com.telvetia.znjj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telvetia.znjj.util.Constant;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Test helpers: calls to the cloud server's stand-in, and waiting for the app's background work. */
public class StandIns {

	/** POSTs a JSON body to the cloud server's stand-in (stubs/server) and returns its answer. */
	public static String post(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + Constant.IP + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes("UTF-8"));
		// The \A delimiter makes the whole reply a single token; an empty reply throws
		// NoSuchElementException.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Runs the main looper until the condition holds: the app's requests answer from other threads. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// At most 500 × 20 ms, about 10 seconds plus looper time, before the final assert decides.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}
}
