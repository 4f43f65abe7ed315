/*
 * Binds capture files to rows with a downsampled thumbnail, time and size, and keeps each row's
 * tick in the static isSelected map, keyed by row position. Because the map is static, each new
 * adapter resets it, and other code reads the ticks from it directly. notifyDataSetChanged
 * rebuilds the map only when the row count has changed.
 */
package com.telvetia.znjj.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.bean.AudioVedioBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抓拍图片列表：缩略图、时间、大小；编辑时每行有勾选框
 */
public class ImageFragmenAdapter extends BaseAdapter {

	/** 行号 → 是否选中（图片页自己的，和录像页的分开） */
	public static Map<Integer, Boolean> isSelected;
	private final Context context;
	private final List<AudioVedioBean> files;

	public ImageFragmenAdapter(Context context, List<AudioVedioBean> files) {
		this.context = context;
		this.files = files;
		init();
	}

	/** 每行都记为未选中 */
	private void init() {
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < files.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 行数变了才重记选中状态 */
	@Override
	public void notifyDataSetChanged() {
		// Only the sizes are compared, so a list replaced by one of the same length keeps the old
		// ticks by position. After 2 of 10 rows are deleted, the 8 left all start unticked again.
		if (files.size() != isSelected.size()) {
			init();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_webcam_audioandviedo_item, parent, false);
		}
		AudioVedioBean file = files.get(position);
		final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.cb_choose);
		// INVISIBLE rather than GONE keeps the box's space, so row content doesn't shift when
		// editing starts.
		checkbox.setVisibility(file.isCheck() ? View.VISIBLE : View.INVISIBLE);
		checkbox.setChecked(isSelected.get(position));
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box is read after the click has toggled it, so the map holds the new state.
				isSelected.put(position, checkbox.isChecked());
			}
		});
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes every fourth pixel along each side: a 2048×1536 photo becomes 512×384, one
		// sixteenth of the memory.
		options.inSampleSize = 4;
		Bitmap thumbnail = BitmapFactory.decodeFile(file.getFilepath(), options);
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_itembg);
		// decodeFile returns null for a missing or undecodable file, and the default image is
		// shown instead.
		if (thumbnail != null) {
			image.setImageBitmap(thumbnail);
		} else {
			image.setImageResource(R.drawable.command_defaultimg);
		}
		((TextView) convertView.findViewById(R.id.tv_itemCreateTime)).setText(file.getFiletime());
		((TextView) convertView.findViewById(R.id.tv_itemFileSize)).setText(file.getFilesize());
		return convertView;
	}
}
