/*
 * Shows a gateway's stored images one per page in a MyGallery, starting at the position passed
 * from the image list. The gallery adapter lists the image files of the folder named by the
 * gatewayIdStr extra into the activity's files array. Each page decodes its file at reduced size
 * and scales it to fit the screen size held in the static fields. A long press toggles the title
 * bar.
 */
package com.telvetia.znjj.activity.jiankong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.util.FileUtil;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.view.MyGallery;
import com.telvetia.znjj.view.PhotosImageView;

import java.io.File;

public class ShowImgActivity extends BaseActivity {
	private MyGallery mygallery;
	private File[] files;
	private String gatewayName;
	private TextView img_position;
	private boolean isShow;
	/**屏幕高度**/
	public static int screenHeight;
	/**屏幕宽度**/
	public static int screenWidth;
	private ImageView iv_back;
	private TextView tv_title;
	private int imgSize;
	private RelativeLayout showTitle;
	private String rootPath;
	private int currentItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webcam_showimg);
		currentItem = getIntent().getIntExtra("currentItem", 0);
		Log.e("ImgShow", currentItem+"");
		// Despite its key, this extra holds the gateway name, which selects the image folder.
		gatewayName = getIntent().getStringExtra("gatewayIdStr");
		imgSize = getIntent().getIntExtra("imgSize", 0);
		initWidget();
		tv_title.setText(R.string.jiankong_showImage);
		Display display=this.getWindowManager().getDefaultDisplay();
		screenWidth=display.getWidth();
		screenHeight=display.getHeight();
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ShowImgActivity.this.finish();
			}
		});
		PhotosGalleryAdapters adapters = new PhotosGalleryAdapters(
    			this, gatewayName);
		mygallery.setAdapter(adapters);
		mygallery.setVerticalFadingEdgeEnabled(false);
		mygallery.setHorizontalFadingEdgeEnabled(false);
		// Opens on the page at the position that was tapped in the list.
		mygallery.setSelection(currentItem);
		mygallery.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// isShow starts false, so the first long press shows the title bar and the next
				// hides it. Returning false leaves the event unconsumed.
				if (isShow) {
					showTitle.setVisibility(View.GONE);
				} else {
					showTitle.setVisibility(View.VISIBLE);
				}
				isShow = !isShow;	
				return false;
			}
        });
	}
	private void initWidget(){
		showTitle = (RelativeLayout)findViewById(R.id.showTitle);
		mygallery = (MyGallery)findViewById(R.id.gv_webcam_showimg);
		tv_title = (TextView)findViewById(R.id.tv_title);
		iv_back = (ImageView)findViewById(R.id.iv_logo);
	}
	public class PhotosGalleryAdapters extends BaseAdapter {
		private Context mContext;
		private int fileLength = 0;
		PhotosGalleryAdapters(Context c) {
			mContext = c;
		}

		public PhotosGalleryAdapters(Context c, String gatewayName) {
			mContext = c;
			File root = StringUtil.getFileImgPath(gatewayName);
			FileUtil fileUtil = new FileUtil();
			// Fills the activity's files field, which getCount and getView read, so this
			// constructor must run before the gallery asks for pages.
			files = root.listFiles(fileUtil.getImage());
			
		}

		
		@Override
		public int getCount() {
			return files.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotosImageView imageView = null;
			TextView textView = null;
			// files are shown newest first
			fileLength = files.length - position;
			
			// A new page is a vertical layout with a counter text above an image view sized to the
			// full screen.
			if (convertView == null) {
				imageView = new PhotosImageView(mContext);
				textView = new TextView(mContext);
				LinearLayout layout = new LinearLayout(mContext);
				layout.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT));
				textView.setLayoutParams(new Gallery.LayoutParams(
						 Gallery.LayoutParams.WRAP_CONTENT,
						 Gallery.LayoutParams.WRAP_CONTENT));
				layout.setGravity(Gravity.CENTER_HORIZONTAL);
				textView.setTextSize(16);
				imageView.setLayoutParams(new Gallery.LayoutParams(screenWidth, screenHeight));
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(textView);
				layout.addView(imageView);
				convertView = layout;
			} else {
				LinearLayout layout = (LinearLayout) convertView;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 2 decodes at half the width and half the height, which is a quarter of
			// the pixels.
			opts.inSampleSize = 2;
				if (files.length > position) {
					// The counter is 1-based, so the first of five pages reads 1/5.
					textView.setText((position + 1) +"/"+files.length);
					Bitmap imgs = null;
						imgs = BitmapFactory.decodeFile(files[fileLength - 1].getPath(), opts);
					if (imgs != null) {
						// For example, on a 720x1280 screen a decoded 960x540 bitmap gets scale
						// 0.75 and is drawn at 720x405.
						float scale = getScale(imgs);
						int width = (int) (imgs.getWidth() * scale);
						int height = (int) (imgs.getHeight() * scale);
						Bitmap imageBitmap = Bitmap.createScaledBitmap(
								imgs, width, height, true);
						imageView.setImageWidth(width);
						imageView.setImageHeight(height);
						imageView.setImageBitmap(imageBitmap);
					}
				}
			return convertView;
		}
	}
    /**
     * 图片的缩放
     */
    private float getScale(Bitmap bitmap) {
            // Takes the smaller of the two ratios so the whole image fits. The limiting side fills
            // the screen and the other side keeps the aspect ratio, which can scale the image up
            // as well as down.
            float w = (float) screenWidth / bitmap.getWidth();
            float h = (float) screenHeight / bitmap.getHeight();
            return Math.min(w, h);
    }
}
