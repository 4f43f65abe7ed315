/*
 * Collects the registration form, validates it, sends a register request, and on success stores
 * the account in the "users" preferences, then syncs gateways before opening MainActivity. Control
 * runs from onClick to RegisterAccount, then RegisterRequest, then syncGateway, which calls
 * initPolling and updateGateway. The register callback sets isOtherUser and currentNewUser, and
 * syncGateway and updateGateway read them afterwards. The "maxtime" and "defaultGateway"
 * preference files are shared across these steps. One ProgressDialog covers both network stages.
 */
package com.telvetia.znjj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.MaxTimeDao;
import com.telvetia.znjj.db.table.TB_Gateway;
import com.telvetia.znjj.db.table.Tb_MaxTime;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.GatewayBean;
import com.telvetia.znjj.net.bean.RegisterBean;
import com.telvetia.znjj.net.bean.SyncGatewayBean;
import com.telvetia.znjj.net.impl.RegisterRequest;
import com.telvetia.znjj.net.impl.SyncGatewayRequest;
import com.telvetia.znjj.net.polling.PollingService;
import com.telvetia.znjj.util.MD5Util;
import com.telvetia.znjj.util.SaveDataUtil;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.ToastShow;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private EditText register_account, register_pass, register_phone,
			register_realName, register_email;
	private Button btn_register;
	private ImageView iv_logo, iv_alarm;
	private TextView tv_title;
	private SharedPreferences maxTimes = null;
	private SharedPreferences gateway = null;
	private GatewayDao gatewayDao = null;
	/**
	 * Set only when the registered id differs from the stored "users" userId; RegisterRequest
	 * resets both before each attempt so an earlier result cannot carry over.
	 */
	private boolean isOtherUser = false;
	private int currentNewUser;
	private MaxTimeDao maxTimeDao = null;
	/**
	 * Timestamps read from the "maxtime" preferences (-1 when a key is absent) and copied into a
	 * Tb_MaxTime row by syUserMaxtime.
	 */
	private long shebeiMaxTime,moshiMaxTime,gatewayMaxTime,alertMaxTime,userMessageMaxTime,webCamMaxtime;
	/**
	 * Taken from the launching intent's "state" extra (default 1) and passed unchanged to
	 * MainActivity.
	 */
	private int state=1;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_register_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.command_titlebar_onup_noother);
		initWidget();
		// These preference names must match the ones read again in syncGateway, updateGateway and
		// syUserMaxtime.
		maxTimes = getSharedPreferences("maxtime", Activity.MODE_PRIVATE);
		gateway = getSharedPreferences("defaultGateway", Activity.MODE_PRIVATE);
		tv_title.setText(getResources().getString(R.string.register_mian));
		iv_alarm.setVisibility(View.GONE);
		btn_register.setOnClickListener(this);
		iv_logo.setOnClickListener(this);
		state=getIntent().getIntExtra("state", 1);
	}
	
	private void initWidget() {
		maxTimeDao = MaxTimeDao.newInstance(this);
		gatewayDao = GatewayDao.newInstance(this);
		register_account = (EditText) findViewById(R.id.register_account); 
		register_pass = (EditText) findViewById(R.id.register_password);
		register_realName = (EditText) findViewById(R.id.register_real_name);
		register_phone = (EditText) findViewById(R.id.register_phone);
		register_email = (EditText) findViewById(R.id.register_email);
		btn_register = (Button) findViewById(R.id.btn_register);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_alarm = (ImageView) findViewById(R.id.iv_alarm);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		// Touches outside the dialog do not dismiss it, so it stays up until one of the network
		// callbacks dismisses it.
		pDialog=new ProgressDialog(RegisterActivity.this);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setMessage(getResources().getString(R.string.register_ing));
	}

	// 注册提交
	private void RegisterAccount() {
		String account = register_account.getText().toString();
		String pass = register_pass.getText().toString().trim();  //  去除前后空格
		String realName = register_realName.getText().toString();
		String phone = register_phone.getText().toString();
		String email = register_email.getText().toString();
		if (account.equals("")) {
			Toast.makeText(this, R.string.register_account_notNull,
					Toast.LENGTH_LONG).show();
		} else if (pass.equals("")) {
			Toast.makeText(this, R.string.register_pass_notNull,
					Toast.LENGTH_LONG).show();
		} else {
			pass = MD5Util.getMD5(pass);
			if (realName.equals("")) {
				Toast.makeText(this, R.string.register_realName_notNull,
						Toast.LENGTH_LONG).show();
			} else {
				if (phone.equals("")) {
					Toast.makeText(this, R.string.register_phone_notNull,
							Toast.LENGTH_LONG).show();
				} else if (email.equals("")) {
					Toast.makeText(this, R.string.register_email_notNull,
							Toast.LENGTH_LONG).show();
				} else {
					if (!isEmail(email)) {
						Toast.makeText(this, R.string.register_email_format_error,
								Toast.LENGTH_LONG).show();
					}else {
						RegisterRequest(account, pass, realName, phone, email);
					}
				}
				
			}
		}

	}
	
	/**
	 *         验证Email
	 * @param email 待验证的字符串
	 * @return 如果是符合的字符串, 返回 <b>true </b>,否则为 <b>false </b>
	 */
	public   boolean isEmail(String email) { 
	    String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
	    Pattern p = Pattern.compile(regex); 
	    Matcher m = p.matcher(email); 
	    return m.matches(); 
	}

	/**
	 * @param account
	 *            ：账户
	 * @param pass
	 *            ：密码
	 * @param realName
	 *            ：真实姓名
	 * @param phone
	 *            ：手机号码
	 * @param email
	 *            ：邮箱
	 */
	public void RegisterRequest(String account, String pass, String realName,
			String phone, String email) {
		// The dialog shows until a callback dismisses it; isOtherUser and currentNewUser are
		// cleared here because the success branch sets them.
		pDialog.show();
		isOtherUser = false;
		currentNewUser = -1;
		RegisterBean registerBean = new RegisterBean();
		registerBean.setUserName(account);
		registerBean.setPassword(pass);
		registerBean.setRealName(realName);
		registerBean.setMobileNo(phone);
		registerBean.setEmail(email);
		RequestManager.connection(new RegisterRequest(this, new IRespose<RegisterBean>() {
					@Override
					public void doResult(RegisterBean registerBean, int requestId) {
						if (null != registerBean) {
							// Result 0 is a rejection whose error code 1, 2 or 3 picks the
							// "already exists" message for account, phone or email. Result 1 is
							// success.
							if (registerBean.getResult() == 0) {
								if (registerBean.getError() == 1) {
									Toast.makeText(getApplicationContext(),
											R.string.register_error_account_already_exists,
											Toast.LENGTH_LONG).show();
									pDialog.dismiss();
								} else if (registerBean.getError() == 2) {
									Toast.makeText(getApplicationContext(),
											R.string.register_error_phone_already_exists,
											Toast.LENGTH_LONG).show();
									pDialog.dismiss();
								} else if (registerBean.getError() == 3) {
									Toast.makeText(getApplicationContext(),
											R.string.register_error_email_already_exists,
											Toast.LENGTH_LONG).show();
									pDialog.dismiss();
								}
							} else if (registerBean.getResult() == 1) {
								pDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										R.string.register_success, Toast.LENGTH_LONG)
										.show();
								SharedPreferences users = getSharedPreferences("users", Activity.MODE_PRIVATE);
								SharedPreferences.Editor usersEditor = users.edit();
								// The new id is compared with the previously stored userId. On a
								// match the User statics are updated directly. Otherwise the old
								// user's sync timestamps are archived under the old id before the
								// preferences below overwrite it.
								int userid = users.getInt("userId", -1);
								if (userid == registerBean.getUserId()) {
									User.setUserId(registerBean.getUserId());
									User.setEmail(registerBean.getEmail());
								} else {
									isOtherUser = true;
									currentNewUser = registerBean.getUserId();
									syUserMaxtime(account, pass, userid);
								}
								usersEditor.putBoolean("autologin", false);
								usersEditor.putString("userName", account);
								// pass here is the MD5 hash captured from RegisterAccount, so the
								// stored password is the hash, which is why syncGateway hashes the
								// field before comparing.
								usersEditor.putString("password", pass);
								usersEditor.putInt("userId", registerBean.getUserId());
								usersEditor.putBoolean("isClose", false);
								usersEditor.commit();
								// Runs after the commit and after isOtherUser/currentNewUser are
								// set, because syncGateway chooses the user id from them.
								syncGateway();
							}
						}
					}

					@Override
					public void doException(Exception exception) {
						ToastShow.showMessage(R.string.net_error);
						exception.printStackTrace();
						pDialog.dismiss();
					}
				}, 0, true, registerBean));

	}

	// 如果和原来的账号不一致，就绑定默认网关和userId
	private void updateGateway() {
		// notbindgateway true means stay here and show the "not bound" toast. The same user always
		// proceeds. A different user proceeds only if the dao reports its default gateway for the
		// new id and getFirstGateway is non-null. In that case the default gateway id and name are
		// written to "defaultGateway". If getFirstGateway is null, User's id is reset to -1.
		boolean notbindgateway = true;
		if (isOtherUser) {
			User.setUserId(currentNewUser);
			SharedPreferences defaultgateway = getSharedPreferences("defaultGateway", Activity.MODE_PRIVATE);
			GatewayDao gatewayDao = GatewayDao.newInstance(RegisterActivity.this);
			if (gatewayDao.hastheGateway(User.getUserId(), gatewayDao.getDefaultGateway())) {
				if (gatewayDao.getFirstGateway()!= null) {
					SharedPreferences.Editor editor = defaultgateway.edit();
					editor.putString("id", gatewayDao.getDefaultGateway());
					editor.putString("name", gatewayDao.getDefaultGatewayName());
					editor.commit();
					notbindgateway = false;
				}else {
					User.setUserId(-1);
					notbindgateway = true;
				}
			} 
		} else {
			notbindgateway = false;
		}
		if (!notbindgateway) {
			// Resets the drawer selection to the first item before MainActivity starts.
			DrawerlayoutFragment.currentItem=0;
			Intent mIntent = new Intent(this, MainActivity.class);
			mIntent.putExtra("state", state);
			startActivity(mIntent);
			finish();
		}else {
			ToastShow.showMessage(getResources().getString(R.string.login_notbind_gatwayid));
		}
	}

	/**
	 * Saves the six timestamps and the default gateway id (default "-1") as one Tb_MaxTime row
	 * keyed by the given userId. It then clears both preference files, so the next user starts
	 * with every timestamp at -1. Because this runs before syncGateway, a new user's sync sends -1
	 * as the modify time. userName and pass are not read.
	 */
	public void syUserMaxtime(String userName, String pass, int userId) {
    	shebeiMaxTime = maxTimes.getLong(SaveKeyBean.getShebeiMaxTime(), -1);
    	moshiMaxTime = maxTimes.getLong(SaveKeyBean.getMoshiMaxTime(), -1);
    	gatewayMaxTime = maxTimes.getLong("gatewayMaxTime", -1);
    	alertMaxTime = maxTimes.getLong(SaveKeyBean.getAlarmMaxTime(), -1);
    	userMessageMaxTime = maxTimes.getLong("usermessagetMaxTime", -1);
    	webCamMaxtime = maxTimes.getLong(SaveKeyBean.getWebcamMaxTime(), -1);
    	String gatewayId = gateway.getString("id", "-1");
    	Tb_MaxTime maxtime = new Tb_MaxTime();
    	maxtime.setGatewayId(gatewayId);
    	maxtime.setUserId(userId);
    	maxtime.setAlarmMaxTime(alertMaxTime);
    	maxtime.setGatewayMaxTime(gatewayMaxTime);
    	maxtime.setMoshiMaxTime(moshiMaxTime);
    	maxtime.setShebeiMaxTime(shebeiMaxTime);
    	maxtime.setUsermessagetMaxTime(userMessageMaxTime);
    	maxtime.setWebcamMaxTime(webCamMaxtime);
		maxTimeDao.update(maxtime);
		maxTimes.edit().clear().commit();
		gateway.edit().clear().commit();
		
	}

	/**
	 * 同步网关信息
	 */
	private void syncGateway() {
		pDialog.setMessage(getResources().getString(R.string.net_loading));
		pDialog.show();
		SyncGatewayBean syncGatewayBean = new SyncGatewayBean();
		// The last gateway sync time, -1 if never synced or just cleared by syUserMaxtime.
		syncGatewayBean.setModifyTime(maxTimes.getLong("gatewayMaxTime", -1));
		syncGatewayBean.setUserId(isOtherUser ? currentNewUser
				: User.getUserId());
		RequestManager.connection(new SyncGatewayRequest(this,
				new IRespose<SyncGatewayBean>() {

					@Override
					public void doResult(SyncGatewayBean syncGatewayBean,
							int requestId) {
						// A null reply only shows a toast and does not navigate. Result 0 means
						// nothing to apply, so polling starts and navigation proceeds. Any other
						// result applies the returned gateway list first.
						if (null == syncGatewayBean) {
							ToastShow.showMessage(R.string.net_login_getMsg_error);
						} else if (syncGatewayBean.getResult() == 0) {
							initPolling();
							updateGateway();
						} else {
							List<GatewayBean> gateways = syncGatewayBean
									.getGateways();
							if (null != gateways && gateways.size() > 0) {
								// The new modify time is committed before the items are applied,
								// so the next sync starts from the server's time even if applying
								// an item fails.
								maxTimes.edit()
										.putLong("gatewayMaxTime", syncGatewayBean.getModifyTime())
										.commit();
								for (GatewayBean gatewayBean : gateways) {
									// syncType 1 deletes by gateway id and 2 updates the row with
									// that id. Any other value inserts a new row with the same
									// fields.
									switch (gatewayBean.getSyncType()) {
									case 1://Delete
										gatewayDao.deleteByID(gatewayBean.getGatewayId());
										break;
									case 2:// update操作
										TB_Gateway gateway = new TB_Gateway();
										gateway.setHardwareVer(gatewayBean.getHardwareVer());
										gateway.setGatewayId(gatewayBean.getGatewayId());
										gateway.setMemo(gatewayBean.getMemo());
										gateway.setModel(gatewayBean.getModel());
										gateway.setName(gatewayBean.getName());
										gateway.setSoftwareVer(gatewayBean.getSoftwareVer());
										gateway.setUserId(gatewayBean.getUserId());
										gatewayDao.update(gatewayBean.getGatewayId(), gateway);
										break;
									default://add操作
										gateway = new TB_Gateway();
										gateway.setHardwareVer(gatewayBean.getHardwareVer());
										gateway.setGatewayId(gatewayBean.getGatewayId());
										gateway.setMemo(gatewayBean.getMemo());
										gateway.setModel(gatewayBean.getModel());
										gateway.setName(gatewayBean.getName());
										gateway.setSoftwareVer(gatewayBean.getSoftwareVer());
										gateway.setUserId(gatewayBean.getUserId());
										gatewayDao.insert(gateway);
										break;
									}
								}
							}
							initPolling();
							updateGateway();
						}
						// After the sync, the password field is cleared if its hash equals the
						// stored password, which is the account just registered. The exception
						// path repeats this check.
						pDialog.dismiss();
						if (SaveDataUtil.newInstance(
								RegisterActivity.this).isExist("users")) {
							if (MD5Util.getMD5(register_pass
									.getText()
									.toString().trim())
									.equals(getSharedPreferences(
											"users",
											Activity.MODE_PRIVATE)
											.getString(
													"password",
													""))) {
								register_pass.setText("");
							}
						}
					}

					@Override
					public void doException(Exception exception) {
						ToastShow.showMessage(R.string.net_error);
						exception.printStackTrace();
						pDialog.dismiss();
						if (SaveDataUtil.newInstance(
								RegisterActivity.this).isExist("users")) {
							if (MD5Util.getMD5(register_pass
									.getText()
									.toString().trim())
									.equals(getSharedPreferences(
											"users",
											Activity.MODE_PRIVATE)
											.getString(
													"password",
													""))) {
								register_pass.setText("");
							}
						}
					}

				}, 0, true, syncGatewayBean));
	}

	public void initPolling() {
		// Calling startService on a service that is already running only delivers another start
		// command, so repeating this is harmless.
		startService(new Intent(this, PollingService.class));
	}

	@Override
	public void onClick(View v) {
		// The logo acts as a close button that finishes this screen; other ids are ignored.
		switch (v.getId()) {
		case R.id.btn_register:
			RegisterAccount();
			break;
		case R.id.iv_logo:
			finish();
			break;
		default:
			break;
		}
	}
}
