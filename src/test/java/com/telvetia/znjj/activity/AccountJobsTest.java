/*
 * Drives the login, registration, settings and update screens end to end against the server at
 * Constant.IP. It checks toasts, started screens and services, saved preferences and database
 * rows. Every test registers its own user with a name made from nanoTime, so tests never share
 * server accounts. Helpers chain together to reach a screen: started and until wait for replies
 * that arrive on other threads, and shown and dialog read what the UI displayed. Tests that change
 * the app version the server offers always reset it in a finally block.
 */
package com.telvetia.znjj.activity;

import static com.telvetia.znjj.StandIns.post;
import static com.telvetia.znjj.StandIns.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.settings.AboutUsActivity;
import com.telvetia.znjj.activity.settings.AppVerActivity;
import com.telvetia.znjj.activity.settings.ChangePasswordActivity;
import com.telvetia.znjj.activity.settings.FeedBackActivity;
import com.telvetia.znjj.activity.settings.MsgNotificationActivity;
import com.telvetia.znjj.activity.settings.MyprofileActivity;
import com.telvetia.znjj.activity.settings.SettingsActivity;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.MaxTimeDao;
import com.telvetia.znjj.net.bean.CheckApplicationBean;
import com.telvetia.znjj.net.polling.PollingService;
import com.telvetia.znjj.util.MD5Util;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.util.ToastShow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs, from the launcher against the cloud server's stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Plain password shared by every registered user; the server and the saved preferences only
	 * ever see its MD5.
	 */
	private static final String PW = "pw123";

	/** ToastShow keeps the window of its first screen, and a test's looper ends before the toast there hides. */
	@Before
	public void freshToasts() {
		ReflectionHelpers.setStaticField(ToastShow.class, "toastUtil", null);
		ReflectionHelpers.setStaticField(ToastShow.class, "hasToastVisible", false);
	}

	/** Registers a user on the server stand-in, with the gateway unless it is null; returns the user name. */
	private static String user(String gateway) throws Exception {
		// The nanoTime suffix keeps each user name unique on the server, which outlives single
		// tests. The email built from the same name is what the profile and feedback tests check
		// later.
		String name = "u" + System.nanoTime();
		String answer = post("/sync/regist", "{\"userName\":\"" + name + "\",\"password\":\"" + MD5Util.getMD5(PW)
				+ "\",\"realName\":\"张三\",\"email\":\"" + name + "@x.cn\"}");
		// The registration reply carries the new userId, which the gateway binding needs.
		if (gateway != null)
			post("/sync/addGateway", "{\"gatewayId\":\"" + gateway + "\",\"name\":\"客厅\",\"userId\":"
					+ new JSONObject(answer).getInt("userId") + "}");
		return name;
	}

	private static String gateway() {
		// Eight lowercase hex digits from the low 32 bits of nanoTime, so each call gives a new
		// gateway id.
		return String.format("%08x", (int) System.nanoTime());
	}

	/** Opens the launcher screen, types the user and the password, ticks auto login or not, presses Login. */
	private static LoginActivity login(String name, String pw, boolean auto) {
		// setup() runs create, start and resume, so the screen is ready for clicks.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) a.findViewById(R.id.ch_autoLogin)).setChecked(auto);
		// type returns its activity, so these nested calls fill in the name, then the password,
		// then click Login.
		press(type(type(a, R.id.activity_login_et_telNum, name), R.id.activity_login_et_pw, pw), R.id.activity_login_btn_login);
		return a;
	}

	/**
	 * A user without a gateway logs in (auto login ticked): the main screen opens on Settings. Settings is one
	 * fragment for the process, still held by the main screens of earlier tests, which are never destroyed.
	 */
	private static MainActivity settings() throws Exception {
		// With obj cleared, this test's main screen builds its own Settings fragment instead of
		// reusing one tied to an earlier test's screen.
		ReflectionHelpers.setStaticField(SettingsActivity.class, "obj", null);
		// The Intent that the login screen started is replayed into a real MainActivity, so its
		// extras decide which page opens.
		return Robolectric.buildActivity(MainActivity.class, started(login(user(null), PW, true), MainActivity.class.getName()))
				.setup().get();
	}

	/** The next screen that a starts with this class (or action), skipping others such as Settings' gateway screen. */
	private static Intent started(Activity a, String what) throws Exception {
		// A one-slot array lets the lambda record the match, because locals captured by a lambda
		// must be effectively final.
		Intent[] found = { null };
		until(() -> {
			// Each poll takes one started Intent off the queue; Intents that don't match are
			// dropped, which is how other screens are skipped.
			Intent i = shadowOf(a).getNextStartedActivity();
			// An explicit Intent is matched by its component's class name, and an implicit one,
			// such as a dial or view Intent, by its action.
			if (i != null && what.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction()))
				found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	private static <T extends Activity> T open(Activity from, Class<T> c) throws Exception {
		// Waits for from to start c, then builds c from that same Intent.
		return Robolectric.buildActivity(c, started(from, c.getName())).setup().get();
	}

	private static <T extends Activity> T type(T a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
		return a;
	}

	private static void press(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether a toast (the app's own ToastShow or Android's) showed this text. */
	private static boolean shown(String text) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // ToastShow shows a toast when the last one hides
		// ShadowToast covers toasts shown through Android's Toast; the log search covers text
		// logged under the tag Toast.
		return ShadowToast.showedToast(text) || ShadowLog.getLogsForTag("Toast").stream().anyMatch(i -> i.msg.contains(text));
	}

	private static boolean shown(int id) {
		return shown(RuntimeEnvironment.getApplication().getString(id));
	}

	/** The dialog showing this message, once it shows. */
	private static AlertDialog dialog(String message) throws Exception {
		// Only the newest alert dialog counts, and its message only has to contain the text.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void logInChecksTheVersionSyncsTheGatewayAndOpensTheMainScreen() throws Exception {
		String gateway = gateway(), name = user(gateway);
		// The empty name, then the empty password, then a wrong password each get their own
		// message before the right password goes through.
		LoginActivity a = login("", PW, false);
		assertTrue(shown(R.string.login_tel_hint));
		press(type(type(a, R.id.activity_login_et_telNum, name), R.id.activity_login_et_pw, ""), R.id.activity_login_btn_login);
		assertTrue(shown(R.string.login_pw_hint));
		press(type(a, R.id.activity_login_et_pw, "wrong"), R.id.activity_login_btn_login);
		// until is needed because the wrong-password reply comes back on another thread, while the
		// empty-field checks above fire at once.
		until(() -> shown(R.string.net_login_error));
		press(type(a, R.id.activity_login_et_pw, PW), R.id.activity_login_btn_login);

		// The default of true makes this pass only if the login screen set notbindgateway to
		// false, since this user has a gateway.
		assertFalse(started(a, MainActivity.class.getName()).getBooleanExtra("notbindgateway", true));
		assertEquals(PollingService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		// The saved password is the MD5 digest, not the typed text.
		assertEquals(MD5Util.getMD5(PW), prefs("users").getString("password", ""));
		// The user's gateway becomes the default and is also stored locally through GatewayDao.
		assertEquals(gateway, prefs("defaultGateway").getString("id", ""));
		assertTrue(GatewayDao.newInstance(a).hasThisGateway(gateway));
		assertTrue(a.isFinishing());
	}

	@Test
	public void autoLoginLogsTheSavedUserInAndKeepsTheBoxTicked() throws Exception {
		String name = user(gateway());
		// The first login, with auto login ticked, saves the credentials that the next launch
		// uses.
		started(login(name, PW, true), MainActivity.class.getName());
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(((CheckBox) a.findViewById(R.id.ch_autoLogin)).isChecked());
		assertEquals("", text(a, R.id.activity_login_et_pw)); // not the saved MD5, which Login would hash again
		assertEquals(name, text(a, R.id.activity_login_et_telNum));
		// Passes only if the fresh screen opens the main screen by itself, with no press on Login.
		started(a, MainActivity.class.getName());
		assertTrue(prefs("users").getBoolean("autologin", false));
	}

	@Test
	public void anotherUsersLoginFilesTheLastUsersSyncTimesUnderThatUserAndSyncsFromScratch() throws Exception {
		// b is registered first with its own gateway; a then logs in twice.
		String older = gateway(), b = user(older), gateway = gateway(), a = user(gateway);
		started(login(a, PW, false), MainActivity.class.getName());
		started(login(a, PW, false), MainActivity.class.getName());
		// These are a's sync time and userId, which the switch to b must file away.
		long time = prefs("maxtime").getLong("gatewayMaxTime", -1);
		int id = prefs("users").getInt("userId", 0);
		LoginActivity other = login(b, PW, false);
		assertFalse(started(other, MainActivity.class.getName()).getBooleanExtra("notbindgateway", true));
		// After b logs in, the default gateway is b's own, so the sync started over for b.
		assertEquals(older, prefs("defaultGateway").getString("id", ""));
		// a's last sync time is now a MaxTimeDao row keyed by a's userId and a's gateway.
		assertEquals(time, MaxTimeDao.newInstance(other).queryUserId(id, gateway).get(0).getGatewayMaxTime());
	}

	@Test
	public void registerSavesTheUserSyncsTheGatewaysAndStartsPolling() throws Exception {
		String last = gateway(); // the sync state that user 7, the last one on this phone, left
		prefs("users").edit().putInt("userId", 7).commit();
		prefs("defaultGateway").edit().putString("id", last).commit();
		prefs("maxtime").edit().putLong("gatewayMaxTime", 42).commit();
		// Registering someone new must move these seeded values into a MaxTimeDao row for user 7.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		press(login, R.id.login_no_account);
		RegisterActivity r = open(login, RegisterActivity.class);
		String name = "r" + System.nanoTime();
		type(type(type(r, R.id.register_account, name), R.id.register_password, PW), R.id.register_real_name, "李四");
		press(type(r, R.id.register_email, name + "@x.cn"), R.id.btn_register);
		assertTrue(shown(R.string.register_phone_notNull));
		assertNull(ShadowDialog.getLatestDialog()); // nothing sent without the phone number
		press(type(r, R.id.register_phone, name), R.id.btn_register);

		// until waits for the server's reply; the not-bound message shows that the new account has
		// no gateway.
		until(() -> shown(R.string.login_notbind_gatwayid));
		assertTrue(shown(R.string.register_success));
		assertEquals(PollingService.class.getName(), shadowOf(r).getNextStartedService().getComponent().getClassName());
		assertEquals(name, prefs("users").getString("userName", ""));
		// 42 is the seeded gatewayMaxTime, now filed under user 7 and the seeded gateway.
		assertEquals(42, MaxTimeDao.newInstance(r).queryUserId(7, last).get(0).getGatewayMaxTime());
		// The server's own login then answers with result 1 for the new name and its MD5 password.
		assertTrue(post("/sync/login", "{\"userName\":\"" + name + "\",\"password\":\"" + MD5Util.getMD5(PW) + "\"}")
				.contains("\"result\": 1"));
	}

	@Test
	public void supportLinksOpenTheDialerAndTheBrowser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		press(login, R.id.login_relation_customer_phone);
		// started matches by action here, because both support links use implicit Intents.
		assertEquals("tel:0000-0000-0000", started(login, Intent.ACTION_DIAL).getDataString());
		FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		press(f, R.id.feedback_phone);
		assertEquals("tel:000-0000-0000", started(f, Intent.ACTION_DIAL).getDataString());
		press(f, R.id.feedback_web);
		assertEquals("http://www.baidu.com", started(f, Intent.ACTION_VIEW).getDataString());
		// Opening the web page also finishes the feedback screen.
		assertTrue(f.isFinishing());
	}

	@Test
	public void logOutClearsTheSavedLoginStopsPollingAndShowsTheLogin() throws Exception {
		MainActivity main = settings();
		// settings() lands on the Settings page, whose title shows in the main screen's title bar.
		assertEquals(main.getString(R.string.item_settings), text(main, R.id.tv_title));
		press(main, R.id.btn_settings_exit);
		// Exit opens a popup window, and its btn_exit button confirms.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_exit).performClick();
		// Logging out turns auto login off, blanks the saved password and sets isClose.
		assertFalse(prefs("users").getBoolean("autologin", true));
		assertEquals("", prefs("users").getString("password", null));
		assertTrue(prefs("users").getBoolean("isClose", false));
		// Polling is stopped on logout, unlike the back-key exit in the next test.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(PollingService.class.getName(), stopped.getComponent().getClassName());
		started(main, LoginActivity.class.getName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backKeyAsksThenClosesTheScreensAndLeavesPollingRunning() throws Exception {
		MainActivity main = settings();
		// Dispatching only the ACTION_DOWN event is enough to bring up the confirm dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog(main.getString(R.string.mian_exit_confirm)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs work posted by the dialog click before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// With no stopped service recorded, the back-key exit left PollingService running.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}

	@Test
	public void changePasswordChecksTheOldOneAndSavesTheNewOne() throws Exception {
		MainActivity main = settings();
		press(main, R.id.btn_settings_changePassword);
		ChangePasswordActivity c = open(main, ChangePasswordActivity.class);
		type(type(c, R.id.et_settings_oldpassword, "wrong"), R.id.et_settings_newpassword, "new1");
		press(type(c, R.id.et_settings_surepassword, "new2"), R.id.btn_settings_changepassword);
		// Mismatched new and confirm values fail at once, so shown needs no until.
		assertTrue(shown(R.string.password_new_now_notagreed));
		press(type(c, R.id.et_settings_surepassword, "new1"), R.id.btn_settings_changepassword);
		// Once the new values match, the server rejects the wrong old password, so the test waits
		// for the reply.
		until(() -> shown(R.string.password_error));
		press(type(c, R.id.et_settings_oldpassword, PW), R.id.btn_settings_changepassword);
		until(() -> shown(R.string.password_succress));
		// The new password's MD5 replaces the saved one, and the server's login then accepts it.
		assertEquals(MD5Util.getMD5("new1"), prefs("users").getString("password", ""));
		assertTrue(c.isFinishing());
		assertTrue(post("/sync/login", "{\"userName\":\"" + prefs("users").getString("userName", "")
				+ "\",\"password\":\"" + MD5Util.getMD5("new1") + "\"}").contains("\"result\": 1"));
	}

	@Test
	public void profileShowsWhatTheServerHoldsForTheUser() throws Exception {
		MainActivity main = settings();
		press(main, R.id.btn_settings_myprofile);
		MyprofileActivity p = open(main, MyprofileActivity.class);
		String name = prefs("users").getString("userName", "");
		// Each field comes from the server: the user name, the real name sent at registration, and
		// the email built from the user name.
		assertEquals(name, text(p, R.id.tv_myprofile_username));
		assertEquals("张三", text(p, R.id.tv_myprofile_name));
		assertEquals(name + "@x.cn", text(p, R.id.tv_myprofile_email));
		// %tF formats today as year-month-day, so the handler time must be the registration day.
		assertEquals(String.format("%tF", System.currentTimeMillis()), text(p, R.id.tv_myprofile_handlerTime));
	}

	@Test
	public void feedbackSendsTheTextWithTheUsersEmail() throws Exception {
		MainActivity main = settings();
		press(main, R.id.btn_settings_feedback);
		FeedBackActivity f = open(main, FeedBackActivity.class);
		press(f, R.id.btn_settings_submit);
		// Submitting with no text shows the feedback_content prompt.
		assertTrue(shown(R.string.feedback_content));
		press(f, R.id.btn_settings_feedbackType);
		// Picking feedback_btn_view in the type popup sets that type as the button's text.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.feedback_btn_view).performClick();
		assertEquals("意见/问题", text(f, R.id.btn_settings_feedbackType));
		String content = "fb" + System.nanoTime();
		press(type(f, R.id.et_feedback_conent, content), R.id.btn_settings_submit);
		until(() -> shown(R.string.net_submit_succress));
		// After success the form resets to empty text and the default type label.
		assertEquals("", text(f, R.id.et_feedback_conent));
		assertEquals(f.getString(R.string.feedback_type), text(f, R.id.btn_settings_feedbackType));
		// The text after the unique content string, up to the line's end in target/server.log,
		// must carry the user's email.
		String sent = new String(Files.readAllBytes(Paths.get("target/server.log")), "UTF-8").split(content)[1].split("\n")[0];
		assertTrue(sent, sent.contains("'email': '" + prefs("users").getString("userName", "") + "@x.cn'"));
	}

	@Test
	public void loginOffersTheNewerVersionAndRefusesAnApkNotSignedLikeTheApp() throws Exception {
		String name = user(gateway());
		// The query sets the app version the server offers and its notes, and the body is the file
		// it serves.
		post("/stub/app?ver=2&verName=2.0&type=0&updateContent=fixes", "apk");
		try {
			LoginActivity a = login(name, PW, false);
			// Declining the update lets the login go on to the main screen.
			dialog("fixes").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			started(a, MainActivity.class.getName());
			a = login(name, PW, false);
			// Accepting starts the download of the served file; the app shows login_net_error,
			// keeps no znjj.apk and starts nothing.
			dialog("fixes").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			until(() -> shown(R.string.login_net_error));
			assertFalse(new File(StringUtil.getAppSaveURL(), "znjj.apk").exists());
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			// The reset sits in finally so the offer never reaches other tests, even when an
			// assertion fails.
			post("/stub/app?ver=0", "");
		}
	}

	@Test
	public void settingsAndTheVersionScreenHandTheDownloadedApkToTheInstaller() throws Exception {
		MainActivity main = settings();
		press(main, R.id.btn_settings_update);
		// Before any offer, the check reports the app as up to date.
		until(() -> shown("已是最新版本"));
		post("/stub/app?ver=2&verName=2.0&type=1&updateContent=fixes", "apk");
		try {
			press(main, R.id.btn_settings_update);
			dialog("fixes").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The download is handed to the installer as a VIEW Intent of the package-archive
			// type, and the file holds exactly the served bytes.
			Intent install = started(main, Intent.ACTION_VIEW);
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("apk", new String(Files.readAllBytes(Paths.get(install.getData().getPath()))));
			assertTrue(shown(R.string.download_done));

			// The version screen is given the server's answer for ver 1 directly, as its caller
			// would pass it.
			CheckApplicationBean bean = new Gson().fromJson(post("/sync/appVer", "{\"ver\":1}"), CheckApplicationBean.class);
			AppVerActivity v = Robolectric.buildActivity(AppVerActivity.class, new Intent().putExtra("checkApplicationBean", bean)
					.putExtra("ver", 1).putExtra("verName", "1.0")).setup().get();
			assertEquals("1.0", text(v, R.id.tv_versioninformation_currentVersion));
			assertEquals("2.0", text(v, R.id.tv_versioninformation_webVersion));
			press(v, R.id.btn_versioninformation_updateVersion);
			// The version screen hands the installer the same file that Settings downloaded.
			assertEquals(install.getData(), started(v, Intent.ACTION_VIEW).getData());
		} finally {
			post("/stub/app?ver=0", "");
		}
	}

	@Test
	public void aboutUsShowsTheAboutPage() throws Exception {
		MainActivity main = settings();
		press(main, R.id.btn_settings_aboutUs);
		AboutUsActivity about = open(main, AboutUsActivity.class);
		// The whole asset is read as one token through the \A delimiter and must reach the WebView
		// unchanged.
		String html = new Scanner(about.getAssets().open("About.html"), "UTF-8").useDelimiter("\\A").next();
		assertEquals(html, shadowOf((WebView) about.findViewById(R.id.tv_activity_help)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void notificationSettingsAreWhatTheAlarmNotificationUses() throws Exception {
		MainActivity main = settings();
		press(main, R.id.btn_settings_msgNotification);
		MsgNotificationActivity n = open(main, MsgNotificationActivity.class);
		((ViewGroup) n.findViewById(R.id.sv_msgNotification_shock)).getChildAt(0).performClick();
		ViewGroup sound = (ViewGroup) n.findViewById(R.id.sv_msgNotification_sound);
		// The first click on the sound row hides the sound list, and the second click shows it
		// again.
		sound.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(n.findViewById(R.id.lv_command).isShown());
		sound.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView types = (ListView) n.findViewById(R.id.lv_command);
		assertTrue(types.isShown());
		// Binding row 2 and clicking it saves that sound as the default through
		// MSGNotificationSoundTypeAdapter's click handler.
		types.getAdapter().getView(2, null, types).performClick(); // 三全音

		// showAlarmNotification uses pollService as its Context, so the settings screen is put
		// there.
		ActivityControlTool.pollService = n;
		ActivityControlTool.showAlarmNotification(1, "00000001", "门磁报警");
		Notification note = shadowOf((NotificationManager) n.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(255);
		// With no vibrate flag in defaults and the chosen file under defaultNotificationFile as
		// the sound, both settings reached the notification.
		assertEquals(0, note.defaults & Notification.DEFAULT_VIBRATE);
		assertEquals(StringUtil.defaultNotificationFile + "/system.mp3", note.sound.toString());
	}
}
