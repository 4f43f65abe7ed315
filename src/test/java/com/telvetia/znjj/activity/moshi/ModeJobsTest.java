/*
 * Drives the app's mode screens end to end under Robolectric, with the data held on a server
 * reached through StandIns.post. Before each test, serverHasModes puts two devices and two modes
 * on a gateway id of the test's own and makes it the app's default gateway, so MainActivity's
 * first sync pulls them into the local database. Tests then act on the grid, the list, the editor,
 * the add screen and the choose screen. They check the views and the local tables through MoShiDao
 * and SheBeiMoShiDao, and in places compare those with the server's links. Syncs finish off the
 * main thread, so every wait goes through StandIns.until; going offline clears the shadow
 * ConnectivityManager's active network, and going back online restores the info saved at
 * construction.
 */
package com.telvetia.znjj.activity.moshi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvetia.znjj.R;
import com.telvetia.znjj.StandIns;
import com.telvetia.znjj.activity.MainActivity;
import com.telvetia.znjj.db.dao.MoShiDao;
import com.telvetia.znjj.db.dao.SheBeiMoShiDao;
import com.telvetia.znjj.db.table.TB_MoShi;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.db.table.TB_ShebeiMoshi;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshGridView;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The mode jobs from the main screen, whose first content is the mode screen, against the cloud server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModeJobsTest {
	/**
	 * Eight hex digits from the low 32 bits of nanoTime; for example 0x1a2b3c4d gives "1a2b3c4d",
	 * and negative ints print as their two's complement. Each test therefore works on a gateway
	 * the server has almost surely not seen before.
	 */
	private final String gw = String.format("%08x", (int) System.nanoTime());
	/**
	 * Server ids filled in by serverHasModes: door and smoke are device ids, and home and away are
	 * mode ids.
	 */
	private int door, smoke, home, away;
	private MainActivity main;
	private GridView grid;
	/**
	 * Saved at construction so that leave can put the default selector back after a test replaces
	 * it.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();
	private final ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	/**
	 * The network info that is active before any test goes offline; setting this same object again
	 * is what brings the network back.
	 */
	private final NetworkInfo online = net.getActiveNetworkInfo();

	/** On the server: devices 门磁 and 烟感 on a new gateway, modes 回家 (on, with 门磁) and 离家 (off, with 烟感); the app's gateway. */
	@Before
	public void serverHasModes() throws Exception {
		// Added in this order, door first, because the device sync below is read by index in that
		// order.
		for (String d : new String[] {"门磁", "烟感"})
			post("/sync/addDevice", "{'gatewayId':'" + gw + "','name':'" + d + "','startCommand':'" + gw + d + "'}");
		// A modifyTime of -1 asks for every device of the gateway, whatever its change time.
		JsonArray d = post("/sync/device", "{'gatewayId':'" + gw + "','modifyTime':-1}").getAsJsonArray("device");
		door = d.get(0).getAsJsonObject().get("deviceId").getAsInt();
		smoke = d.get(1).getAsJsonObject().get("deviceId").getAsInt();
		// home is on (status 1) and linked to door; away is off (-1) and linked to smoke.
		home = mode("回家", 1, door);
		away = mode("离家", -1, smoke);
		// commit rather than apply, so the value is written before MainActivity reads it during
		// setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("defaultGateway", 0).edit().putString("id", gw).commit();
	}

	/** Leaves the main screen as the app does, which clears its static fragment caches for the next test. */
	@After
	public void leave() {
		// Null when the test built no main screen or failed before building one.
		if (main != null)
			main.finish();
		ProxySelector.setDefault(proxies);
	}

	@Test
	public void modeScreenShowsTheModesWithTheActiveOneRedAndAPullFetchesNewOnes() throws Exception {
		modeScreen();
		// Status 1 shows as a red tile and -1 as bg_gray, in the server's order.
		assertTile(0, "回家", R.color.red);
		assertTile(1, "离家", R.color.bg_gray);
		mode("在家", -1, door);
		// The new mode exists only on the server, so only a pull takes the count from 2 to 3; it
		// is appended after the two already shown.
		pull(3);
		assertEquals("在家", ((TB_MoShi) grid.getItemAtPosition(2)).getName());
	}

	@Test
	public void tapOnATileSwitchesToThatModeAndRefreshesTheTiles() throws Exception {
		modeScreen();
		shadowOf(net).setActiveNetworkInfo(null); // offline: the sync before the switch fails
		// A click on tile 1 (away) starts a switch. Offline, its dialog must close without
		// changing any mode.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		StandIns.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(net).setActiveNetworkInfo(online);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// The second click is online; waiting on away's local row turning to status 1 shows the
		// switch went through.
		StandIns.until(() -> dbMode(away).getStatus() == 1);
		// After the switch only one tile is red: away is now the active one and home has gone
		// gray.
		assertTile(0, "回家", R.color.bg_gray);
		assertTile(1, "离家", R.color.red);
	}

	/** The list form of the mode screen (MoShiFragment), as the system makes it again without newInstance, e.g. after a rotation. */
	@Test
	public void modeListMadeAgainByTheSystemShowsTheModesAndAPullAfterATapShowsNewOnes() throws Exception {
		// Row 0 is the pull-to-refresh header, so row 1 is the first mode, 回家.
		ListView rows = modeList();
		rows.performItemClick(rows.getChildAt(1), 1, 1); // opens 回家 in the editor
		switchOff(rows, 1, DialogInterface.BUTTON_POSITIVE); // 取消
		mode("在家", -1, door);
		((PullToRefreshListView) main.findViewById(R.id.lv_activity_moshi)).setRefreshing();
		// One header row plus the two modes and the new one.
		StandIns.until(() -> rows.getCount() == 1 + 3);
	}

	@Test
	public void modeListSwitchClosesItsDialogWhenOfflineAndSendsOneSwitch() throws Exception {
		ListView rows = modeList();
		// An array so that the anonymous selector can change the count from inside.
		int[] switches = {0};
		ProxySelector.setDefault(new ProxySelector() { // every HTTP connection asks it, which counts the switches sent
			public List<Proxy> select(URI uri) {
				// Only connections to /changeMode are counted; every other request, syncs
				// included, is let through directly.
				switches[0] += uri.getPath().equals("/changeMode") ? 1 : 0;
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		shadowOf(net).setActiveNetworkInfo(null);
		// NEGATIVE confirms the question; offline, the switch's dialog must close without a
		// request.
		switchOff(rows, 1, DialogInterface.BUTTON_NEGATIVE);
		StandIns.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(net).setActiveNetworkInfo(online);
		switchOff(rows, 1, DialogInterface.BUTTON_NEGATIVE);
		// Waiting on the closed dialog as well as on the status makes sure the request count is
		// final before it is read.
		StandIns.until(() -> dbMode(home).getStatus() == -1 && !ShadowDialog.getLatestDialog().isShowing());
		// The offline attempt sent nothing, so exactly one /changeMode request left the app.
		assertEquals(1, switches[0]);
	}

	@Test
	public void longPressEditsTheNameAndLinkedDevicesAfterApplyingChangesMadeElsewhere() throws Exception {
		// Tile 0 is home, linked only to door.
		EditMoShiActivity edit = editor(0);
		ListView devices = (ListView) edit.findViewById(R.id.lv_chooseshebei);
		assertEquals(1, devices.getCount()); // 回家's device
		post("/changeMode", "{'gatewayId':'" + gw + "','modeId':" + away + ",'modestate':1}"); // from another phone
		int inside = mode("在家", -1, door); // likewise
		// The first press, followed by draining the main looper, leaves the device list with two
		// rows instead of one.
		edit.findViewById(R.id.btn_shebei_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, devices.getCount());
		((EditText) edit.findViewById(R.id.et_shebei_memo)).setText("到家");
		shadowOf(devices).performItemClick(0); // 门磁 off
		shadowOf(devices).performItemClick(1); // 烟感 on
		edit.findViewById(R.id.btn_shebei_edit).performClick();
		StandIns.until(edit::isFinishing);
		assertEquals("到家", dbMode(home).getName());
		assertEquals("烟感", linked(home));
		// The remote changes survive the save: away keeps its name and is now on, and 在家 is
		// present with status -1.
		assertEquals("离家", dbMode(away).getName());
		assertEquals(1, dbMode(away).getStatus());
		assertEquals("在家 -1", dbMode(inside).getName() + " " + dbMode(inside).getStatus());
		// The device ids and link ids match on both sides, in the same order.
		assertEquals(serverLinks(home), localLinks(home));
	}

	@Test
	public void deleteButtonDeletesTheModeHereAndOnTheServerAndItsTileGoes() throws Exception {
		// Tile 1 is away.
		EditMoShiActivity edit = editor(1);
		edit.findViewById(R.id.btn_delmode).performClick();
		StandIns.until(edit::isFinishing);
		// The mode is gone locally, and no links to it remain.
		assertEquals(null, dbMode(away));
		assertEquals("", linked(away));
		// Only home is left on the server.
		assertEquals(1, post("/sync/modeDevice", "{'gatewayId':'" + gw + "','modifyTime':-1}").getAsJsonArray("mode").size());
		// A pull must drop the deleted tile, taking the grid from 2 modes to 1.
		pull(1);
	}

	@Test
	public void addScreenSavesANewModeWithItsMemoAndTheDevicesTicked() throws Exception {
		modeScreen(); // its sync brings the devices
		AddMoShiActivity add = Robolectric.buildActivity(AddMoShiActivity.class).setup().get();
		((EditText) add.findViewById(R.id.et_shebei_name)).setText("睡眠");
		((EditText) add.findViewById(R.id.et_shebei_memo)).setText("夜间");
		ListView devices = (ListView) add.findViewById(R.id.lv_chooseshebei);
		// Ticks both devices in list order, door and then smoke.
		shadowOf(devices).performItemClick(0);
		shadowOf(devices).performItemClick(1);
		add.findViewById(R.id.btn_shebei_save).performClick();
		StandIns.until(add::isFinishing);
		// Index 2 is the gateway's third local mode, after home and away.
		TB_MoShi sleep = MoShiDao.newInstance(main).queryAllByGetewayId(gw).get(2);
		// A new mode starts off, with status -1, and keeps its name and memo as typed.
		assertEquals("睡眠 夜间 -1", sleep.getName() + " " + sleep.getMemo() + " " + sleep.getStatus());
		// The linked names are joined in link order with no separator.
		assertEquals("门磁烟感", linked(sleep.getId()));
		assertEquals(serverLinks(sleep.getId()), localLinks(sleep.getId()));
	}

	@Test
	public void chooseScreenReturnsTheDevicesChosen() throws Exception {
		// Only the ids are set, because the chosen devices are checked by id alone.
		ArrayList<TB_SheBei> list = new ArrayList<TB_SheBei>();
		for (int id : new int[] {door, smoke}) {
			TB_SheBei d = new TB_SheBei();
			d.setDevicesId(id);
			list.add(d);
		}
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// door starts out chosen.
		ids.add(door);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseSheBeiActivity.class)
				.putParcelableArrayListExtra("shebei", list).putIntegerArrayListExtra("ids", ids);
		ChooseSheBeiActivity choose = Robolectric.buildActivity(ChooseSheBeiActivity.class, intent).setup().get();
		// Inverting the choice leaves smoke as the only device chosen.
		choose.findViewById(R.id.btn_inversechoose).performClick();
		// The iv_help press ends the screen with RESULT_OK and the chosen devices as its result.
		choose.findViewById(R.id.iv_help).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		List<TB_SheBei> chosen = shadowOf(choose).getResultIntent().getParcelableArrayListExtra("choose");
		assertEquals(1, chosen.size());
		assertEquals(smoke, chosen.get(0).getDevicesId());
	}

	/** Long-presses tile i of the mode screen (held for a second) and opens the screen that this starts; the release switches no mode. */
	private EditMoShiActivity editor(int i) throws Exception {
		modeScreen();
		View tile = grid.getChildAt(i);
		// The tile's centre in grid coordinates; for example, a 200×100 tile at (0,0) gives (100,
		// 50).
		float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper a full second lets the long-press timeout fire while the
		// finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The release comes at 1000 ms, matching the time held. A click at this point would have
		// switched the mode and shown a dialog.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(null, ShadowDialog.getLatestDialog()); // no 正在切换模式…
		// getNextStartedActivity takes the intent started by the long press off the shadow's
		// queue.
		return Robolectric.buildActivity(EditMoShiActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * The names of the devices linked to a mode, in the DAO's order; an empty string when there
	 * are none.
	 */
	private String linked(int mode) {
		StringBuilder s = new StringBuilder();
		for (TB_SheBei d : SheBeiMoShiDao.newInstance(main).queryAllforModeId(mode))
			s.append(d.getName());
		return s.toString();
	}

	/** The links of a mode as "deviceId/linkId " pairs: on the server, and here. */
	private String serverLinks(int mode) throws Exception {
		String s = "";
		// deviceId goes in through JsonElement's toString, so a numeric id prints bare, e.g. "12/7
		// ". This matches localLinks, and comparing the two strings compares order too.
		for (JsonElement l : post("/sync/modeDevice", "{'gatewayId':'" + gw + "','modifyTime':-1}").getAsJsonArray("mode_device"))
			if (l.getAsJsonObject().get("modeId").getAsInt() == mode)
				s += l.getAsJsonObject().get("deviceId") + "/" + l.getAsJsonObject().get("modeDeviceId") + " ";
		return s;
	}

	/**
	 * The same "deviceId/linkId " format, built from the local link rows.
	 */
	private String localLinks(int mode) {
		String s = "";
		for (TB_ShebeiMoshi l : SheBeiMoShiDao.newInstance(main).queryByMoshiId(mode))
			s += l.getSheBeiId() + "/" + l.getId() + " ";
		return s;
	}

	/**
	 * The cast to ColorDrawable assumes the tile's background is a plain colour; the colour is
	 * compared with the resource's value.
	 */
	private void assertTile(int i, String name, int color) {
		TextView tile = (TextView) grid.getChildAt(i).findViewById(R.id.tv_mode);
		assertEquals(name, tile.getText().toString());
		assertEquals(main.getResources().getColor(color), ((ColorDrawable) tile.getBackground()).getColor());
	}

	/**
	 * A linear search among the gateway's local modes; returns null when the id is absent, which
	 * the delete test relies on.
	 */
	private TB_MoShi dbMode(int id) {
		for (TB_MoShi m : MoShiDao.newInstance(main).queryAllByGetewayId(gw))
			if (m.getId() == id)
				return m;
		return null;
	}

	/** Shows a MoShiFragment made with its constructor in the main screen and waits for its list to show the two modes. */
	private ListView modeList() throws Exception {
		modeScreen();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MoShiFragment()).commit();
		// Makes the commit take effect now, so the fragment's views can be found at once.
		main.getSupportFragmentManager().executePendingTransactions();
		View pull = main.findViewById(R.id.lv_activity_moshi);
		ListView rows = ((PullToRefreshListView) pull).getRefreshableView();
		// the first row is the pull-to-refresh header, shown until the first sync ends
		StandIns.until(() -> rows.getChildCount() == 1 + 2 && pull.findViewById(R.id.lv_footerview).getVisibility() == View.GONE);
		return rows;
	}

	/** Flips row i's switch from on to off and answers the question with the button given (NEGATIVE is 确定). */
	private void switchOff(ListView rows, int i, int button) {
		((ViewGroup) rows.getChildAt(i).findViewById(R.id.sv_shebei_shock)).getChildAt(0).performClick();
		// Idling runs the work posted by the click, so the question dialog is showing before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Only on-to-off flips are made here, so the question is always the one for switching off.
		assertEquals("确定要撤防吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(button).performClick();
	}

	/** Starts the main screen and waits for its mode grid to show the two tiles. */
	private void modeScreen() throws Exception {
		// setup takes the activity through create to resume, which starts the first sync.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		grid = ((PullToRefreshGridView) main.findViewById(R.id.gv_mode)).getRefreshableView();
		// A child count of 2 means both tiles are laid out, so getChildAt can reach them.
		StandIns.until(() -> grid.getChildCount() == 2);
	}

	/** Pulls the mode grid down and waits for it to hold n modes. */
	private void pull(int n) throws Exception {
		((PullToRefreshGridView) main.findViewById(R.id.gv_mode)).setRefreshing();
		StandIns.until(() -> grid.getCount() == n);
	}

	/** Adds a mode linked to one device on the server; returns its id. */
	private int mode(String name, int status, int device) throws Exception {
		// The mode_device entry carries only a device id and is linked to the mode sent with it.
		// The memo is the name followed by 备注.
		return post("/sync/update", "{'mode':[{'name':'" + name + "','memo':'" + name + "备注','status':" + status + ",'gatewayId':'"
				+ gw + "'}],'mode_device':[{'deviceId':" + device + "}]}").getAsJsonArray("mode").get(0).getAsJsonObject().get("modeId").getAsInt();
	}

	private static JsonObject post(String path, String json) throws Exception {
		// Single quotes let the JSON be written inside Java strings. Each one is turned into a
		// double quote, so no name or value may contain an apostrophe.
		return JsonParser.parseString(StandIns.post(path, json.replace('\'', '"'))).getAsJsonObject();
	}
}
