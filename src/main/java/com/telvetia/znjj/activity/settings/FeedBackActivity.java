/*
 * Collects a feedback message and an optional e-mail and submits them with the user id, device
 * model, OS release and app version through RequestManager. The device, OS and client-version
 * labels are filled in onCreate, and appVer is kept for the submission. A full-screen popup built
 * by initPopWin offers the feedback types. Its buttons share this activity's onClick with the main
 * screen's views. The phone and web entries hand off to the dialer and the browser. A progress
 * dialog covers the time from submission to response.
 */
package com.telvetia.znjj.activity.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetia.znjj.R;
import com.telvetia.znjj.User;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.FeedBackBean;
import com.telvetia.znjj.net.impl.SubmitFeedBackRequest;

/**
 * 意见反馈界面。
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_logo;
	private ImageView iv_help;
	private TextView clientInfo;
	private TextView systemInfo;
	private TextView phoneshebei;
	private LinearLayout setting_phone;
	private TextView feedback_phone;
	private TextView feedback_web;
	private Button btn_settings_feedbackType;
	private Button btn_settings_submit;
	private EditText et_feedback_useremail;
	private EditText et_feedback_conent;
	/**
	 * Starts at -1 until a type is picked in the popup.
	 */
	private int feedbackType = -1;
	private AlertDialog dialog = null;
	private PopupWindow popWindow;
	private LayoutInflater inflater;
	private Button feedback_new;
	private Button feedback_view;
	private Button feedback_cancel;
	private String[] items = { "新功能意见", "界面不流畅" };
	/**
	 * Filled from the package info in onCreate. It stays null if that lookup throws, and null is
	 * then what gets submitted.
	 */
	private String appVer;

	private ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_settings_feedback_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.command_titlebar_onup_noother);
		initWidget();
		pdialog = new ProgressDialog(this);
		pdialog.setMessage(getResources().getString(
				R.string.feedback_commit_fb));
		iv_logo.setOnClickListener(this);
		btn_settings_submit.setOnClickListener(this);
		btn_settings_feedbackType.setOnClickListener(this);
		setting_phone.setOnClickListener(this);
		feedback_phone.setOnClickListener(this);
		feedback_web.setOnClickListener(this);
		tv_title.setText(getResources().getString(R.string.settings_feedback));
		phoneshebei.setText("设备:Android"); // 手机设备
		systemInfo.setText("系统:" + Build.VERSION.RELEASE); // 系统
		PackageManager pm = getPackageManager(); // 得到包管理器

		try {
			// Looks up this app's own package with flags 0, which is enough to read versionName.
			PackageInfo info = pm
					.getPackageInfo(getPackageName(), 0);
			clientInfo.setText("客户端版本:V" + info.versionName); // 客户端信息
			appVer=info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	private void initWidget() {
		et_feedback_useremail = (EditText) findViewById(R.id.et_feedback_useremail);
		clientInfo = (TextView) findViewById(R.id.clientInfo);
		systemInfo = (TextView) findViewById(R.id.systemInfo);
		phoneshebei = (TextView) findViewById(R.id.phoneshebei);
		feedback_web = (TextView) findViewById(R.id.feedback_web);
		setting_phone = (LinearLayout) findViewById(R.id.setting_phone);
		feedback_phone = (TextView) findViewById(R.id.feedback_phone);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_settings_feedbackType = (Button) findViewById(R.id.btn_settings_feedbackType);
		et_feedback_conent = (EditText) findViewById(R.id.et_feedback_conent);
		btn_settings_submit = (Button) findViewById(R.id.btn_settings_submit);
	}

	/**
	 * Handles clicks from the main layout and from the popup buttons. popWindow is only used in
	 * the popup cases, and those buttons exist only after initPopWin has created it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logo:
			finish();
			break;
		case R.id.feedback_btn_new:
			btn_settings_feedbackType.setText(feedback_new.getText().toString());
			feedbackType = 1;
			popWindow.dismiss();
			break;
		case R.id.feedback_btn_view:
			btn_settings_feedbackType.setText(feedback_view.getText()
					.toString());
			feedbackType = 1;
			popWindow.dismiss();
			break;
		case R.id.feedback_btn_cancel:
			popWindow.dismiss();
			break;
		case R.id.btn_settings_feedbackType:
			initPopWin();
			break;
		// ACTION_DIAL only opens the dialer with the number filled in; the call is not placed
		// without the user.
		case R.id.feedback_phone:
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:000-0000-0000"));
			// NEW_TASK starts the dialer in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		// Opens the link in a browser and also closes this screen, so the user does not come back
		// to the form.
		case R.id.feedback_web:
			Uri uri = Uri.parse("http://www.baidu.com");
			Intent inten = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(inten);
			finish();
			break;

		case R.id.btn_settings_submit:
			// Content is not trimmed here, so text made only of spaces still counts as non-empty
			// and is submitted.
			if ("".equals(et_feedback_conent.getText().toString())) {
				Toast.makeText(
						this,
						getResources().getString(R.string.feedback_content), Toast.LENGTH_SHORT)
						.show();
			} else {
				FeedBackBean bean = new FeedBackBean();
				bean.setContent(et_feedback_conent.getText().toString());
				bean.setUserId(User.getUserId());
				// An empty e-mail field falls back to the e-mail stored for the signed-in user.
				if (et_feedback_useremail.getText().toString().equals("")) {
					bean.setEmail(User.getEmail());
				} else {
					bean.setEmail(et_feedback_useremail.getText().toString());
				}
				// An empty model string is replaced with "android" so the device name is never
				// blank.
				if (Build.MODEL.equals("")) {
					bean.setDeviceName("android");
				} else {
					bean.setDeviceName(Build.MODEL);
				}
				bean.setSystemVer(Build.VERSION.RELEASE);
				bean.setAppVer(appVer);
				submitFeedBack(bean);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new PopupWindow and inflates its view on every call, replacing the earlier
	 * popWindow reference.
	 */
	private void initPopWin() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_settings_feedback, null);
		// 加载PopupWindow视图

		popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		feedback_new = (Button) view.findViewById(R.id.feedback_btn_new);
		feedback_view = (Button) view.findViewById(R.id.feedback_btn_view);
		feedback_cancel = (Button) view.findViewById(R.id.feedback_btn_cancel);
		// 设置各个按钮的监听器
		feedback_new.setOnClickListener(this);
		feedback_view.setOnClickListener(this);
		feedback_cancel.setOnClickListener(this);

		// 为PopupWindow设置视图
		popWindow.setContentView(view);

		popWindow.showAsDropDown(view);

		// Tapping the popup's background closes it without choosing a type.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}

			}
		});
	}

	/**
	 * Shows the progress dialog before sending; both callbacks dismiss it.
	 */
	private void submitFeedBack(FeedBackBean bean) {
		pdialog.show();
		RequestManager
				.connection(new SubmitFeedBackRequest(this,
						new IRespose<FeedBackBean>() {

							@Override
							public void doResult(FeedBackBean t, int id) {
								// A missing response and a result of 0 both count as failure, and
								// the form is left untouched so the user can retry.
								if (t == null || t.getResult() == 0) {
									Toast.makeText(
											FeedBackActivity.this,
											getResources().getString(
													R.string.net_submit_error),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											FeedBackActivity.this,
											getResources().getString(
													R.string.net_submit_succress),
											Toast.LENGTH_SHORT).show();
									// On success the content and type label are reset. The e-mail
									// field keeps its value.
									et_feedback_conent.setText("");
									btn_settings_feedbackType.setText(getResources().getString(R.string.feedback_type));
									
								}
								// Runs after both branches, so the dialog always closes once a
								// response arrives.
								pdialog.dismiss();
							}

							@Override
							public void doException(Exception e) {
								Toast.makeText(
										FeedBackActivity.this,
										getResources().getString(
												R.string.net_error), Toast.LENGTH_SHORT).show();
								e.printStackTrace();
								pdialog.dismiss();
							}
						}, 0, true, bean));
	}

}
