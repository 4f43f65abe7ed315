/*
 * Keeps TB_WebCamera rows, looked up by the webcamId column, through an ORMLite Dao from DBHelper,
 * with one shared instance made by newInstance. queryAll lists the cameras of one gateway. insert
 * and update write a camera after looking it up by webcamId, and updateImageUrl changes only the
 * image URL of the matching rows. delete and deleteAll remove rows one entity at a time. update
 * and updateImageUrl base their boolean result on ORMLite's changed-row counts.
 */
package com.telvetia.znjj.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.telvetia.znjj.db.DBHelper;
import com.telvetia.znjj.db.table.TB_WebCamera;

import java.sql.SQLException;
import java.util.List;

public class WebCameraDao {
	private static Context context = null;
	public static WebCameraDao obj = null;
	private static final String TAG = "WebCameraDao";

	Dao<TB_WebCamera, Integer> webCameraDao = null;
	DBHelper dbhelper = null;

	/**
	 * Only the first call builds the instance; later Contexts just replace the static field.
	 */
	public static WebCameraDao newInstance(Context c) {
		context = c;
		if (obj == null) {
			obj = new WebCameraDao(context);
		}
		return obj;
	}

	/**
	 * A failure here is only printed, which leaves webCameraDao null.
	 */
	WebCameraDao(Context c) {
		try {
			dbhelper = DBHelper.newInstance(c);
			webCameraDao = dbhelper.webCameraDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cameras whose gatewayId matches, or null if the query throws.
	 */
	public List<TB_WebCamera> queryAll(String gatewayId) {
		List<TB_WebCamera> list = null;
		try {
			QueryBuilder<TB_WebCamera, Integer> qb = webCameraDao.queryBuilder();
			list = qb.where().eq("gatewayId", gatewayId).query();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.v(TAG, "TB_WebCamera queryAll" + e);
		}
		return list;
	}

	/**
	 * 插入对应的数据
	 * 
	 * @param webCamera
	 * @return
	 */
	public boolean insert(TB_WebCamera webCamera) {
		// A null camera returns false without touching the table. Otherwise existing rows with its
		// webcamId are deleted before it is created, so each id keeps one row.
		boolean flag = false;
		if (webCamera != null && !"".equals(webCamera.getWebcamId())) {
			try {
				List<TB_WebCamera> list = webCameraDao.queryForEq("webcamId", webCamera.getWebcamId());
				if (list != null && list.size() > 0) {
					for (TB_WebCamera info : list) {
						webCameraDao.delete(info);
					}
					webCameraDao.create(webCamera);
				} else {
					webCameraDao.create(webCamera);
				}
				flag = true;
			} catch (SQLException e) {
				e.printStackTrace();
				Log.v(TAG, "TB_WebCamera insert" + e);
			}
		}
		return flag;
	}

	/**
	 * 更新对应的图片
	 * 
	 * @param webcamearID
	 * @param imageUrl
	 * @return
	 */
	public boolean updateImageUrl(int webcamearID, String imageUrl) {
		boolean flag = false;
		int count = -1;
		if (!"".equals(webcamearID)) {
			try {
				// Every row with this webcamId gets the new URL. With no match, count stays -1 and
				// false is returned.
				List<TB_WebCamera> list = webCameraDao.queryForEq("webcamId", webcamearID);
				if (list != null && list.size() > 0) {
					for (TB_WebCamera info : list) {
						info.setWebcameImgUrl(imageUrl);
						// count keeps only the last update's result. For example, with two matching
						// rows where the second update returns 0, the result is false.
						count = webCameraDao.update(info);
					}
					if (count > 0) {
						flag = true;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				Log.v(TAG, "TB_WebCamera update" + e);
			}
		}
		return flag;
	}

	/**
	 * 更新对应的 数据
	 * 
	 * @param webcamearID
	 * @param webCamera
	 * @return
	 */
	public boolean update(int webcamearID, TB_WebCamera webCamera) {
		// The argument id is written into the camera before the lookup, so the entity that is
		// updated or created carries webcamearID. Success means ORMLite reported at least one
		// changed row.
		boolean flag = false;
		if (!"".equals(webcamearID)) {
			webCamera.setWebcamId(webcamearID);
			try {
				List<TB_WebCamera> list = webCameraDao.queryForEq("webcamId", webcamearID);
				int count = 0;
				if (list != null && list.size() > 0) {

					count = webCameraDao.update(webCamera);
				} else {
					count = webCameraDao.create(webCamera);
				}

				if (count > 0) {
					flag = true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				Log.v(TAG, "TB_WebCamera update" + e);
			}
		}
		return flag;
	}

	/**
	 * 删除对应的 视频
	 * 
	 * @param webcamearID
	 * @return
	 */
	public boolean delete(int webcamearID) {
		// Removes all rows with this webcamId. It returns true even if none matched and false only
		// on a SQLException.
		boolean flag = false;
		if (!"".equals(webcamearID)) {
			try {
				List<TB_WebCamera> list = webCameraDao.queryForEq("webcamId", webcamearID);
				if (list != null && list.size() > 0) {
					for (TB_WebCamera info : list) {
						webCameraDao.delete(info);
					}
				}
				flag = true;
			} catch (SQLException e) {
				e.printStackTrace();
				Log.v(TAG, "TB_WebCamera delete" + e);
			}
		}
		return flag;
	}

	/**
	 * Loads the whole table and deletes each row singly. If a delete throws part way, the
	 * remaining rows stay and false is returned.
	 */
	public boolean deleteAll() {
		try {
			List<TB_WebCamera> list = webCameraDao.queryForAll();
			if (list != null && list.size() > 0) {
				for (TB_WebCamera info : list) {
					webCameraDao.delete(info);
				}
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			Log.v(TAG, "TB_WebCamera deleteAll" + e);
		}
		return false;
	}

}
