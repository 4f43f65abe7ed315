/*
 * Starts the polling service when its broadcast arrives, unless the "isClose" flag in the private
 * "users" preferences is true. A missing flag counts as false, so the service starts by default.
 */
package com.telvetia.znjj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.telvetia.znjj.net.polling.PollingService;

public class BootBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Read again on every broadcast, so a value from an earlier call never carries over.
	 */
	private boolean isExit = false; // 定义一个boolean值，用来判断程序是否退出
	private SharedPreferences user; // 声明一个SharedPreferences对象

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("TAG", "开机启动智能家居的的服务了");
		// 获得存储对象
		user = context.getSharedPreferences("users", Context.MODE_PRIVATE);
		isExit = user.getBoolean("isClose", false);
		Log.e("TAG", !isExit+"");
		if (!isExit) {
			context.startService(
					new Intent(context, PollingService.class).addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
		}
	}
}
