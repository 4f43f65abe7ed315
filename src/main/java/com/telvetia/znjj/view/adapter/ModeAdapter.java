/*
 * Shows each mode as a fixed-size tile whose colours reflect its status, reading rows straight
 * from the list it was given.
 */
package com.telvetia.znjj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.db.table.TB_MoShi;

import java.util.List;

public class ModeAdapter extends BaseAdapter {

	private Context context;
	private List<TB_MoShi> list;

	public ModeAdapter(List<TB_MoShi> list, Context context) {
		this.list = list;
		this.context = context;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_mode_item, null);
			holder.tv_mode = (TextView) convertView.findViewById(R.id.tv_mode);
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any status other than -1 counts as active and is drawn white on red; -1 is drawn grey on
		// a light grey background.
		if (list.get(position).getStatus() != -1) {
			holder.tv_mode.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.tv_mode.setBackgroundColor(context.getResources().getColor(
					R.color.red));
		} else {
			holder.tv_mode.setTextColor(context.getResources().getColor(
					R.color.gray));
			holder.tv_mode.setBackgroundColor(context.getResources().getColor(
					R.color.bg_gray));
		}

		holder.tv_mode.setText(list.get(position).getName());
		
		// AbsListView.LayoutParams take pixels, so each tile is 250 by 250 pixels whatever the
		// screen density. The parameters are replaced on every bind.
		holder.ll_item.setLayoutParams(new AbsListView.LayoutParams(250, 250));

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_mode;
		private LinearLayout ll_item;
	}
}
