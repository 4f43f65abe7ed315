/*
 * Stores and reads alarm records for gateways through the ORMLite Dao that DBHelper supplies, and
 * is exposed as a process-wide singleton from newInstance. Writes either replace the rows that
 * share the alarm's message id or update them in place. Reads filter by gateway id and order by
 * sendTime or id, with a row limit for paging. Database errors are printed and logged, and each
 * method turns them into false, null or 0 instead of throwing.
 */
package com.telvetia.znjj.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.db.DBHelper;
import com.telvetia.znjj.db.table.TB_Alarm;
import com.telvetia.znjj.net.bean.AlarmIdBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AlarmDao {
    private static final String TAG = "AlarmDao";
    private static Context context = null;
    public static AlarmDao obj = null;

    /**
     * Shared by all methods; stays null if DBHelper.alarmDao threw in the constructor.
     */
    Dao<TB_Alarm, Integer> alarm = null;
    DBHelper dbHelper = null;

    AlarmDao(Context c) {
        try {
            dbHelper = DBHelper.newInstance(c);
            alarm = dbHelper.alarmDao();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, "UserMessageDao" + e);
        }
    }

    /**
     * Only the first context builds the instance; later contexts are stored in the static field,
     * but the existing Dao keeps using the helper created first.
     */
    public static AlarmDao newInstance(Context c) {
        context = c;
        if (obj == null) {
            obj = new AlarmDao(c);
        }
        return obj;
    }

    /**
     * 新增报警信息
     *
     * @param messageBean
     * @return
     */
    public boolean insert(TB_Alarm messageBean) {
        boolean flag = true;
        try {
            // Matches the "id" column against the bean's message id, so an existing alarm with the
            // same id is deleted and the new bean is written in its place rather than duplicated.
            List<TB_Alarm> list = alarm.queryForEq("id",
                    messageBean.getMessageId());
            if (list != null && list.size() > 0) {
                for (TB_Alarm info : list) {
                    alarm.delete(info);
                }
                alarm.create(messageBean);
            } else {
                alarm.create(messageBean);
            }
            // Reached only when no SQLException was thrown, so a failed insert leaves the global
            // alarm counter unchanged.
            BaseActivity.currentAlarmSum = 1;
        } catch (SQLException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 更新或者新增报警信息
     *
     * @param messageBean
     * @return
     */
    public boolean update(TB_Alarm messageBean) {
        boolean flag = true;
        try {
            List<TB_Alarm> list = alarm.queryForEq("id",
                    messageBean.getMessageId());
            if (list != null && list.size() > 0) {

                // ORMLite's update writes the bean by its own id field, so the bean has to carry
                // the key of the stored row.
                alarm.update(messageBean);
            } else {
                alarm.create(messageBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /***
     * 根据ID更新 报警信息是否已经读过
     *
     * @param mid
     * @param mark
     * @return
     */
    public boolean update(int mid, int mark) {
        boolean flag = true;
        try {
            // Every row with this id gets the new mark; an id that matches nothing changes nothing
            // and still returns true.
            List<TB_Alarm> list = alarm.queryForEq("id", mid);
            if (list != null && list.size() > 0) {
                for (TB_Alarm m : list) {
                    m.setMessagemark(mark);
                    alarm.update(m);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    public List<TB_Alarm> queryAll() {
        List<TB_Alarm> list = null;
        try {
            list = alarm.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(TAG, "TB_UserMessage  queryAll" + e);
        }
        return list;
    }

    public List<TB_Alarm> queryAll(int sum, String gatewayId) {
        List<TB_Alarm> list = null;
        try {

            // Sorts by id descending before limiting, so for example sum 20 yields at most the 20
            // highest-id alarms of this gateway.
            QueryBuilder<TB_Alarm, Integer> queryBuilder = alarm
                    .queryBuilder().limit(sum).orderBy("id", false);

            list = queryBuilder.where().eq("gatewayId", gatewayId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(TAG, "TB_UserMessage  queryAll" + e);
        }
        return list;
    }

    /**
     * Finds the newest sendTime strictly before maxtime for the gateway; with alarms sent at 100,
     * 200 and 300 and maxtime 300 it returns 200, and it returns 0 when no earlier alarm exists or
     * the query fails.
     */
    public long queryMaxTime(String gatewayId, long maxtime) {
        long sendtime = 0;
        List<TB_Alarm> list = null;
        try {
            list = alarm.queryBuilder().orderBy("sendTime", false).limit(1)
                    .where().eq("gatewayId", gatewayId).and()
                    .lt("sendTime", maxtime).query();
            if (list != null && list.size() > 0) {
                sendtime = list.get(0).getSendTime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(TAG, "TB_UserMessage  queryAll" + e);
        }
        return sendtime;

    }

    public List<AlarmIdBean> queryStartTime(String gatewayId, long maxtime) {
        List<AlarmIdBean> ids = new ArrayList<AlarmIdBean>();
        try {
            // Same filter as queryMaxTime but keeps up to 15 rows, newest first, and wraps each
            // message id in an AlarmIdBean.
            List<TB_Alarm> list = alarm.queryBuilder()
                    .orderBy("sendTime", false).limit(15).where()
                    .eq("gatewayId", gatewayId).and().lt("sendTime", maxtime)
                    .query();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    ids.add(new AlarmIdBean(list.get(i).getMessageId()));
                }
            } else {
                // No match yields null, while a failed query returns the still-empty list, so
                // callers have to handle both null and empty.
                ids = null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(TAG, "TB_UserMessage  queryAll" + e);
        }
        return ids;
    }

    /**
     * Returns up to sum of the gateway's latest alarms by sendTime, or null instead of an empty
     * list when none are stored.
     */
    public List<TB_Alarm> queryDifferenValues(String gatewayID, int sum) {
        List<TB_Alarm> list = null;

        try {

            list = alarm.queryBuilder().orderBy("sendTime", false).limit(sum)
                    .where().eq("gatewayId", gatewayID).query();

            if (list != null && list.size() > 0) {
                return list;
            } else {
                list = null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(TAG, "TB_UserMessage  queryAll" + e);
        }

        return list;
    }

    /**
     * Deletes each alarm of the gateway through delete(int), which queries by id again; the
     * returned flag is never set to false, even if the lookup or a deletion fails.
     */
    public boolean delAll(String gatewayId) {
        boolean flag = true;
        List<TB_Alarm> list = null;
        try {
            list = alarm.queryForEq("gatewayId", gatewayId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            for (TB_Alarm m : list) {
                delete(m.getMessageId());
            }
        }
        return flag;
    }

    public List<TB_Alarm> queryAllByUserIDAndGatewayID(String uid, String gid) {
        List<TB_Alarm> list = null;
        QueryBuilder<TB_Alarm, Integer> qb = alarm.queryBuilder();
        try {
            list = qb.where().eq("messageUserId", uid).and()
                    .eq("messageGatewayId", gid).query();
        } catch (SQLException e) {

            e.printStackTrace();
            Log.d(TAG, "TB_UserMessage  queryAllByUserIDAndGatewayID" + e);
        }
        return list;
    }

    /**
     * Filters on messageUserId, messageGatewayId and a messagemark of "0", with all three passed
     * as strings to the query.
     */
    public List<TB_Alarm> queryAllUnReadByUserIDAndGatewayID(String uid,
                                                             String gid) {
        List<TB_Alarm> list = null;
        QueryBuilder<TB_Alarm, Integer> qb = alarm.queryBuilder();
        try {
            list = qb.where().eq("messageUserId", uid).and()
                    .eq("messageGatewayId", gid).and().eq("messagemark", "0")
                    .query();
        } catch (SQLException e) {

            e.printStackTrace();
            Log.d(TAG,
                    "TB_UserMessage  queryAllUnReadByUserIDAndGatewayID" + e);
        }
        return list;

    }

    public List<TB_Alarm> queryAllUnReadByGatewayID(String gid) {
        List<TB_Alarm> list = null;
        QueryBuilder<TB_Alarm, Integer> qb = alarm.queryBuilder();
        try {
            // Unread here means an isRead value of "-1"; queryAllUnRead applies the same test
            // across all gateways.
            list = qb.where().eq("gatewayId", gid).and().eq("isRead", "-1")
                    .query();
        } catch (SQLException e) {

            e.printStackTrace();
            Log.d(TAG, "TB_UserMessage  queryAllUnReadByGatewayID" + e);
        }

        return list;
    }

    public List<TB_Alarm> queryAllUnRead() {
        List<TB_Alarm> list = null;
        QueryBuilder<TB_Alarm, Integer> qb = alarm.queryBuilder();
        try {
            list = qb.where().eq("isRead", "-1").query();

        } catch (SQLException e) {

            e.printStackTrace();
            Log.d(TAG, "TB_UserMessage  queryAllUnReadByGatewayID" + e);
        }
        return list;
    }

    /**
     * Selects the gateway's rows whose isRead is "-1", sets each one's messagemark to 1 and saves
     * it through update(TB_Alarm), which creates the row if it has vanished since the query.
     */
    public boolean readAll(String id) {
        boolean flag = true;
        try {
            List<TB_Alarm> list = alarm.queryBuilder().where()
                    .eq("isRead", "-1").and().eq("gatewayId", id).query();
            if (list != null && list.size() > 0) {
                for (TB_Alarm m : list) {
                    m.setMessagemark(1);
                    update(m);
                }
            }
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /***
     * 根据ID 删除 报警信息 。
     *
     * @param id
     * @return
     */
    public boolean delete(int id) {
        boolean flag = true;
        try {
            // Deletes every row matching the id; no match still returns true, and only a thrown
            // SQLException returns false.
            List<TB_Alarm> list = alarm.queryForEq("id", id);
            if (list != null && list.size() > 0) {
                for (TB_Alarm info : list) {
                    alarm.delete(info);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

}
