/*
 * Manages device rows in the TB_SheBei table, using devicesId as the lookup key for inserts,
 * deletes and updates. The shared instance comes from newInstance and holds the DAO obtained from
 * DBHelper. Insert deletes any rows with the same devicesId before it creates the new one. Update
 * writes to an existing row or creates a new one. Errors are logged, and the methods return false
 * or null.
 */
package com.telvetia.znjj.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.telvetia.znjj.db.DBHelper;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.db.table.TB_ShebeiMoshi;

import java.sql.SQLException;
import java.util.List;

public class SheBeiDao {
	private static final String TAG="SheBeiDao";
	Dao<TB_SheBei, Integer> sheBeiDao = null;
	DBHelper dbHelp =null;
	Dao<TB_ShebeiMoshi, Integer> shebeiMoShiDao=null;
	public static SheBeiDao obj=null;
	private static Context context=null;
	/**
	 * When DBHelper fails, sheBeiDao is left null and the error is only printed.
	 */
	SheBeiDao(Context con){
		
		try {
			 dbHelp=DBHelper.newInstance(con);
			 sheBeiDao=dbHelp.shebeiDao();
			 shebeiMoShiDao=dbHelp.shebeiMoshiDao();
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
	}
	/**
	 * Creates the instance once; later contexts do not rebuild the DAO.
	 */
	public static SheBeiDao newInstance(Context con){
		SheBeiDao.context=con;
		if(obj==null){
			obj=new SheBeiDao(con);
		}
		return obj;
	}
	
	
	/**
	 * Returns null only when the query throws.
	 */
	public List<TB_SheBei> queryAllByGetewayId(String gatewayId){
		List<TB_SheBei> sheBeiList=null;
		try {
			sheBeiList=sheBeiDao.queryForEq("gatewayId", gatewayId);
			
		} catch (SQLException e) {
			
			e.printStackTrace();
			Log.d(TAG, "TB_SheBei  queryAll"+e);
		}
		return sheBeiList;
	}
	
	public boolean insert(TB_SheBei sheBei){
		boolean isSuccess=false;
		// Passing null returns false without touching the table.
		if(sheBei!=null){
			try {
				List<TB_SheBei> list=sheBeiDao.queryForEq("devicesId", sheBei.getDevicesId());
				// Deleting every match first leaves exactly one row for this devicesId after the
				// create.
				if(list!=null&&list.size()>0){
					for(TB_SheBei mb:list){
						sheBeiDao.delete(mb);
					}
					sheBeiDao.create(sheBei);
				}else{
					sheBeiDao.create(sheBei);
				}
				isSuccess=true;
			} catch (SQLException e) {
				
				e.printStackTrace();
				Log.v(TAG, "TB_SheBei insert"+e);
			}
		}
		return isSuccess;
		
	}
	
	/**
	 * Deletes by the devicesId column; true also when nothing matched.
	 */
	public boolean deleteByID(int id){
		boolean isSuccess=true;
		try {
			List<TB_SheBei> list=sheBeiDao.queryForEq("devicesId", id);
			if(list!=null&&list.size()>0){
				for(TB_SheBei ms:list){
					sheBeiDao.delete(ms);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.v(TAG, "TB_WebCamera delete"+e);
			isSuccess=false;
		}
		return isSuccess;
		
	}
	
	public boolean update(int devicesId, TB_SheBei sheBei){
		boolean isSuccess=false;
		// The argument replaces the record's devicesId, so the lookup and the written row agree.
		// The caller's object is modified.
		sheBei.setDevicesId(devicesId);
		try {
			List<TB_SheBei> list=sheBeiDao.queryForEq("devicesId", devicesId);
			int num=0;
			// If a row exists it is updated, otherwise one is created. A count above zero, such as
			// 1, makes the method return true.
			if(list!=null&&list.size()>0){
				num=sheBeiDao.update(sheBei);
			}else{
				num=sheBeiDao.create(sheBei);
			}
			
			if(num>0){
				isSuccess= true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.v(TAG, "TB_SheBei update"+e);
		}
		return isSuccess;
		
	}
	
}
