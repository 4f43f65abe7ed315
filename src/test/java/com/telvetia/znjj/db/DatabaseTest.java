/*
 * Exercises the local SQLite schema and the DAOs directly, with no screens or server. The tests
 * check that every table exists and that gateways, modes, devices and their links are stored under
 * the ids the syncs use. They also check that alarms page newest first below a given time and that
 * user messages stay unread until they are read by kind. Each test writes rows through the DAOs
 * and reads them back through other DAO queries.
 */
package com.telvetia.znjj.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.telvetia.znjj.User;
import com.telvetia.znjj.db.dao.AlarmDao;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.MoShiDao;
import com.telvetia.znjj.db.dao.SheBeiDao;
import com.telvetia.znjj.db.dao.SheBeiMoShiDao;
import com.telvetia.znjj.db.dao.UserMessageDao;
import com.telvetia.znjj.db.dao.VideoImgDao;
import com.telvetia.znjj.db.table.TB_Alarm;
import com.telvetia.znjj.db.table.TB_Gateway;
import com.telvetia.znjj.db.table.TB_MoShi;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.db.table.TB_ShebeiMoshi;
import com.telvetia.znjj.db.table.TB_UserMessage;
import com.telvetia.znjj.db.table.Tb_VideoImg;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final String gateway = String.format("%08x", (int) System.nanoTime());

	@Test
	public void theDatabaseHoldsEveryTable() {
		// sqlite_master lists every table the helper created.
		Cursor c = DBHelper.newInstance(context).getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
		Set<String> tables = new HashSet<String>();
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		for (String t : new String[] { "tb_usermessage", "tb_webcamera", "tb_moshi", "tb_shebei", "tb_shebeimoshi", "tb_gateway", "tb_alarm", "tb_videoimg", "tb_maxtime" }) {
			assertTrue(t, tables.contains(t));
		}
	}

	@Test
	public void gatewaysModesAndVideosAreKeyedAsTheSyncsExpect() {
		// Set before the gateway calls, after which getDefaultGateway is expected to return this
		// test's gateway.
		User.setUserId(77);
		GatewayDao gateways = GatewayDao.newInstance(context);
		TB_Gateway g = new TB_Gateway();
		g.setGatewayId(gateway);
		g.setName("客厅");
		g.setUserId(77);
		gateways.insert(g);
		g.setName("卧室");
		// update returns true once the row for that gateway id has changed.
		assertTrue(gateways.update(gateway, g));
		assertEquals(1, gateways.queryAllByUserId(77).size());
		assertEquals("卧室", gateways.getWayName(gateway));
		assertEquals(gateway, gateways.getDefaultGateway());
		assertTrue(gateways.hastheGateway(77, gateway));

		MoShiDao modes = MoShiDao.newInstance(context);
		TB_MoShi m = new TB_MoShi();
		m.setGatewayId(gateway);
		m.setName("回家");
		// update with id 9 stores the mode even before such a row exists. The second call renames
		// that same row, so the first row holds 离家.
		modes.update(9, m);
		m.setName("离家");
		modes.update(9, m);
		assertEquals("离家", modes.queryAllByGetewayId(gateway).get(0).getName());
		TB_SheBei device = new TB_SheBei();
		device.setName("门磁");
		// Device 5 is stored the same way, by id.
		SheBeiDao.newInstance(context).update(5, device);
		TB_ShebeiMoshi link = new TB_ShebeiMoshi();
		link.setId(3);
		link.setSheBeiId(5);
		link.setMoShiId(9);
		SheBeiMoShiDao links = SheBeiMoShiDao.newInstance(context);
		// The link row ties device 5 to mode 9, and queryAllforModeId follows it to the device's
		// name.
		links.insert(link);
		assertEquals("门磁", links.queryAllforModeId(9).get(0).getName());

		VideoImgDao videos = VideoImgDao.newInstance(context);
		videos.insert(new Tb_VideoImg("/v/1.avi", "/i/1.png"));
		videos.insert(new Tb_VideoImg("/v/1.avi", "/i/2.png"));
		// Two images for one video: the query returns the later insert.
		assertEquals("/i/2.png", videos.queryAllByVideoName("/v/1.avi"));
	}

	@Test
	public void alarmsPageNewestFirstBelowATime() {
		AlarmDao alarms = AlarmDao.newInstance(context);
		for (int i = 1; i <= 20; i++) {
			TB_Alarm a = new TB_Alarm("报警", "门磁", i * 1000L, gateway);
			// Message ids derived from the gateway's hash keep runs apart; for example, a hash of
			// 1234567 gives 34567, so the ids run from 3456701 to 3456720.
			a.setMessageId(Math.abs(gateway.hashCode() % 100000) * 100 + i);
			alarms.insert(a);
		}
		// Limited to 15 of the 20 and newest first, so the first entry has send time 20000.
		assertEquals(15, alarms.queryDifferenValues(gateway, 15).size());
		assertEquals(20000, alarms.queryDifferenValues(gateway, 15).get(0).getSendTime());
		// The largest send time strictly below 5000 is 4000.
		assertEquals(4000, alarms.queryMaxTime(gateway, 5000));
		// Alarms below 5000 are the four from 1000 to 4000.
		assertEquals(4, alarms.queryStartTime(gateway, 5000).size());
		// Nothing lies below 1000, and the result is then null rather than an empty list.
		assertNull(alarms.queryStartTime(gateway, 1000));
	}

	@Test
	public void userMessagesAreUnreadUntilReadAllOfTheirType() {
		UserMessageDao messages = UserMessageDao.newInstance(context);
		for (int i = 1; i <= 3; i++) {
			// Only the third message has 1 in the third argument; the first two have 0.
			TB_UserMessage m = new TB_UserMessage("消息" + i, "", i == 3 ? 1 : 0, i * 1000L, 77);
			m.setMessageId(i);
			messages.insert(m);
		}
		assertEquals(3, messages.queryAllUnReadByUserIDAndGatewayID().size());
		// Reading all messages of kind 0 leaves only the third unread.
		messages.readAll(0, gateway);
		assertEquals(1, messages.queryAllUnReadByUserIDAndGatewayID().size()); // the notice
	}
}
