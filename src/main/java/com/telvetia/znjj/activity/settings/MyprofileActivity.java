/*
 * Shows the signed-in user's profile read-only. The user name comes from the "users" shared
 * preferences file. Name, email, address and creation time come from a GetUser object passed in
 * the launching intent under "myprofile". The logo button closes the screen, and the five profile
 * rows all send clicks to this activity's own onClick.
 */
package com.telvetia.znjj.activity.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.net.bean.GetUser;
import com.telvetia.znjj.util.DateTool;

/**
 * Implements OnClickListener so the profile rows share one click handler on the activity.
 */
public class MyprofileActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout actvity_setting_mypro_address,
			actvity_setting_mypro_email, actvity_setting_mypro_file,
			actvity_setting_mypro_name, actvity_setting_mypro_handlerTime; // 用户名称 邮箱
																			// 地址
																			// 头像
																			// 建档时间
	private TextView tv_myprofile_address, tv_myprofile_email,
			tv_myprofile_name, tv_myprofile_handlerTime, tv_myprofile_username;
	private ImageView iv_logo;
	private TextView tv_title;
	private SharedPreferences user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_settings_myprofile);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.command_titlebar_onup_noother);
		// Views must be looked up before any setText call below.
		initWidget();// 初始化控件
		user = getSharedPreferences("users", Context.MODE_PRIVATE);

		// info is null when the intent has no "myprofile" extra; then only the user name and title
		// are filled in.
		GetUser info = (GetUser) getIntent().getSerializableExtra("myprofile");
		// If no user name is stored, the not-bound text is shown instead.
		tv_myprofile_username.setText(user.getString("userName",
				getResources().getString(R.string.myfile_not_bind)));
		if (info != null) {
			// An empty string leaves the layout's default text in place.
			if (!"".equals(info.getName())) {
				tv_myprofile_name.setText(info.getName());
			}
			if (!"".equals(info.getEmail())) {
				tv_myprofile_email.setText(info.getEmail());
			}
			if (!"".equals(info.getAddress())) {
				tv_myprofile_address.setText(info.getAddress());
			}
			// Unlike the text fields, the creation time is always set when info exists, with no
			// empty check.
			tv_myprofile_handlerTime.setText(DateTool.parseDate(
					3, info.getCreateTime()));
		}
		tv_title.setText(getResources().getString(R.string.settings_myprofile));
		iv_logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyprofileActivity.this.finish();
			}
		});
		// All five rows register this activity as their listener, so each click reaches onClick
		// with the row's view.
		actvity_setting_mypro_handlerTime.setOnClickListener(this);
		actvity_setting_mypro_file.setOnClickListener(this);
		actvity_setting_mypro_email.setOnClickListener(this);
		actvity_setting_mypro_address.setOnClickListener(this);
		actvity_setting_mypro_name.setOnClickListener(this);
	}

	/*
	 * 初始化控件
	 */
	private void initWidget() {
		actvity_setting_mypro_handlerTime = (RelativeLayout) MyprofileActivity.this
				.findViewById(R.id.actvity_setting_mypro_handlerTime);

		actvity_setting_mypro_file = (RelativeLayout) MyprofileActivity.this
				.findViewById(R.id.actvity_setting_mypro_file);

		actvity_setting_mypro_email = (RelativeLayout) MyprofileActivity.this
				.findViewById(R.id.actvity_setting_mypro_email);

		actvity_setting_mypro_address = (RelativeLayout) MyprofileActivity.this
				.findViewById(R.id.actvity_setting_mypro_address);

		actvity_setting_mypro_name = (RelativeLayout) MyprofileActivity.this
				.findViewById(R.id.actvity_setting_mypro_name);

		tv_myprofile_username = (TextView) MyprofileActivity.this
				.findViewById(R.id.tv_myprofile_username);

		tv_myprofile_name = (TextView) MyprofileActivity.this
				.findViewById(R.id.tv_myprofile_name);

		tv_myprofile_email = (TextView) MyprofileActivity.this
				.findViewById(R.id.tv_myprofile_email);

		tv_myprofile_address = (TextView) MyprofileActivity.this
				.findViewById(R.id.tv_myprofile_address);

		tv_myprofile_handlerTime = (TextView) MyprofileActivity.this
				.findViewById(R.id.tv_myprofile_handlerTime);

		iv_logo = (ImageView) MyprofileActivity.this
				.findViewById(R.id.iv_logo);
		tv_title = (TextView) MyprofileActivity.this
				.findViewById(R.id.tv_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
}
