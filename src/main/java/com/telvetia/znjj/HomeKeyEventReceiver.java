/*
 * Listens for the system close-dialogs broadcast and acts only when its "reason" extra is
 * "homekey". A MainActivity context gets the static MainActivity.isfinish set. A
 * WebCameraShowActivity context gets its static isexit set and is finished at once.
 */
package com.telvetia.znjj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telvetia.znjj.activity.MainActivity;
import com.telvetia.znjj.activity.jiankong.WebCameraShowActivity;

/**
 * 通过系统关闭对话框广播截获home键
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {
	private final String SYSTEM_REASON = "reason";
	private final String SYSTEM_HOME_KEY = "homekey";
	@Override
	public void onReceive(final Context context, Intent intent) {
	if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
		String reason=intent.getStringExtra(SYSTEM_REASON);
		// Close-dialog broadcasts can arrive without a reason, so null is skipped before the
		// comparison.
		if(reason != null){
			Log.d("LOG==", " HOME"+reason);
			if(reason.equals(SYSTEM_HOME_KEY)){
		       Log.d("LOG==", "zai  HOME");
				if(context instanceof MainActivity){
					 Log.d("LOG", "zai MAINACITIVTY HOME");
					
					MainActivity.isfinish = true;
				}
				else if(context instanceof WebCameraShowActivity){
					Log.d("LOG", "zai WebCameraShowActivity HOME");
					
					WebCameraShowActivity.isexit = true;
					 

					((WebCameraShowActivity)context).finish();
				}
			}
		}
	}
}

}
