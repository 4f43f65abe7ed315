/*
 * Binds a list of camera items to list rows, each showing a thumbnail decoded from the item's
 * image path, its serial number, its name and a localized status text. Row views are reused
 * through a ViewHolder stored as the view tag, and each bind refreshes the holder's position.
 * Tapping a row's "more" icon stops the native audio, talk, video, recording and P2P calls, then
 * opens the settings activity with that item as an extra.
 */
package com.telvetia.znjj.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.jiankong.WebcamSettingsActivity;
import com.telvetia.znjj.p2papi.NativeCaller;
import com.telvetia.znjj.webcam.WebCameraItemBean;

import java.io.Serializable;
import java.util.List;

public class WebCameraAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * The reference is kept as passed, so getCount and getView read the caller's list live rather
	 * than a copy.
	 */
	private List<WebCameraItemBean> list;

	public WebCameraAdapter(Context context, List<WebCameraItemBean> list)
	{
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View contentView, ViewGroup arg2)
	{
		ViewHolder holder = null;
		if (contentView == null)
		{
			holder = new ViewHolder();
			if (context == null) {
				Log.e("webAdapter", "context is null");
			}
			
			contentView = LayoutInflater.from(context).inflate(
					R.layout.activity_webcam_main_item, null);
			holder.iv_webcamera_img = (ImageView) contentView
					.findViewById(R.id.iv_webcam_item_img);
			holder.iv_webcamera_more = (ImageView) contentView
					.findViewById(R.id.iv_webcam_item_more);
			holder.tv_webcamera_id = (TextView) contentView
					.findViewById(R.id.tv_webcam_item_webcamID);
			holder.tv_webcamera_name = (TextView) contentView
					.findViewById(R.id.tv_webcam_item_webcamName);
			holder.tv_webcamera_state = (TextView) contentView
					.findViewById(R.id.tv_webcam_item_webcamState);
			contentView.setTag(holder);
		} else
			holder = (ViewHolder) contentView.getTag();

		// A null bitmap here means the path could not be decoded or decoding threw, and the row
		// falls back to the default image.
		Bitmap bm = decodeFile(list.get(position).getWebcameImgUrl());
		if (bm == null)
		{
			// a recycled row may still hold the previous item's bitmap
			holder.iv_webcamera_img.setImageBitmap(null);
			holder.iv_webcamera_img
					.setBackgroundResource(R.drawable.command_defaultimg);
		}
		else
			holder.iv_webcamera_img.setImageBitmap(bm);
		holder.tv_webcamera_id.setText(list.get(position).getSerialNo());
		holder.tv_webcamera_name.setText(list.get(position).getWebcamName());
		
		holder.tv_webcamera_state.setText(getDevStatus(list.get(position)
				.getWebcamera_state()));
		// Updated on every bind so that a recycled row's click opens the item it now shows, not
		// the one it was first inflated for.
		holder.position = position;
		holder.setonclick();
		return contentView;
	}

	/**
	 * Decodes in two passes: bounds only, then a subsampled decode. Example: 800x600 halves to
	 * 400x300 (scale 2), then 200x150 (scale 4); the next halving gives 75 on one side, below 100,
	 * so the loop stops at scale 4 and the result is about 200x150.
	 */
	private Bitmap decodeFile(String url)
	{
		Bitmap b = null;

		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(url, o);
			int IMAGE_MAX_SIZE = 100;
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			int scale = 1;

			while (true)
			{
				// Stops as soon as either halved side would drop below 100, so a source whose
				// sides are both at least 100 keeps its smaller side at 100 or more.
				if ((width_tmp / 2 < IMAGE_MAX_SIZE)
						|| (height_tmp / 2 < IMAGE_MAX_SIZE))
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			b = BitmapFactory.decodeFile(url, o2);
		} catch (Exception e)
		{

		}

		return b;
	}
	/**
	 * Non-static inner class, so its click listener reaches the adapter's context and list
	 * directly.
	 */
	private class ViewHolder
	{
		private ImageView iv_webcamera_more;
		private ImageView iv_webcamera_img;
		private TextView tv_webcamera_id;
		private TextView tv_webcamera_name;
		private TextView tv_webcamera_state;
		private int position;
		public void setonclick()
		{
			this.iv_webcamera_more
					.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							
							// The media calls are stopped before the P2P session itself, and all
							// of them before the settings screen starts.
							NativeCaller.StopAudio();
							NativeCaller.StopTalk();
							NativeCaller.StopVideo();
							NativeCaller.stopRecordingVideo();
				            NativeCaller.StopP2P();
							
							Intent intent = new Intent(context,WebcamSettingsActivity.class);
							// The item is passed under the key "tb_webcamer"; the cast throws at
							// run time if the bean is not Serializable.
							intent.putExtra("tb_webcamer", (Serializable)list.get(position));
							context.startActivity(intent);
						}
					});
		}
	}
	/**
	 * Maps codes 0 to 6 to their status strings, and any other value, for example 7 or -1, to the
	 * name and password error string.
	 */
	private String getDevStatus(int num)
	{
		return (num == 0) ? context.getResources().getString(R.string.webcam_timeout) :
			                 (num == 1) ? context.getResources().getString(R.string.webcam_invalid_id) :
			                		      (num == 2) ? context.getResources().getString(R.string.webcam_on_line) :
			                		    	  		   (num == 3) ? context.getResources().getString(R.string.webcam_connect_off) :
			                		    	                    (num == 4) ? context.getResources().getString(R.string.webcam_connect_defeated) :
			                		    	                     (num == 5) ? context.getResources().getString(R.string.webcam_connect_ing) :
			                		    	                      (num == 6) ? context.getResources().getString(R.string.webcam_connect_shebei_notline) : context.getResources().getString(R.string.webcam_nameandpass_error);                		    
	}
}
