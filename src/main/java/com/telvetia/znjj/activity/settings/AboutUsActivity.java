/*
 * Shows the about page by reading the bundled asset About.html into a string and loading it into a
 * WebView under a custom title bar. The back icon closes the activity.
 */
package com.telvetia.znjj.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseActivity;

import java.io.InputStream;

/**
 * 关于我们。
 */
public class AboutUsActivity  extends BaseActivity{
	
	ImageView back=null;
	TextView tv_title;
	WebView wb_content;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView, and the title layout
		// can only be applied after it, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_settings_aboutus);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.command_titlebar_onup_noother);
		initWidget();
		tv_title.setText(getResources().getString(R.string.settings_aboutUs));
		// Runs after initWidget because setContent writes into wb_content.
		getStringByHtml("About.html");
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void initWidget() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		back = (ImageView) findViewById(R.id.iv_logo);
		wb_content = (WebView) findViewById(R.id.tv_activity_help);
	}
	/**
	 * Reads the asset in 8192-byte chunks and appends each chunk as text. Any exception ends
	 * reading, and whatever was collected so far is still displayed, so a missing asset shows an
	 * empty page.
	 */
	private void getStringByHtml(String htmlName) {
		StringBuffer strbuffer = new StringBuffer();
		try {
			InputStream is = getAssets().open(htmlName);
			byte[] buffer = new byte[8192];
			int length = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = is.read(buffer)) > 0) {
				strbuffer.append(new String(buffer, 0, length));
			}
		} catch (Exception e) {
		}
		setContent(strbuffer.toString());
	}
	
	private void setContent(String data) {
		wb_content.getSettings().setDefaultTextEncodingName("UTF-8");
		// The empty base URL and history URL mean the HTML is loaded with no origin to resolve
		// relative links against.
		wb_content.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
	}
}
