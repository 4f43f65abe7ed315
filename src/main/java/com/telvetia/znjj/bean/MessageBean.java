/*
 * List item for one message, with setters only for the read flag. Calling setIsRead marks an item
 * read in place, without rebuilding it. id, title, content and the long sendTime are fixed at
 * construction.
 */
package com.telvetia.znjj.bean;

/**
 * 描述：消息列表项Bean（报警、用户消息、通知）<br>
 * isRead：-1 未读，1 已读
 */
public class MessageBean {
	private int id;
	private int isRead;
	private long sendTime;
	private String title;
	private String content;

	public MessageBean(int id, int isRead, long sendTime, String title, String content) {
		this.id = id;
		this.isRead = isRead;
		this.sendTime = sendTime;
		this.title = title;
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public long getSendTime() {
		return sendTime;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

}
