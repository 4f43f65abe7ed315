/*
 * Reads and writes mode rows in the TB_MoShi table through the single instance that newInstance
 * creates and caches. Inserts replace any row that has the same id. Updates write to the row with
 * the given id and create it when none exists. Every method catches SQLException, logs it and
 * reports the failure as a false or null result.
 */
package com.telvetia.znjj.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.telvetia.znjj.db.DBHelper;
import com.telvetia.znjj.db.table.TB_MoShi;
import com.telvetia.znjj.db.table.TB_ShebeiMoshi;

import java.sql.SQLException;
import java.util.List;

public class MoShiDao {
	private static final String TAG="MoShiDao";
	Dao<TB_MoShi, Integer> moShiDao = null;
	DBHelper dbHelp =null;
	Dao<TB_ShebeiMoshi, Integer> shebeiMoShiDao=null;
	public static MoShiDao obj=null;
	private static Context context=null;
	/**
	 * On a SQLException the DAO fields stay null and the error is only printed.
	 */
	MoShiDao(Context con){
		
		try {
			 dbHelp=DBHelper.newInstance(con);
			 moShiDao=dbHelp.moshiDao();
			 shebeiMoShiDao=dbHelp.shebeiMoshiDao();
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
	}
	public static MoShiDao newInstance(Context con){
		MoShiDao.context=con;
		if(obj==null){
			obj=new MoShiDao(con);
		}
		return obj;
	}
	
	public List<TB_MoShi> queryAll(){
		List<TB_MoShi> moShiList=null;
		try {
			 moShiList=moShiDao.queryForAll();
		} catch (SQLException e) {
			
			e.printStackTrace();
			Log.d(TAG, "TB_MoShi  queryAll"+e);
		}
		return moShiList;
		
	}
	
	/**
	 * Returns every mode row whose gatewayId equals the argument, or null if the query throws.
	 */
	public List<TB_MoShi> queryAllByGetewayId(String gatewayId){
		List<TB_MoShi> moShiList=null;
		try {
			moShiList=moShiDao.queryForEq("gatewayId",gatewayId);
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		return moShiList;
	}
	public boolean insert(TB_MoShi moShi){
		boolean isSuccess=false;
		// A null mode skips the database and returns false.
		if(moShi!=null){
			try {
				List<TB_MoShi> list=moShiDao.queryForEq("id", moShi.getId());
				if(list!=null&&list.size()>0){
					for(TB_MoShi ms:list){
						moShiDao.delete(ms);
					}
					// Rows that share the id are deleted first, so the create does not collide
					// with an existing row.
					moShiDao.create(moShi);
				}else{
					moShiDao.create(moShi);
				}
				isSuccess=true;
			} catch (SQLException e) {
				
				e.printStackTrace();
				Log.v(TAG, "TB_SheBei insert"+e);
			}
		}
		return isSuccess;
		
	}
	
	public boolean deleteByID(int id){
		// Returns true even when no row has this id; only a SQLException gives false.
		boolean isSuccess=true;
		try {
			List<TB_MoShi> list=moShiDao.queryForEq("id",id);
			if(list!=null&&list.size()>0){
				for(TB_MoShi ms:list){
					moShiDao.delete(ms);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.v(TAG, "TB_WebCamera delete"+e);
			isSuccess=false;
		}
		return isSuccess;
		
	}
	
	public boolean update(int id, TB_MoShi moShi){
		boolean isSuccess=false;
		// The id argument overrides any id already in moShi, and the caller's object is changed.
		moShi.setId(id);
		try {
			List<TB_MoShi> list=moShiDao.queryForEq("id", id);
			int num=0;
			if(list!=null&&list.size()>0){
				num=moShiDao.update(moShi);
			}else{
				num=moShiDao.create(moShi);
			}
			
			// The row count decides the result, e.g. 1 row affected gives true and 0 gives false.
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
