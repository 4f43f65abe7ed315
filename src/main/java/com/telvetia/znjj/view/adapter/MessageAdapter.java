/*
 * Reuses UserMessageAdapter's rows and binding unchanged for alarm messages; only the constructor
 * is declared here.
 */
package com.telvetia.znjj.view.adapter;

import android.content.Context;

import com.telvetia.znjj.bean.MessageBean;

import java.util.List;

/**
 * 报警消息列表：和用户消息一样的行（标题、时间、内容，已读变灰）
 */
public class MessageAdapter extends UserMessageAdapter {

	public MessageAdapter(Context context, List<MessageBean> messages) {
		super(context, messages);
	}
}
