/*
 * Wraps an ORMLite Dao for TB_UserMessage rows, obtained from DBHelper, and offers insert, upsert,
 * read-mark, query and delete operations on them. One shared instance is made by newInstance, and
 * the query and write methods all go through its userMessage Dao. Writes first look rows up by the
 * "id" column and then delete, update or create them. Some methods build on others: readAll saves
 * each row through update(TB_UserMessage), and delAll removes each row through delete(int).
 * SQLExceptions are caught and printed rather than thrown, and most methods then return false,
 * null or 0.
 */
package com.telvetia.znjj.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.telvetia.znjj.db.DBHelper;
import com.telvetia.znjj.db.table.TB_UserMessage;
import com.telvetia.znjj.net.bean.AlarmIdBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserMessageDao {
	Dao<TB_UserMessage,Integer> userMessage = null;
	DBHelper dbHelper = null;
	private static Context context = null;
	public static UserMessageDao obj = null;
	private static final String TAG = "UserMessageDao";
	/**
	 * Only the first call builds the instance, so the first Context is the one DBHelper is opened
	 * with. Later calls only overwrite the static context field.
	 */
	public static UserMessageDao newInstance(Context c) {
		context = c;
		if (obj == null) {
			obj = new UserMessageDao(context);
		}
		return obj;
	}
	/**
	 * If DBHelper cannot supply the Dao, the exception is only logged and userMessage stays null.
	 */
	UserMessageDao(Context c) {
		try {
			dbHelper = DBHelper.newInstance(c);
			userMessage =dbHelper.userMessageDao();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "UserMessageDao"+e);
		}
	}
	/**
	 * Replaces any stored rows whose "id" equals the message's id with this message, so inserting
	 * the same id twice leaves one row. Returns true unless a query, delete or create throws.
	 */
	public boolean insert(TB_UserMessage message){
		try {
			List<TB_UserMessage> list = userMessage.queryForEq("id", message.getMessageId());
			if(list!=null&& list.size()>0){
				for (TB_UserMessage info : list) {
					userMessage.delete(info);
				}
				userMessage.create(message);
			}else{
				userMessage.create(message);
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	/**
	 * Upsert keyed on "id": an existing match is overwritten through ORMLite update, and otherwise
	 * the message is created. Row counts are not checked, so true only means no SQLException
	 * occurred.
	 */
	public boolean update(TB_UserMessage message){
		try {
			List<TB_UserMessage> list = userMessage.queryForEq("id", message.getMessageId());
			if(list!=null&& list.size()>0){
				userMessage.update(message);
			}else{
				userMessage.create(message);
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	//更新该消息的已读标记
	public boolean update(int messageID,int isread){
		try {
			// Sets the mark on each row with this id. Finding no match is not an error, and true
			// is still returned.
			List<TB_UserMessage> list = userMessage.queryForEq("id", messageID);
			if(list!=null&& list.size()>0){
				for (TB_UserMessage info : list) {
					info.setMessagemark(isread);
					userMessage.update(info);
				}
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public List<TB_UserMessage> queryAll(int userMainID){
		List<TB_UserMessage> list = null;
		try {
			list =userMessage.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.d(TAG, "TB_UserMessage  queryAll"+e);
		}
		return list;
	}
	public List<TB_UserMessage> queryAllByType(int type){
		List<TB_UserMessage> list = null;
		try {
			list =userMessage.queryForEq("type", type);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Returns at most limit rows of the type, newest first by descending id; for example, limit 10
	 * with 25 stored rows yields the 10 highest ids.
	 */
	public List<TB_UserMessage> queryAllByType(int type,int limit,String gatewayId){
		List<TB_UserMessage> list = null;
		QueryBuilder<TB_UserMessage, Integer> messageQueryBuilder = userMessage.queryBuilder();
		try {
			list =messageQueryBuilder
					.limit(limit)
					.orderBy("id", false)
					.where().eq("type", type).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public int getIsNotRead(){
		return 0;
	}
	/**
	 * Matches rows on both user id and gateway id. The result is null only if the query throws.
	 */
	public List<TB_UserMessage> queryAllByUserIDAndGatewayID(String usrID,String gatewayId){
		List<TB_UserMessage> list = null;
		QueryBuilder<TB_UserMessage, Integer> messageQueryBuilder = userMessage.queryBuilder();
		try {
			list =messageQueryBuilder
					.where()
					.eq("messageUserId", usrID)
					.and()
					.eq("messageGatewayId", gatewayId)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.d(TAG, "TB_UserMessage  queryAllByUserIDAndGatewayID"+e);
		}
		return list;
	}
	
	public List<TB_UserMessage> queryAllUnReadByUserIDAndGatewayID(){
		List<TB_UserMessage> list = null;
		try {
			// An isRead (messagemark) of "-1" marks a row as unread.
			list =userMessage.queryForEq("isRead", "-1");
		} catch (SQLException e) {
			e.printStackTrace();
			Log.d(TAG, "TB_UserMessage  queryAllUnReadByUserIDAndGatewayID"+e);
		}
		return list;
	}
	
	/**
	 * Marks every unread row (isRead "-1") of the given type as read (1). Each row is saved
	 * through update(TB_UserMessage), which looks it up by id again before updating.
	 */
	public boolean readAll(int type,String gatewayId){
		QueryBuilder<TB_UserMessage, Integer> messageQueryBuilder = userMessage.queryBuilder();
		try {
			List<TB_UserMessage> list =messageQueryBuilder
						.where()
						.eq("isRead", "-1")
						.and()
						.eq("type", type)
						.query();
			if (list!=null && list.size()>0) {
				for (TB_UserMessage item : list) {
					item.setMessagemark(1);
					update(item);
				}
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			
		}
		return false;
	}
	/**
	 * Deletes every row of the type, one id at a time, through delete(int). If the type query
	 * throws, list stays null, nothing is deleted and true is returned.
	 */
	public boolean delAll(int type,String gatewayId){
		QueryBuilder<TB_UserMessage, Integer> messageQueryBuilder = userMessage.queryBuilder();
		List<TB_UserMessage> list =null;
		try {
			list = messageQueryBuilder
					.where()
					.eq("type", type)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
			if (list!=null && list.size()>0) {
				for (TB_UserMessage item : list) {
					delete(item.getMessageId());
					
				}
			}
		return true;
	}
	public boolean delete(int messageID){
		try {
			List<TB_UserMessage> list = userMessage.queryForEq("id", messageID);
			if(list!=null&& list.size()>0){
				for (TB_UserMessage info : list) {
					userMessage.delete(info);
				}
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Finds the latest sendTime among this user's messages strictly earlier than sendTime. For
	 * example, stored times 100, 200 and 300 with sendTime 300 give 200. A result of 0 means no
	 * such row or a failed query.
	 */
	public long queryMaxTime(int userMainID,long sendTime){
		long time=0l;
		try {
			List<TB_UserMessage> messages = userMessage.queryBuilder().orderBy("sendTime", false).limit(1).where().eq("userId",userMainID).and().lt("sendTime", sendTime).query();
			if(messages!=null&&messages.size()>0){
				time = messages.get(0).getSendTime();
			}
		} catch (SQLException e) {
			time=0l;
			e.printStackTrace();
			Log.d(TAG, "TB_UserMessage  queryAll"+e);
		}
		return time;
	}
	
	/**
	 * Collects the ids of up to 15 of this user's messages sent before sendTime, newest first, as
	 * AlarmIdBeans. It returns null when there are none or the query fails, and never an empty
	 * list.
	 */
	public List<AlarmIdBean> queryStartTime(int userMainID,long sendTime){
		List<AlarmIdBean> idsList = new ArrayList<AlarmIdBean>();
		try {
			List<TB_UserMessage> messages = userMessage.queryBuilder().orderBy("sendTime", false).limit(15).where().eq("userId",userMainID).and().lt("sendTime", sendTime).query();
			if(messages!=null&&messages.size()>0){
				for (int i = 0; i < messages.size(); i++) {
					idsList.add(new AlarmIdBean(messages.get(i).getMessageId()));
				}
			}else{
				return null;
			}
		} catch (SQLException e) {
			idsList=null;
			e.printStackTrace();
			Log.d(TAG, "TB_UserMessage  queryAll"+e);
		}
		return idsList;
	}
	
	/**
	 * Returns up to limit of the user's messages of this type, newest sendTime first, and turns an
	 * empty result into null.
	 */
	public List<TB_UserMessage> queryDifferenValues(int type,int userId,int limit){
		List<TB_UserMessage> list;
		try {
			list = userMessage.queryBuilder().orderBy("sendTime", false).limit(limit).where().eq("userId", userId).and().eq("type", type).query();
			if(list!=null&&list.size()>0){
				return list;
			}else{
				list=null;
			}
		} catch (SQLException e) {
			list=null;
			e.printStackTrace();
			Log.d(TAG, "TB_UserMessage  queryAll"+e);
		}
		return list;
	}
	
}
