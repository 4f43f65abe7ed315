/*
 * Stores an image path per video name in Tb_VideoImg through an ORMLite Dao from DBHelper, shared
 * by one instance made by newInstance. insert replaces rows with the same videoName,
 * queryAllByVideoName reads back the first match's image path, and delByVideoName removes all
 * matches.
 */
package com.telvetia.znjj.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.telvetia.znjj.db.DBHelper;
import com.telvetia.znjj.db.table.Tb_VideoImg;

import java.sql.SQLException;
import java.util.List;

public class VideoImgDao {
	Dao<Tb_VideoImg, Integer> videoImg = null;
	DBHelper dbHelper = null;
	private static Context context = null;
	public static VideoImgDao obj = null;
	private static final String TAG = "VideoImgDao";

	/**
	 * Only the first call constructs the instance; later Contexts are stored but not used to open
	 * the database.
	 */
	public static VideoImgDao newInstance(Context c) {
		context = c;
		if (obj == null) {
			obj = new VideoImgDao(context);
		}
		return obj;
	}

	VideoImgDao(Context c) {
		try {
			dbHelper = DBHelper.newInstance(c);
			videoImg = dbHelper.videoImgDao();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "VideoImgDao" + e);
		}
	}

	/**
	 * Deleting earlier rows with this videoName before create keeps the name to one row, so a
	 * later lookup finds the newest image path.
	 */
	public boolean insert(Tb_VideoImg tb_VideoImg) {
		try {
			List<Tb_VideoImg> list = videoImg.queryForEq("videoName", tb_VideoImg.getVideoName());
			if (list != null && list.size() > 0) {
				for (Tb_VideoImg info : list) {
					videoImg.delete(info);
				}
				videoImg.create(tb_VideoImg);
			} else {
				videoImg.create(tb_VideoImg);
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the empty string both when the name is unknown and when the query throws, so callers
	 * cannot tell these cases apart.
	 */
	public String queryAllByVideoName(String videoName) {
		String filePath = "";
		try {
			List<Tb_VideoImg> list = videoImg.queryForEq("videoName", videoName);
			if (list != null && list.size() > 0) {
				filePath = list.get(0).getImgPath();
			} else {
				filePath = "";
			}
		} catch (SQLException e) {

			e.printStackTrace();
		}
		return filePath;
	}

	/**
	 * Returns true even when no row matched; it returns false only on a SQLException.
	 */
	public boolean delByVideoName(String videoName) {
		try {
			List<Tb_VideoImg> list = videoImg.queryForEq("videoName", videoName);
			if (list != null && list.size() > 0) {
				for (Tb_VideoImg info : list) {
					videoImg.delete(info);
				}
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

}
