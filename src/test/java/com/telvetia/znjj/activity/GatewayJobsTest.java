/*
 * Runs the gateway features against the server reached through StandIns: syncing and picking a
 * default gateway, searching the LAN and binding, heartbeat polling with alarm notifications,
 * starting at boot, and the Home key. Each test makes its own server user and gateways from
 * System.nanoTime, so tests don't see each other's data on the server. They still share the app's
 * shared preferences, local database and static state such as DrawerlayoutFragment's cache,
 * MainActivity.isfinish and ToastShow's toast. So some tests reset that state first and close
 * their screens at the end. Port 8888 stays bound for the whole class, so the polling test runs
 * with its port already taken.
 */
package com.telvetia.znjj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.StandIns;
import com.telvetia.znjj.User;
import com.telvetia.znjj.activity.jiankong.WebCameraShowActivity;
import com.telvetia.znjj.activity.settings.SettingsGatewayActivity;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.table.TB_Gateway;
import com.telvetia.znjj.db.table.TB_WebCamera;
import com.telvetia.znjj.net.polling.PollingService;
import com.telvetia.znjj.util.ToastShow;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.List;

/** The gateway jobs against the stand-ins: sync and choice, LAN search and binding, polling, boot, home key. */
@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest {
	/**
	 * The Robolectric application; the tests write and read the app's settings through its shared
	 * preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Bound before any test runs and held until freePort, so every test here runs with 8888 taken.
	 */
	private static DatagramSocket taken;

	/** Another program on the phone holds 8888, the polling service's own port, before the app starts. */
	@BeforeClass
	public static void takePort() throws Exception {
		taken = new DatagramSocket(8888);
	}

	@AfterClass
	public static void freePort() {
		// Closing frees 8888 for later test classes.
		taken.close();
	}

	private static int user() throws Exception {
		// The user name is new on each call, so each caller gets a fresh server user; the JSON
		// answer carries its userId.
		return new JSONObject(StandIns.post("/sync/regist", "{\"userName\":\"u" + System.nanoTime() + "\"}")).getInt("userId");
	}

	/** Binds a new gateway (8 decimal digits) to the user on the server. */
	private static String gateway(int user, String name) throws Exception {
		// nanoTime modulo 10^8, zero padded, always gives exactly 8 decimal digits, e.g. 1234
		// becomes 00001234.
		String id = String.format("%08d", System.nanoTime() % 100000000);
		// The id and name go into the JSON unescaped, so neither may hold a quote.
		StandIns.post("/sync/addGateway", "{\"gatewayId\":\"" + id + "\",\"name\":\"" + name + "\",\"userId\":" + user + "}");
		return id;
	}

	private SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return app.getSharedPreferences(name, 0);
	}

	@Test
	public void headerSyncsTheGatewaysAndATappedRowBecomesTheDefaultWithItsSyncTimes() throws Exception {
		int user = user();
		String a = gateway(user, "客厅"), b = gateway(user, "卧室");
		User.setUserId(user);
		DrawerlayoutFragment.onDestoryCache(); // a main screen left open by another test keeps its drawer
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView header = main.findViewById(R.id.tv_menuitem_name);
		// The first tap syncs from the server, off the main thread; the wait ends once the header
		// shows the first gateway's name.
		header.performClick();
		StandIns.until(() -> header.getText().toString().equals("客厅"));
		header.performClick(); // nothing new since: the gateway list opens
		// Only peeked, so getNextStartedActivity below still takes the same intent.
		StandIns.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		SettingsGatewayActivity settings = Robolectric.buildActivity(SettingsGatewayActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// Closed so only the settings screen remains open.
		main.finish();
		ListView rows = settings.findViewById(R.id.pull_refresh_setting_list);
		// Lets the list lay out its rows before getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idle();
		// The first synced gateway starts as the default.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_defaultGateway).getVisibility());
		prefs("maxtime").edit().putLong("shebeiMaxTime", 5).commit(); // the first gateway's devices were synced

		// Tapping the second row's name moves the default mark and stores that gateway's id and
		// name in defaultGateway.
		rows.getChildAt(1).findViewById(R.id.tv_gatewayname).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.iv_defaultGateway).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.iv_defaultGateway).getVisibility());
		assertEquals(b, prefs("defaultGateway").getString("id", null));
		assertEquals("卧室", prefs("defaultGateway").getString("name", null));
		assertEquals(-1, prefs("maxtime").getLong("shebeiMaxTime", -1)); // the second one's are its own
		// Back on the first gateway, its saved 5 returns: each gateway keeps its own
		// shebeiMaxTime.
		rows.getChildAt(0).findViewById(R.id.tv_gatewayname).performClick();
		assertEquals(a, prefs("defaultGateway").getString("id", null));
		assertEquals(5, prefs("maxtime").getLong("shebeiMaxTime", -1));
	}

	/** Searches the LAN from the gateway list and waits for the answer's dialog. */
	private static AlertDialog search(SettingsGatewayActivity settings) throws Exception {
		// The add button shows a ProgressDialog while the LAN is searched; the search is over once
		// the latest dialog is any other kind.
		settings.findViewById(R.id.btn_activity_gateway_add).performClick();
		StandIns.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void lanSearchOffersTheGatewayAndBindsItUnlessTakenOrKnown() throws Exception {
		// The id the LAN search reports, as the first assertion checks.
		String lan = "12345678";
		int owner = user();
		// Bound on the server to owner, so binding it as any other user is refused.
		StandIns.post("/sync/addGateway", "{\"gatewayId\":\"" + lan + "\",\"name\":\"" + lan + "\",\"userId\":" + owner + "}");
		GatewayDao.newInstance(app).deleteByID(lan); // not on this phone yet
		User.setUserId(user());
		SettingsGatewayActivity settings = Robolectric.buildActivity(SettingsGatewayActivity.class).setup().get();
		AlertDialog found = search(settings);
		assertEquals("搜索到网关：" + lan, shadowOf(found).getMessage().toString());
		// The negative button binds the offered gateway; a second user gets the already-bound
		// toast.
		found.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StandIns.until(() -> "该网关已被绑定".equals(ShadowToast.getTextOfLatestToast()));

		// As the owner the bind goes through: the list gains the row and GatewayDao records it for
		// that user.
		User.setUserId(owner);
		search(settings).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ListView rows = settings.findViewById(R.id.pull_refresh_setting_list);
		StandIns.until(() -> rows.getCount() == 1);
		assertTrue(GatewayDao.newInstance(app).hastheGateway(owner, lan));

		AlertDialog none = search(settings); // the only gateway on the LAN is known now
		assertEquals("未搜索到新网关", shadowOf(none).getMessage().toString());
		// With nothing new to bind, the dialog has no bind button.
		assertFalse(none.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());

		// Started by hand so the ProgressDialog can be held; once the screen finishes it must
		// close and no answer dialog may follow.
		settings.findViewById(R.id.btn_activity_gateway_add).performClick();
		AlertDialog searching = ShadowAlertDialog.getLatestAlertDialog();
		settings.finish(); // the user leaves during the search
		StandIns.until(() -> !searching.isShowing());
		assertSame(searching, ShadowAlertDialog.getLatestAlertDialog()); // no dialog for the closed screen
	}

	/** Sets the gateway's state on the server, which answers a heartbeat that reports another. */
	private static void online(String id, boolean online) throws Exception {
		StandIns.post("/stub/online", "{\"gatewayId\":\"" + id + "\",\"online\":" + online + "}");
	}

	private static boolean toasted(String text) {
		// Checks every log line under the tag Toast, so a toast shown earlier in the test still
		// counts.
		return ShadowLog.getLogsForTag("Toast").stream().anyMatch(l -> l.msg.equals(text));
	}

	@Test
	public void pollingHeartbeatsGetTheOnlineStateAndAlarmsRaiseTheNotification() throws Exception {
		int user = user();
		String id = gateway(user, "门口");
		TB_Gateway gateway = new TB_Gateway();
		gateway.setGatewayId(id);
		gateway.setName("门口");
		gateway.setUserId(user);
		// The gateway also goes into the local GatewayDao, for the user who logs in next.
		GatewayDao.newInstance(app).insert(gateway);
		User.setUserId(user);
		// No vibration and a named sound; the notification at the end is checked for both.
		prefs("default").edit().putBoolean("defaultShock", false).putString("defaultSoundType", "ding.mp3").commit();
		// The server first reports the gateway offline.
		online(id, false);
		// a toast that an earlier test left on screen would hold the queue: the app starts afresh
		ReflectionHelpers.setStaticField(ToastShow.class, "toastUtil", null);
		Robolectric.buildActivity(LoginActivity.class).setup(); // the app is open: its toasts show
		ServiceController<PollingService> service = Robolectric.buildService(PollingService.class);
		ReflectionHelpers.setField(service.get(), "Threadheartbeat", 1); // every second instead of 25
		// create() starts the heartbeat while takePort still holds 8888.
		service.create();
		StandIns.until(() -> toasted("门口掉线了") && !prefs("online").getBoolean(id, true)); // toasted, then saved
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the toast's time
		online(id, true); // answered only if the heartbeat now says offline
		StandIns.until(() -> toasted("门口上线了") && prefs("online").getBoolean(id, false));

		StandIns.post("/stub/alarm", "{\"gatewayId\":\"" + id + "\",\"content\":\"门磁报警\"}");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for the alarm's notification, then stops polling before reading it.
		StandIns.until(() -> shadowOf(nm).getNotification(255) != null);
		service.destroy();
		Notification n = shadowOf(nm).getNotification(255);
		assertEquals("门磁报警", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(n.sound.toString().endsWith("/ding.mp3"));
		// defaultShock false leaves DEFAULT_VIBRATE out of defaults.
		assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
		// Tapping the notification reopens LoginActivity with msg set to true.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("msg", false));
	}

	@Test
	public void bootStartsPollingUnlessTheUserLoggedOut() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot receiver runs on the main looper, hence the idle before the started service is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PollingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// With isClose set, the same broadcast starts nothing; the first entry was already taken,
		// so the null checks only the second broadcast.
		prefs("users").edit().putBoolean("isClose", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void homeKeyFlagsTheMainScreenAndClosesTheCameraScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TB_WebCamera camera = new TB_WebCamera();
		camera.setSerialNo("PSD-000001-ABCDE");
		WebCameraShowActivity show = Robolectric.buildActivity(WebCameraShowActivity.class,
				new Intent(app, WebCameraShowActivity.class).putExtra("webcamer", camera)).setup().get();
		// isfinish is static and false while both screens are up.
		assertFalse(MainActivity.isfinish);
		// ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey is the broadcast Android sends when Home
		// is pressed.
		Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(home); // the two screens registered one each
		receivers.get(0).onReceive(main, home); // Android hands each its registering activity
		receivers.get(1).onReceive(show, home);
		// The main screen only raises its flag and stays open; the camera screen finishes.
		assertTrue(MainActivity.isfinish);
		assertFalse(main.isFinishing());
		assertTrue(show.isFinishing());
		// Closed so it doesn't stay open into later tests.
		main.finish();
	}
}
