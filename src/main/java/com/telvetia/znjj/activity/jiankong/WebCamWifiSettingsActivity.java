/*
 * Shows the Wi-Fi networks a camera can see, over a P2P session opened from the TB_WebCamera
 * passed in the "webcamer" extra. onCreate starts the session, handing the library this class's
 * name and the callback name "getCameraStatue" as strings; a status of 2 triggers a scan whose
 * callback is named "getAllWifi". Scan results are deduplicated by SSID and posted to the handler,
 * which alone updates the list adapter. Failed statuses, and a setWIFIResult of 1, also go through
 * the handler and can finish the activity, and finish stops the P2P session.
 */
package com.telvetia.znjj.activity.jiankong;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.bean.WebcamWifiBean;
import com.telvetia.znjj.db.table.TB_WebCamera;
import com.telvetia.znjj.p2papi.NativeCaller;
import com.telvetia.znjj.util.MSG_TYPE_DEFIN;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.adapter.WIFIInfoAdapter;

import java.util.ArrayList;
import java.util.List;

public class WebCamWifiSettingsActivity extends BaseActivity {
	private static final String TAG="WebCamWifiSettingsActivity";
	/**
	 * activity, wifilist, adapter and pDialog are static and reassigned in each onCreate, so the
	 * handler always reaches the latest activity's list, adapter and dialog.
	 */
	private static WebCamWifiSettingsActivity activity;
	private Button btn_webcam_wifimanager;
	private ListView lv_getallwifi;
	private static List<WebcamWifiBean> wifilist=null;
	private static WIFIInfoAdapter adapter=null;
	private static final int CAMERA_CONNECT_FAIL=777;//连接摄像头失败
	private static final int CAMERA_CONNECT_SUCESS=888;//连接摄像头成功
	private static final int CAMERA_DRAW_UI=999;//绘制界面
	private static final int CAMERA_FINASH=6666;//关闭摄像头设置界面
	private static ProgressDialog pDialog;
	/**
	 * 上一个界面传递过来的webCamera对象
	 */
	private TB_WebCamera tb_webCamera;
	private TextView tv_title;
	private ImageView iv_back;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_webcam_wifisettings);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.command_titlebar_onup_noother);
		initWidget();
		activity=this;
		wifilist=new ArrayList<WebcamWifiBean>();
		lv_getallwifi.setAdapter(adapter=new WIFIInfoAdapter(activity, wifilist));
		lv_getallwifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		// The dialog stays up until a scan result or a connection failure dismisses it, or the
		// activity pauses.
		pDialog=new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.webcam_getWifi));//正在扫描可用的WIFI列表.请稍后.
		pDialog.show();
		tb_webCamera= (TB_WebCamera) getIntent().getSerializableExtra("webcamer");
		NativeCaller.Init();
		// Callback method names travel as plain strings, so renaming getCameraStatue or getAllWifi
		// is not caught at compile time and these strings would no longer match.
		NativeCaller.StartP2P(tb_webCamera.getSerialNo(), tb_webCamera.getUsername(), tb_webCamera.getPassword(), StringUtil.getClassName(WebCamWifiSettingsActivity.class), "getCameraStatue");
		btn_webcam_wifimanager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A scan is requested only when no dialog is showing, so taps during a scan in
				// progress send nothing.
				if(!pDialog.isShowing()){
					pDialog.show();
					NativeCaller.sendMSG_TYPE_WIFI_SCAN(StringUtil.getClassName(WebCamWifiSettingsActivity.class), "getAllWifi", StringUtil.getClassName(WebcamWifiBean.class));
				}
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	void initWidget(){
		btn_webcam_wifimanager=(Button) findViewById(R.id.btn_webcam_wifimanager);
		lv_getallwifi=(ListView) findViewById(R.id.lv_getallwifi);
		iv_back=(ImageView) findViewById(R.id.iv_logo);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.webcam_wifisettings);
	}

	// 获得摄像头所有的wifi
	private void getAllWifi(int nResultCount,WebcamWifiBean[] infos){
		System.out.println("nResultCount:"+nResultCount);
		// found keeps one bean per SSID, the one with the higher dbm0; ssids records which SSIDs
		// have been seen.
		List<WebcamWifiBean> found=new ArrayList<WebcamWifiBean>();
		List<String> ssids=new ArrayList<String>();
		// nResultCount is only logged; the loop goes by the array's own length.
		for(WebcamWifiBean info:infos){
			if(!ssids.contains(info.getSsid())){
				ssids.add(info.getSsid());
				found.add(info);
			}else{
				for(int i=0;i<found.size();i++){
					if(found.get(i).getSsid().equals(info.getSsid()))
						try{
							// Example: [A -70, B -60, A -50] first gives [A -70, B]; the second A
							// matches index 0, -70 < -50, so A -70 is removed and A -50 appended,
							// giving [B, A -50]. A dbm0 that is not an integer keeps the entry
							// already held.
							if(Integer.valueOf(found.get(i).getDbm0())<Integer.valueOf(info.getDbm0())){
								found.remove(i);
								found.add(info);
							}
						}catch(NumberFormatException e){
							e.printStackTrace();
						}
				}
			}
		}
		// This callback runs on the library's thread, so the adapter's list is replaced, and the
		// adapter told, only in the handler.
		handler.obtainMessage(CAMERA_DRAW_UI, found).sendToTarget();
		if(pDialog.isShowing())pDialog.dismiss();
	}
	
	// 当建立连接时获得当前连接状态的回调函数
	public void getCameraStatue(int statue,String devID){
		Log.d(TAG, "当前摄像头状态:"+statue);
		// Status 2 is treated as connected and starts the first scan at once; any other status
		// goes to the handler as CAMERA_CONNECT_FAIL with the status in arg1.
		if(statue==2){
			System.out.println("连接成功..");
			NativeCaller.sendMSG_TYPE_WIFI_SCAN(StringUtil.getClassName(WebCamWifiSettingsActivity.class), "getAllWifi", StringUtil.getClassName(WebcamWifiBean.class));
		}else{
			Message msg=new Message();
			msg.what=CAMERA_CONNECT_FAIL;
			msg.arg1=statue;
			handler.sendMessage(msg);
		}
	}

	 Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CAMERA_CONNECT_FAIL://连接摄像头失败
				// Status 5 is ignored and leaves the screen open; every other failure status is
				// turned into text by MSG_TYPE_DEFIN, shown, and the activity closes.
				if(5==msg.arg1);else{
					String reason=MSG_TYPE_DEFIN.getMSG_TYPE_P2P_STATUS(msg.arg1);
					ToastShow.showMessage(reason);//无法和摄像头建立连接,表示摄像头没有连接上路由器或者摄像头不在线
					if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
					activity.finish();
				}
				break;
			case CAMERA_CONNECT_SUCESS:
				if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
				break;
			case CAMERA_DRAW_UI:
				// Runs on the main thread; the adapter keeps the same list object and only its
				// contents are swapped.
				wifilist.clear();
				wifilist.addAll((List<WebcamWifiBean>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case CAMERA_FINASH:
					activity.setResult(1);
					activity.finish();
				break;
			}
		}
	};
	EditText et_webcam_setwifi_pw = null;
	/**
	 * 摄像头当前wifi连接状态
	 * @param result
	 */
	public void setWIFIResult(int result){
		System.err.println("=======result"+result);

		// Result 1 reboots the camera and posts CAMERA_FINASH, which sets result code 1 and
		// finishes; any other result only shows a toast.
		if (result == 1) {
			ToastShow.showMessage(R.string.webcam_restart_wifi);
			NativeCaller.sendMSG_TYPE_REBOOT_DEVICE();
			Message msg = new Message();
			msg.what = CAMERA_FINASH;
			handler.sendMessage(msg);
		} else {
			ToastShow.showMessage(R.string.webcam_setting_wifi_success);
		}
	}
	@Override
	public void finish() {
		// The back icon, a failed connection and CAMERA_FINASH all end here, so each of them stops
		// the P2P session.
		NativeCaller.StopP2P();
		super.finish();
	}
	
	@Override
	protected void onPause() {

		super.onPause();
		// Dismissed on every pause, even mid-scan; the scan button shows it again on its next tap.
		pDialog.dismiss();
	}
	

}
