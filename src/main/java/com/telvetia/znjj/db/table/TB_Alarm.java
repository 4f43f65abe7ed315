/*
 * Holds one alarm record that Gson fills from JSON and ORMLite stores as a table row, with the
 * server's alarm id as the primary key. The JSON keys alarmId, status and createTime land in id,
 * isRead and sendTime, while title, content and gatewayId match by field name. The getters and
 * setters expose these fields under message-style names.
 */
package com.telvetia.znjj.db.table;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TB_Alarm {

    /**
     * This primary key comes from the caller or from JSON and is not generated, so two alarms with
     * the same id map to the same row.
     */
    @SerializedName("alarmId")
    @DatabaseField(id=true)
    private int id;

    @DatabaseField
    private String title = "";

    @DatabaseField
    private String content = "";

    /**
     * Stays -1 until JSON or setMessagemark supplies a status.
     */
    @SerializedName("status")
    @DatabaseField
    private int isRead = -1;

    @SerializedName("createTime")
    @DatabaseField
    private long sendTime;

    @DatabaseField
    private String gatewayId;

    public TB_Alarm(){

    }

    public TB_Alarm(int id){
        this.setMessageId(id);
    }
    /**
     * Leaves id at 0 and isRead at -1, so the key stays 0 unless it is set afterwards.
     */
    public TB_Alarm(String messageTitle,String messageContent,
                    long messageSendDateTime,String messageGatewayId){
        this.title = messageTitle;
        this.content = messageContent;
        this.sendTime = messageSendDateTime;
        this.gatewayId = messageGatewayId;
    }

    public int getMessageId() {
        return id;
    }

    public void setMessageId(int messageId) {
        this.id = messageId;
    }

    public String getMessageTitle() {
        return title;
    }

    public void setMessageTitle(String messageTitle) {
        this.title = messageTitle;
    }

    public String getMessageContent() {
        return content;
    }

    public void setMessageContent(String messageContent) {
        this.content = messageContent;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getMessageGatewayId() {
        return gatewayId;
    }

    public void setMessageGatewayId(String messageGatewayId) {
        this.gatewayId = messageGatewayId;
    }

    public int getMessagemark() {
        return isRead;
    }

    public void setMessagemark(int isRead) {
        this.isRead = isRead;
    }

}
