/*
 * Drives the webcam features from the sliding menu's webcam entry against the server reached
 * through StandIns, a LAN search and the camera library shadowed by ShadowNativeCaller. webcams()
 * opens the launcher screen on the class's one gateway and returns the list. live() goes on to
 * open a camera's live view, and started() reads back the intents that screens and rows started.
 * ShadowNativeCaller logs each command sent to the camera in told, and the tests compare that log
 * against the expected order. The tests cover the list, adding a camera, live view controls, talk,
 * snapshots, recording, the image and video galleries and the camera settings. Each test runs with
 * storage mounted and closes the launcher afterwards.
 */
package com.telvetia.znjj.activity.jiankong;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.StandIns;
import com.telvetia.znjj.activity.DrawerlayoutFragment;
import com.telvetia.znjj.activity.MainActivity;
import com.telvetia.znjj.bean.AudioVedioBean;
import com.telvetia.znjj.bean.WebcamWifiBean;
import com.telvetia.znjj.db.dao.VideoImgDao;
import com.telvetia.znjj.db.dao.WebCameraDao;
import com.telvetia.znjj.db.table.TB_WebCamera;
import com.telvetia.znjj.db.table.Tb_VideoImg;
import com.telvetia.znjj.stubs.ShadowNativeCaller;
import com.telvetia.znjj.util.FileUtil;
import com.telvetia.znjj.webcam.WebCameraItemBean;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The webcam jobs, from the sliding menu's webcam entry, against the stand-ins (server, LAN, P2P). */
@RunWith(RobolectricTestRunner.class)
public class WebcamJobsTest {
	/** One gateway for the class: the webcam list keeps its fragment, and the gateway it read, for the whole run */
	private static final String GATEWAY = String.format("%08x", (int) System.nanoTime());
	/**
	 * The serial that connects; an empty serial gives the offline case.
	 */
	private static final String CAMERA = "PSD-000001-ABCDE";
	/**
	 * Set by webcams() and closed after each test.
	 */
	private ActivityController<MainActivity> launcher;
	/**
	 * Set by live() so a test can run the live view through its lifecycle.
	 */
	private ActivityController<WebCameraShowActivity> shown;

	@Before
	public void sdCard() {
		// Runs before each test; tests still clear told after connecting so only their own calls
		// are compared.
		ShadowNativeCaller.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void close() {
		// Every test calls webcams(), directly or through live(), so launcher is set here.
		launcher.get().finish();
		launcher.pause().stop().destroy();
	}

	private static int seed(String name, String serial) throws Exception {
		// syncType 0 adds the camera under GATEWAY; the answer's webcamId finds it in the list and
		// in WebCameraDao.
		return new JSONObject(StandIns.post("/sync/update", "{\"webcam\":[{\"syncType\":0,\"name\":\"" + name
				+ "\",\"gatewayId\":\"" + GATEWAY + "\",\"serialNo\":\"" + serial + "\"}]}")).getInt("webcamId");
	}

	/** The launcher's screen, as LoginActivity leaves it, then the menu's webcam entry: the list */
	private ListView webcams() {
		// The list reads its gateway from defaultGateway.
		RuntimeEnvironment.getApplication().getSharedPreferences("defaultGateway", 0).edit().putString("id", GATEWAY).commit();
		DrawerlayoutFragment.onDestoryCache();
		DrawerlayoutFragment.currentItem = 0;
		launcher = Robolectric.buildActivity(MainActivity.class).setup();
		// Menu position 2 is the webcam entry.
		shadowOf((ListView) launcher.get().findViewById(R.id.lv_menu)).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The list lives in a static field of WebcamMainFragment.
		return WebcamMainFragment.lv_activity_webcam.getRefreshableView();
	}

	/** The list position of a webcam, 0 while it isn't listed */
	private static int position(ListView list, int id) {
		// Starts at 1 since position 0 is the pull-to-refresh header, which lets 0 mean not
		// listed.
		for (int p = 1; p < list.getCount(); p++) {
			if (((WebCameraItemBean) list.getItemAtPosition(p)).getWebcamId() == id) {
				return p;
			}
		}
		return 0;
	}

	private static View row(ListView list, int id) {
		// A fresh view from the adapter rather than a laid-out child, so rows off screen can be
		// read too.
		return list.getAdapter().getView(position(list, id), null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** What the activity started last, from its own instrumentation: the list's rows keep the activity that first showed them (the fragment is static), maybe an earlier test's */
	private static Intent started(Context activity) {
		// Reads the activity's own instrumentation shadow, not the application's.
		return ReflectionHelpers.callInstanceMethod(Shadow.extract(ReflectionHelpers.getField(activity, "mInstrumentation")), "getNextStartedActivity");
	}

	/** Taps the webcam's row in the list (a row not yet online retries first) and opens the live view */
	private WebCameraShowActivity live(final int id) throws Exception {
		final ListView list = webcams();
		// Connecting runs in the background; the row appears first.
		StandIns.until(() -> position(list, id) > 0);
		if (((WebCameraItemBean) list.getItemAtPosition(position(list, id))).getWebcamera_state() != 2) {
			// The first tap on a row that isn't online retries; the second opens the live view.
			shadowOf(list).performItemClick(position(list, id));
		}
		shadowOf(list).performItemClick(position(list, id));
		// The live view is built from the intent the launcher started.
		shown = Robolectric.buildActivity(WebCameraShowActivity.class, started(launcher.get())).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return shown.get();
	}

	private static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A 64x48 PNG; also written under .avi names, where only a non-empty file matters.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
		return file;
	}

	private static TB_WebCamera stored(int id) {
		// Returns null once the camera has been deleted.
		for (TB_WebCamera webcam : WebCameraDao.newInstance(RuntimeEnvironment.getApplication()).queryAll(GATEWAY)) {
			if (webcam.getWebcamId() == id) {
				return webcam;
			}
		}
		return null;
	}

	@Test
	public void listShowsEachWebcamsStateAndSnapshotAndRetriesAnOfflineOne() throws Exception {
		final int online = seed("客厅", CAMERA);
		// An empty serial, so this camera never connects.
		final int offline = seed("车库", "");
		final ListView list = webcams();
		// Waits until both rows are listed and the first reads online.
		StandIns.until(() -> position(list, offline) > 0 && "在线".equals(text(row(list, online), R.id.tv_webcam_item_webcamState)));
		View row = row(list, online);
		assertEquals("客厅" + CAMERA, text(row, R.id.tv_webcam_item_webcamName) + text(row, R.id.tv_webcam_item_webcamID));
		// The first connection saves a snapshot: the row shows it as a bitmap and the camera
		// stores its path.
		assertTrue(((ImageView) row.findViewById(R.id.iv_webcam_item_img)).getDrawable() instanceof BitmapDrawable);
		assertTrue(new File(stored(online).getWebcameImgUrl()).length() > 0);
		// The offline row first reads as timed out; a tap retries and then reports the invalid ID.
		assertEquals("连接超时", text(row(list, offline), R.id.tv_webcam_item_webcamState));
		shadowOf(list).performItemClick(position(list, offline));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("无效的ID", text(row(list, offline), R.id.tv_webcam_item_webcamState));
		// a thumbnail the camera sends while the thumbnail folder holds 50 pictures
		File thumbnails = new File(Environment.getExternalStorageDirectory(), "ZNJJ/WebImg");
		for (int i = 0; i < 50; i++) {
			picture(new File(thumbnails, "LD_WEBIMG_" + i + ".png"));
		}
		// capturePic takes a data index: the list position less the header row.
		WebcamMainFragment.newInstance().capturePic(Files.readAllBytes(new File(thumbnails, "LD_WEBIMG_0.png").toPath()), position(list, online) - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// A thumbnail is still written with the folder already full.
		assertTrue(new File(stored(online).getWebcameImgUrl()).length() > 0);
		// a sync drops a camera; the session at the old last index, now past the list, still reports
		int last = list.getCount() - 2;
		StandIns.post("/sync/update", "{\"webcam\":[{\"syncType\":1,\"webcamId\":" + offline + "}]}");
		// Refreshing runs the sync that removes the row.
		WebcamMainFragment.lv_activity_webcam.setRefreshing();
		StandIns.until(() -> position(list, offline) == 0);
		String states = states(list);
		// A status for an index past the shrunk list must leave every state as it was and not
		// throw.
		ReflectionHelpers.callInstanceMethod(WebcamMainFragment.newInstance(), "updateDevStatus", ClassParameter.from(int.class, last), ClassParameter.from(int.class, 6));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(states, states(list));
	}

	private static String states(ListView list) {
		String states = "";
		for (int p = 1; p < list.getCount(); p++) {
			// One state per camera row, header skipped.
			states += ((WebCameraItemBean) list.getItemAtPosition(p)).getWebcamera_state() + " ";
		}
		return states;
	}

	@Test
	public void addFindsTheLanCameraConnectsWithTheTypedPasswordAndRegistersIt() throws Exception {
		final ListView list = webcams();
		// The add button starts AddWebcamActivity from the launcher.
		launcher.get().findViewById(R.id.btn_webcam_main_addwebcam).performClick();
		final AddWebcamActivity add = Robolectric.buildActivity(AddWebcamActivity.class, started(launcher.get())).setup().get();
		add.findViewById(R.id.btn_webcam_addwebcam_search).performClick();
		// Waits until the search result dialog lists the cameras found.
		StandIns.until(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Picking the first camera fills its name, ID and user name.
		assertEquals("LAN-Cam" + CAMERA + "admin", text(add, R.id.et_webcam_addwebcam_name)
				+ text(add, R.id.et_webcam_addwebcam_ID) + text(add, R.id.et_webcam_addwebcam_username));
		((EditText) add.findViewById(R.id.et_webcam_addwebcam_pw)).setText("admin");
		add.findViewById(R.id.btn_webcam_addwebcam_ok).performClick();
		// The add screen closes once the camera is registered.
		StandIns.until(add::isFinishing);
		// Pausing and resuming the launcher reloads the list, whose last row must then be the new
		// camera.
		launcher.pause().resume();
		StandIns.until(() -> list.getCount() > 1 && "LAN-Cam".equals(((WebCameraItemBean) list.getItemAtPosition(list.getCount() - 1)).getWebcamName()));
		// The server's own list for GATEWAY holds it as well.
		assertTrue(StandIns.post("/sync/webcam", "{\"gatwayId\":\"" + GATEWAY + "\"}").contains("LAN-Cam"));
	}

	@Test
	public void liveViewConnectsDrawsTheFramesAndSendsEachControlsCode() throws Exception {
		WebCameraShowActivity show = live(seed("阳台", CAMERA));
		// The connecting dialog has closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("阳台", text(show, R.id.tv_webcamera_showwebcamera_devname));
		ImageView video = (ImageView) show.findViewById(R.id.iv_webcamera_showwebcamera);
		Bitmap frame = ((BitmapDrawable) video.getDrawable()).getBitmap();
		// 640 wide and not blank at the corner: a decoded frame was drawn.
		assertTrue(frame.getWidth() == 640 && frame.getPixel(0, 0) != 0);
		// Drops the calls made while connecting.
		ShadowNativeCaller.told.clear();
		// A horizontal swipe of 300 px.
		swipe(show, 300, 0);
		// cruisingDown is pressed twice on purpose; the expected list records each press.
		for (int id : new int[] { R.id.iv_webcamera_show_top_cruisingDown, R.id.iv_webcamera_show_top_cruisingDown,
				R.id.iv_webcamera_show_top_cruisingAround, R.id.iv_webcamera_show_top_vert_mirror,
				R.id.iv_webcamera_show_top_hori_mirror, R.id.iv_webcamera_show_bottom_resolution }) {
			show.findViewById(id).performClick();
		}
		SeekBar bar = (SeekBar) show.findViewById(R.id.sb_webcamera_show_adjust);
		bar.setProgress(70);
		// setProgress alone sends nothing; the command goes out when tracking stops.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		// The swipe, each click and the seek bar's 70, in the order they were done.
		assertEquals(asList("decoder 4", "decoder 5", "decoder 4", "decoder 26", "decoder 27", "decoder 28", "camera 5 2",
				"camera 5 3", "camera 0 1", "camera 1 70"), ShadowNativeCaller.told);
		// After the resolution button, frames are 320 wide.
		assertEquals(320, ((BitmapDrawable) video.getDrawable()).getBitmap().getWidth());
	}

	private static void swipe(Activity activity, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up 20 ms apart, moving from (100, 100) by dx and dy.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	@Test
	public void listenAndTalkSwitchTheAudioAndSendTheMicrophone() throws Exception {
		WebCameraShowActivity show = live(seed("书房", CAMERA));
		ShadowNativeCaller.told.clear();
		show.findViewById(R.id.iv_webcamera_show_bottom_audio).performClick();
		show.findViewById(R.id.iv_webcamera_show_bottom_microphone).performClick();
		// Waits until microphone data has really been sent, so turning talk off stops a running
		// loop.
		StandIns.until(() -> ShadowNativeCaller.talked > 0);
		show.findViewById(R.id.iv_webcamera_show_bottom_microphone).performClick();
		show.findViewById(R.id.iv_webcamera_show_bottom_audio).performClick();
		assertEquals(asList("audio 1", "talk 1", "talk 0", "audio 0"), ShadowNativeCaller.told);
	}

	@Test
	public void leavingWhileTalkingEndsTheTalkAndFreesTheMicrophone() throws Exception {
		WebCameraShowActivity show = live(seed("客卧", CAMERA));
		show.findViewById(R.id.iv_webcamera_show_bottom_microphone).performClick();
		StandIns.until(() -> ShadowNativeCaller.talked > 0);
		// Kept before leaving so it can be checked once the activity is gone.
		AudioRecord microphone = ReflectionHelpers.getField(show, "audioRecord");
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shown.pause().stop().destroy();
		// Waits until no thread runs the activity's run method any more.
		StandIns.until(() -> !talkLoopRuns());
		// The microphone must have been released.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone.getState());
		ActivityController<WebCameraShowActivity> again = Robolectric.buildActivity(WebCameraShowActivity.class, show.getIntent()).setup();
		ShadowNativeCaller.told.clear();
		again.get().findViewById(R.id.iv_webcamera_show_bottom_microphone).performClick();
		// A new screen on the same intent starts talk with only talk 1.
		assertEquals(asList("talk 1"), ShadowNativeCaller.told);
		again.get().finish();
		again.pause().stop().destroy();
	}

	private static boolean talkLoopRuns() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// Only a method named run in the activity class itself counts; threads in other
				// classes are ignored.
				if (frame.getClassName().equals(WebCameraShowActivity.class.getName()) && frame.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void snapshotSavesThePictureAndMakesItTheThumbnail() throws Exception {
		int id = seed("厨房", CAMERA);
		WebCameraShowActivity show = live(id);
		// The thumbnail path before the snapshot, to compare with after.
		String before = stored(id).getWebcameImgUrl();
		show.findViewById(R.id.iv_webcamera_show_bottom_tackepic).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("抓图成功", ShadowToast.getTextOfLatestToast());
		String after = stored(id).getWebcameImgUrl();
		assertFalse(after.equals(before));
		// The snapshot goes to ZNJJ/IMG, and its path becomes the camera's thumbnail.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ZNJJ/IMG"), new File(after).getParentFile());
		assertTrue(new File(after).length() > 0);
	}

	@Test
	public void recordingTimesTheVideoRefusesBackAndKeepsTheFileWithItsThumbnail() throws Exception {
		final WebCameraShowActivity show = live(seed("大门", CAMERA));
		View record = show.findViewById(R.id.iv_webcamera_show_bottom_tackevideo);
		record.performClick();
		// The record timer has ticked to 00:01.
		StandIns.until(() -> text(show, R.id.tv_webcamera_show_videostate).equals("正在录像  00:01"));
		// Back is consumed while recording, and the screen stays.
		assertTrue(show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(show.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		// The latest toast in the log.
		assertEquals("正在录像，请先停止录像", ShadowLog.getLogsForTag("Toast").get(ShadowLog.getLogsForTag("Toast").size() - 1).msg);
		record.performClick();
		// Stopping hides the timer and leaves exactly one non-empty video with a thumbnail in
		// VideoImgDao.
		assertEquals(View.INVISIBLE, show.findViewById(R.id.tv_webcamera_show_videostate).getVisibility());
		File[] videos = new File(Environment.getExternalStorageDirectory(), "ZNJJ/VEDIO").listFiles();
		assertEquals(1, videos.length);
		assertTrue(videos[0].length() > 0);
		assertTrue(new File(VideoImgDao.newInstance(show).queryAllByVideoName(videos[0].getPath())).length() > 0);
	}

	@Test
	public void aRecordingEndsWhenTheLinkFailsOrTheScreenCloses() throws Exception {
		final WebCameraShowActivity show = live(seed("车道", CAMERA));
		View record = show.findViewById(R.id.iv_webcamera_show_bottom_tackevideo);
		record.performClick();
		StandIns.until(() -> text(show, R.id.tv_webcamera_show_videostate).equals("正在录像  00:01"));
		// Status 3 for the shown camera ends the recording, hides the timer and enables audio
		// again.
		show.getCameraStatue(3, CAMERA);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, show.findViewById(R.id.tv_webcamera_show_videostate).getVisibility());
		assertTrue(show.findViewById(R.id.iv_webcamera_show_bottom_audio).isEnabled());
		// Starts a second recording before leaving through the logo.
		record.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		show.findViewById(R.id.iv_logo).performClick();
		// A new screen on the same intent is not recording, so Back finishes it.
		WebCameraShowActivity again = Robolectric.buildActivity(WebCameraShowActivity.class, show.getIntent()).setup().get();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	@Test
	public void imageGalleryListsViewsAndDeletesTheSnapshots() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "ZNJJ/IMG");
		picture(new File(dir, "LD_IMG_1.png"));
		picture(new File(dir, "LD_IMG_2.png"));
		webcams();
		((ViewPager) launcher.get().findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		View page = ImageFragment.newInstance().getView();
		ListView images = (ListView) page.findViewById(R.id.lv_audiovideo);
		assertEquals(2, images.getCount());
		// Tapping the second row opens the viewer, whose selected page counts 2/2.
		shadowOf(images).performItemClick(1);
		ShowImgActivity show = Robolectric.buildActivity(ShowImgActivity.class, started(launcher.get())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup shown = (ViewGroup) ((Gallery) show.findViewById(R.id.gv_webcam_showimg)).getSelectedView();
		assertEquals("2/2", ((TextView) shown.getChildAt(0)).getText().toString());
		// Two presses of the edit button, then delete, remove both rows and both files.
		page.findViewById(R.id.btn_webcam_audioVideo).performClick();
		page.findViewById(R.id.btn_webcam_audioVideo).performClick();
		page.findViewById(R.id.btn_webcam_audioVideo_del).performClick();
		assertEquals(0, images.getCount());
		assertEquals(0, dir.listFiles().length);
	}

	@Test
	public void videoGalleryListsWithThumbnailsPlaysAndDeletes() throws Exception {
		File video = new File(Environment.getExternalStorageDirectory(), "ZNJJ/VEDIO/LD_VIDEO_1.avi");
		picture(video);
		File thumbnail = picture(new File(Environment.getExternalStorageDirectory(), "ZNJJ/IMG/LD_IMG_1.png"));
		// Ties the video to its thumbnail, as a recording does.
		VideoImgDao.newInstance(RuntimeEnvironment.getApplication()).insert(new Tb_VideoImg(video.getPath(), thumbnail.getPath()));
		webcams();
		((ViewPager) launcher.get().findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		View page = VideoFragment.newInstance().getView();
		ListView videos = (ListView) page.findViewById(R.id.lv_audiovideo);
		assertEquals(1, videos.getCount());
		final int[] refreshes = { 0 };
		// Counts change notifications from the adapter.
		videos.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshes[0]++;
			}
		});
		View row = videos.getAdapter().getView(0, null, videos);
		// Building a row must not notify a change.
		assertEquals(0, refreshes[0]);
		assertTrue(((ImageView) row.findViewById(R.id.iv_itembg)).getDrawable() instanceof BitmapDrawable);
		shadowOf(videos).performItemClick(0);
		Intent play = started(launcher.get());
		// Playing opens the file with ACTION_VIEW and the type video/avi.
		assertEquals(Intent.ACTION_VIEW + video.getPath() + "video/avi", play.getAction() + play.getData() + play.getType());
		page.findViewById(R.id.btn_webcam_audioVideo).performClick();
		page.findViewById(R.id.btn_webcam_audioVideo).performClick();
		page.findViewById(R.id.btn_webcam_audioVideo_del).performClick();
		// Deletion removes the file and its VideoImgDao entry, which then reads as empty.
		assertFalse(video.exists());
		assertEquals("", VideoImgDao.newInstance(RuntimeEnvironment.getApplication()).queryAllByVideoName(video.getPath()));
	}

	@Test
	public void videoGalleryDeletesTheVideoWhoseRowIsTickedAfterScrolling() throws Exception {
		picture(new File(Environment.getExternalStorageDirectory(), "ZNJJ/VEDIO/LD_VIDEO_1.avi"));
		picture(new File(Environment.getExternalStorageDirectory(), "ZNJJ/VEDIO/LD_VIDEO_2.avi"));
		webcams();
		((ViewPager) launcher.get().findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		View page = VideoFragment.newInstance().getView();
		ListView videos = (ListView) page.findViewById(R.id.lv_audiovideo);
		// The paths come from the adapter's beans, so the checks don't rely on listing order.
		File first = new File(((AudioVedioBean) videos.getItemAtPosition(0)).getFilepath());
		File second = new File(((AudioVedioBean) videos.getItemAtPosition(1)).getFilepath());
		page.findViewById(R.id.btn_webcam_audioVideo).performClick();
		// the first row's view, scrolled away, shows the second video
		View row = videos.getAdapter().getView(1, videos.getAdapter().getView(0, null, videos), videos);
		// The tick on the recycled view must select the second video, not the first.
		row.findViewById(R.id.cb_choose).performClick();
		page.findViewById(R.id.btn_webcam_audioVideo_del).performClick();
		assertTrue(first.exists());
		assertFalse(second.exists());
	}

	@Test
	public void snapshotListFragmentOpensTheViewerAtTheTappedPicture() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "ZNJJ/IMG");
		picture(new File(dir, "LD_IMG_1.png"));
		picture(new File(dir, "LD_IMG_2.png"));
		webcams();
		// Argument 0 lists the ZNJJ/IMG pictures.
		AudioAndVideoFragment snapshots = new AudioAndVideoFragment(0);
		launcher.get().getSupportFragmentManager().beginTransaction().add(snapshots, null).commit();
		// Added without a container and run at once so its view exists.
		launcher.get().getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) snapshots.getView().findViewById(R.id.lv_audiovideo);
		shadowOf(list).performItemClick(0);
		// 0 if the extra is missing.
		int item = started(launcher.get()).getIntExtra("currentItem", 0);
		// the viewer shows the folder last file first
		File[] shown = dir.listFiles(FileUtil.getImage());
		// e.g. with two files, item 0 maps to shown[1].
		assertEquals(((AudioVedioBean) list.getItemAtPosition(0)).getFilepath(), shown[shown.length - 1 - item].getPath());
	}

	@Test
	public void settingsSetTheWifiRenameAndDeleteTheWebcam() throws Exception {
		final int id = seed("客房", CAMERA);
		final ListView list = webcams();
		StandIns.until(() -> position(list, id) > 0);
		View more = row(list, id).findViewById(R.id.iv_webcam_item_more);
		more.performClick();
		// The row's context is the activity that first showed the list, so its own instrumentation
		// holds the start.
		final WebcamSettingsActivity settings = Robolectric.buildActivity(WebcamSettingsActivity.class, started(more.getContext())).setup().get();
		settings.findViewById(R.id.btn_webcam_wifisettings).performClick();
		WebCamWifiSettingsActivity wifi = Robolectric.buildActivity(WebCamWifiSettingsActivity.class, started(settings)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView networks = (ListView) wifi.findViewById(R.id.lv_getallwifi);
		// a rescan answered, as the library answers, on its own thread and now with one network: the list changes with the view told
		Thread library = new Thread(() -> ReflectionHelpers.callInstanceMethod(wifi, "getAllWifi", ClassParameter.from(int.class, 1),
				ClassParameter.from(WebcamWifiBean[].class, new WebcamWifiBean[] { new WebcamWifiBean("Home-2.4G", 4, "82") })));
		library.start();
		// join makes the callback finish before the checks.
		library.join();
		// Before the main looper runs, the list still agrees with its adapter: the data change
		// waits for the main thread.
		assertEquals(networks.getCount(), networks.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the adapter holds the one network.
		assertEquals(1, networks.getAdapter().getCount());
		View home = networks.getAdapter().getView(0, null, networks);
		// The name, then the strength with a percent sign.
		assertEquals("Home-2.4G82%", text(home, R.id.tv_webcam_wifi_name) + text(home, R.id.tv_webcam_wifi_strength));
		// Tapping the network asks for its password; confirming finishes the Wi-Fi screen with
		// result code 1.
		home.performClick();
		AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) password.findViewById(R.id.et_webcam_setwifi_pw)).setText("secret123");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.isFinishing());
		assertEquals(1, shadowOf(wifi).getResultCode());

		settings.findViewById(R.id.btn_webcam_settings_changeWebcamName).performClick();
		final ChangeWebcamActivity change = Robolectric.buildActivity(ChangeWebcamActivity.class, started(settings)).setup().get();
		// The name is typed between two presses of the edit button; the screen closes once the
		// rename is saved.
		change.findViewById(R.id.btn_webcam_edit).performClick();
		((EditText) change.findViewById(R.id.et_webcam_changename)).setText("儿童房");
		change.findViewById(R.id.btn_webcam_edit).performClick();
		StandIns.until(change::isFinishing);
		assertEquals("儿童房", stored(id).getWebcamName());

		settings.findViewById(R.id.btn_webcam_del).performClick();
		// Confirming the delete closes the settings and removes the camera from WebCameraDao.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIns.until(settings::isFinishing);
		assertEquals(null, stored(id));

		OtherSettingsActivity other = Robolectric.setupActivity(OtherSettingsActivity.class);
		// Restore leaves no dialog showing; restart leaves one open.
		other.findViewById(R.id.btn_webcam_settings_other_restore).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		other.findViewById(R.id.btn_webcam_settings_other_restart).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
