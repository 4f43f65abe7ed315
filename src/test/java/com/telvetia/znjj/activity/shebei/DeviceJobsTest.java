/*
 * Drives the device screens under Robolectric: the list reached from the main screen's sliding
 * menu, the edit screen in its add and change forms, and the arm/disarm icon, with devices placed
 * on the server through StandIns.post. openDevices stores a gateway as the default, builds
 * MainActivity, opens the menu's device item and waits for the first sync. edit() then builds the
 * EditSheBeiActivity from the intent the main screen started last. Static state of
 * DrawerlayoutFragment and NewDeviceFrag is reset before and after each test, so no screen from an
 * earlier test carries over. Going offline clears the shadow ConnectivityManager's active network,
 * and restoring the saved info brings it back.
 */
package com.telvetia.znjj.activity.shebei;

import static com.telvetia.znjj.StandIns.post;
import static com.telvetia.znjj.StandIns.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.DrawerlayoutFragment;
import com.telvetia.znjj.activity.MainActivity;
import com.telvetia.znjj.db.dao.SheBeiDao;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshListView;
import com.telvetia.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The device jobs (list, add, edit, arm and disarm) from the main screen's menu, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	/**
	 * A fresh gateway id per test: eight hex digits from the low bits of nanoTime.
	 */
	private final String gateway = String.format("%08x", (int) System.nanoTime());
	/**
	 * Kept as a controller so tests can drive the lifecycle, for example pause and resume to start
	 * a new sync.
	 */
	private ActivityController<MainActivity> main;
	private ListView list;
	private final ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	private final NetworkInfo online = net.getActiveNetworkInfo();

	/** The menu and the device list are static singletons of the first main screen that showed them: each test gets fresh ones, on menu item 0 as after a login. */
	@Before
	@After
	public void freshMainScreen() {
		DrawerlayoutFragment.onDestoryCache();
		DrawerlayoutFragment.currentItem = 0;
		// Set by reflection; clearing obj makes the next device screen build its own.
		ReflectionHelpers.setStaticField(NewDeviceFrag.class, "obj", null);
	}

	/** Main screen, sliding menu → devices, for gateway g; waits for the first sync to show n devices (n < 0: no wait). */
	private void openDevices(String g, int n) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("defaultGateway", 0).edit().putString("id", g).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// The logo opens the sliding menu, and item 1 of lv_menu is the device list.
		main.get().findViewById(R.id.iv_logo).performClick();
		shadowOf((ListView) main.get().findViewById(R.id.lv_menu)).performItemClick(1);
		// Runs the fragment change posted by the menu click.
		shadowOf(main.get().getMainLooper()).idle();
		list = ((PullToRefreshListView) main.get().findViewById(R.id.lv_activity_moshi)).getRefreshableView();
		// With n < 0 the test goes on without waiting for any sync result.
		until(() -> n < 0 || list.getCount() == n + 1); // the first row is the pull-to-refresh header
	}

	/** The edit screen that the main screen started last. */
	private EditSheBeiActivity edit() {
		// The started intent is taken off the shadow's queue, so each call needs a new start
		// before it.
		return Robolectric.buildActivity(EditSheBeiActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
	}

	private static void chooseType(Activity edit, int type) {
		edit.findViewById(R.id.select_device_type).performClick();
		// The type list appears in a popup window, found as the application's latest one.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(type).performClick();
	}

	private static String serverDevices(String g) throws Exception {
		// Returns the raw JSON text, unparsed, for string checks.
		return post("/sync/device", "{\"gatewayId\":\"" + g + "\",\"modifyTime\":-1}");
	}

	private static void addOnServer(String g, String name, String code) throws Exception {
		// Every device added here has type 1.
		post("/sync/addDevice", "{\"deviceTypeId\":\"1\",\"gatewayId\":\"" + g + "\",\"name\":\"" + name + "\",\"startCommand\":\"" + code + "\"}");
	}

	@Test
	public void pullShowsTheSyncedDevicesLessTheOneTheServerDeleted() throws Exception {
		addOnServer(gateway, "门磁", gateway + "01");
		addOnServer(gateway, "烟感", gateway + "02");
		openDevices(gateway, 2);
		// Row 1 is the first device, 门磁; it is deleted on the server only.
		post("/stub/deleteDevice", "{\"deviceId\":" + ((TB_SheBei) list.getItemAtPosition(1)).getDevicesId() + "}");
		View pull = main.get().findViewById(R.id.lv_activity_moshi);
		// At x 50, the finger goes down at y 10 and moves and lifts at y 400, a 390 px drag down
		// that starts a refresh.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, action == MotionEvent.ACTION_DOWN ? 10 : 400, 0));
		}
		// The header plus the one device left.
		until(() -> list.getCount() == 2);
		assertEquals("烟感", ((TB_SheBei) list.getItemAtPosition(1)).getName());
	}

	@Test
	public void aPullThatFailsAfterTheUserLeftTheDeviceScreenEndsQuietly() throws Exception {
		addOnServer(gateway, "门磁", gateway + "01");
		openDevices(gateway, 1);
		View pull = main.get().findViewById(R.id.lv_activity_moshi);
		shadowOf(net).setActiveNetworkInfo(null); // offline
		((PullToRefreshListView) pull).setRefreshing();
		shadowOf((ListView) main.get().findViewById(R.id.lv_menu)).performItemClick(0); // to the modes before the pull fails
		// The menu switch takes effect before the offline refresh ends, so the refresh's failure
		// arrives after the device screen has gone.
		main.get().getSupportFragmentManager().executePendingTransactions();
		// The footer still ends up hidden; the test passes only if this wait returns.
		until(() -> pull.findViewById(R.id.lv_footerview).getVisibility() == View.GONE);
	}

	@Test
	public void aNewMainScreenGetsADeviceListOfItsOwn() throws Exception {
		addOnServer(gateway, "门磁", gateway + "01");
		openDevices(gateway, 1);
		main.get().finish(); // as on logging out
		// Takes the first screen all the way through destroy before a second one is built.
		main.pause().stop().destroy();
		DrawerlayoutFragment.currentItem = 0; // as after a login
		openDevices(gateway, 1);
		// The list shown must belong to the new MainActivity, not to the destroyed one.
		assertSame(main.get(), list.getContext());
	}

	@Test
	public void addsADeviceWithTheCodeTheLanSearchFinds() throws Exception {
		// A fixed gateway id for which the test expects the LAN search to fill in a code; n is -1
		// because there is no known count to wait for.
		openDevices("12345678", -1);
		main.get().findViewById(R.id.btn_activity_moshi_add).performClick();
		EditSheBeiActivity edit = edit();
		chooseType(edit, R.id.shebei_type_smoke);
		EditText code = edit.findViewById(R.id.et_shebei_code);
		edit.findViewById(R.id.btn_shebei_search).performClick();
		// The search result arrives off the main thread, and a non-empty code field marks its
		// arrival.
		until(() -> code.length() > 0);
		String found = code.getText().toString().replace(" ", "");
		// With spaces removed, the code must be 000100 followed by four uppercase hex digits, e.g.
		// 0001000A3F.
		assertTrue(found, found.matches("000100[0-9A-F]{4}"));
		((EditText) edit.findViewById(R.id.et_shebei_remark)).setText("厨房烟感");
		edit.findViewById(R.id.btn_device_edit).performClick();
		until(edit::isFinishing);
		main.pause().resume(); // back on the list, which syncs again
		// The fixed gateway may hold devices from earlier runs, so the new one is looked for in
		// the last row.
		until(() -> list.getCount() > 1 && found.equals(((TB_SheBei) list.getItemAtPosition(list.getCount() - 1)).getStartCommand()));
		assertEquals("厨房烟感", ((TB_SheBei) list.getItemAtPosition(list.getCount() - 1)).getName());
	}

	@Test
	public void addRefusesAMissingNameOrTypeAndATakenCode() throws Exception {
		// Set by hand, since no main screen is built in this test.
		RuntimeEnvironment.getApplication().getSharedPreferences("defaultGateway", 0).edit().putString("id", gateway).commit();
		// Built with no intent, so the screen opens in its add form.
		ActivityController<EditSheBeiActivity> screen = Robolectric.buildActivity(EditSheBeiActivity.class).setup();
		EditSheBeiActivity edit = screen.get();
		View submit = edit.findViewById(R.id.btn_device_edit);
		submit.performClick();
		assertNull(ShadowDialog.getLatestDialog()); // refused before any request
		((EditText) edit.findViewById(R.id.et_shebei_remark)).setText("后门");
		edit.findViewById(R.id.btn_shebei_zxing).performClick();
		// The scan button starts CaptureActivity for a result, which is handed back below as if it
		// had been scanned.
		Intent scan = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(edit).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", gateway + "01"));
		assertEquals(gateway + "01", ((EditText) edit.findViewById(R.id.et_shebei_code)).getText().toString());
		submit.performClick();
		// With a name and a code but no type, the screen still refuses, by toast; the dialog it
		// showed has closed.
		until(() -> ShadowToast.showedToast("请选择设备类型"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		addOnServer(String.format("%08x", (int) System.nanoTime()), "门磁", gateway + "01"); // taken meanwhile on another user's gateway
		chooseType(edit, R.id.shebei_type_magnetometer);
		submit.performClick();
		// The code is already used on another gateway, so the device is refused as taken.
		until(() -> ShadowToast.showedToast("该设备已被占用"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Refusals leave the screen open.
		assertFalse(edit.isFinishing());
		edit.findViewById(R.id.btn_shebei_search).performClick(); // no device of this gateway answers: the countdown goes by seconds
		ProgressDialog search = (ProgressDialog) ShadowDialog.getLatestDialog();
		until(() -> shadowOf(search).getMessage().toString().contains("剩余8秒"));
		screen.pause().stop().destroy(); // frees the search's port
	}

	@Test
	public void editUnlocksOnTheFirstPressAndRenamesOnTheSecond() throws Exception {
		addOnServer(gateway, "客厅门磁", gateway + "01");
		addOnServer(gateway, "卧室幕帘", gateway + "02");
		openDevices(gateway, 2);
		// Row 1 is 客厅门磁, and the click starts the edit screen for it.
		shadowOf(list).performItemClick(1);
		EditSheBeiActivity edit = edit();
		EditText name = edit.findViewById(R.id.et_shebei_remark);
		Button submit = edit.findViewById(R.id.btn_device_edit);
		assertEquals("客厅门磁", name.getText().toString());
		// A known device opens read-only.
		assertFalse(name.isEnabled());
		// The first press only unlocks the fields and turns the button's text to 保存.
		submit.performClick();
		assertTrue(name.isEnabled());
		assertEquals("保存", submit.getText().toString());
		name.setText("大门门磁"); // the code kept
		chooseType(edit, R.id.shebei_type_magnetometer);
		submit.performClick();
		until(edit::isFinishing);
		main.pause().resume(); // back on the list, which syncs again
		until(() -> "大门门磁".equals(((TB_SheBei) list.getItemAtPosition(1)).getName()));
		assertEquals(2 + 1, list.getCount());
		String devices = serverDevices(gateway);
		// Two occurrences of startCommand split the text into three pieces, so the rename added no
		// device.
		assertEquals(3, devices.split("startCommand").length); // still two devices
		// [^}]* keeps the match inside one JSON object, so the new name and the old code belong to
		// the same device. The pattern expects a space after each colon.
		assertTrue(devices.matches(".*\"name\": \"大门门磁\"[^}]*\"startCommand\": \"" + gateway + "01\".*"));
	}

	@Test
	public void theRowIconArmsAndDisarmsTheDevice() throws Exception {
		addOnServer(gateway, "门磁", gateway + "01");
		openDevices(gateway, 1);
		shadowOf(net).setActiveNetworkInfo(null); // offline: the change fails and its dialog closes
		list.getChildAt(1).findViewById(R.id.shebei_sv_shebei_shocks).performClick();
		shadowOf(main.get().getMainLooper()).idle();
		// NEGATIVE is the confirm button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(net).setActiveNetworkInfo(online);
		// 1 arms and -1 disarms, and each has its own confirm question.
		for (int status : new int[] { 1, -1 }) {
			list.getChildAt(1).findViewById(R.id.shebei_sv_shebei_shocks).performClick();
			shadowOf(main.get().getMainLooper()).idle();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(status == 1 ? "确定要布防吗？" : "确定要撤防吗？", shadowOf(confirm).getMessage().toString());
			confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// The local row shows each change before the next press.
			until(() -> SheBeiDao.newInstance(main.get()).queryAllByGetewayId(gateway).get(0).getStatue() == status);
		}
		shadowOf(list).performItemClick(1);
		// The edit screen receives the device with its current state, which is -1 after the
		// disarm.
		assertEquals(-1, ((TB_SheBei) shadowOf(main.get()).getNextStartedActivity().getParcelableExtra("shebei")).getStatue());
	}
}
