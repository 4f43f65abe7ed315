package com.telvetia.znjj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.StandIns;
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

/** The main screen against the cloud server's stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void menuEntryOpensTheDeviceListWhoseFirstSyncFillsIt() throws Exception {
		String gateway = Long.toHexString(System.nanoTime());
		AddDeviceBean device = new AddDeviceBean();
		device.setGatewayId(gateway);
		device.setName("门磁");
		device.setStartCommand(gateway);
		new HttpConnection().connection(ControllerURLUtil.BASE_URL + "/addDevice", device, null);
		RuntimeEnvironment.getApplication().getSharedPreferences("defaultGateway", 0).edit().putString("id", gateway).commit();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = main.findViewById(R.id.lv_menu);
		assertFalse(menu.isShown());
		main.findViewById(R.id.iv_logo).performClick();
		assertTrue(menu.isShown());
		shadowOf((ListView) menu).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals("设备", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());

		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_activity_moshi)).getRefreshableView();
		StandIns.until(() -> list.getCount() >= 2);
		assertEquals(2, list.getCount()); // the pull-to-refresh header row and the device
		shadowOf(list).performItemClick(1);
		TB_SheBei shebei = shadowOf(main).getNextStartedActivity().getParcelableExtra("shebei");
		assertEquals("门磁", shebei.getName());
	}

	@Test
	public void linearLayoutActivityOpensFromItsIntentShowingItsTabPageLayout() {
		LinearLayoutActivity activity = Robolectric.buildActivity(LinearLayoutActivity.class).setup().get();
		assertTrue(activity.findViewById(R.id.ll_test) instanceof TabPageLayout);
		assertTrue(activity.findViewById(R.id.ll_test).isShown());
	}
}
