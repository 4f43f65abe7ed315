/*
 * Drives the sign-in screen and the startup chain that follows a successful login. Input is
 * checked first, then the MD5 of the password and the device's Android ID are sent to the login
 * service. On success each step starts the next from its own network callback: loginRequest, then
 * chcekApplicetion, then syncGateway, then updateGateway, which opens MainActivity and finishes
 * this screen. Steps share state through the "users", "maxtime" and "defaultGateway"
 * SharedPreferences and through isOtherUser and currentNewUser, which loginRequest sets and the
 * later steps read. If the server reports a newer version, a dialog downloads the APK on a worker
 * thread and reports progress through the Handler; the installer opens only if the file's
 * signatures match the installed app's.
 */
package com.telvetia.znjj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.User;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.MaxTimeDao;
import com.telvetia.znjj.db.table.TB_Gateway;
import com.telvetia.znjj.db.table.Tb_MaxTime;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.CheckApplicationBean;
import com.telvetia.znjj.net.bean.GatewayBean;
import com.telvetia.znjj.net.bean.LoginBean;
import com.telvetia.znjj.net.bean.SyncGatewayBean;
import com.telvetia.znjj.net.download.DownloadCallBack;
import com.telvetia.znjj.net.download.GetFileRequest;
import com.telvetia.znjj.net.impl.CheckApplicationRequest;
import com.telvetia.znjj.net.impl.LoginRequest;
import com.telvetia.znjj.net.impl.SyncGatewayRequest;
import com.telvetia.znjj.net.polling.PollingService;
import com.telvetia.znjj.util.MD5Util;
import com.telvetia.znjj.util.SIMCardInfo;
import com.telvetia.znjj.util.SaveDataUtil;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.util.ToastShow;
import com.umeng.analytics.MobclickAgent;

import android.content.pm.Signature;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 1.登陆获取当前应用最大的更新时间，网关最大更新时间
 * 2.初始化网关，取出首网关和最大更新时间
 */
@SuppressLint("InlinedApi")
public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "TAG";
    private TextView login_no_account;
    private EditText login_inputPhone;
    private EditText login_inputPW, login_inputTelNum;
    private Button btn_login;
    private SharedPreferences maxTimes = null;
    private SharedPreferences gateway = null;
    private GatewayDao gatewayDao = null;
    private RelativeLayout activity_login;
    private SharedPreferences user = null;
    private CheckBox ch_autoLogin = null;
    /**
     * Set to true after the first Enter-key login and never cleared in this class, so Enter can
     * start a login at most once per Activity instance; the button still works after that.
     */
    private boolean isOne = false;
    private String phoneNum = "";
    private String phone = "";
    private TextView login_relation_customer_phone;
    /**
     * Read from the launching Intent's "state" extra (default 1) and passed unchanged to
     * MainActivity in updateGateway.
     */
    private int state = 1;
    private String android_id = "";
    private boolean isFirstIn = false;
    // 不同用户最大的时间
    private long shebeiMaxTime;
    /**
     * These sync cursors are loaded from the "maxtime" preferences only in syUserMaxtime, with -1
     * when a key is absent, and archived there when another user logs in.
     */
    private long moshiMaxTime;
    private long gatewayMaxTime;
    private long alertMaxTime;
    private long userMessageMaxTime;
    private long webCamMaxtime;
    // 数据库操作
    private MaxTimeDao maxTimeDao = null;
    // 是否是第二用户
    private boolean isOtherUser = false;

    /**
     * Built during construction on the main thread, so it handles messages on the main looper.
     * Download callbacks post here so the progress dialog is updated through messages.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The Cancel button sets iscancel before cancelling, so a download the user
                // stopped does not also show a network-error toast.
                case ERROR:
                    if (!iscancel)
                        ToastShow.showMessage(getResources().getString(R.string.login_net_error));
                    break;
                case LOADING:
                    // Formats the bytes received and the total as sizes. The percentage keeps two
                    // decimals: obj 0.123456 gives round(1234.56)=1235, and 1235/100f=12.35, shown
                    // as "12.35%".
                    String all = StringUtil.getFileSize(pd_updateapp.getMax());
                    String load = StringUtil.getFileSize(msg.arg1);
                    String bili = Math.round(((Float) msg.obj) * 100 * 100) / 100f + "%";
                    pd_updateapp.setProgress(msg.arg1);
                    tv_updateapp_percentage.setText(bili);
                    tv_updateapp_bili.setText(load + "/" + all);
                    break;
                case LOAD:
                    // Sent only after the finished file passes the signature check, so the
                    // progress dialog stays open when the file is rejected.
                    updateAppDialog.dismiss();
                    ToastShow.showMessage(R.string.download_done);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Filled by chcekApplicetion and read again in its callback to compare the installed
     * versionCode with the server's.
     */
    PackageInfo info = null;
    GetFileRequest getFileRequest = null;
    /**
     * Only the download dialog's Cancel button sets this, and it is never reset, so later ERROR
     * messages in this Activity are also silent.
     */
    boolean iscancel = false;

    /*
     * 输入密码后键盘回车登陆
     */
    View.OnKeyListener onkeylistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on the key-down half of Enter, so one press does not trigger twice.
            // Returning true consumes the key so no newline reaches the field.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && !isOne) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                // Login only starts when the input method is active, but isOne is set either way,
                // so an Enter pressed with the keyboard hidden still uses up the one Enter login.
                if (imm.isActive()){
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    loginIng();
                }
                isOne = true;
                return true;
            }
            return false;
        }
    };

    /**
     * Attached to the update dialog. Pressing Back there also closes the login progress dialog if
     * it is showing. Returning false keeps the default Back handling, so the update dialog itself
     * is cancelled too.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            return false;
        }
    };
    private AlertDialog.Builder builder;
    /**
     * Handler message codes: ERROR shows a toast, LOADING updates progress, LOAD closes the
     * download dialog.
     */
    private static final int ERROR = 777;
    private static final int LOADING = 999;
    private static final int LOAD = 888;
    private TextView tv_updateapp_bili;
    private TextView tv_updateapp_percentage;
    private ProgressBar pd_updateapp;
    private Dialog updateAppDialog;
    private ProgressDialog pDialog;
    private CheckApplicationBean bean;
    /**
     * Holds the user id returned by the server when it differs from the stored one. It is reset to
     * -1 at the start of every login attempt.
     */
    private int currentNewUser;
    private SharedPreferences sync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        // 土司指示
        ToastShow.INIT(this);
        // 初始化控件
        initWidget();
        // 用户信息
        user = getSharedPreferences("users", Context.MODE_PRIVATE);

        // 获取SIM卡信息
        new SIMCardInfo(this);

        state = getIntent().getIntExtra("state", 1);
        // A true "msg" extra skips the login screen. Tracked activities are removed, this one
        // finishes, and MainActivity is opened with the same flag; none of the setup below runs.
        if (getIntent().getBooleanExtra("msg", false)) {
            ActivityControlTool.removeActivity();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("msg", true);
            LoginActivity.this.finish();
            startActivity(intent);
        } else {
            // Logs the device's Android ID, which every login request sends.
            Log.e("android_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            android_id = getAndroidId();
            // Restores the auto-login checkbox and the last user name from the "users"
            // preferences. The cursor is placed after the pre-filled text.
            ch_autoLogin.setChecked(user.getBoolean("autologin", false));

            login_inputPW.setOnKeyListener(onkeylistener);
            login_inputTelNum.setText(user.getString("userName", ""));
            login_inputTelNum.setSelection(login_inputTelNum.getText().toString().length());

            // 更新APP对话框
            this.builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.command_updateTiShi);
            builder.setOnKeyListener(keylistener);
            builder.setPositiveButton(R.string.command_update, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The login progress dialog is closed before the download dialog opens, so the
                    // two never show together.
                    pDialog.dismiss();
                    updateApp();
                }
            });
            // 数据库操作
            maxTimeDao = MaxTimeDao.newInstance(this);
            gatewayDao = GatewayDao.newInstance(this);
            // 用户最大更新时间
            maxTimes = getSharedPreferences("maxtime", Context.MODE_PRIVATE);
            // 默认网关
            gateway = getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
            // 网关最大同步时间
            sync = getSharedPreferences("sync", Context.MODE_PRIVATE);
            // 控件点击事件
            btn_login.setOnClickListener(this);
            login_relation_customer_phone.setOnClickListener(this);
            login_no_account.setOnClickListener(this);
            // Touching the background moves focus to the layout and hides the keyboard. Returning
            // false lets the touch continue to other handlers.
            activity_login.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    activity_login.setFocusable(true);
                    activity_login.setFocusableInTouchMode(true);
                    activity_login.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(login_inputPW.getWindowToken(), 0); // 强制隐藏键盘
                    return false;
                }
            });

            // 是否自动登录
            if (SaveDataUtil.newInstance(this).isExist("users")) {
                SharedPreferences users = getSharedPreferences("users", Context.MODE_PRIVATE);
                if (users.getBoolean("autologin", false)) {
                    String userName = users.getString("userName", "");
                    String password = users.getString("password", "");
                    // 设置了自动登陆并且密码不空，重新登录
                    if ("".equals(userName) || "".equals(password))
                        return;
                    loginRequest(userName, password);
                }
            }
        }
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, the identifier the server compares in loginRequest.
     */
    private String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Starts PollingService. syncGateway calls it after a sync reply, just before updateGateway
     * leaves this screen.
     */
    public void initPolling() {
        startService(new Intent(this, PollingService.class));
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        login_relation_customer_phone = (TextView) findViewById(R.id.login_relation_customer_phone);
        activity_login = (RelativeLayout) findViewById(R.id.activity_login);
        login_inputPhone = (EditText) findViewById(R.id.activity_login_et_phonenum);
        login_inputTelNum = (EditText) findViewById(R.id.activity_login_et_telNum);
        login_inputPW = (EditText) findViewById(R.id.activity_login_et_pw);
        btn_login = (Button) findViewById(R.id.activity_login_btn_login);
        ch_autoLogin = (CheckBox) findViewById(R.id.ch_autoLogin);
        login_no_account = (TextView) findViewById(R.id.login_no_account);
        // A single progress dialog is reused for the whole chain. syncGateway changes its message
        // from the login text to the loading text.
        pDialog = new ProgressDialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage(getResources().getString(R.string.login_ing));
    }

    private String telNum;

    /**
     * 得到当前的号码
     *
     * @return
     */
    private String getTelNum(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getLine1Number();
    }

    // 友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause below so the analytics agent can record when this screen is in the
        // foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 登录按钮
            case R.id.activity_login_btn_login:
                loginIng();
                break;
            // 无用户，注册
            case R.id.login_no_account:
                // Opens registration without finishing this screen, so Back returns here.
                Intent intent1 = new Intent(this, RegisterActivity.class);
                startActivity(intent1);
                break;
            // 客服
            case R.id.login_relation_customer_phone:
                // Opens the dialer with the customer-service number already entered; the user must
                // still place the call.
                intent1 = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:0000-0000-0000"));
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;
            default:
                break;
        }

    }

    /*
     * 登陆请求接口
     */
    private void loginRequest(String userName, String password) {
        // The dialog stays open across the login and the version check; a failure or syncGateway
        // closes it.
        pDialog.show();
        // Both flags are reset so that values from an earlier attempt cannot reach syncGateway or
        // updateGateway.
        isOtherUser = false;
        currentNewUser = -1;
        LoginBean loginBean = new LoginBean();
        loginBean.setUserName(userName);
        loginBean.setPassword(password);
        loginBean.setAndroidId(android_id);
        RequestManager.connection(new LoginRequest(LoginActivity.this, new IRespose<LoginBean>() {

            @Override
            public void doResult(LoginBean t, int errorId) {
                // A null reply is a failed read. The password box is cleared only when its text
                // equals the stored password value. Saved credentials are kept.
                if (t == null) {
                    ToastShow.showMessage(R.string.net_login_getMsg_error);
                    pDialog.dismiss();
                    if (SaveDataUtil.newInstance(LoginActivity.this).isExist("users")) {
                        if (login_inputPW.getText().toString().equals(getSharedPreferences("users", Context.MODE_PRIVATE).getString("password", "")))
                            login_inputPW.setText("");
                    }
                    return;
                } else {
                    // 安卓码不一致提示
                    if (t.getClientCount() == 3) {
                        ToastShow.showMessage(getResources().getString(R.string.net_login_androidid));
                    }
                    // Result 0 is a rejected login. The "users" preferences are deleted, so
                    // auto-login will not retry these credentials on the next start.
                    if (t.getResult() == 0) {
                        ToastShow.showMessage(getResources().getString(R.string.net_login_error));
                        pDialog.dismiss();
                        if (SaveDataUtil.newInstance(LoginActivity.this).isExist("users")) {
                            if (login_inputPW.getText().toString().equals(getSharedPreferences("users", Context.MODE_PRIVATE).getString("password", "")))
                                login_inputPW.setText("");
                        }
                        SaveDataUtil.newInstance(LoginActivity.this).del("users");
                        return;
                    } else {
                        SharedPreferences user = getSharedPreferences("users", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = user.edit();
                        // -1 means no user has logged in on this device before. Example: stored -1
                        // and server id 42 makes this a different user, so the cursors saved so
                        // far are archived under user id -1.
                        int userid = user.getInt("userId", -1);
                        Log.e("userid", "userid=" + userid + "\tt.userid=" + t.getUserId());
                        if (userid != t.getUserId()) {// 不同用户
                            isOtherUser = true;
                            currentNewUser = t.getUserId();
                            // The old user's cursors are archived before the new id is written
                            // below. User.setUserId for the new user waits until updateGateway has
                            // checked the gateways.
                            syUserMaxtime(userName, password, userid);
                        } else {
                            User.setUserId(t.getUserId());
                        }
                        User.setEmail(t.getEmail());

                        // This only ever sets the flag; loginIng clears it when the box is
                        // unchecked.
                        if (ch_autoLogin.isChecked()) {
                            editor.putBoolean("autologin", true);
                        }
                        editor.putString("userName", userName);
                        editor.putString("password", password);
                        editor.putInt("userId", t.getUserId());
                        editor.putBoolean("isClose", false);
                        // commit writes the file synchronously, so later steps read the new user
                        // name, password and id.
                        editor.commit();

                        ActivityControlTool.SHOW = true;
                        chcekApplicetion();
                    }
                }

            }

            @Override
            public void doException(Exception e) {
                ToastShow.showMessage(R.string.net_error);
                e.printStackTrace();
                pDialog.dismiss();
                if (SaveDataUtil.newInstance(LoginActivity.this).isExist("users")) {
                    if (login_inputPW.getText().toString().equals(getSharedPreferences("users", Context.MODE_PRIVATE).getString("password", "")))
                        login_inputPW.setText("");
                }
            }
        }, 0, true, loginBean));
    }

    /**
     * 更新用户服务器最大时间
     */
    public void syUserMaxtime(String username, String password, int userid) {
        // Copies the six sync cursors (-1 when absent) and the default gateway id ("-1" when none)
        // into a Tb_MaxTime row for the previous user. Then it clears "maxtime", so syncGateway
        // sends -1 as the new user's gateway modify time.
        shebeiMaxTime = maxTimes.getLong(SaveKeyBean.getShebeiMaxTime(), -1);
        moshiMaxTime = maxTimes.getLong(SaveKeyBean.getMoshiMaxTime(), -1);
        gatewayMaxTime = maxTimes.getLong("gatewayMaxTime", -1);
        alertMaxTime = maxTimes.getLong(SaveKeyBean.getAlarmMaxTime(), -1);
        userMessageMaxTime = maxTimes.getLong("usermessagetMaxTime", -1);
        webCamMaxtime = maxTimes.getLong(SaveKeyBean.getWebcamMaxTime(), -1);
        String gatewayId = gateway.getString("id", "-1");
        Tb_MaxTime maxTime = new Tb_MaxTime();
        maxTime.setGatewayId(gatewayId);
        maxTime.setUserId(userid);
        maxTime.setAlarmMaxTime(alertMaxTime);
        maxTime.setGatewayMaxTime(gatewayMaxTime);
        maxTime.setMoshiMaxTime(moshiMaxTime);
        maxTime.setShebeiMaxTime(shebeiMaxTime);
        maxTime.setUsermessagetMaxTime(userMessageMaxTime);
        maxTime.setWebcamMaxTime(webCamMaxtime);
        maxTimeDao.update(maxTime);
        // Clearing must come after the DAO update, or the archived row would hold only the -1
        // defaults.
        maxTimes.edit().clear().commit();
    }

    /**
     * 检测应用
     */
    private void chcekApplicetion() {
        // If the app's own package info cannot be read, the chain stops here: syncGateway and
        // navigation never run.
        try {
            // 应用程序管理器
            PackageManager pm = getPackageManager();
            // 包管理器,获取包
            info = pm.getPackageInfo(getPackageName(), 0);
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        CheckApplicationBean checkApplicationBean = new CheckApplicationBean();
        checkApplicationBean.setVer(info.versionCode);
        RequestManager.connection(new CheckApplicationRequest(LoginActivity.this, new IRespose<CheckApplicationBean>() {

            @Override
            public void doResult(CheckApplicationBean t, int errorId) {
                // A missing reply, an error or result 0 still continues to the gateway sync, so a
                // failed version check never blocks login.
                if (t == null) {
                    Log.e(TAG, "login_checekApplication t is null");
                    ToastShow.showMessage(R.string.net_login_getMsg_error);
                    syncGateway();
                } else if (t.getResult() == 0) { // 无更新
                    syncGateway();
                } else {
                    // 有更新
                    if (t.getVer() > info.versionCode) { // 版本小于服务器上版本
                        bean = t;
                        // A non-zero type means a required update. This branch adds no Not-update
                        // button, so this dialog continues only through the download.
                        if (t.getType() != 0) {// 必须更新
                            builder.setMessage(getResources().getString(R.string.login_update_version) + "\n" + getResources().getString(R.string.loging_version_notuse) + t.getUpdateContent());
                            builder.create().show();
                        } else {// 可选择不更新
                            builder.setMessage(getResources().getString(R.string.login_update_version) + "\n" + t.getUpdateContent());
                            // Choosing not to update resumes the chain at syncGateway, as if no
                            // update had been offered.
                            builder.setNegativeButton(R.string.command_notUpdate, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    syncGateway();
                                }
                            });
                            builder.create().show();
                        }
                    } else {
                        syncGateway();
                    }
                }
            }

            @Override
            public void doException(Exception e) {
                ToastShow.showMessage(R.string.net_error);
                e.printStackTrace();
                syncGateway();
            }
        }, 0, true, checkApplicationBean));
    }

    /**
     * 更新apk
     */
    private void updateApp() {
        // Builds the download dialog around a custom progress layout. The download itself runs on
        // a new thread, and its callbacks send Handler messages to update that dialog.
        AlertDialog.Builder updateAppBuilder = new AlertDialog.Builder(this);
        updateAppBuilder.setTitle(R.string.download_ing);
        // 填充自定义对话框布局
        View view = LayoutInflater.from(this).inflate(R.layout.activity_command_updateapp, null);
        pd_updateapp = (ProgressBar) view.findViewById(R.id.pd_update_app);
        tv_updateapp_percentage = (TextView) view.findViewById(R.id.tv_updateapp_percentage);
        tv_updateapp_bili = (TextView) view.findViewById(R.id.tv_updateapp_bili);
        updateAppBuilder.setView(view);
        getFileRequest = new GetFileRequest(new DownloadCallBack() {

            @Override
            public void doResult(File file) {
            }

            @Override
            public void doLoadSize(long totalsize, long size) {
                System.out.println("size::" + size + ",appsize::" + bean.getAppSize() + ",toalsize::" + totalsize);
                // The bar's maximum follows the reported total; the total is cast to int, which
                // must fit for the bar to work.
                if (pd_updateapp.getMax() != totalsize) {
                    pd_updateapp.setMax((int) totalsize);
                }
                Message msg = handler.obtainMessage();
                // The fraction and byte count go to LOADING. Example: 512000 of 1024000 bytes
                // gives obj 0.5, shown as "50.0%".
                msg.obj = (float) size / totalsize;
                msg.arg1 = (int) size;
                msg.what = LOADING;
                handler.sendMessage(msg);
                // Completion is detected when size equals the total. The path built here must
                // match the directory and file name passed to GetFileRequest below.
                if (size == totalsize) {
                    String filePath = StringUtil.getAppSaveURL() + "/znjj.apk";
                    // A file whose signatures do not match the installed app is deleted and
                    // reported with ERROR, so the installer never opens for it.
                    if (!isSignedAsThisApp(filePath)) {
                        new File(filePath).delete();
                        handler.sendEmptyMessage(ERROR);
                        return;
                    }
                    handler.sendEmptyMessage(LOAD);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                    startActivity(i);
                }
            }

            @Override
            public void doError(String errorMsg) {
                // Sends an ERROR message; the Handler reads iscancel directly, so a cancelled
                // download shows no toast.
                Message msg = handler.obtainMessage();
                msg.obj = iscancel;
                msg.what = ERROR;
                handler.sendMessage(msg);
            }
        }, StringUtil.getAppSaveURL(), bean.getUrl(), "znjj.apk");
        updateAppBuilder.setNegativeButton(R.string.command_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Must be set before cacel() so that the error the cancellation may cause is
                // silenced in the Handler.
                iscancel = true;
                getFileRequest.cacel();
            }
        });
        updateAppDialog = updateAppBuilder.create();
        updateAppDialog.show();
        new Thread(getFileRequest).start();
    }

    /**
     * Returns false if the archive cannot be parsed, has no signatures, the installed app reports
     * none, the package name differs, or anything throws. Otherwise the two signature sets are
     * compared without regard to order or duplicates.
     */
    private boolean isSignedAsThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 登录后更新网关
    private void updateGateway() {
        // For a returning user the current default gateway is kept and nothing is recomputed.
        // After a user switch, the new id is applied and the default gateway is kept only if the
        // DAO says this user has it and a first gateway exists.
        boolean notbindgateway = false;
        if (isOtherUser) {
            // 切换为新用户的默认网关
            User.setUserId(currentNewUser);
            SharedPreferences defaultgateway = getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
            GatewayDao gatewayDao = GatewayDao.newInstance(this);
            if (gatewayDao.hastheGateway(User.getUserId(), gatewayDao.getDefaultGateway())) {
                if (gatewayDao.getFirstGateway() != null) {
                    SharedPreferences.Editor editor = defaultgateway.edit();
                    editor.putString("id", gatewayDao.getDefaultGateway());
                    editor.putString("name", gatewayDao.getDefaultGatewayName());
                    editor.commit();
                    notbindgateway = false;
                } else {
                    // The user id goes back to -1 when the DAO finds no first gateway, and the
                    // user is sent to the unbound view.
                    User.setUserId(-1);
                    notbindgateway = true;
                }
            } else {
                // The new user does not own the stored default gateway, so its id and name are
                // removed and the user counts as having no bound gateway.
                SharedPreferences.Editor editor = defaultgateway.edit();
                editor.remove("id");
                editor.remove("name");
                editor.commit();
                notbindgateway = true;
            }
        }
        // With no bound gateway the drawer opens at item 5, otherwise at item 0. MainActivity also
        // receives the same flag as an extra.
        if (notbindgateway) {
            DrawerlayoutFragment.currentItem = 5;
        } else {
            DrawerlayoutFragment.currentItem = 0;
        }
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra("state", state);
        Log.d("notbindgateway", notbindgateway + "login");
        intent.putExtra("notbindgateway", notbindgateway);
        startActivity(intent);
        // Finishing here means Back from MainActivity does not return to the login form.
        finish();
    }

    /**
     * 同步网关
     */
    private void syncGateway() {
        pDialog.setMessage(getResources().getString(R.string.net_loading));
        pDialog.show();

        SyncGatewayBean syncGatewayBean = new SyncGatewayBean();
        // The modify time is the last saved gateway cursor, or -1 when none exists, for example
        // right after syUserMaxtime cleared it for a new user.
        syncGatewayBean.setModifyTime(maxTimes.getLong("gatewayMaxTime", -1));
        // After a switch the new id is not yet in User, so the id the server just returned is sent
        // instead.
        syncGatewayBean.setUserId(isOtherUser ? currentNewUser : User.getUserId());

        RequestManager.connection(new SyncGatewayRequest(LoginActivity.this, new IRespose<SyncGatewayBean>() {

            @Override
            public void doResult(SyncGatewayBean t, int errorId) {
                // On a null reply the screen stays on the login form and the chain ends after the
                // toast.
                if (t == null) {
                    ToastShow.showMessage(R.string.net_login_getMsg_error);
                } else {
                    // Result 0 has no gateway changes to apply, but polling still starts and the
                    // app moves on.
                    if (t.getResult() == 0) {
                        initPolling();
                        updateGateway();
                    } else {
                        List<GatewayBean> gateways = t.getGateways();
                        if (gateways != null && gateways.size() > 0) {
                            // 更新最大时间
                            maxTimes.edit().putLong("gatewayMaxTime", t.getModifyTime()).commit();
                            for (GatewayBean gateway : gateways) {
                                // Sync type 1 deletes the local row and 2 overwrites it by gateway
                                // id; any other value inserts a new row.
                                switch (gateway.getSyncType()) {
                                    // 删除网关
                                    case 1:
                                        gatewayDao.deleteByID(gateway.getGatewayId());
                                        break;
                                    // 更新网关
                                    case 2:
                                        TB_Gateway tb_gateway = new TB_Gateway();
                                        tb_gateway.setHardwareVer(gateway.getHardwareVer());
                                        tb_gateway.setGatewayId(gateway.getGatewayId());
                                        tb_gateway.setMemo(gateway.getMemo());
                                        tb_gateway.setModel(gateway.getModel());
                                        tb_gateway.setName(gateway.getName());
                                        tb_gateway.setSoftwareVer(gateway.getSoftwareVer());
                                        // 更新默认网关userId
                                        tb_gateway.setUserId(gateway.getUserId());
                                        gatewayDao.update(gateway.getGatewayId(), tb_gateway);
                                        break;
                                    // 新增网关
                                    default:
                                        TB_Gateway tb_gateway1 = new TB_Gateway();
                                        tb_gateway1.setHardwareVer(gateway.getHardwareVer());
                                        tb_gateway1.setGatewayId(gateway.getGatewayId());
                                        tb_gateway1.setMemo(gateway.getMemo());
                                        tb_gateway1.setModel(gateway.getModel());
                                        tb_gateway1.setName(gateway.getName());
                                        tb_gateway1.setSoftwareVer(gateway.getSoftwareVer());
                                        tb_gateway1.setUserId(gateway.getUserId());
                                        gatewayDao.insert(tb_gateway1);
                                        break;
                                }
                            }
                        }
                        initPolling();
                        updateGateway();
                    }
                }
                // Runs after every reply, including the null case, so the progress dialog never
                // stays open after a sync response.
                pDialog.dismiss();
                if (SaveDataUtil.newInstance(LoginActivity.this).isExist("users")) {
                    if (login_inputPW.getText().toString().equals(getSharedPreferences("users", Context.MODE_PRIVATE).getString("password", "")))
                        login_inputPW.setText("");
                }
            }

            @Override
            public void doException(Exception e) {
                ToastShow.showMessage(R.string.net_error);
                e.printStackTrace();
                pDialog.dismiss();
                if (SaveDataUtil.newInstance(LoginActivity.this).isExist("users")) {
                    if (login_inputPW.getText().toString().equals(getSharedPreferences("users", Context.MODE_PRIVATE).getString("password", "")))
                        login_inputPW.setText("");
                }
            }
        }, 0, true, syncGatewayBean));
    }

    /**
     * 登陆，账号和密码不能为空
     */
    public void loginIng() {
        // The phone field must be non-empty and so must the password field; each failure shows its
        // hint and sends nothing.
        if (login_inputTelNum == null || "".equals(login_inputTelNum.getText().toString())) {
            ToastShow.showMessage(R.string.login_tel_hint);
            return;
        }
        if (login_inputPW != null && !"".equals(login_inputPW.getText().toString())) {
        } else {
            ToastShow.showMessage(R.string.login_pw_hint);
            return;
        }
        // An unchecked box clears the saved auto-login flag at once, before the server answers.
        if (!ch_autoLogin.isChecked()) {
            user.edit().putBoolean("autologin", false).commit();
        }

        // The MD5 of the trimmed password is sent, and loginRequest stores that same hash for
        // auto-login.
        loginRequest(login_inputTelNum.getText().toString().trim(), MD5Util.getMD5(login_inputPW.getText().toString().trim()));
    }
}
