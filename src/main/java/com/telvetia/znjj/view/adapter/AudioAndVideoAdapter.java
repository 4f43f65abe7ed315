/*
 * Lists audio or video files as grid-style items, each with a thumbnail, creation time, size and
 * an optional checkbox. Item size is fixed in the constructor from the screen width, and the
 * checked state of each position is kept in a static map that init fills and notifyDataSetChanged
 * rebuilds when the file count changes. Thumbnails are decoded on every bind with a power-of-two
 * down-sampling, and a default drawable is used when decoding yields nothing.
 */
package com.telvetia.znjj.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.asynloadimg.ImageLoader;
import com.telvetia.znjj.bean.AudioVedioBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 音视频适配器
 */

public class AudioAndVideoAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Static, so it is shared by every instance and replaced whenever any instance runs init; keys
	 * are list positions.
	 */
	public static Map<Integer, Boolean> isSelected;
	private List<AudioVedioBean> files;
	private ImageLoader mImageLoader;
	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}
	
	private int itemHeight;
	private int itemWidth;
	/**
	 * Width is a quarter of the screen width minus 20 px, and height is three quarters of the
	 * width; e.g. 1080 px gives 265 by 198.
	 */
	public AudioAndVideoAdapter(Activity context,List<AudioVedioBean> files){
		this.files=files;
		this.context=context;
		this.mImageLoader=new ImageLoader(context);
		//设置选项item长宽比例为4：3
		DisplayMetrics dm=new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		itemWidth=(dm.widthPixels-20)/4;
		itemHeight=itemWidth*3/4;
		
		init();
	}
	
	public void setmBusy(boolean mBusy) {
		this.mBusy = mBusy;
	}
	/**
	 * 用户滑动屏幕是图片加载状态
	 */
	private boolean mBusy=false;
	
	/**
	 * Every position is reset to unchecked, so earlier choices are lost.
	 */
	private void init() {
		isSelected=new HashMap<Integer, Boolean>();
		for(int i=0;i<files.size();i++){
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
	
	@Override
	public void notifyDataSetChanged() {
		// The map is rebuilt only when the file count changes; a list of the same size keeps the
		// old selections by position.
		if(files.size()!=isSelected.size()){
			init();
		}
		super.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {

		final ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.activity_webcam_audioandviedo_item, null);
			holder.iv_item = (ImageView) contentView
					.findViewById(R.id.iv_itembg);
			holder.rl_item=(RelativeLayout)contentView.findViewById(R.id.rl_item);
			//设置选项长宽
			holder.rl_item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight+30));
			RelativeLayout.LayoutParams	lp=new RelativeLayout.LayoutParams(itemWidth, itemHeight);
			lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			holder.iv_item.setLayoutParams(lp);
			holder.tv_filetime = (TextView) contentView
					.findViewById(R.id.tv_itemCreateTime);
			holder.tv_filesize = (TextView) contentView
					.findViewById(R.id.tv_itemFileSize);
			holder.checkbox =  (CheckBox) contentView.findViewById(R.id.cb_choose);
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The row's current position, set at each bind: a recycled row shows another file.
					int position = (Integer) view.getTag();
					// Only files flagged isCheck record their box state; for other files the box
					// is hidden.
					if(files.get(position).isCheck()){
						Log.e("adapter", position+"ischeck==="+holder.checkbox.isChecked());
						isSelected.put(position, holder.checkbox.isChecked());
					}
				}
			});
			Log.e("AudioAdapter", "file'size=="+files.size()+"=====isSelected'size===="+isSelected.size());
			// This runs only when a view is inflated; the bind below sets the state again for
			// every visible box.
			if(isSelected.size()!=0){
				holder.checkbox.setChecked(isSelected.get(position));
			}
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// The tag is refreshed on each bind because the click listener is attached only once, at
		// inflate time.
		holder.checkbox.setTag(position);
		
		if(files.get(position).isCheck()){
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.checkbox.setChecked(isSelected.get(position));
		}else{
			holder.checkbox.setVisibility(View.INVISIBLE);
		}
		// The source is chosen by the first file alone: if its name ends in .avi, every row
		// decodes its video image path, otherwise every row decodes its own file. A null bitmap
		// falls back to the default drawable.
		if (files.get(0).getFilename().endsWith(".avi")) {
			Bitmap bm = decodeFile(files.get(position).getVedioImgPath());
			if(bm!=null){
				holder.iv_item.setImageBitmap(bm);
			}else{
				holder.iv_item.setBackgroundResource(R.drawable.command_defaultimg);
			}
		} else {
			Bitmap bm = decodeFile(files.get(position).getFilepath());
			if(bm!=null){		
				holder.iv_item.setImageBitmap(bm);
			}else{
				holder.iv_item.setBackgroundResource(R.drawable.command_defaultimg);
			}
		}
	
		holder.tv_filetime.setText(files.get(position).getFiletime());
		holder.tv_filesize.setText(files.get(position).getFilesize());
		return contentView;
	}

	/** 
	 * 对图片进行合理的缩放
	 */
	private Bitmap decodeFile(String imagePath) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, o);

			final int REQUIRED_SIZE = 100;

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if ((width_tmp / 2 < REQUIRED_SIZE)
						|| (height_tmp / 2 < REQUIRED_SIZE))
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(imagePath, o2);
			
		} catch (Exception e) {
			
		}  
		
		return bitmap;
	}
	@SuppressLint("NewApi")
	private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 0;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        if (be <= 0) {
        	be = 1;
        }
        options.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
 
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

	/**
	 * Public, with a public checkbox, unlike the other holders' fields.
	 */
	public class ViewHolder {
		private ImageView iv_item;
		public CheckBox checkbox;
		private RelativeLayout rl_item;
		
		private TextView tv_filetime;
		private TextView tv_filesize;
		private TextView tv_filename;

	}

}
