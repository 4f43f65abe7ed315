/*
 * Holds one user message that Gson fills from JSON and ORMLite stores, keyed like TB_Alarm but
 * carrying a type and a userId in place of a gateway. The keys status and createTime map to isRead
 * and sendTime, and the other fields match by name. The accessors use message-style names over the
 * short field names.
 */
package com.telvetia.znjj.db.table;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TB_UserMessage {

    /**
     * Filled from the JSON key messageId; the server's id is the key, as in TB_Alarm.
     */
    @SerializedName("messageId")
    @DatabaseField(id=true)
    private int id;

    @DatabaseField
    private String title = "";

    @DatabaseField
    private String content = "";

    /**
     * Stays -1 unless JSON, the first five-argument constructor or setMessagemark sets it.
     */
    @SerializedName("status")
    @DatabaseField
    private int isRead = -1;

    @DatabaseField
    private int type;

    @SerializedName("createTime")
    @DatabaseField
    private long sendTime;

    @DatabaseField
    private int userId;

    public TB_UserMessage(){

    }

    /**
     * Sets only the key, and every other field keeps its default.
     */
    public TB_UserMessage(int id){
        this.id = id;
    }

    /**
     * Takes the read mark first, while id and userId both stay 0.
     */
    public TB_UserMessage(int messagemark,long sendTime,String title,String content,int type){
        this.isRead = messagemark;
        this.sendTime = sendTime;
        this.title = title;
        this.content = content;
        this.type = type;
    }
    /**
     * Has the same parameter count as the constructor above but a different type order, so the
     * compiler picks between them by argument types; here isRead keeps -1 and id stays 0.
     */
    public TB_UserMessage(String messageTitle,String messageContent,int messageType,
                          long messageSendDateTime,int messageUserId){
        this.title = messageTitle;
        this.content = messageContent;
        this.type = messageType;
        this.sendTime = messageSendDateTime;
        this.userId = messageUserId;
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

    public int getMessageType() {
        return type;
    }

    public void setMessageType(int messageType) {
        this.type = messageType;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getMessagemark() {
        return isRead;
    }

    public void setMessagemark(int messagemark) {
        this.isRead = messagemark;
    }


    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
