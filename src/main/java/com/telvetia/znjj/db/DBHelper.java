/*
 * Provides the app's single SQLite helper over ORMLite: it creates nine entity tables on first
 * open, drops and recreates them when the schema version changes, and hands out one cached Dao per
 * entity. Callers get the shared instance through newInstance, and DAO classes such as AlarmDao
 * and GatewayDao call a per-table accessor once and keep the returned Dao. onUpgrade reads the
 * static context that newInstance saves in order to find the package's preference directory, so
 * the instance has to come from newInstance before any upgrade runs.
 */
package com.telvetia.znjj.db;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telvetia.znjj.db.table.TB_Alarm;
import com.telvetia.znjj.db.table.TB_Gateway;
import com.telvetia.znjj.db.table.TB_MoShi;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.db.table.TB_ShebeiMoshi;
import com.telvetia.znjj.db.table.TB_UserMessage;
import com.telvetia.znjj.db.table.TB_WebCamera;
import com.telvetia.znjj.db.table.Tb_MaxTime;
import com.telvetia.znjj.db.table.Tb_VideoImg;

import java.io.File;
import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	static final String DB_NAME = "znjj.db";
	/**
	 * Raising this value makes the framework call onUpgrade on existing installs, which drops
	 * every table listed there and so discards all stored rows.
	 */
	static final int DB_VERSION = 1;

	/**
	 * Process-wide instance; only the context of the first newInstance call reaches the SQLite
	 * helper, and later calls reuse it.
	 */
	static DBHelper obj = null;
	static Context context = null;

	DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static DBHelper newInstance(Context c) {
		if (obj == null) {
			obj = new DBHelper(c);
		}
		// Overwritten on every call, even when the instance already exists, so onUpgrade sees the
		// most recent context rather than the first one.
		context = c;
		return obj;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// The tables are created in the listed order; an SQLException stops at the failing table
		// and leaves the later ones uncreated, and it is only printed, not rethrown.
		try {
			TableUtils.createTable(connectionSource, TB_UserMessage.class);
			TableUtils.createTable(connectionSource, TB_WebCamera.class);
			TableUtils.createTable(connectionSource, TB_MoShi.class);
			TableUtils.createTable(connectionSource, TB_SheBei.class);
			TableUtils.createTable(connectionSource, TB_ShebeiMoshi.class);
			TableUtils.createTable(connectionSource, TB_Gateway.class);
			TableUtils.createTable(connectionSource, TB_Alarm.class);
			TableUtils.createTable(connectionSource,Tb_VideoImg.class);
			TableUtils.createTable(connectionSource,Tb_MaxTime.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The true argument ignores errors for tables that do not exist, so an upgrade from a
			// database missing some tables still goes on to drop the rest.
			TableUtils.dropTable(connectionSource, TB_UserMessage.class, true);
			TableUtils.dropTable(connectionSource, TB_WebCamera.class, true);
			TableUtils.dropTable(connectionSource, TB_MoShi.class, true);
			TableUtils.dropTable(connectionSource, TB_SheBei.class, true);
			TableUtils.dropTable(connectionSource, TB_ShebeiMoshi.class, true);
			TableUtils.dropTable(connectionSource, TB_Gateway.class, true);
			TableUtils.dropTable(connectionSource, TB_Alarm.class, true);
			
			TableUtils.dropTable(connectionSource, Tb_VideoImg.class, true);
			TableUtils.dropTable(connectionSource, Tb_MaxTime.class, true);
			
			PackageManager manager =context.getPackageManager();
			try {
				String packageName=manager.getPackageInfo(context.getPackageName(), 0).packageName;
				File file =new File("/data/data/"+packageName+"/shared_prefs/");
				// File.deleteOnExit only registers the path to be deleted when the virtual machine
				// terminates normally; nothing is removed at this point.
				file.deleteOnExit();
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			// The base class's single-argument onCreate opens a connection source and forwards to
			// the two-argument onCreate above, which recreates all nine tables.
			onCreate(database);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	Dao<TB_UserMessage, Integer> userMessage = null;

	/**
	 * Fetches the Dao on the first call and returns the same object afterwards; the accessors
	 * below follow this pattern for their own entity types, all keyed by Integer.
	 */
	public Dao<TB_UserMessage, Integer> userMessageDao() throws SQLException {
		if (userMessage == null) {
			userMessage = getDao(TB_UserMessage.class);
		}
		return userMessage;
	}

	Dao<TB_WebCamera, Integer> webCamera = null;

	public Dao<TB_WebCamera, Integer> webCameraDao() throws SQLException {
		if (webCamera == null) {
			webCamera = getDao(TB_WebCamera.class);
		}
		return webCamera;
	}

	Dao<TB_MoShi, Integer> moshi = null;

	public Dao<TB_MoShi, Integer> moshiDao() throws SQLException {
		if (moshi == null) {
			moshi = getDao(TB_MoShi.class);
		}
		return moshi;
	}

	Dao<TB_SheBei, Integer> sheBei = null;

	public Dao<TB_SheBei, Integer> shebeiDao() throws SQLException {
		if (sheBei == null) {
			sheBei = getDao(TB_SheBei.class);
		}
		return sheBei;
	}

	Dao<TB_ShebeiMoshi, Integer> shebeiMoshi = null;

	public Dao<TB_ShebeiMoshi, Integer> shebeiMoshiDao() throws SQLException {
		if (shebeiMoshi == null) {
			shebeiMoshi = getDao(TB_ShebeiMoshi.class);
		}
		return shebeiMoshi;
	}

	Dao<TB_Gateway, Integer> gateway = null;

	public Dao<TB_Gateway, Integer> gatewayDao() throws SQLException {
		if (gateway == null) {
			gateway = getDao(TB_Gateway.class);
		}
		return gateway;
	}

	Dao<TB_Alarm, Integer> alarm = null;

	public Dao<TB_Alarm, Integer> alarmDao() throws SQLException {
		if (alarm == null) {
			alarm = getDao(TB_Alarm.class);
		}
		return alarm;
	}
	
	Dao<Tb_VideoImg, Integer> videoImgDao=null;
	public Dao<Tb_VideoImg, Integer> videoImgDao() throws SQLException{
		if (videoImgDao == null) {
			videoImgDao = getDao(Tb_VideoImg.class);
		}
		return videoImgDao;
	}
	
	Dao<Tb_MaxTime, Integer> maxTimeDao=null;
	public Dao<Tb_MaxTime, Integer> maxTimeDao() throws SQLException{
		if (maxTimeDao == null) {
			maxTimeDao = getDao(Tb_MaxTime.class);
		}
		return maxTimeDao;
	}

}
