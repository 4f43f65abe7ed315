/*
 * Lets the user rename one webcam record that arrives through the intent extra "tb_webcamer". The
 * name field starts read-only. The edit button unlocks it on the first press, and a later press
 * runs changename, which sends an UpdateWebCamRequest carrying a single WebCamBean. On a
 * successful reply the new name is written to WebCameraDao and the reply's modify time is stored
 * in the "maxtime" preferences, then the screen closes.
 */
package com.telvetia.znjj.activity.jiankong;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class ChangeWebcamActivity extends BaseActivity {
	private EditText et_webcam_changename;
	private TB_WebCamera tb_webcamera;
	private ImageView iv_back;
	private TextView tv_title;
	private Button btn_webcam_edit;
	private WebCameraDao webcamerDao;
	/** 等待对话框*/
	ProgressDialog pdialog;
	private SharedPreferences maxTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its title layout
		// can only be set after the content is in place.
		this.getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);        
		setContentView(R.layout.activity_webcam_changename);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  R.layout.command_titlebar_onup_noother);
		webcamerDao = WebCameraDao.newInstance(this);
		initWidget();
		// The record read here fills the name field below, and its ids and serial number are
		// copied into the update request.
		tb_webcamera = (TB_WebCamera)getIntent().getSerializableExtra("tb_webcamer");
		
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ChangeWebcamActivity.this.finish();
			}
		});
		tv_title.setText(getResources().getString(R.string.webcam_update_name));
		
		et_webcam_changename.setText(tb_webcamera.getWebcamName());
		// Starting disabled makes the first button press an unlock step rather than a save.
		et_webcam_changename.setEnabled(false);
		pdialog = new ProgressDialog(this);
		// The user cannot cancel the wait dialog, so only the request callbacks close it.
		pdialog.setCancelable(false);
		maxTime = getSharedPreferences("maxtime", Context.MODE_PRIVATE);
		btn_webcam_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Two-step button: a disabled field is unlocked and the label becomes the save
				// text; an enabled field goes on to changename.
				if(!et_webcam_changename.isEnabled()){
					btn_webcam_edit.setText(R.string.command_save);
					et_webcam_changename.setEnabled(true);
				} else {
                changename();
				}
				
			}
		});
	}
	private void initWidget(){
		iv_back = (ImageView)findViewById(R.id.iv_logo);
		tv_title = (TextView)findViewById(R.id.tv_title);
		btn_webcam_edit = (Button)findViewById(R.id.btn_webcam_edit);
		et_webcam_changename = (EditText)findViewById(R.id.et_webcam_changename);
	}
	private  void changename(){
		// Checks the button's current label against a fixed literal; when they match, the field is
		// only unlocked and relabelled and nothing is sent.
		if(btn_webcam_edit.getText().toString().equals("修改")){
			et_webcam_changename.setEnabled(true);
			btn_webcam_edit.setText(getResources().getString(R.string.webcam_confirm_update));
			
		} else {
			// The name is trimmed before the check, so a name of only spaces counts as empty, and
			// the field stays editable for another try.
			if("".equals(et_webcam_changename.getText().toString().trim())){
				ToastShow.showMessage(getResources().getString(R.string.webcam_name_notnull));
			} else {
				et_webcam_changename.setEnabled(false);
				pdialog.setMessage(getResources().getString(R.string.net_loading));
				pdialog.show();
				final UpdateWebCamBean updateWebcamBean = new UpdateWebCamBean();
				List<WebCamBean> webcambeans = new ArrayList<WebCamBean>();
				WebCamBean webcambean = new WebCamBean();
				// Sync type 2 is sent with the id, gateway id and serial number copied from the
				// stored record, so only the name differs from it.
				webcambean.setSyncType(2);
				webcambean.setWebcamId(tb_webcamera.getWebcamId());
				webcambean.setWebcamName(et_webcam_changename.getText().toString().trim());
				webcambean.setGatewayId(tb_webcamera.getGatewayId());
				webcambean.setSerialNo(tb_webcamera.getSerialNo());
				webcambeans.add(webcambean);
				updateWebcamBean.setWebcam(webcambeans);
				RequestManager
				.connection(new UpdateWebCamRequest(ChangeWebcamActivity.this, new IRespose<UpdateWebCamBean>() {
					
					@Override
					public void doResult(UpdateWebCamBean t, int id) {
						// A null reply and a result of 0 are both shown as failures, each with its
						// own message; any other result counts as success.
						if (t == null) {
							ToastShow.showMessage(R.string.net_getMsg_error);
						} else {
							if (t.getResult() == 0) {
								ToastShow.showMessage(R.string.net_submit_error);
							} else {
								// The field is read again here rather than reusing the sent value;
								// it has been disabled since the request began, so both hold the
								// same text.
								tb_webcamera.setWebcamName(et_webcam_changename.getText().toString().trim());
								webcamerDao.update(tb_webcamera.getWebcamId(), tb_webcamera);
								// Stores the reply's modify time under the webcam max-time key and
								// commits it synchronously before the activity finishes.
								maxTime.edit().putLong(SaveKeyBean.getWebcamMaxTime(), t.getModifyTime()).commit();
								pdialog.dismiss();
								finish();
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
				}, 0, true, updateWebcamBean));
				
				
			}
		}
	}
	
}
