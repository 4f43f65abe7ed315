/*
 * Drives the settings screen, a fragment that sends its menu buttons to other screens and runs
 * four flows: logout through a full-screen popup, fetching the user's profile, checking the app
 * version with an optional apk download, and syncing gateways into the local database. Each
 * network flow shows the shared progress dialog before calling RequestManager and dismisses it in
 * both the result and the exception callbacks. The version check stores the server reply in bean,
 * and updateApp later reads that reply's URL. Download callbacks arrive on a worker thread and
 * reach the views only through handler messages.
 */
package com.telvetia.znjj.activity.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetia.znjj.R;
import com.telvetia.znjj.User;
import com.telvetia.znjj.activity.ActivityControlTool;
import com.telvetia.znjj.activity.BaseFragment;
import com.telvetia.znjj.activity.LoginActivity;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.table.TB_Gateway;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.CheckApplicationBean;
import com.telvetia.znjj.net.bean.GatewayBean;
import com.telvetia.znjj.net.bean.GetMyProfileBean;
import com.telvetia.znjj.net.bean.SyncGatewayBean;
import com.telvetia.znjj.net.download.DownloadCallBack;
import com.telvetia.znjj.net.download.GetFileRequest;
import com.telvetia.znjj.net.impl.CheckApplicationRequest;
import com.telvetia.znjj.net.impl.GetMyProfileRequest;
import com.telvetia.znjj.net.impl.SyncGatewayRequest;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.util.ToastShow;

import java.io.File;
import java.util.List;

public class SettingsActivity extends BaseFragment implements OnClickListener {
	/**
	 * Message codes for handler; LOADING carries the fraction and byte count, ERROR carries the
	 * cancel flag, and LOAD signals completion.
	 */
	private static final int ERROR = 777;
	private static final int LOADING = 999;
	private static final int LOAD = 888;
	/**
	 * Cached instance returned by newInstance; onCreateView also stores the current fragment here
	 * when nothing is cached yet.
	 */
	private static SettingsActivity obj = null;
	/**
	 * When true, every onCreateView call starts a gateway sync.
	 */
	private static boolean NoGateway = false;

	public static SettingsActivity newInstance() {
		if (obj == null) {
			obj = new SettingsActivity();
		}
		return obj;
	}

	/**
	 * Stores the flag that onCreateView checks and returns the value just stored.
	 */
	public static boolean GetboolGateway(boolean isGateway) {
		SettingsActivity.NoGateway = isGateway;
		return NoGateway;
	}

	private View contentView;

	private Button btn_settings_gateway;
	private Button btn_settings_myprofile;
	private Button btn_settings_changePasswrod;
	private Button btn_settings_msgNotification;
	private Button btn_settings_feedback;
	private Button btn_settings_update;
	private Button btn_settings_aboutUs;
	private Button btn_settings_exit;
	private Button btn_exit;
	private Button btn_cancel;
	private PopupWindow popWindow;
	private GatewayDao gatewayDao;

	private SharedPreferences gatewayMaxTime;
	private SharedPreferences sync;

	private CheckApplicationBean bean;
	private AlertDialog.Builder builder;

	private ProgressDialog pdialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused, so the listeners, preferences and DAO are set up
		// only on the first call.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.activity_settings_main, null);
			getActivity().setTitle(R.string.item_settings);
			initWidget();
			bean = new CheckApplicationBean();

			gatewayMaxTime = getActivity().getSharedPreferences("maxtime", Context.MODE_PRIVATE);
			sync = getActivity().getSharedPreferences("sync", Context.MODE_PRIVATE);
			gatewayDao = GatewayDao.newInstance(getActivity());

			btn_settings_feedback.setOnClickListener(this);
			btn_settings_gateway.setOnClickListener(this);
			btn_settings_myprofile.setOnClickListener(this);
			btn_settings_msgNotification.setOnClickListener(this);
			btn_settings_update.setOnClickListener(this);
			btn_settings_aboutUs.setOnClickListener(this);
			btn_settings_exit.setOnClickListener(this);
			btn_settings_changePasswrod.setOnClickListener(this);
		}
		if (obj == null) {
			obj = this;
		}

		// Rebuilt on every call so the dialog belongs to the activity the fragment is currently
		// attached to.
		pdialog = new ProgressDialog(getActivity());
		pdialog.setMessage(getResources().getString(R.string.net_loading));

		// A cached view still attached to an earlier container must be detached, because Android
		// refuses to add a view that already has a parent.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		if (NoGateway) {
			this.syncGateway();
		}
		return contentView;
	}

	private void initWidget() {
		btn_settings_gateway = (Button) contentView.findViewById(R.id.btn_settings_gateway);
		btn_settings_myprofile = (Button) contentView.findViewById(R.id.btn_settings_myprofile);
		btn_settings_changePasswrod = (Button) contentView.findViewById(R.id.btn_settings_changePassword);
		btn_settings_msgNotification = (Button) contentView.findViewById(R.id.btn_settings_msgNotification);
		btn_settings_feedback = (Button) contentView.findViewById(R.id.btn_settings_feedback);
		btn_settings_update = (Button) contentView.findViewById(R.id.btn_settings_update);
		btn_settings_aboutUs = (Button) contentView.findViewById(R.id.btn_settings_aboutUs);
		btn_settings_exit = (Button) contentView.findViewById(R.id.btn_settings_exit);

	}

	@Override
	public void onClick(View v) {
		// btn_exit and btn_cancel live in the popup, and showPopWindow wires them to this same
		// listener, so their cases only run while popWindow exists.
		switch (v.getId()) {
		case R.id.btn_cancel:
			if (popWindow.isShowing()) {
				popWindow.dismiss();
			}
			btn_settings_exit.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_exit:
			// Logout turns off autologin, blanks the stored password and sets isClose. commit()
			// writes these synchronously, before LoginActivity starts.
			SharedPreferences settings = getActivity().getSharedPreferences("users", Context.MODE_PRIVATE);
			Editor edit = settings.edit();
			edit.putBoolean("autologin", false);
			edit.putString("password", "");
			edit.putBoolean("isClose", true);
			edit.commit();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			ActivityControlTool.finishService();
			ActivityControlTool.finishAll();
			btn_settings_exit.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_settings_gateway:
			syncGateway();
			break;
		case R.id.btn_settings_myprofile:
			GetMyProfile();
			break;
		case R.id.btn_settings_changePassword:
			startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
			break;
		case R.id.btn_settings_msgNotification:
			startActivity(new Intent(getActivity(), MsgNotificationActivity.class));
			break;
		case R.id.btn_settings_feedback:
			startActivity(new Intent(getActivity(), FeedBackActivity.class));
			break;
		case R.id.btn_settings_update:
			checkAppVersion();
			break;
		case R.id.btn_settings_aboutUs:
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
			break;
		case R.id.btn_settings_exit:
			showPopWindow();
			// The exit button stays hidden while the popup is shown; the cancel button, the exit
			// button and a tap on the popup backdrop all make it visible again.
			btn_settings_exit.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new full-screen popup on each call. Taps on its two buttons go to onClick, and taps
	 * anywhere else on the root view dismiss it.
	 */
	public void showPopWindow() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_settings_exit, null);
		popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		btn_exit = (Button) view.findViewById(R.id.btn_exit);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_exit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		popWindow.setContentView(view);
		popWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, 0);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				btn_settings_exit.setVisibility(View.VISIBLE);

			}
		});

	}

	/**
	 * Requests the profile for User.getUserId(). A non-zero result opens MyprofileActivity with
	 * the user under the "myprofile" extra. A null reply and a zero result show the same error
	 * toast.
	 */
	private void GetMyProfile() {
		pdialog.show();
		final GetMyProfileBean getMyProfileBean = new GetMyProfileBean();
		getMyProfileBean.setUserId(User.getUserId());
		RequestManager.connection(new GetMyProfileRequest(getActivity(), new IRespose<GetMyProfileBean>() {

			@Override
			public void doResult(GetMyProfileBean t, int id) {
				if (t != null) {
					if (t.getResult() != 0) {
						Intent intent = new Intent(getActivity(), MyprofileActivity.class);
						intent.putExtra("myprofile", t.getUser());
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), getResources().getString(R.string.net_getMsg_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.net_getMsg_error), Toast.LENGTH_SHORT).show();
				}
				pdialog.dismiss();
			}

			@Override
			public void doException(Exception e) {
				Toast.makeText(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				pdialog.dismiss();
			}
		}, 0, true, getMyProfileBean));

	}

	/**
	 * Filled from PackageManager by checkAppVersion and read again inside its asynchronous
	 * callback.
	 */
	int versionCode;
	String versionName = "";

	/**
	 * Sends the installed versionCode to the server. If package info cannot be read, the method
	 * returns before any request is made.
	 */
	private void checkAppVersion() {
		pdialog.show();
		try {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo info = pm.getPackageInfo(this.getActivity().getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (Exception e1) {
			e1.printStackTrace();
			return;

		}
		CheckApplicationBean checkApplicationBean = new CheckApplicationBean();
		checkApplicationBean.setVer(versionCode);
		RequestManager.connection(new CheckApplicationRequest(getActivity(), new IRespose<CheckApplicationBean>() {

			@Override
			public void doResult(CheckApplicationBean t, int id) {
				if (t == null) {
					Toast.makeText(getActivity(), getResources().getString(R.string.net_getMsg_error), Toast.LENGTH_SHORT).show();
				} else {
					builder = new AlertDialog.Builder(getActivity());
					bean = t;
					// For example, a server ver of 12 against an installed 11 shows the update
					// dialog, while 11 or lower shows the current versionName in a toast. bean was
					// set just above so that updateApp can use the reply's URL.
					if (t.getVer() > versionCode) {// 不是最新版本的状态下
						builder.setMessage(getResources().getString(R.string.login_update_version) + "\n" + getResources().getString(R.string.loging_version_notuse)
								+ t.getUpdateContent());
						builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {// 确定按钮

									@Override
									public void onClick(DialogInterface dialog, int which) {
										updateApp();
									}

								});
						builder.create().show();
					} else {
						ToastShow.showMessage("当前版本号:" + versionName+"     已是最新版本,无需更新");
					}
				}
				pdialog.dismiss();
			}

			@Override
			public void doException(Exception e) {
				Toast.makeText(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				pdialog.dismiss();
			}
		}, 0, true, checkApplicationBean));

	}

	/**
	 * Sends the last stored gateway modify time, which is -1 when none has been saved, together
	 * with the user id. A zero result opens SettingsGatewayActivity without touching the database.
	 * A non-zero result with no gateways opens nothing.
	 */
	private void syncGateway() {
		pdialog.show();
		SyncGatewayBean syncGatewayBean = new SyncGatewayBean();
		syncGatewayBean.setModifyTime(gatewayMaxTime.getLong("gatewayMaxTime", -1l));
		syncGatewayBean.setUserId(User.getUserId());
		RequestManager.connection(new SyncGatewayRequest(getActivity(), new IRespose<SyncGatewayBean>() {

			@Override
			public void doResult(SyncGatewayBean t, int id) {
				if (t == null) {
					ToastShow.showMessage(R.string.net_getMsg_error);
				} else {
					if (t.getResult() == 0) {
						startActivity(new Intent(getActivity(), SettingsGatewayActivity.class));
					} else {
						List<GatewayBean> gateways = t.getGateways();
						if (gateways != null && gateways.size() > 0) {
							// The server's modify time is stored before the rows are applied, and
							// the next sync sends it back.
							gatewayMaxTime.edit().putLong("gatewayMaxTime", t.getModifyTime()).commit();
							for (GatewayBean gateway : gateways) {
								// Type 1 deletes by gatewayId and type 2 updates by gatewayId.
								// Type 0 and any unknown type insert a new row built from the same
								// fields.
								switch (gateway.getSyncType()) {
								case 1:// 1:删除
									gatewayDao.deleteByID(gateway.getGatewayId());
									break;
								case 2:// 2：修改
									TB_Gateway gata = new TB_Gateway();
									gata.setHardwareVer(gateway.getHardwareVer());
									gata.setGatewayId(gateway.getGatewayId());
									gata.setMemo(gateway.getMemo());
									gata.setModel(gateway.getModel());
									gata.setName(gateway.getName());
									gata.setSoftwareVer(gateway.getSoftwareVer());
									gata.setUserId(gateway.getUserId());
									gatewayDao.update(gateway.getGatewayId(), gata);
									break;
								case 0:
								default:
									TB_Gateway gata2 = new TB_Gateway();
									gata2.setHardwareVer(gateway.getHardwareVer());
									gata2.setGatewayId(gateway.getGatewayId());
									gata2.setMemo(gateway.getMemo());
									gata2.setModel(gateway.getModel());
									gata2.setName(gateway.getName());
									gata2.setSoftwareVer(gateway.getSoftwareVer());
									gata2.setUserId(gateway.getUserId());
									gatewayDao.insert(gata2);
									break;
								}
							}
							startActivity(new Intent(getActivity(), SettingsGatewayActivity.class));
						}
					}
				}
				pdialog.dismiss();
			}

			@Override
			public void doException(Exception e) {
				ToastShow.showMessage(R.string.net_error);
				e.printStackTrace();
				pdialog.dismiss();
			}
		}, 0, true, syncGatewayBean));

	}

	private Dialog updateAppDialog;
	private ProgressBar pd_updateapp;
	private TextView tv_updateapp_bili;
	private TextView tv_updateapp_percentage;
	/**
	 * Set by the dialog's cancel button so that an error raised after cancelling shows no toast.
	 */
	boolean iscancel = false;
	GetFileRequest getFileRequest = null;

	private void updateApp() {
		AlertDialog.Builder updateAppBuilder = new AlertDialog.Builder(getActivity());
		updateAppBuilder.setTitle(R.string.download_ing);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_command_updateapp, null);
		pd_updateapp = (ProgressBar) view.findViewById(R.id.pd_update_app);
		tv_updateapp_percentage = (TextView) view.findViewById(R.id.tv_updateapp_percentage);
		tv_updateapp_bili = (TextView) view.findViewById(R.id.tv_updateapp_bili);
		updateAppBuilder.setView(view);

		// These callbacks run on the thread started at the end of this method, so progress is
		// posted to handler rather than written to the text views here.
		getFileRequest = new GetFileRequest(new DownloadCallBack() {
			@Override
			public void doResult(File file) {
			}

			@Override
			public void doLoadSize(long totalsize, long size) {
				System.out.println("size::" + size + ",appsize::" + bean.getAppSize() + ",toalsize::" + totalsize);
				// Byte counts are carried as int for the progress bar and arg1, so they cover
				// sizes up to Integer.MAX_VALUE.
				if (pd_updateapp.getMax() != totalsize) {
					pd_updateapp.setMax((int) totalsize);
				}
				Message msg = handler.obtainMessage();
				// For example, 2,500,000 bytes of 10,000,000 gives 0.25, and handler displays this
				// as "25.0%".
				msg.obj = (float) size / (float) totalsize;
				msg.arg1 = (int) size;
				msg.what = LOADING;
				handler.sendMessage(msg);
				// Once every byte has arrived, LOAD closes the dialog and the installer opens. The
				// file it opens is getAppSaveURL()/znjj.apk, the same folder and name passed to
				// GetFileRequest below.
				if (size == totalsize) {
					handler.sendEmptyMessage(LOAD);
					Intent i = new Intent(Intent.ACTION_VIEW);
					String filePath = StringUtil.getAppSaveURL() + "/" + "znjj.apk";
					i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
					startActivity(i);
				}
			}

			@Override
			public void doError(String errorMsg) {
				Message msg = handler.obtainMessage();
				msg.obj = iscancel;
				msg.what = ERROR;
				handler.sendMessage(msg);
			}
		}, StringUtil.getAppSaveURL(), bean.getUrl(), "znjj.apk");
		updateAppBuilder.setNegativeButton(R.string.command_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				iscancel = true;
				// Besides stopping the request, this relies on iscancel having been set first, so
				// that the resulting ERROR message stays silent.
				getFileRequest.cacel();
			}
		});
		updateAppDialog = updateAppBuilder.create();
		updateAppDialog.show();
		// The dialog is shown before the download starts, so the progress views exist before the
		// first LOADING message.
		new Thread(getFileRequest).start();
	}

	/**
	 * Created with the no-argument constructor, so the handler binds to the Looper of the thread
	 * that constructs the fragment and runs handleMessage there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOADING:
				// The progress bar's max holds the total size set in doLoadSize, and arg1 holds
				// the bytes received so far.
				String totalsize = StringUtil.getFileSize(pd_updateapp.getMax());
				String size = StringUtil.getFileSize(msg.arg1);
				// Rounds the percentage to two decimals: a fraction of 0.12345 becomes 1234.5,
				// which rounds to 1235 and then divides back to 12.35, shown as "12.35%".
				String bili = Math.round(((float) msg.obj) * 100 * 100) / 100.0f + "%";
				pd_updateapp.setProgress(msg.arg1);
				tv_updateapp_percentage.setText(bili);
				tv_updateapp_bili.setText(size + "/" + totalsize);
				break;
			case ERROR:
				if (!iscancel) {
					ToastShow.showMessage(getResources().getString(R.string.login_net_error));
				}
				break;
			case LOAD:
				// Reached only after doLoadSize sees size equal to totalsize, by which point
				// updateApp has created updateAppDialog.
				updateAppDialog.dismiss();
				ToastShow.showMessage(R.string.download_done);
				break;
			}

		};
	};
}
