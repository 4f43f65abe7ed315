/*
 * Stores one per-user, per-gateway record through the ORMLite DAO that DBHelper supplies, behind a
 * single shared instance. newInstance builds that instance on the first call and reuses it
 * afterwards. Each method builds its queries from the "UserId" and "gatewayId" columns. A failed
 * query is logged, and the method returns false or a null list instead of throwing.
 */
package com.telvetia.znjj.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.db.DBHelper;
import com.telvetia.znjj.db.table.Tb_MaxTime;

import java.sql.SQLException;
import java.util.List;

public class MaxTimeDao {
	private static final String TAG="MaxTime";
	Dao<Tb_MaxTime, Integer> maxTime=null;
	DBHelper dbHelper=null;
	public static MaxTimeDao obj=null;
	private static Context context=null;
	/**
	 * If DBHelper throws here, the error is only logged and maxTime stays null.
	 */
	MaxTimeDao(Context  context){
		 try {
			    dbHelper=DBHelper.newInstance(context);
			    maxTime=dbHelper.maxTimeDao();
		} catch (SQLException e) {
			
			e.printStackTrace();
			Log.e(TAG, "UserMessageDao"+e);
		}
	}
	/**
	 * Only the first caller's context is used to build the DAO; later calls just overwrite the
	 * static context.
	 */
	public static MaxTimeDao newInstance(Context con){
		MaxTimeDao.context=con;
		if(obj==null){
			obj=new MaxTimeDao(con);
		}
		
		return obj;
	}
	// Replaces any existing record for the same user and gateway
	public boolean insert(Tb_MaxTime tb_MaxTime){
		// Starts as true and becomes false only when a SQLException is caught.
		boolean isSuccess=true;
		try {
			List<Tb_MaxTime> list=maxTime.queryBuilder().where().eq("UserId", tb_MaxTime.getUserId()).and().eq("gatewayId", tb_MaxTime.getGatewayId()).query();
			if(list!=null&&list.size()>0){
				for(Tb_MaxTime m : list){
					maxTime.delete(m);
				}
				// Every matching row is deleted before the create, so duplicate rows for the same
				// pair collapse to one.
				maxTime.create(tb_MaxTime);
			}else{
				maxTime.create(tb_MaxTime);
			}
		
			// This line is reached only after the create succeeds.
			BaseActivity.currentAlarmSum=1;
		} catch (SQLException e) {
			isSuccess=false;
			e.printStackTrace();
		}
		return isSuccess;
	}
	public boolean update(Tb_MaxTime tb_MaxTime){
		boolean isSuccess=true;
		try {
			List<Tb_MaxTime> list=maxTime.queryBuilder().where().eq("UserId", tb_MaxTime.getUserId()).and().eq("gatewayId", tb_MaxTime.getGatewayId()).query();
			if(list!=null&&list.size()>0){
				for(Tb_MaxTime m:list){
					// Each match's id is copied into the incoming record before the update. With
					// two matches, ids 4 and 7, both rows get the same content, and the record
					// ends up holding id 7.
					tb_MaxTime.setId(m.getId());
					maxTime.update(tb_MaxTime);
				}
			
			}else{
				// With no existing row for the pair, update behaves like a plain create.
				maxTime.create(tb_MaxTime);
			}
		} catch (SQLException e) {
			isSuccess=false;
			e.printStackTrace();
		}
		return isSuccess;
	}
	public List<Tb_MaxTime> queryUserId(int userId,String gatewayId){
		// Stays null only if the query throws; a query with no match returns whatever list ORMLite
		// gives back.
		List<Tb_MaxTime> list=null;
		try {
			list=maxTime.queryBuilder().where().eq("UserId", userId).and().eq("gatewayId", gatewayId).query();
		} catch (SQLException e) {
			
			e.printStackTrace();
			Log.d(TAG, "Tb_MaxTime  queryUserId"+e);
		}
		return list;
	}
	
	/**
	 * Filters on the user id alone, so the result can hold rows from several gateways.
	 */
	public List<Tb_MaxTime> queryUserId(int userid){
		List<Tb_MaxTime> list=null;
		try {
			list=maxTime.queryForEq("UserId", userid);
		} catch (SQLException e) {
			
			e.printStackTrace();
			Log.d(TAG, "Tb_MaxTime  queryUserId"+e);
		}
		return list;
	}
	public List<Tb_MaxTime> queryAll(){
		List<Tb_MaxTime> list=null;
		try {
			list=maxTime.queryForAll();
		} catch (Exception e) {
			Log.e(TAG, e+"Tb_MaxTime queryAll");
		}
		return list;
	}
}
