/*
 * Shows the sound choices as single-choice rows and ticks the row whose sound file name equals
 * soundType. A click sets soundType, commits it to the Default preferences under defaultSoundType,
 * and rebinds the list so that only that row is ticked.
 */
package com.telvetia.znjj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.telvetia.znjj.bean.SoundTypeBean;
import com.telvetia.znjj.util.SaveKeyBean;

import java.util.List;

/**
 * 提醒声音列表：勾选当前的声音；点一行就把它存为默认提醒声音
 */
public class MSGNotificationSoundTypeAdapter extends BaseAdapter {

	private final Context context;
	private final List<SoundTypeBean> list;
	/** 当前声音的文件名 */
	private String soundType;

	public MSGNotificationSoundTypeAdapter(Context context, List<SoundTypeBean> list, String soundType) {
		this.context = context;
		this.list = list;
		this.soundType = soundType;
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
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_single_choice, parent, false);
		}
		final SoundTypeBean bean = list.get(position);
		CheckedTextView item = (CheckedTextView) convertView;
		item.setText(bean.getSoundTypeName());
		// Compares the file name, not the display name. A null soundType leaves every row
		// unticked.
		item.setChecked(bean.getSoundName().equals(soundType));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundType = bean.getSoundName();
				// commit writes synchronously, so the choice is stored before the list rebinds
				// below.
				context.getSharedPreferences(SaveKeyBean.Default, Context.MODE_PRIVATE).edit()
						.putString(SaveKeyBean.defaultSoundType, soundType).commit();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
