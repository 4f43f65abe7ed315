/*
 * Keeps six long markers per user and gateway as one ORMLite row, one each for gateways, modes,
 * devices, cameras, alarms and user messages. The database assigns the row id, so finding a row
 * means querying by UserId and gatewayId. Nothing here stops two rows from sharing that pair.
 */
package com.telvetia.znjj.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Tb_MaxTime {
    /**
     * The database sets this on insert, and it stays 0 on a new object until the object is
     * created.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The column takes the field name as written, with a capital U.
     */
    @DatabaseField
    private int UserId;

    /**
     * Each marker starts at -1, which differs from any time of zero or more, so an unset marker
     * can be told apart from a set one.
     */
    @DatabaseField
    private long gatewayMaxTime = -1;

    @DatabaseField
    private long moshiMaxTime = -1;

    @DatabaseField
    private long shebeiMaxTime = -1;

    @DatabaseField
    private long webcamMaxTime = -1;

    @DatabaseField
    private long alarmMaxTime = -1;

    @DatabaseField
    private long usermessagetMaxTime = -1;

    @DatabaseField
    private String gatewayId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public long getGatewayMaxTime() {
        return gatewayMaxTime;
    }

    public void setGatewayMaxTime(long gatewayMaxTime) {
        this.gatewayMaxTime = gatewayMaxTime;
    }

    public long getMoshiMaxTime() {
        return moshiMaxTime;
    }

    public void setMoshiMaxTime(long moshiMaxTime) {
        this.moshiMaxTime = moshiMaxTime;
    }

    public long getShebeiMaxTime() {
        return shebeiMaxTime;
    }

    public void setShebeiMaxTime(long shebeiMaxTime) {
        this.shebeiMaxTime = shebeiMaxTime;
    }

    public long getWebcamMaxTime() {
        return webcamMaxTime;
    }

    public void setWebcamMaxTime(long webcamMaxTime) {
        this.webcamMaxTime = webcamMaxTime;
    }

    public long getAlarmMaxTime() {
        return alarmMaxTime;
    }

    public void setAlarmMaxTime(long alarmMaxTime) {
        this.alarmMaxTime = alarmMaxTime;
    }

    public long getUsermessagetMaxTime() {
        return usermessagetMaxTime;
    }

    public void setUsermessagetMaxTime(long usermessagetMaxTime) {
        this.usermessagetMaxTime = usermessagetMaxTime;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }
}
