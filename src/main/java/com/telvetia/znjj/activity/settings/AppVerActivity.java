/*
 * Compares the installed version, passed in the intent, with the server version in a
 * CheckApplicationBean, and shows an update button only when the server is newer. Pressing it
 * opens a progress dialog and starts a GetFileRequest on a new thread. Its callbacks post ERROR,
 * LOADING or LOAD messages to a Handler, which updates the dialog's bar and labels. When the byte
 * count reaches the total, the package installer is started on the saved file. The cancel button
 * sets iscancel so that the error raised by cancelling is not shown as a network error.
 */
package com.telvetia.znjj.activity.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.net.bean.CheckApplicationBean;
import com.telvetia.znjj.net.download.DownloadCallBack;
import com.telvetia.znjj.net.download.GetFileRequest;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.util.ToastShow;

import java.io.File;

/**
 * 版本信息。
 */
@SuppressLint("InlinedApi")
public class AppVerActivity extends BaseActivity{
	
	private TextView tv_versioninformation_currentVersion;
	private TextView tv_versioninformation_webVersion;
	private Button btn_versioninformation_updateVersion;
	private ImageView iv_logo;
	private TextView tv_title;
	
	private Dialog updateAppDialog;
	private ProgressBar pd_updateapp;
	private TextView tv_updateapp_percentage;
	private TextView tv_updateapp_bili;
	/**
	 * Message codes used by the download callbacks to tell the handler what kind of update
	 * follows.
	 */
	private static final int ERROR = 777;
	private static final int LOAD = 888;
	private static final int LOADING = 999;
	CheckApplicationBean bean=null;
	/**
	 * Set only by the dialog's cancel button. It suppresses the error toast that follows a
	 * deliberate cancel.
	 */
	boolean iscancel=false;
	
	/**
	 * Created when the activity is constructed, so its messages run on the main thread, where
	 * touching views is allowed.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ERROR:
				if(!iscancel){
					ToastShow.showMessage(R.string.login_net_error);
				}
				break;
			case LOAD:
				updateAppDialog.dismiss();
				ToastShow.showMessage(R.string.download_done);
				break;
			
			case LOADING:
				String total = StringUtil.getFileSize(pd_updateapp.getMax());
				String size = StringUtil.getFileSize(msg.arg1);
				// Turns the fraction in msg.obj into a percentage with two decimals. For example,
				// 0.12345 gives 0.12345*100*100 = 1234.5, which rounds to 1235, and 1235/100.0
				// gives "12.35%".
				String bili = Math.round(((Float)msg.obj)*100*100)/100.0F+"%";
				pd_updateapp.setProgress(msg.arg1);
				tv_updateapp_percentage.setText(bili);
				tv_updateapp_bili.setText(size+"/"+total);
				break;
			default:
				break;
			}
		}
	};
	GetFileRequest getFileRequest = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_settings_appver);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.command_titlebar_onup_noother);
		// Reads the server version data and the local version code and name from the launching
		// intent. bean must be present, because the next lines dereference it.
		bean = (CheckApplicationBean)getIntent().getSerializableExtra("checkApplicationBean");
		int ver = getIntent().getIntExtra("ver", 0);
		String vername = getIntent().getStringExtra("verName");
		initWidget();
		tv_title.setText(getResources().getString(R.string.versioninformation_title));
		tv_versioninformation_currentVersion.setText(vername);
		tv_versioninformation_webVersion.setText(bean.getVerName());
		
		// A missing "ver" extra defaults to 0, so any server version above 0 shows the button.
		if(ver<bean.getVer()){
			//有新版本
			btn_versioninformation_updateVersion.setVisibility(View.VISIBLE);
		}else{
			btn_versioninformation_updateVersion.setVisibility(View.INVISIBLE);
		}
		
		btn_versioninformation_updateVersion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				updateApp();
			}
		});
		
		iv_logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AppVerActivity.this.finish();
			}
		});
	}
	
	private void initWidget() {
		tv_versioninformation_currentVersion = (TextView) findViewById(R.id.tv_versioninformation_currentVersion);
		tv_versioninformation_webVersion = (TextView) findViewById(R.id.tv_versioninformation_webVersion);
		btn_versioninformation_updateVersion = (Button) findViewById(R.id.btn_versioninformation_updateVersion);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}
	
	/**
	 * Builds the progress dialog first, so pd_updateapp and the labels exist before any download
	 * callback touches them.
	 */
	private void updateApp() {
		AlertDialog.Builder updateAppBuilder = new AlertDialog.Builder(this);
		updateAppBuilder.setTitle(R.string.download_ing);
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_command_updateapp, null);
		pd_updateapp = (ProgressBar) view.findViewById(R.id.pd_update_app);
		tv_updateapp_percentage = (TextView) view.findViewById(R.id.tv_updateapp_percentage);
		tv_updateapp_bili = (TextView) view.findViewById(R.id.tv_updateapp_bili);
		updateAppBuilder.setView(view);
		getFileRequest=new GetFileRequest(new DownloadCallBack(){
			@Override
			public void doResult(File file) {
			}

			@Override
			public void doLoadSize(long totalsize, long size) {
				System.out.println("size::"+size+",appsize::"+bean.getAppSize()+",toalsize::"+totalsize);
				// Resizes the bar only when the reported total changes, so the cast to int happens
				// once per new total.
				if(pd_updateapp.getMax()!=totalsize){
					pd_updateapp.setMax((int)totalsize);
				}
				Message msg = handler.obtainMessage();
				// Fraction done for the percentage label. For example, 512 of 2048 bytes gives
				// 0.25.
				msg.obj = (float)size/(float)totalsize;
				msg.arg1 = (int)size;
				msg.what = LOADING;
				handler.sendMessage(msg);
				
				// Completion is detected by the byte count reaching the total. The LOAD message
				// closes the dialog, and then the installer intent opens the downloaded file.
				if(size==totalsize){
					handler.sendEmptyMessage(LOAD);
					Intent i = new Intent(Intent.ACTION_VIEW);
					// This path must match the save directory and file name passed to the
					// GetFileRequest constructor below.
					String filePath=StringUtil.getAppSaveURL()+"/znjj.apk";
					i.setDataAndType(Uri.parse("file://" + filePath),"application/vnd.android.package-archive");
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
		updateAppBuilder.setNegativeButton(R.string.command_cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						iscancel=true;
						// The cancelled request reports back through doError, which is why
						// iscancel is set before this call.
						getFileRequest.cacel();
					}
				});
		updateAppDialog = updateAppBuilder.create();
		updateAppDialog.show();
		// Started only after the dialog is shown, so progress has somewhere to appear.
		new Thread(getFileRequest).start();
	}
}
