/*
 * Binds each MenuItemBean to a one-line text row: the current item gets the green background with
 * white text, and the others are transparent with black text. The unread count is read from the
 * static ActivityControlTool.currentNotificeNum at bind time, so a new count shows only after the
 * list rebinds, for example through notifyDataSetChanged.
 */
package com.telvetia.znjj.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.ActivityControlTool;
import com.telvetia.znjj.bean.MenuItemBean;

import java.util.List;

/**
 * 侧滑菜单列表：当前页面的条目高亮；消息条目后面显示未读的报警通知数
 */
public class DrawerAdapter extends BaseAdapter {

	private final Context context;
	private final List<MenuItemBean> list;

	public DrawerAdapter(Context context, List<MenuItemBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		MenuItemBean bean = list.get(position);
		int num = ActivityControlTool.currentNotificeNum;
		TextView item = (TextView) convertView;
		// The message row is found by comparing its name with the item_msg string. A count of 5
		// shows the name followed by " (5)", and a count of 0 shows the plain name.
		if (num > 0 && bean.getName().equals(context.getString(R.string.item_msg))) {
			item.setText(bean.getName() + " (" + num + ")");
		} else {
			item.setText(bean.getName());
		}
		item.setBackgroundResource(bean.isIscurrent() ? R.color.command_greenbutton_bg : R.color.trans);
		item.setTextColor(bean.isIscurrent() ? Color.WHITE : Color.BLACK);
		return convertView;
	}
}
