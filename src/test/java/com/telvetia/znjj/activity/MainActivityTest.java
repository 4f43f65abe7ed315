/*
 * Runs the main screen's sliding menu and page switching against the cloud server reached through
 * StandIns and HttpConnection. One test adds a device on the server, opens the device list from
 * the menu, and waits for the first sync to list it and open its detail screen. One recreates the
 * screen after menu choices made with no user logged in and without storage. One re-adds a removed
 * page and checks that it returns under its tag, and the last opens LinearLayoutActivity.
 */
package com.telvetia.znjj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.StandIns;
import com.telvetia.znjj.User;
import com.telvetia.znjj.activity.moshi.MoShiFragment;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.net.HttpConnection;
import com.telvetia.znjj.net.bean.AddDeviceBean;
import com.telvetia.znjj.util.ControllerURLUtil;
import com.telvetia.znjj.view.TabPageLayout;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The main screen against the cloud server's stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void menuEntryOpensTheDeviceListWhoseFirstSyncFillsIt() throws Exception {
		// A gateway id new to this run, so the list can only hold the device added here.
		String gateway = Long.toHexString(System.nanoTime());
		AddDeviceBean device = new AddDeviceBean();
		device.setGatewayId(gateway);
		device.setName("门磁");
		device.setStartCommand(gateway);
		// The device is added on the server before the app starts, so only the first sync can
		// bring it.
		new HttpConnection().connection(ControllerURLUtil.BASE_URL + "/addDevice", device, null);
		// The screen reads its gateway from defaultGateway.
		RuntimeEnvironment.getApplication().getSharedPreferences("defaultGateway", 0).edit().putString("id", gateway).commit();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = main.findViewById(R.id.lv_menu);
		assertFalse(menu.isShown());
		// The sliding menu stays hidden until the logo opens it.
		main.findViewById(R.id.iv_logo).performClick();
		assertTrue(menu.isShown());
		// Position 1 is the device entry: the menu closes and the title changes.
		shadowOf((ListView) menu).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals("设备", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());

		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_activity_moshi)).getRefreshableView();
		// The sync runs off the main thread; the wait ends once the device row has arrived.
		StandIns.until(() -> list.getCount() >= 2);
		assertEquals(2, list.getCount()); // the pull-to-refresh header row and the device
		// Tapping the device row starts its detail screen with the TB_SheBei as the parcelable
		// shebei.
		shadowOf(list).performItemClick(1);
		TB_SheBei shebei = shadowOf(main).getNextStartedActivity().getParcelableExtra("shebei");
		assertEquals("门磁", shebei.getName());
	}

	@Test
	public void theScreenIsMadeAgainAfterSettingsAndACameraEntryWithoutStorage() {
		// Drops the drawer other tests left, so the menu is built afresh.
		DrawerlayoutFragment.onDestoryCache();
		User.setUserId(0); // no one logged in, as when an alarm notification opens it in a restarted app
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Entry 5 opens first; its screen must survive what follows.
		shadowOf((ListView) c.get().findViewById(R.id.lv_menu)).performItemClick(5);
		shadowOf(Looper.getMainLooper()).idle();
		// Without external storage the camera entry at position 2 is refused and entry 5's screen
		// stays.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf((ListView) c.get().findViewById(R.id.lv_menu)).performItemClick(2); // refused: settings stay
		shadowOf(Looper.getMainLooper()).idle();
		c.recreate(); // e.g. the phone is turned
		// After recreate the menu is built again with its six entries.
		assertEquals(6, ((ListView) c.get().findViewById(R.id.lv_menu)).getCount());
		// The test passes if the count updates on the recreated screen without throwing.
		c.get().updateNotificationNum(); // an alarm comes
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theFirstListedPageComesBackUnderItsIndex() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MoShiFragment modes = MoShiFragment.newInstance(main.getSlidingMenu());
		// Shown once, then taken out of the frame while the test keeps the reference.
		main.switchFragment1(modes);
		shadowOf(Looper.getMainLooper()).idle();
		main.getSupportFragmentManager().beginTransaction().remove(modes).commit(); // no longer in the frame
		shadowOf(Looper.getMainLooper()).idle();
		// Twice: once re-adding the removed fragment and once with it already in place; each time
		// it must be found under tag 0.
		for (int i = 0; i < 2; i++) {
			main.switchFragment1(modes);
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(modes, main.getSupportFragmentManager().findFragmentByTag("0"));
		}
	}

	@Test
	public void linearLayoutActivityOpensFromItsIntentShowingItsTabPageLayout() {
		LinearLayoutActivity activity = Robolectric.buildActivity(LinearLayoutActivity.class).setup().get();
		// The layout's ll_test view is a TabPageLayout and is on screen.
		assertTrue(activity.findViewById(R.id.ll_test) instanceof TabPageLayout);
		assertTrue(activity.findViewById(R.id.ll_test).isShown());
	}
}
