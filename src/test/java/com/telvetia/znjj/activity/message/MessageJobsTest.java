/*
 * Drives the app's message screens in Robolectric against a local stub of the cloud server: each
 * test first posts alarms or user messages to the stub, then starts the main screen as a login
 * would and works the sliding menu, the tabs and the pull-to-refresh lists. The results are
 * checked in three places: the list rows, the DAO tables and the stub's request log. Every test
 * owns a fresh gateway id and user id, so data the stub kept from earlier tests never shows.
 * Looper idling after each step runs the posted UI work before any assertion reads it.
 */
package com.telvetia.znjj.activity.message;

import static com.telvetia.znjj.StandIns.post;
import static com.telvetia.znjj.StandIns.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.User;
import com.telvetia.znjj.activity.ActivityControlTool;
import com.telvetia.znjj.activity.DrawerlayoutFragment;
import com.telvetia.znjj.activity.LoginActivity;
import com.telvetia.znjj.activity.MainActivity;
import com.telvetia.znjj.bean.MenuItemBean;
import com.telvetia.znjj.bean.MessageBean;
import com.telvetia.znjj.db.dao.AlarmDao;
import com.telvetia.znjj.db.dao.UserMessageDao;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshExpandableListView;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshListView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The message jobs from the sliding menu against the cloud server's stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	/**
	 * Fields are built once per test method, because JUnit makes a new instance for each test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Eight hex digits from the low 32 bits of the clock give each test its own default gateway,
	 * so alarms the stub holds from other tests stay out of the lists.
	 */
	private final String gw = String.format("%08x", (int) System.nanoTime());
	/**
	 * The low 24 bits plus one keep the id between 1 and 16777216 and never zero; for example, a
	 * masked value of 0 gives user 1.
	 */
	private final int user = (int) (System.nanoTime() & 0xffffff) + 1;
	/**
	 * Kept so rotate() can recreate the same activity through its controller.
	 */
	private ActivityController<MainActivity> screen;
	private MainActivity main;

	@After
	public void exit() {
		// Runs after every test, including those that already finished the screen in
		// pullOfflineAndExit.
		main.finish(); // as the exit dialog does: ends the blinking thread, clears the fragment caches
	}

	@Test
	public void alarmListPullsPagesMarksReadsAndDeletes() throws Exception {
		// Twenty alarms make one page of 15 plus five more that only the local table can supply
		// later.
		for (int i = 1; i <= 20; i++) {
			alarm("报警" + i);
		}
		AlarmDao dao = AlarmDao.newInstance(app);
		start(new Intent());
		until(() -> dao.queryAllUnReadByGatewayID(gw).size() == 20); // the main screen's first sync
		menu(4);
		ListView list = list(AlarmMsgFragment.newInstance());
		// 15 + 2 = 17 rows, showing that only one page of 15 is listed at first.
		assertEquals(15 + 2, list.getCount()); // with the pull header and the footer
		long asked = served("/sync/alarm");
		// Position 16 is the footer (header at 0, rows 1–15), and showing it asks for older
		// alarms.
		list.setSelection(16); // the end: older ones; the server has none, the rest come from the table
		until(() -> list.getCount() == 20 + 2);
		// The stub has no older alarms, so the fragment toasts this text and fills the remaining
		// five rows from the table.
		assertTrue(ShadowLog.getLogsForTag("Toast").stream().anyMatch(l -> l.msg.equals("没有更多数据")));
		assertEquals(asked + 1, served("/sync/alarm")); // once, though the reload lays the list out at its end again
		list.setSelection(0); // back to the top
		idle();

		alarm("报警21");
		alarmNotification(21, "报警21");
		// The pull fetches the new alarm from the stub, and it lands at row 1 because the newest
		// alarm comes first.
		pull(list);
		until(() -> list.getCount() == 21 + 2);
		assertEquals("报警21", title(list, 1));
		// The refresh removed the alarm notification and reset the counter that alarmNotification
		// raised.
		assertNull(shadowOf(nm).getNotification(ActivityControlTool.alarmNotificationId));
		assertEquals(0, ActivityControlTool.currentNotificeNum);
		shadowOf(list).performItemClick(1);
		// The click on row 1 marked one alarm read, so 21 unread become 20.
		assertEquals(20, dao.queryAllUnReadByGatewayID(gw).size());
		button(AlarmMsgFragment.newInstance(), R.id.btn_msg_readAll);
		assertEquals(0, dao.queryAllUnReadByGatewayID(gw).size());
		// Reading all reloads the list back to a single page.
		assertEquals(15 + 2, list.getCount());
		button(AlarmMsgFragment.newInstance(), R.id.btn_msg_delAll);
		// The footer is tapped only if it still shows after the delete.
		tapFooter(list);
		assertEquals(2, list.getCount());
		// After the delete, this DAO lookup for the test's gateway returns null.
		assertNull(dao.queryDifferenValues(gw, 99));
		pullOfflineAndExit(list);
	}

	@Test
	public void userMessagesPullPageMarkReadAndDelete() throws Exception {
		// If the list showed this other user's message, the stub's user filtering would have
		// failed.
		message(user + 1, 0, "别人的"); // the server keeps every user's messages
		for (int i = 1; i <= 30; i++) {
			message(user, 0, "消息" + i);
		}
		message(user, 1, "通知1");
		UserMessageDao dao = UserMessageDao.newInstance(app);
		start(new Intent());
		menu(4);
		tab(1);
		ListView list = list(MsgInfoFragment.newInstance());
		pull(list);
		// The first pull lists 14 of the 30 messages.
		until(() -> list.getCount() == 14 + 2);
		assertEquals("消息30", title(list, 1));
		shadowOf(list).performItemClick(1);
		// The click on row 1 set the message mark to 1 for the row this query returns first.
		assertEquals(1, dao.queryDifferenValues(0, user, 1).get(0).getMessagemark());
		button(MsgInfoFragment.newInstance(), R.id.btn_msg_readAll);
		assertEquals(15 + 2, list.getCount());
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// Position 16 is the footer after a full page of 15 rows, and a click on its text asks for
		// older messages.
		rows.getView(16, null, list).findViewById(R.id.lv_footview_txt).performClick(); // the footer: older ones
		until(() -> list.getCount() == 29 + 2); // none older on the server: 14 more from the table
		for (int i = 1; i <= 29; i++) {
			// Rows run newest first: i = 1 gives 消息30 and i = 29 gives 消息2.
			assertEquals("消息" + (31 - i), title(list, i));
		}
		long asked = served("/sync/message");
		list.setSelection(list.getCount() - 1); // the end: the last one from the table
		until(() -> list.getCount() == 30 + 2);
		assertEquals(asked + 1, served("/sync/message"));
		// Deleting all on this tab removes only type 0 messages, so the single type 1 notice
		// survives.
		button(MsgInfoFragment.newInstance(), R.id.btn_msg_delAll);
		tapFooter(list);
		assertEquals(2, list.getCount());
		assertNull(dao.queryDifferenValues(0, user, 99));
		assertEquals(1, dao.queryDifferenValues(1, user, 99).size());
		pullOfflineAndExit(list);
	}

	@Test
	public void noticesPullPageToTheOldestAndDelete() throws Exception {
		// The single type 0 message checks that deleting the notices leaves other messages alone.
		message(user, 0, "消息");
		for (int i = 1; i <= 17; i++) {
			// Two-digit numbers make the oldest notice read 通知01, which row 17 expects.
			message(user, 1, String.format("通知%02d", i));
		}
		UserMessageDao dao = UserMessageDao.newInstance(app);
		start(new Intent());
		menu(4);
		tab(2);
		ListView notices = list(MsgNoticeFragment.newInstance());
		pull(notices);
		until(() -> notices.getCount() == 14 + 2);
		// Row 1 holds the newest notice.
		assertEquals("通知17", title(notices, 1));
		button(MsgNoticeFragment.newInstance(), R.id.btn_msg_readAll); // a page of 15
		long asked = served("/sync/message");
		// Position 16 is the footer of a full page, so showing it asks for older notices.
		notices.setSelection(16); // the end: none older on the server, the rest come from the table
		until(() -> notices.getCount() == 17 + 2);
		assertEquals(asked + 1, served("/sync/message"));
		assertEquals("通知01", title(notices, 17));
		button(MsgNoticeFragment.newInstance(), R.id.btn_msg_delAll);
		tapFooter(notices);
		assertEquals(2, notices.getCount());
		assertNull(dao.queryDifferenValues(1, user, 99));
		assertEquals(1, dao.queryDifferenValues(0, user, 99).size());
		pullOfflineAndExit(notices);
	}

	@Test
	public void alarmBarAndAlarmNotificationOpenTheAlarmTab() throws Exception {
		alarm("烟感");
		start(new Intent());
		View bar = main.findViewById(R.id.rl_alarm_bg);
		// The bar shows only after the first sync has stored the alarm.
		until(() -> bar.getVisibility() == View.VISIBLE); // blinks once the first sync stored the alarm
		bar.performClick();
		// The bar click switches the screen to the messages on the alarm tab.
		idle();
		messagesOnAlarmTab("烟感");
		tab(1);
		bar.performClick();
		// Pressed again while another tab shows, the bar moves the pager back to item 0, the alarm
		// tab.
		assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		rotate(); // on the messages opened from the menu

		alarmNotification(1, "烟感");
		// The notification's pending intent is unwrapped to the intent it would start.
		Intent tap = shadowOf(shadowOf(nm).getNotification(ActivityControlTool.alarmNotificationId).contentIntent).getSavedIntent();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
		assertTrue(login.isFinishing()); // it also finished the main screen
		// The main screen is rebuilt from the intent the login screen started.
		start(shadowOf(login).getNextStartedActivity());
		messagesOnAlarmTab("烟感");
		assertNull(shadowOf(nm).getNotification(ActivityControlTool.alarmNotificationId)); // the refresh cleared it

		alarmNotification(1, "烟感");
		main.findViewById(R.id.iv_logo).performClick();
		main.getSlidingMenu().showContent(); // closing the menu onto the messages clears it too
		assertNull(shadowOf(nm).getNotification(ActivityControlTool.alarmNotificationId));

		tab(2);
		rotate(); // on the notices, with the messages opened from the alarm
		messagesOnAlarmTab("烟感");
		tab(1);
		// After the rotation, newInstance() would return a new detached fragment, so the restored
		// pages are looked up through page().
		pull(list(page(MsgInfoFragment.class)));
		tab(2);
		pull(list(page(MsgNoticeFragment.class)));
		idle();
	}

	@Test
	public void alarmFragmentListsTheDefaultGatewaysAlarmsAndReadsThemAll() throws Exception {
		for (int i = 1; i <= 16; i++) {
			alarm("报警" + i);
		}
		AlarmDao dao = AlarmDao.newInstance(app);
		start(new Intent());
		until(() -> dao.queryAllUnReadByGatewayID(gw).size() == 16);
		AlarmFragment alarms = new AlarmFragment();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, alarms).commit();
		idle();
		ExpandableListView list = ((PullToRefreshExpandableListView) alarms.getView().findViewById(R.id.pull_refresh_expandable_list)).getRefreshableView();
		ExpandableListAdapter rows = list.getExpandableListAdapter();
		// Row 15 is the extra loading row that follows one page of alarms.
		assertEquals(15 + 1, rows.getGroupCount()); // a page and the loading row
		// Passing the loading row's view as convertView shows that the view, once rebound to alarm
		// 0, hides its progress bar.
		View row = rows.getGroupView(0, false, rows.getGroupView(15, false, null, list), list); // the loading row's view, reused
		assertEquals(View.GONE, row.findViewById(R.id.pd_loading).getVisibility());
		button(alarms, R.id.btn_msg_readAll);
		assertEquals(0, dao.queryAllUnReadByGatewayID(gw).size());
	}

	@Test
	public void tabsFollowThePagerAndSwitchIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card the webcams need
		start(new Intent());
		menu(2);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals("图片", ((TextView) tabs().getChildAt(1)).getText().toString());
		tab(1);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		for (int i = 0; i < 3; i++) {
			// Only the current tab (index 2) is white, and the other two are gray.
			assertEquals(app.getColor(i == 2 ? R.color.white : R.color.gray), ((TextView) tabs().getChildAt(i)).getCurrentTextColor());
		}
	}

	/** The main screen as the login leaves it: the user, the default gateway, the menu on modes. */
	private void start(Intent intent) {
		// Ending the earlier screens first keeps their cached fragments from being found by
		// newInstance() in this test.
		ActivityControlTool.removeActivity(); // screens that earlier tests left open end, with their fragment caches
		User.setUserId(user);
		// Commit writes the preference at once, so MainActivity reads this gateway during setup.
		app.getSharedPreferences("defaultGateway", 0).edit().putString("id", gw).commit();
		// Resets the drawer selection that earlier tests changed, so the menu starts on modes.
		DrawerlayoutFragment.currentItem = 0;
		main = (screen = Robolectric.buildActivity(MainActivity.class, intent).setup()).get();
		idle();
	}

	/** A rotation: the main screen is made again, and its fragments come back from their saved state. */
	private void rotate() {
		main = screen.recreate().get();
		idle();
	}

	/** The page of that type that shows; after a restore newInstance() makes a new one instead. */
	private <T extends Fragment> T page(Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// A fragment without a view is a detached instance, not the page on screen.
			if (type.isInstance(f) && f.getView() != null) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** A pull with the network down, and the exit (which clears the fragment caches) before its error comes back. */
	private void pullOfflineAndExit(ListView list) throws Exception {
		// A null active network makes the app see itself offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(list);
		// The sleep gives the failing request time to start, so the exit happens while it is still
		// pending.
		Thread.sleep(200);
		main.finish();
		// Idling delivers the error after the exit, and the test passes only if nothing throws
		// then.
		idle();
	}

	/** The requests the cloud server's stand-in has answered on a path (its log), once the app's own are in. */
	private static long served(String path) throws Exception {
		// The pause and the idle let the app's background requests reach the stub's log before it
		// is counted.
		Thread.sleep(300);
		idle();
		// The trailing space keeps a path from also counting longer paths that start with it.
		return Files.readAllLines(Paths.get("target/server.log")).stream().filter(l -> l.contains("POST " + path + " ")).count();
	}

	/** As PollingService does when an alarm frame comes in. */
	private void alarmNotification(int id, String title) {
		// The notification is built with the application context standing in as the polling
		// service.
		ActivityControlTool.pollService = app;
		ActivityControlTool.showAlarmNotification(id, gw, title);
		// The notification count is raised by hand, because showAlarmNotification does not raise
		// it.
		ActivityControlTool.currentNotificeNum += 1;
	}

	private void messagesOnAlarmTab(String alarm) throws Exception {
		assertEquals("消息", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		ListView menu = (ListView) main.findViewById(R.id.lv_menu);
		// Menu item 4 must be the current one, the same item menu(4) opens.
		assertTrue(((MenuItemBean) menu.getAdapter().getItem(4)).isIscurrent());
		ListView list = list(AlarmMsgFragment.newInstance());
		// Waits until the list holds a row besides the header and the footer.
		until(() -> list.getCount() > 2);
		assertEquals(alarm, title(list, 1));
	}

	private void menu(int item) {
		// The logo opens the sliding menu, so the item can be clicked.
		main.findViewById(R.id.iv_logo).performClick();
		shadowOf((ListView) main.findViewById(R.id.lv_menu)).performItemClick(item);
		idle();
	}

	private ViewGroup tabs() {
		return (ViewGroup) main.findViewById(R.id.indicator);
	}

	private void tab(int i) {
		tabs().getChildAt(i).performClick();
		idle();
	}

	private static ListView list(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_activity_message)).getRefreshableView();
	}

	private static String title(ListView list, int row) {
		// Row 0 is the pull header, so message rows start at 1.
		return ((MessageBean) list.getItemAtPosition(row)).getTitle();
	}

	private static void button(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
	}

	/** Taps the footer's text as a person can: only while the footer shows. */
	private static void tapFooter(ListView list) {
		idle();
		// The last adapter position is the footer row.
		View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(list.getCount() - 1, null, list);
		if (footer.findViewById(R.id.lv_footerview).getVisibility() == View.VISIBLE) {
			footer.findViewById(R.id.lv_footview_txt).performClick();
		}
		idle();
	}

	/** Drags the list down twice: a list that has scrolled comes to its top first, then the pull passes the release distance. */
	private static void pull(ListView list) {
		for (int i = 0; i < 10; i++) {
			// Each pass of five events is a down at y=10, moves to 110, 210 and 310, then an up at
			// 310 (step 4 is capped at 3). Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and
			// ACTION_UP, and the events go to the list's parent view.
			int step = i % 5;
			((View) list.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, step == 0 ? 0 : step == 4 ? 1 : 2, 50, 10 + 100 * Math.min(step, 3), 0));
		}
	}

	private static void idle() {
		// Runs every task posted to the main looper, which the helpers use to settle the UI
		// between steps.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void alarm(String title) throws Exception {
		// Asks the stub to create an unread alarm on the test's gateway, using the title as its
		// content as well.
		post("/stub/alarm", "{\"gatewayId\":\"" + gw + "\",\"title\":\"" + title + "\",\"content\":\"" + title + "\"}");
	}

	private void message(int to, int type, String title) throws Exception {
		// Type 0 messages show on the messages tab and type 1 on the notices tab, as the delete
		// checks above show.
		post("/stub/message", "{\"userId\":" + to + ",\"type\":" + type + ",\"title\":\"" + title + "\"}");
	}
}
