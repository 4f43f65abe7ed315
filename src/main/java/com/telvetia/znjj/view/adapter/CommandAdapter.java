/*
 * Lists scene commands, each row showing its name, an optional scene name and an icon that
 * reflects the item's ischange flag. Tapping the icon flips that flag on the bean in the shared
 * list and refreshes the list, so getView redraws the new icon. Each bind stores the row's
 * position in its holder, and the click listener reads that position when the tap happens.
 */
package com.telvetia.znjj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.bean.ChangJingBean;

import java.util.List;

/**
 * @Description: 指令adapter
 */

public class CommandAdapter extends BaseAdapter {
	private Context context;
	private List<ChangJingBean> changjingList;

	public CommandAdapter(List<ChangJingBean> changjingList, Context context) {
		this.changjingList = changjingList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return changjingList.size();
	}

	@Override
	public Object getItem(int position) {
		return changjingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			contentView = LayoutInflater.from(context)
					.inflate(R.layout.activity_changjing_item, null);
			holder = new ViewHolder();
			holder.itemName = (TextView) contentView
					.findViewById(R.id.tv_changjingName);
			holder.itemState = (TextView) contentView
					.findViewById(R.id.tv_changjingState);
			holder.itemIcon = (ImageView) contentView
					.findViewById(R.id.iv_showIcon);
			holder.tv_changjingName=(TextView)contentView.findViewById(R.id.tv_changjing_name);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Updated on every bind, so the click listener toggles the item the row shows now.
		holder.position = position;
		holder.itemName.setText(changjingList.get(position).getName());
		  // The scene name is shown only when it is non-null and non-empty; INVISIBLE keeps its
		  // space so rows stay aligned.
		  if(changjingList.get(position).getChangjing_name()!=null && !"".equals(changjingList.get(position).getChangjing_name())){
			  holder.tv_changjingName.setVisibility(View.VISIBLE);
			  holder.tv_changjingName.setText(changjingList.get(position).getChangjing_name());
		  }else{
			  holder.tv_changjingName.setVisibility(View.INVISIBLE);
		  }
		  // indicator is drawn when ischange is true, ic_launcher otherwise.
		  if(changjingList.get(position).isIschange()){
			  holder.itemIcon.setBackgroundResource(R.drawable.indicator);
		  }else{
			  holder.itemIcon.setBackgroundResource(R.drawable.ic_launcher);
		  }
		// A fresh listener replaces the old one on every bind.
		holder.onClick();
		return contentView;
	}

	private class ViewHolder {
		private int position;
		private TextView itemName;
		private TextView itemState;
		private ImageView itemIcon;
		private TextView tv_changjingName;
		private void onClick() {
			itemIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The bean is changed in place and notifyDataSetChanged triggers the redraw,
					// so the icon swap happens in getView rather than here.
					changjingList.get(position).setIschange(!changjingList.get(position).isIschange());
					notifyDataSetChanged();
				}
			});
		}
	}
}
