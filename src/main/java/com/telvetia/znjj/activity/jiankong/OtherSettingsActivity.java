/*
 * Shows the webcam's other-settings screen, with restart and restore buttons that both go to the
 * shared onClick. A restart press sets the restart confirmation message on the builder made in
 * onCreate and shows a dialog whose confirm button runs an empty handler. A restore press falls to
 * the default branch.
 */
package com.telvetia.znjj.activity.jiankong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telvetia.znjj.R;

public class OtherSettingsActivity extends Activity implements View.OnClickListener {
	private Button btn_webcam_settings_other_restart;
	private Button btn_webcam_settings_other_restore;
	private AlertDialog.Builder builder; //定义一个弹出框对象 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webcam_settings_oher);
		// One builder is made here and reused, so each click overwrites its message and button
		// before create.
		builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.main_hint);
		btn_webcam_settings_other_restart = (Button)findViewById(R.id.btn_webcam_settings_other_restart);
		btn_webcam_settings_other_restore = (Button)findViewById(R.id.btn_webcam_settings_other_restore);
		btn_webcam_settings_other_restore.setOnClickListener(this);
		btn_webcam_settings_other_restart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_webcam_settings_other_restart:
			builder.setMessage(R.string.webcam_restart_confirm);
			 builder.setNegativeButton(R.string.main_confirm, new DialogInterface.OnClickListener() {
				 
			        @Override 
			        public void onClick(DialogInterface dialog, int which) {
			        } 
			       }); 
			builder.create().show();
			break;

		default:
			break;
		}
		
	}

	
}
