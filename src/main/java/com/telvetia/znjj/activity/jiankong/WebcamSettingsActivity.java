/*
 * Shows the settings screen for one webcam passed in the starting intent, opening the Wi-Fi and
 * rename screens and offering deletion. Deletion goes through a confirmation dialog built once in
 * onCreate. Its OK handler sends an update request for the webcam. When the server reports a
 * nonzero result, the handler removes the returned webcams, or this one, from the local table and
 * stores the server's modify time before closing. A result code of 1 from the Wi-Fi screen is
 * passed on to this screen's caller.
 */
package com.telvetia.znjj.activity.jiankong;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.db.dao.WebCameraDao;
import com.telvetia.znjj.db.table.TB_WebCamera;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.UpdateWebCamBean;
import com.telvetia.znjj.net.bean.WebCamBean;
import com.telvetia.znjj.net.impl.UpdateWebCamRequest;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.ToastShow;

import java.util.ArrayList;
import java.util.List;

public class WebcamSettingsActivity extends BaseActivity implements View.OnClickListener{
    private Button btn_webcam_wifisettings;
	private Button btn_webcam_usersettings;
	private Button btn_webcam_del;
	private Button btn_webcam_alermsettings;
	private Button btn_webcam_settings_other;
	private Button btn_webcam_settings_changeWebcamName;
	
	private ImageView iv_back;
	private TextView tv_title;
	private TB_WebCamera tb_webcamer;
	private SharedPreferences maxtime;
	private WebCameraDao webcamDao;
	private ProgressDialog pdialog;
	private android.app.AlertDialog.Builder builder = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The custom title feature must be requested before setContentView, and setFeatureInt must
    	// come after it, to install the title bar layout.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_webcam_settings_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.command_titlebar_onup_noother);
		// Every action on this screen works on this webcam record; the Wi-Fi and rename screens
		// receive it under different extra keys ("webcamer" and "tb_webcamer").
		tb_webcamer = (TB_WebCamera) getIntent().getSerializableExtra("tb_webcamer");
		webcamDao = WebCameraDao.newInstance(this);
		maxtime = this.getSharedPreferences("maxtime", Context.MODE_PRIVATE);
		pdialog = new ProgressDialog(this);
		// Because the dialog can't be cancelled, it stays up until a response or exception handler
		// dismisses it.
		pdialog.setCancelable(false);
		initWidget();
		btn_webcam_wifisettings.setOnClickListener(this);
		btn_webcam_usersettings.setOnClickListener(this);
		btn_webcam_alermsettings.setOnClickListener(this);
		btn_webcam_settings_changeWebcamName.setOnClickListener(this);
		btn_webcam_settings_other.setOnClickListener(this);
		btn_webcam_del.setOnClickListener(this);
		// The builder is made once; each tap on the delete button creates and shows a new dialog
		// from it.
		builder=new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.main_hint);
        builder.setMessage(R.string.webcam_confirm_delete);
        builder.setPositiveButton(R.string.command_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	pdialog.setMessage(getResources().getString(R.string.net_loading));
    			pdialog.show();
    			UpdateWebCamBean updateWebcamBean = new UpdateWebCamBean();
    			List<WebCamBean>  webcambeans = new ArrayList<WebCamBean>();
    			WebCamBean webcambean = new WebCamBean();
    			// The request carries one entry with sync type 1, the type AlarmFragment treats as
    			// a delete when it comes back from the server.
    			webcambean.setSyncType(1);
    			webcambean.setWebcamId(tb_webcamer.getWebcamId());
    			webcambean.setGatewayId(tb_webcamer.getGatewayId());
    			webcambeans.add(webcambean);
    			updateWebcamBean.setWebcam(webcambeans);
    			RequestManager.connection(new UpdateWebCamRequest(WebcamSettingsActivity.this, new IRespose<UpdateWebCamBean>(){

    				@Override
    				public void doResult(UpdateWebCamBean t, int id) {
    					// A null reply closes the progress dialog and leaves the screen open.
    					if(t==null){
    						ToastShow.showMessage(R.string.net_getMsg_error);
    						pdialog.dismiss();
    						return ;
    					}else if(t.getResult()!=0){
    						// If the server echoes a webcam list, each listed id is deleted
    						// locally; otherwise only this webcam's local record is removed.
    						List<WebCamBean> webcams = t.getWebcam();
    						if(webcams!=null){
    							for(WebCamBean webcam:webcams){
    								webcamDao.delete(webcam.getWebcamId());
    							}
    						}else{
    							webcamDao.delete(tb_webcamer.getWebcamId());
    						}
    						
    						// The modify time goes under the webcam max-time key in the shared
    						// "maxtime" preferences file, which AlarmFragment also opens for its
    						// own alarm key.
    						maxtime.edit().putLong(SaveKeyBean.getWebcamMaxTime(), t.getModifyTime()).commit();
    						
    					}else{
    						ToastShow.showMessage(R.string.net_submit_error);
    						pdialog.dismiss();
    						return ;
    					}
    					pdialog.dismiss();
    					// The screen closes only on the success path.
    					finish();
    				}

    				@Override
    				public void doException(Exception e) {
    					// On a network exception the error is shown and the screen stays open.
    					ToastShow.showMessage(R.string.net_error);
    					e.printStackTrace();
    					pdialog.dismiss();
    				}
    				
    			}, 0, true, updateWebcamBean));
            }
        });
        builder.setNegativeButton(R.string.command_cancel, null);
		iv_back.setOnClickListener(this);
    }
    
    private void initWidget(){
    	btn_webcam_wifisettings = (Button) findViewById(R.id.btn_webcam_wifisettings);
		btn_webcam_usersettings = (Button) findViewById(R.id.btn_webcam_usersettings);
		btn_webcam_alermsettings = (Button) findViewById(R.id.btn_webcam_alermsettings);
		btn_webcam_settings_changeWebcamName = (Button) findViewById(R.id.btn_webcam_settings_changeWebcamName);
		btn_webcam_settings_other = (Button) findViewById(R.id.btn_webcam_settings_other);
		btn_webcam_del= (Button) findViewById(R.id.btn_webcam_del);
		// The back control is the title bar's iv_logo view, which onClick handles by finishing.
		iv_back = (ImageView) findViewById(R.id.iv_logo);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.webcam_setting);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logo:
			finish();
			break;
		case R.id.btn_webcam_wifisettings:
			Intent intent = new Intent(WebcamSettingsActivity.this, WebCamWifiSettingsActivity.class);
			intent.putExtra("webcamer",tb_webcamer);
			intent.putExtra("isMainAcitivty", false);
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent,1);
			break;
		case R.id.btn_webcam_settings_changeWebcamName:
			Intent intent1 = new Intent(WebcamSettingsActivity.this, ChangeWebcamActivity.class);
			intent1.putExtra("tb_webcamer",tb_webcamer);
			intent1.putExtra("isMainAcitivty", false);
			startActivity(intent1);
			break;
		
		case R.id.btn_webcam_del:
			builder.create().show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with result 1 is passed on; this screen then also finishes with
		// result 1, so both screens close together.
		if(requestCode == 1 && resultCode==1){
			setResult(1);
			finish();
		}
	}  
}
