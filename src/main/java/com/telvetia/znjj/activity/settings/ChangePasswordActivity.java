/*
 * Lets a signed-in user change their password. Before any request, all three fields must be
 * non-blank and the new password must equal the confirmation. Both the old and new passwords are
 * sent as MD5 hashes together with User.getUserId() through RequestManager. A progress dialog is
 * shown from submission until the response or exception arrives. On success, the locally stored
 * password hash is replaced and the screen closes.
 */
package com.telvetia.znjj.activity.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetia.znjj.R;
import com.telvetia.znjj.User;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.ChangePasswordBean;
import com.telvetia.znjj.net.impl.ChangePasswordRequest;
import com.telvetia.znjj.util.MD5Util;

/**
 * The activity is its own click listener. onClick tells the back icon and the submit button apart
 * by view id.
 */
public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_logo;
	private Button btn_changepassword;
	private EditText et_settings_oldpassword;
	private EditText et_settings_newpassword;
	private EditText et_settings_surepassword;

	/**
	 * The "users" preferences file, where the hashed password is kept.
	 */
	private SharedPreferences user;

	/**
	 * Created once in onCreate and reused for every submission.
	 */
	private ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_settings_changepassword);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.command_titlebar_onup_noother);
		initWidget();
		pdialog = new ProgressDialog(this);
		pdialog.setMessage(getResources().getString(R.string.net_submiting));
		tv_title.setText(getResources().getString(
				R.string.settings_changePassword));
		user = getSharedPreferences("users", Context.MODE_PRIVATE);
		iv_logo.setOnClickListener(this);
		btn_changepassword.setOnClickListener(this);
	}

	private void initWidget() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		btn_changepassword = (Button) findViewById(R.id.btn_settings_changepassword);
		et_settings_newpassword = (EditText) findViewById(R.id.et_settings_newpassword);
		et_settings_oldpassword = (EditText) findViewById(R.id.et_settings_oldpassword);
		et_settings_surepassword = (EditText) findViewById(R.id.et_settings_surepassword);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logo:
			ChangePasswordActivity.this.finish();
			break;

		case R.id.btn_settings_changepassword:
			// Each field is trimmed before the check, so input made only of spaces counts as
			// empty.
			if ("".equals(et_settings_newpassword.getText().toString().trim())
					|| "".equals(et_settings_oldpassword.getText().toString()
							.trim())
					|| "".equals(et_settings_surepassword.getText().toString()
							.trim())) {
				Toast.makeText(this.getApplicationContext(),
						R.string.password_input_info, Toast.LENGTH_SHORT).show();
			} else {
				// Comparison is also on trimmed text, so "abc " and "abc" count as equal. The same
				// trimmed value is what gets hashed later.
				if (!et_settings_newpassword.getText().toString().trim()
						.equals(et_settings_surepassword.getText().toString().trim())) {
					Toast.makeText(
							this.getApplicationContext(),
							R.string.password_new_now_notagreed,
							Toast.LENGTH_SHORT).show();
				} else {
					changepasswordRequest();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the progress dialog first; both callback paths dismiss it.
	 */
	private void changepasswordRequest() {
		pdialog.show();
		ChangePasswordBean changepasswordBean = new ChangePasswordBean();
		// Only hashes leave the device. The server compares the old-password hash against its own
		// record.
		changepasswordBean.setOldpassword(MD5Util.getMD5(et_settings_oldpassword
				.getText().toString().trim()));
		changepasswordBean.setPassword(MD5Util.getMD5(et_settings_newpassword
				.getText().toString().trim()));
		changepasswordBean.setUserId(User.getUserId());
		RequestManager.connection(new ChangePasswordRequest(
				this.getApplicationContext(),
				new IRespose<ChangePasswordBean>() {

					@Override
					public void doResult(ChangePasswordBean t, int id) {
						// A null bean means the response could not be read, and it gets a separate
						// message from a rejected change.
						if (t == null) {
							Toast.makeText(
									ChangePasswordActivity.this
											.getApplicationContext(),
									getResources()
											.getString(
													R.string.net_getMsg_error),
									Toast.LENGTH_SHORT).show();
						} else if (t.getResult() == 0) {
							Toast.makeText(
									ChangePasswordActivity.this
											.getApplicationContext(),
									getResources().getString(
											R.string.password_error), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									ChangePasswordActivity.this
											.getApplicationContext(),
									getResources().getString(
											R.string.password_succress), Toast.LENGTH_SHORT)
									.show();
							// The new hash is recomputed from the field, so the saved value
							// matches what was sent. commit writes it synchronously before the
							// activity finishes.
							user.edit()
									.putString(
											"password",
											MD5Util.getMD5(et_settings_newpassword
													.getText().toString()
													.trim())).commit();
							ChangePasswordActivity.this.finish();
						}
						// Reached on every doResult branch, so the dialog never stays open after a
						// response.
						pdialog.dismiss();

					}

					@Override
					public void doException(Exception e) {
						Toast.makeText(
								ChangePasswordActivity.this
										.getApplicationContext(),
								getResources().getString(R.string.net_error), Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
						pdialog.dismiss();

					}
				}, 0, true, changepasswordBean));

	}

}
