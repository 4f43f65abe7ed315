/*
 * Drives the air quality screen from the main menu. Live readings arrive as UDP frames on port
 * 5008, and history comes from the server reached through StandIns. openAir stores the default
 * gateway, resets the menu's static state and picks the air entry. leave picks another entry and
 * waits until port 5008 can be bound again, so the next test can open its own socket. send builds
 * a frame byte by byte, air posts stored readings, and texts and curve read back what the screen
 * and chart show.
 */
package com.telvetia.znjj.activity.air;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.StandIns;
import com.telvetia.znjj.activity.DrawerlayoutFragment;
import com.telvetia.znjj.activity.MainActivity;
import com.telvetia.znjj.util.ByteUtil;
import com.telvetia.znjj.view.MyChartView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Air quality: live readings from gateway frames on UDP 5008, and the history chart (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class AirJobsTest {

	@Test
	public void framesOfTheSavedGatewayShowAqiGradeTemperatureAndHumidityUntilTheScreenGoes() throws Exception {
		// 8 decimal digits, which are also valid hex for the frame built in send.
		String gateway = String.format("%08d", System.nanoTime() % 100000000);
		ActivityController<MainActivity> c = openAir(gateway);
		MainActivity main = c.get();
		TextView aqi = main.findViewById(R.id.air_pm_value);
		// A frame from another gateway goes first; what is shown must come from the saved gateway
		// alone.
		send("87654321", 300, 45, -5);
		send(gateway, 60, 45, -5);
		// Frames are handled off the main thread; the wait ends once the AQI no longer reads --.
		StandIns.until(() -> !"--".equals(aqi.getText().toString()));
		// PM 60 gives IAQI 81, with no earlier value on screen to average it with
		assertEquals("空气质量  良 81 -5℃ 45%", texts(main));
		send(gateway, 300, 60, 21);
		StandIns.until(() -> !"81".equals(aqi.getText().toString()));
		// PM 300: IAQI 350 (band 250-350 → 300-400), averaged with the 81 shown
		assertEquals("空气质量  重度 215 21℃ 60%", texts(main));
		leave(c);
	}

	@Test
	public void historyChartsTheHighlightedSeriesByHoursThenDays() throws Exception {
		String gateway = String.format("%08d", System.nanoTime() % 100000000);
		long day = 1700006400000L; // a UTC midnight
		// Ten and twenty minutes after midnight fall in hour 0, sixty-five minutes in hour 1.
		air(gateway, day + 600000, 30, 20, 40);
		air(gateway, day + 1200000, 50, 22, 44);
		air(gateway, day + 3900000, 80, 24, 60);
		ActivityController<MainActivity> c = openAir(gateway);
		MainActivity main = c.get();
		main.findViewById(R.id.btn_air_history).performClick();
		// The history screen is built from the intent the button started, then the main screen is
		// closed.
		Activity history = Robolectric.buildActivity(AirHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		leave(c);
		MyChartView chart = history.findViewById(R.id.history_menulist);
		// The chart's map stays null until the server's history arrives.
		StandIns.until(() -> getField(chart, "map") != null);
		// Hour 0 averages PM 30 and 50 to 40; hour 1 holds 80 alone.
		assertEquals("h PH{0.0=40.0, 1.0=80.0}", curve(chart));
		history.findViewById(R.id.history_remperature).performClick();
		// For temperature, 20 and 22 average to 21 in hour 0.
		assertEquals("h ℃{0.0=21.0, 1.0=24.0}", curve(chart));
		history.findViewById(R.id.history_day).performClick();
		// The day view loads again, so the wait is on the x label; the one day averages 20, 22 and
		// 24 to 22.
		StandIns.until(() -> curve(chart).startsWith("d"));
		assertEquals("d ℃{0.0=22.0}", curve(chart));
	}

	/** Starts the main screen with this default gateway (named apart from its id) and picks "air" in the menu. */
	private static ActivityController<MainActivity> openAir(String gateway) {
		RuntimeEnvironment.getApplication().getSharedPreferences("defaultGateway", 0).edit()
				.putString("id", gateway).putString("name", "客厅").commit();
		DrawerlayoutFragment.onDestoryCache(); // the menu as in a fresh process: other tests leave theirs
		// The selected entry is static as well and is reset to the first one.
		DrawerlayoutFragment.currentItem = 0;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Menu position 3 is the air entry.
		shadowOf((ListView) c.get().findViewById(R.id.lv_menu)).performItemClick(3);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** Picks "mode" in the menu, so the air screen goes and frees port 5008; then closes the main screen. */
	private static void leave(ActivityController<MainActivity> c) throws Exception {
		shadowOf((ListView) c.get().findViewById(R.id.lv_menu)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Binding 5008 succeeds only once the air screen has closed its socket.
		StandIns.until(() -> {
			try (DatagramSocket s = new DatagramSocket(5008)) {
				return true;
			} catch (java.net.SocketException e) {
				return false;
			}
		});
		c.get().finish();
		// Runs the activity through the rest of its lifecycle so it is destroyed, not just
		// finishing.
		c.pause().stop().destroy();
	}

	/** An air frame as the gateway broadcasts it: PM at bytes 15..16, humidity at 17, temperature at 19. */
	private static void send(String gateway, int pm, int humidity, int temperature) throws Exception {
		// For PM 60, humidity 45 and -5 degrees the tail is 003c2d00fb00fe: & 0xff turns -5 into
		// fb, its byte in two's complement; the frame is 22 bytes, with the gateway at 4..7.
		byte[] f = ByteUtil.hexStrToByte("31010001" + gateway + "ff550a10210000"
				+ String.format("%04x%02x00%02x00fe", pm, humidity, temperature & 0xff));
		try (DatagramSocket s = new DatagramSocket()) {
			s.send(new DatagramPacket(f, f.length, InetAddress.getLoopbackAddress(), 5008));
		}
	}

	private static String texts(Activity a) {
		String s = "";
		// Grade text, AQI, temperature and humidity, in the order the assertions expect.
		for (int id : new int[] { R.id.air_quality_conent, R.id.air_pm_value, R.id.air_temperature_value, R.id.air_humidity_value })
			s += " " + ((TextView) a.findViewById(id)).getText();
		return s.trim();
	}

	private static void air(String gateway, long time, int pm, int temp, int humidity) throws Exception {
		// time is in epoch milliseconds.
		StandIns.post("/stub/air", String.format("{\"gatewayId\": \"%s\", \"time\": %d, \"pm\": %d, \"temp\": %d, \"humidity\": %d}",
				gateway, time, pm, temp, humidity));
	}

	private static String curve(MyChartView chart) {
		// The map is copied into a TreeMap so its keys print sorted, e.g. h PH{0.0=40.0,
		// 1.0=80.0}.
		return getField(chart, "xstr") + " " + getField(chart, "ystr") + new TreeMap<>((Map<?, ?>) getField(chart, "map"));
	}
}
