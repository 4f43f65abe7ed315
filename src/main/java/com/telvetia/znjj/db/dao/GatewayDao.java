/*
 * Keeps the app's locally stored gateways in the ORMLite gateway table, reached through a
 * singleton that newInstance builds from the shared DBHelper. Lookups match on gatewayId or
 * userId, and the "default" or "first" gateway accessors take the first row returned for the
 * current User.getUserId(). insert replaces any rows with the same gatewayId and also appends the
 * gateway to PollingService.gateways, so that one call feeds both the database and the polling
 * list. Failures are printed and turned into false, null or empty-string results.
 */
package com.telvetia.znjj.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.telvetia.znjj.User;
import com.telvetia.znjj.db.DBHelper;
import com.telvetia.znjj.db.table.TB_Gateway;
import com.telvetia.znjj.db.table.TB_ShebeiMoshi;
import com.telvetia.znjj.net.polling.PollingService;

import java.sql.SQLException;
import java.util.List;

public class GatewayDao {

	private final static String TAG = "GatewayDao";

	public static GatewayDao obj = null;

	private static Context context = null;

	Dao<TB_Gateway, Integer> gatewayDao = null;
	DBHelper dbHelp = null;
	Dao<TB_ShebeiMoshi, Integer> shebeiMoShiDao = null;

	Dao<TB_Gateway, Integer> webGatewayDao = null;

	/**
	 * If fetching either Dao throws, the fields that come after the failing call stay null.
	 */
	GatewayDao(Context c) {
		try {
			dbHelp = DBHelper.newInstance(c);
			gatewayDao = dbHelp.gatewayDao();
			shebeiMoShiDao = dbHelp.shebeiMoshiDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The instance is built once with the first context; later calls only replace the static
	 * context field.
	 */
	public static GatewayDao newInstance(Context c) {
		context = c;
		if (obj == null) {
			obj = new GatewayDao(c);
		}
		return obj;
	}

	/***
	 * 查询是否存在网关的信息  通过GatewaId
	 * 
	 * @param gid
	 * @return
	 */
	public boolean hasThisGateway(String gid) {
		boolean flag = false;
		try {
			List<TB_Gateway> list = gatewayDao.queryForEq("gatewayId", gid);
			if (list != null && list.size() > 0) {
				flag = true;
			}
		} catch (SQLException e) {

			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 获取第一条网关
	 * 
	 * @return
	 */
	public TB_Gateway getFirstGateway() {
		TB_Gateway gateway = null;
		try {
			// Takes the first row in the order the query returns them; the query has no sort, so
			// when a user has several gateways, which one counts as first is whatever the database
			// yields.
			List<TB_Gateway> list = gatewayDao.queryForEq("userId",
					User.getUserId());
			if (list != null && list.size() > 0) {
				gateway = list.get(0);
			}

		} catch (SQLException e) {
			gateway = null;
			e.printStackTrace();
		}
		return gateway;
	}

	/***
	 * 有没有这样的网关
	 * 
	 * @param userId
	 * @param gatewyId
	 * @return
	 */
	public boolean hastheGateway(int userId, String gatewyId) {
		boolean flag = false;
		try {
			// An empty id returns false without running a query.
			if (!"".equals(gatewyId)) {
				List<TB_Gateway> list = gatewayDao.queryBuilder().where()
						.eq("userId", userId).and()
						.eq("gatewayId", gatewyId).query();
				if (list != null && list.size() > 0) {
					flag = true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/***
	 * 获取第一个网关的ID
	 * 
	 * @return
	 */
	public String getDefaultGateway() {
		String gatewyId = "";
		try {
			List<TB_Gateway> list = gatewayDao.queryForEq("userId",
					User.getUserId());
			if (list != null && list.size() > 0) {
				gatewyId = list.get(0).getGatewayId();
			}
		} catch (SQLException e) {
			gatewyId = "";
			e.printStackTrace();
		}
		return gatewyId;
	}

	/***
	 * 获取第一个网关的名字
	 * 
	 * @return
	 */
	public String getDefaultGatewayName() {
		String gatewyName = "";
		try {
			List<TB_Gateway> list = gatewayDao.queryForEq("userId",
					User.getUserId());
			if (list != null && list.size() > 0) {
				gatewyName = list.get(0).getName();
			}
		} catch (SQLException e) {
			gatewyName = "";
			e.printStackTrace();
		}
		return gatewyName;
	}

	/***
	 * 查询所有网关的信息
	 * 
	 * @return
	 */
	public List<TB_Gateway> queryAll() {
		List<TB_Gateway> list = null;
		try {
			list = gatewayDao.queryForAll();
		} catch (SQLException e) {

			e.printStackTrace();
		}
		return list;
	}

	/***
	 * 根据用户的ID 查询网关的信息
	 * 
	 * @param userId
	 * @return
	 */
	public List<TB_Gateway> queryAllByUserId(int userId) {
		List<TB_Gateway> list = null;
		try {
			list = gatewayDao.queryForEq("userId", userId);
		} catch (SQLException e) {

			e.printStackTrace();
		}
		return list;
	}

	/***
	 * 根据网关的ID 查询网关的名字
	 * 
	 * @param gatewayId
	 * @return
	 */
	public String getWayName(String gatewayId) {
		// Distinguishes three outcomes: the matched name, an empty string when no gateway has this
		// id, and null when the query throws.
		String gatewayName = null;
		
		List<TB_Gateway> gateways = null;
		
		try {
			gateways = gatewayDao.queryForEq("gatewayId", gatewayId);
					
			if (gateways != null && gateways.size() > 0) {
				Log.e("NameGwateway", gateways.get(0).getName());
				
				gatewayName = gateways.get(0).getName();			
			}else{
				gatewayName="";
			}
		} catch (SQLException e) {
			gatewayName = null;
			e.printStackTrace();
		}
		return gatewayName;
	}

	/***
	 * 添加网关信息 返回是否操作成功的状态
	 * 
	 * @param gateway
	 * @return
	 */
	public boolean insert(TB_Gateway gateway) {
		boolean flag = false;
		try {
			// A null gateway returns false before any database access.
			if (gateway == null) {
				return flag;
			}
			List<TB_Gateway> list = gatewayDao.queryForEq("gatewayId",
					gateway.getGatewayId());
			if (list != null && list.size() > 0) {
				// Deleting and then recreating keeps one row per gatewayId, so inserting an id
				// that already exists replaces its stored row.
				for (TB_Gateway g : list) {

					gatewayDao.delete(g);
				}
				gatewayDao.create(gateway);
			} else {
				gatewayDao.create(gateway);
			}
			// Runs only after the row is written; a thrown SQLException skips both the list update
			// and setting the flag.
			PollingService.gateways.add(gateway);
			flag = true;
		} catch (SQLException e) {

			e.printStackTrace();
			Log.v(TAG, "TB_SheBei insert" + e);
		}
		return flag;
	}

	/***
	 * 通过网关Id 删除网关信息
	 * 
	 * @param gatewayId
	 * @return
	 */
	public boolean deleteByID(String gatewayId) {
		// Removes all rows with this id; it returns true also when none matched.
		boolean flag = true;
		try {
			List<TB_Gateway> list = gatewayDao.queryForEq("gatewayId",
					gatewayId);
			if (list != null && list.size() > 0) {
				for (TB_Gateway g : list) {
					gatewayDao.delete(g);
				}
			}
		} catch (SQLException e) {
			flag = false;
			e.printStackTrace();
			Log.v(TAG, "TB_WebCamera delete" + e);
		}

		return flag;
	}

	/***
	 * 通过网关Id 查询网关的名字
	 * 
	 * @param id
	 * @return
	 */

	public String getGatewayNameByGatewayId(String id) {

		try {
			List<TB_Gateway> list = gatewayDao.queryForEq("gatewayId", id);
			if (list != null && list.size() > 0) {
				return list.get(0).getName();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "";
	}

	/***
	 * 通过id 更新网关的信息
	 * 
	 * @param id
	 * @param gateway
	 * @return
	 */
	public boolean update(String id, TB_Gateway gateway) {
		boolean flag = false;
		// Changes the caller's object so that the stored row carries the requested id whichever
		// branch runs.
		gateway.setGatewayId(id);
		try {
			List<TB_Gateway> list = gatewayDao.queryForEq("gatewayId", id);
			int row = 0;
			if (list != null && list.size() > 0) {

				row = gatewayDao.update(gateway);
			} else {
				row = gatewayDao.create(gateway);
			}
			// Both update and create report the number of affected rows, so 0 means nothing was
			// written and the method returns false.
			if (row > 0) {
				flag = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.v(TAG, "TB_SheBei update" + e);
		}
		return flag;
	}

}
