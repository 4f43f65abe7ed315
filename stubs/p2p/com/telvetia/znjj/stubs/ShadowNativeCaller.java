/*
 * Stand-in for the P2P webcam library (libffmpeg/libznjj) that p2papi.NativeCaller loads: a device,
 * so a plain stand-in. This Robolectric shadow, registered for every run in robolectric.properties,
 * answers the natives the app calls as one connected camera would. Callbacks go where the library
 * would send them: to the class named as a string, on the object held in that class's static field
 * of its own type; drawUI goes to the object named by StartP2P. Connection statuses are
 * MSG_TYPE_DEFIN's: 2 connected, 1 invalid id (an empty uid), 7 wrong user or password (the
 * camera's are admin/admin). Tests read what the camera was told in told and talked.
 */
package com.telvetia.znjj.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telvetia.znjj.bean.WebcamWifiBean;
import com.telvetia.znjj.p2papi.NativeCaller;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeCaller.class)
public class ShadowNativeCaller {
	/** The networks the camera sees: ssid, security code, channel, signal % */
	private static final Object[][] NETWORKS = { { "Home-2.4G", 4, 6, 82 }, { "Guest", 0, 11, 64 }, { "Office", 3, 1, 35 } };

	private static String session;
	private static String sessionClass;
	private static final Map<Integer, String> channels = new HashMap<Integer, String>();
	private static Bitmap video;
	private static int frames;
	/** resolution, brightness, contrast (CAMERA_CONTROL params 0, 1, 2) */
	private static final int[] params = { 0, 128, 128 };
	private static OutputStream recording;
	private static volatile boolean talking;
	/** The commands the camera got, oldest first: "decoder 26", "camera 5 2", "audio 1", "talk 0" */
	public static final List<String> told = new ArrayList<String>();
	/** The bytes of voice the camera got while talk was on */
	public static volatile int talked;

	/** An @Resetter is not called for shadows registered in robolectric.properties: tests call this. */
	public static void reset() {
		stopAll();
		params[0] = 0;
		params[1] = params[2] = 128;
		frames = talked = 0;
		told.clear();
	}

	@Implementation
	protected static void Init() {
	}

	@Implementation
	protected static void p2pinit() {
	}

	@Implementation
	protected static void Destroy() {
		stopAll();
	}

	@Implementation
	protected static int StopALLP2P() {
		stopAll();
		return 0;
	}

	/** The last two arguments name the callback class and method, as the app calls it */
	@Implementation
	protected static int StartP2P(String uid, String user, String pwd, String cls, String method) {
		int status = status(uid) == 2 && !("admin".equals(user) && "admin".equals(pwd)) ? 7 : status(uid);
		session = status == 2 ? uid : null;
		sessionClass = cls;
		call(cls, method, status, uid);
		return 0;
	}

	@Implementation
	protected static int StopP2P() {
		session = null;
		StopVideo();
		stopRecordingVideo();
		return 0;
	}

	@Implementation
	protected static int StartSingleP2P(String uid, int channel, String cls, String method) {
		channels.put(channel, uid);
		call(cls, method, channel, status(uid));
		return 0;
	}

	@Implementation
	protected static int StopSingleP2P(int channel) {
		channels.remove(channel);
		return 0;
	}

	@Implementation
	protected static int StartVideo(Bitmap bitmap) {
		if (!connected()) {
			return -1;
		}
		video = bitmap;
		frame();
		return 0;
	}

	@Implementation
	protected static int StopVideo() {
		video = null;
		return 0;
	}

	@Implementation
	protected static int sendMSG_TYPE_SNAPSHOT(String cls, String method) {
		if (!connected()) {
			return -1;
		}
		call(cls, method, snapshot());
		return 0;
	}

	@Implementation
	protected static int sendSingleMSG_TYPE_SNAPSHOT(int channel, String cls, String method) {
		if (status(channels.get(channel)) != 2) {
			return -1;
		}
		call(cls, method, snapshot(), channel);
		return 0;
	}

	@Implementation
	protected static int sendMSG_TYPE_CAMERA_CONTROL(int param, int value) {
		told.add("camera " + param + " " + value);
		if (param < params.length) {
			params[param] = value;
		}
		frame();
		return 0;
	}

	@Implementation
	protected static int sendMSG_TYPE_DECODER_CONTROL(int command) {
		told.add("decoder " + command);
		frame();
		return 0;
	}

	@Implementation
	protected static int sendMSG_TYPE_GET_CAMERA_PARAMS(String cls, String method) {
		if (!connected()) {
			return -1;
		}
		call(cls, method, params[0], params[1], params[2]);
		return 0;
	}

	@Implementation
	protected static int sendMSG_TYPE_WIFI_SCAN(String cls, String method, String beanClass) {
		if (!connected()) {
			return -1;
		}
		WebcamWifiBean[] found = new WebcamWifiBean[NETWORKS.length];
		for (int i = 0; i < found.length; i++) {
			Object[] n = NETWORKS[i];
			found[i] = new WebcamWifiBean((String) n[0], (Integer) n[1], String.valueOf(n[3]));
			found[i].setChannel((Integer) n[2]);
			found[i].setMode(0);
			found[i].setDbm1(String.valueOf((Integer) n[3] - 100));
		}
		call(cls, method, found.length, found);
		return 0;
	}

	/** 1 when the camera sees the network and the password fits it (any for an open one, 8 or more characters otherwise) */
	@Implementation
	protected static int sendMSG_TYPE_SET_WIFI(String cls, String method, String ssid, int channel, int mode, int authtype, String psk) {
		if (!connected()) {
			return -1;
		}
		int result = 0;
		for (Object[] n : NETWORKS) {
			if (n[0].equals(ssid) && ((Integer) n[1] == 0 || psk.length() >= 8)) {
				result = 1;
			}
		}
		call(cls, method, result);
		return 0;
	}

	@Implementation
	protected static void sendMSG_TYPE_REBOOT_DEVICE() {
		StopP2P();
	}

	@Implementation
	protected static int StartAudio() {
		told.add("audio 1");
		return connected() ? 0 : -1;
	}

	@Implementation
	protected static int StopAudio() {
		told.add("audio 0");
		return 0;
	}

	@Implementation
	protected static int StartTalk() {
		told.add("talk 1");
		talking = connected();
		return talking ? 0 : -1;
	}

	@Implementation
	protected static int StopTalk() {
		told.add("talk 0");
		talking = false;
		return 0;
	}

	@Implementation
	protected static int TalkData(byte[] pcm) {
		if (!talking) {
			return -1;
		}
		talked += pcm.length;
		return pcm.length;
	}

	/** Writes the frames shown from now on, as JPEGs, to the file the app names */
	@Implementation
	protected static int startRecordingVideo(String path, int audioMode) {
		stopRecordingVideo();
		try {
			recording = new FileOutputStream(path);
			frame();
			return 0;
		} catch (IOException e) {
			recording = null;
			return -1;
		}
	}

	@Implementation
	protected static int stopRecordingVideo() {
		try {
			if (recording != null) {
				recording.close();
			}
		} catch (IOException e) {
			return -1;
		} finally {
			recording = null;
		}
		return 0;
	}

	private static void stopAll() {
		channels.clear();
		StopP2P();
	}

	private static boolean connected() {
		return status(session) == 2;
	}

	private static int status(String uid) {
		return uid == null || uid.length() == 0 ? 1 : 2;
	}

	/** Paints the next frame into the live view's bitmap, records it, and tells the view through drawUI */
	private static void frame() {
		if (video == null) {
			return;
		}
		paint(video);
		if (recording != null) {
			try {
				recording.write(jpeg(video));
			} catch (IOException e) {
				stopRecordingVideo();
			}
		}
		call(sessionClass, "drawUI");
	}

	/** A checkerboard that moves one step each frame, lit by the brightness setting (setPixels paints in both graphics modes; Canvas only in NATIVE) */
	private static void paint(Bitmap b) {
		int w = b.getWidth();
		int h = b.getHeight();
		int light = Math.max(0, Math.min(255, params[1]));
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			boolean sky = ((i % w + frames * 16) / 80 + i / w / 80) % 2 == 0;
			pixels[i] = sky ? Color.rgb(light / 2, light / 2, 255) : Color.rgb(0, light, 0);
		}
		b.setPixels(pixels, 0, w, 0, 0, w, h);
		frames++;
	}

	private static byte[] snapshot() {
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		paint(b);
		return jpeg(b);
	}

	private static byte[] jpeg(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** Like the library's FindClass, the class's static field of its own type, then the named method (private ones too) */
	private static void call(String cls, String method, Object... args) {
		try {
			Class<?> c = Class.forName(cls.replace('/', '.'), true, NativeCaller.class.getClassLoader());
			Object target = null;
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					target = target != null ? target : f.get(null);
				}
			}
			for (Method m : c.getDeclaredMethods()) {
				if (target != null && m.getName().equals(method) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					m.invoke(target, args);
					return;
				}
			}
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
