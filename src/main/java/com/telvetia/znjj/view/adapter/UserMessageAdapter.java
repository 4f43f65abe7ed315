/*
 * Renders a list of user messages with title, send time and content, dimming the rows already
 * read. The list passed in is shown directly, so the caller has to call notifyDataSetChanged after
 * changing it.
 */
package com.telvetia.znjj.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.bean.MessageBean;
import com.telvetia.znjj.db.dao.UserMessageDao;
import com.telvetia.znjj.util.DateTool;

import java.util.List;

public class UserMessageAdapter extends BaseAdapter {
	private Context context;
	private List<MessageBean> messages;
	private UserMessageDao dao;
	private Handler handler;

	public UserMessageAdapter(Context context, List<MessageBean> mBeans) {
		this.context = context;
		this.messages = mBeans;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only for a new row; the holder caches the three text views in the row's tag for
		// reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_settings_usermsg_item, null);
			holder.tv_emailTitle = (TextView) convertView.findViewById(R.id.tv_personalemail_title);
			holder.tv_emailTime = (TextView) convertView.findViewById(R.id.tv_personalemail_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_personalemail_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_emailTime.setText(DateTool.parseDate(1, Long.valueOf(messages.get(position).getSendTime())));
		// An isRead value of 1 greys all three texts to rgb(200, 200, 200), and any other value
		// restores black and gray. Both branches set every color, so a recycled row never keeps
		// the previous row's colors.
		if (messages.get(position).getIsRead() == 1) {
			holder.tv_emailTitle.setTextColor(Color.rgb(200, 200, 200));
			holder.tv_emailTime.setTextColor(Color.rgb(200, 200, 200));
			holder.tv_content.setTextColor(Color.rgb(200, 200, 200));
		} else {
			holder.tv_emailTitle.setTextColor(Color.BLACK);
			holder.tv_emailTime.setTextColor(Color.GRAY);
			holder.tv_content.setTextColor(Color.GRAY);
		}
		holder.tv_emailTitle.setText(messages.get(position).getTitle());
		holder.tv_emailTime.setText(DateTool.parseDate(1, Long.valueOf(messages.get(position).getSendTime())));
		holder.tv_content.setText(messages.get(position).getContent());
		return convertView;
	}

	/**
	 * Caches a row's child views; getView fills only the three text views.
	 */
	private class ViewHolder {
		private TextView tv_emailTitle;
		private TextView tv_emailTime;
		private TextView tv_content;
		private Button btn_del;
		private CheckBox cb_delEmail;
	}
}
