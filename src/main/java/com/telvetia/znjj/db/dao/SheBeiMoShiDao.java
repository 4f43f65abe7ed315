/*
 * Maintains the link rows in TB_ShebeiMoshi that tie a mode (moShiId) to a device (sheBeiId). It
 * reads device rows through a second DAO, also taken from DBHelper. queryAllforModeId follows each
 * link to its TB_SheBei rows using the devicesId column. Links can be deleted one at a time by id
 * or all at once by mode. All access goes through the single instance that newInstance caches, and
 * SQL errors are printed and reported as false, null or an empty list.
 */
package com.telvetia.znjj.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.telvetia.znjj.db.DBHelper;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.db.table.TB_ShebeiMoshi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SheBeiMoShiDao {

	Dao<TB_ShebeiMoshi, Integer> sheBeiMoshiDao = null;
	DBHelper dbHelp = null;
	Dao<TB_SheBei, Integer> shebeiDao= null;
	public static SheBeiMoShiDao obj = null;
	private static Context context = null;

	/**
	 * Both DAOs are fetched in one try block, so if the first call fails the second is never
	 * attempted.
	 */
	SheBeiMoShiDao(Context con) {

		try {
			dbHelp = DBHelper.newInstance(con);
			sheBeiMoshiDao = dbHelp.shebeiMoshiDao();
			shebeiDao = dbHelp.shebeiDao();
		} catch (SQLException e) {

			e.printStackTrace();
		}

	}

	public static SheBeiMoShiDao newInstance(Context con) {
		SheBeiMoShiDao.context = con;
		if (obj == null) {
			obj = new SheBeiMoShiDao(con);
		}
		return obj;
	}

	/**
	 * Creates the link without checking for an existing one, so the same mode and device pair can
	 * be stored twice.
	 */
	public boolean insert(TB_ShebeiMoshi moshi) {
		boolean isSuccess = false;
		try {
			int num = sheBeiMoshiDao.create(moshi);
			if (num > 0) {
				isSuccess = true;
			}
		} catch (SQLException e) {
		
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	// Collects the devices linked to the given mode
	public List<TB_SheBei> queryAllforModeId(int id){
		// Starts empty, so this method never returns null. If a query throws partway through, the
		// devices collected so far are returned.
		List<TB_SheBei> list=new ArrayList<TB_SheBei>();
		try {
			List<TB_ShebeiMoshi> links = sheBeiMoshiDao.queryForEq("moShiId", id);
		
			if(links != null){
				for(int i=0;i<links.size();i++){
					// Each link is looked up separately. If mode 3 links to devices 10 and 12, the
					// result holds both device rows, and a device linked twice appears twice.
					List<TB_SheBei> devices=shebeiDao.queryForEq("devicesId", links.get(i).getSheBeiId());
					if(devices!=null&&devices.size()>0){
						list.addAll(devices);
					}
				}
			}
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns the raw link rows for a mode, or null if the query throws.
	 */
	public List<TB_ShebeiMoshi> queryByMoshiId(int id){
		List<TB_ShebeiMoshi> list=null;
		try {
		
				list=sheBeiMoshiDao.queryForEq("moShiId", id);
			
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		return list;
	}

	public boolean deleteByID(int id) {
		// Returns true even when nothing matched the id.
		boolean isSuccess = true;
		try {
			List<TB_ShebeiMoshi> list = sheBeiMoshiDao.queryForEq("id", id);
			if (list != null && list.size() > 0) {
				for (TB_ShebeiMoshi ms : list) {
					sheBeiMoshiDao.delete(ms);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();

			isSuccess = false;
		}
		return isSuccess;

	}

	/**
	 * Removes every link for the mode in one call and leaves the linked device rows in place.
	 */
	public boolean deleteByModeID(int id) {
		boolean isSuccess = true;
		try {
			List<TB_ShebeiMoshi> list = sheBeiMoshiDao.queryForEq("moShiId", id);
			if (list != null && list.size() > 0) {
				for (TB_ShebeiMoshi ms : list) {
					sheBeiMoshiDao.delete(ms);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();

			isSuccess = false;
		}
		return isSuccess;

	}
	public boolean update(int id, TB_ShebeiMoshi moshi) {
		boolean isSuccess = false;
		// The id argument overwrites moshi's id before the lookup. The row is then updated if it
		// exists, or created if not, and the method returns true when the count is above zero.
		moshi.setId(id);
		try {
			List<TB_ShebeiMoshi> list = sheBeiMoshiDao
					.queryForEq("id", id);
			int num = 0;
			if (list != null && list.size() > 0) {
				num = sheBeiMoshiDao.update(moshi);
			} else {
				num = sheBeiMoshiDao.create(moshi);
			}

			if (num > 0) {
				isSuccess = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isSuccess;

	}
}
