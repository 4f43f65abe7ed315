/*
 * Lets the user add a network camera to the current gateway by searching for devices or typing an
 * ID, then connecting over P2P with the entered ID, user name and password. The search runs on a
 * background thread and the found IDs are offered in a dialog that fills the form. The native
 * layer calls getCameraStatue by name, and on status 2 it asks for a snapshot, which it delivers
 * to capturePic. capturePic writes the picture to a file and posts ADD_CAMERA_SUCESS, so the
 * handler builds a TB_WebCamera from the form and the file path and updateWebCam sends it to the
 * server. Form fields, the camera, the gateway and the activity are static, so every onCreate
 * replaces the values these callbacks read.
 */
package com.telvetia.znjj.activity.jiankong;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.WebCameraDao;
import com.telvetia.znjj.db.table.TB_WebCamera;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.UpdateWebCamBean;
import com.telvetia.znjj.net.bean.WebCamBean;
import com.telvetia.znjj.net.broadcast.SearchAllDev;
import com.telvetia.znjj.net.impl.AddWebcamRequest;
import com.telvetia.znjj.p2papi.NativeCaller;
import com.telvetia.znjj.util.MSG_TYPE_DEFIN;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.webcam.SearchDevBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class AddWebcamActivity extends BaseActivity implements View.OnClickListener,Runnable{
	/**摄像头设备ID号，在获取摄像头状态（回调中）给的*/
	static String DEV_ID;
	private ImageView iv_logo;
	private TextView tv_title;
	/**
	 * Static, so each new onCreate replaces them with the newest screen's views.
	 */
	private static EditText  et_webcam_addwebcam_name,et_webcam_addwebcam_username,
			et_webcam_addwebcam_pw;
	private EditText et_webcam_addwebcam_id;
	private Button btn_webcam_addwebcam_ok,btn_webcam_addwebcam_search;
	private ImageView iv_hashelp;
	/**
	 * maxTime keeps the webcam sync mark under SaveKeyBean.getWebcamMaxTime(), and gateway keeps
	 * the chosen gateway id under "id".
	 */
	private static SharedPreferences maxTime,gateway;
	/**静态Activity*/
	private static AddWebcamActivity activity=null;
	/**
	 * Set in onCreate and used inside the server reply to insert the saved camera.
	 */
	private static WebCameraDao webCameraDao;
	/**摄像头的实体对象*/
	public static TB_WebCamera tb_webcamera=null;
	/**当前网关*/
	public static String gatewayId="";
	/**
	 * Passed to StringUtil.getSaveFileName when the snapshot file is named.
	 */
	private static String gatewayIdName="";
	private GatewayDao gatewayDao;
	private ProgressDialog pDialog;
	private AlertDialog.Builder builder;
	/**
	 * Result of the last search; later taps on the search button show it again without scanning.
	 */
	private List<SearchDevBean> devList;
	
	@SuppressLint("HandlerLeak")
	public static void onstop(){
		activity.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题
		setContentView(R.layout.activity_webcam_addwebcam);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.command_titlebar_onup_noother);
		// Ends any running P2P sessions before this screen opens its own.
		NativeCaller.StopALLP2P();
		gateway = getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
		gatewayDao = GatewayDao.newInstance(AddWebcamActivity.this);
		// A saved gateway id wins, and the DAO's default gateway is used only when none is saved.
		gatewayId = gateway.getString("id",gatewayDao.getDefaultGateway());
		gatewayIdName = gatewayDao.getWayName(gatewayId);
		et_webcam_addwebcam_name=(EditText) findViewById(R.id.et_webcam_addwebcam_name);
		et_webcam_addwebcam_id=(EditText) findViewById(R.id.et_webcam_addwebcam_ID);
		et_webcam_addwebcam_username=(EditText) findViewById(R.id.et_webcam_addwebcam_username);
		et_webcam_addwebcam_pw=(EditText) findViewById(R.id.et_webcam_addwebcam_pw);
		iv_logo=(ImageView) findViewById(R.id.iv_logo);
		tv_title=(TextView) findViewById(R.id.tv_title);
		btn_webcam_addwebcam_ok=(Button) findViewById(R.id.btn_webcam_addwebcam_ok);
		tv_title.setText(R.string.webcam_add);
		btn_webcam_addwebcam_search=(Button) findViewById(R.id.btn_webcam_addwebcam_search);
		maxTime=getSharedPreferences("maxtime", Context.MODE_PRIVATE);// 同步摄像头
		activity=this;
		webCameraDao=WebCameraDao.newInstance(this);
		iv_logo.setOnClickListener(this);
		btn_webcam_addwebcam_ok.setOnClickListener(this);
		btn_webcam_addwebcam_search.setOnClickListener(this);
		pDialog=new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.search_message));
		pDialog.setCanceledOnTouchOutside(false);
		// One builder serves both search-result paths; setItems is called again before each show
		// so the list matches devList.
		builder=new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.search_result));
		builder.setPositiveButton(getResources().getString(R.string.restart_search), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rescan: show progress again and run the search in run() on a fresh thread.
				AddWebcamActivity.this.pDialog.show();
				new Thread(AddWebcamActivity.this).start();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.canel_search), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logo:
			finish();
			break;
		case R.id.btn_webcam_addwebcam_search:
			// Devices from an earlier search are reused, so the scan runs only when none were
			// found yet.
			if(devList!=null&&devList.size()>0){
				builder.setItems(getDevNames(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SearchDevBean searchDevBean = devList.get(which);
						et_webcam_addwebcam_name.setText(searchDevBean.getDevName());
						et_webcam_addwebcam_id.setText(searchDevBean.getID());
						// The user name defaults to "admin" for a picked device; the password is
						// left as typed.
						et_webcam_addwebcam_username.setText("admin");
					}
				});
				builder.create().show();
				return;
			}
			pDialog.show();
			new Thread(this).start();
			break;
		case R.id.btn_webcam_addwebcam_ok:
			// Only the name is required; ID, user name and password go to StartP2P as typed, even
			// when empty.
			if (et_webcam_addwebcam_name.getText().toString()
					.equals("")) {
				ToastShow.showMessage(R.string.addcam_input_name);
				return;
			}
			if(!pDialog.isShowing()){
				pDialog.show();
			}
			// The same progress dialog is reused, now with the connecting message.
			pDialog.setMessage(getResources().getString(R.string.webcam_connect));
			// The result comes back through getCameraStatue on this class, named by string here.
			// Renaming that method means changing this argument.
			NativeCaller.Init();
			NativeCaller.StartP2P(et_webcam_addwebcam_id.getText().toString(),
					et_webcam_addwebcam_username.getText().toString(),
					et_webcam_addwebcam_pw.getText().toString(), StringUtil.getClassName(AddWebcamActivity.class),
					"getCameraStatue");
			break;

		default:
			break;
		}
	}
	@Override
	public void run() {
		devList = SearchAllDev.searchDev();
		if(devList!=null&&devList.size()>0){
			// The handler shows either the device list or a failure toast.
			handler.sendEmptyMessage(HAS_DEV);
		}else{
			handler.sendEmptyMessage(NONT_DEV);
		}
	}
	private static final int HAS_DEV = 888;
	private static final int NONT_DEV = 777;
	/**
	 * Returns the device IDs, not their names, in list order, so the dialog index which maps
	 * straight back to devList.get(which); null when the list is null or empty.
	 */
	private String [] getDevNames(){
		String[] strings = null;
		if(devList!=null&&devList.size()>0){
			strings = new String[devList.size()];
			for(int index=0;index<devList.size();index++){
				strings[index] = devList.get(index).getID();
			}
			return strings;
		}
		return strings;
	}
	
	/**
	 * 获取摄像头状态
	 */
	@SuppressLint("UseValueOf")
	public void getCameraStatue(int statue, String did) {
		DEV_ID = did;
		if (statue == 2) {
			System.out.println("抓图");
			NativeCaller.sendMSG_TYPE_SNAPSHOT(
					StringUtil.getClassName(AddWebcamActivity.class),
					"capturePic");
		}else{
			Message msg=new Message();
			msg.what=ADD_CAMERA_FAIL;
			msg.arg1=statue;
			handler.sendMessage(msg);
		}
	}
	
	private static final int ADD_CAMERA_SUCESS = 666;
	private static final int ADD_CAMERA_FAIL = 999;
	private static final int PDLOG_GONE = 5555;
	/**
	 * Written by capturePic and read by the handler's success branch.
	 */
	static File file=null;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its type, first dismisses the progress dialog.
			if(pDialog!=null&&pDialog.isShowing()){
				pDialog.dismiss();
			}
			switch (msg.what) {
			/**抓图保存之后*/
			case ADD_CAMERA_SUCESS:
				// 生成摄像头实体对象
				tb_webcamera = new TB_WebCamera();
				// file is set by capturePic before it posts ADD_CAMERA_SUCESS.
				tb_webcamera.setWebcameImgUrl(file.getPath());
				tb_webcamera.setSerialNo(DEV_ID);
				tb_webcamera.setWebcamName(et_webcam_addwebcam_name
						.getText().toString());
				tb_webcamera.setUsername(et_webcam_addwebcam_username
						.getText().toString());
				tb_webcamera.setPassword(et_webcam_addwebcam_pw.getText().toString());
				tb_webcamera.setGatewayId(gatewayId);
				updateWebCam();
				break;
			/**发送P2P消息之后返回状态*/
			case ADD_CAMERA_FAIL:
				int status=msg.arg1;
				// Passes the raw P2P status to MSG_TYPE_DEFIN; its return value is not used here.
				MSG_TYPE_DEFIN.getMSG_TYPE_P2P_STATUS(status);
				break;
			case PDLOG_GONE:
				// Needs nothing beyond the dismissal done above.
				break;
			case NONT_DEV:
				Toast.makeText(AddWebcamActivity.this, getResources().getString(R.string.search_fail), 2000).show();
				break;
			case HAS_DEV:
				builder.setItems(getDevNames(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SearchDevBean searchDevBean = devList.get(which);
						et_webcam_addwebcam_name.setText(searchDevBean.getDevName());
						et_webcam_addwebcam_id.setText(searchDevBean.getID());
						et_webcam_addwebcam_username.setText("admin");
					}
				});
				builder.create().show();
				break;
			}
		};

	};
	/**保存捕捉图片的输出流*/
	static FileOutputStream fos;
	/**
	 * Names a new file from gatewayIdName and copies the snapshot bytes into it 1024 bytes at a
	 * time. ADD_CAMERA_SUCESS is posted after the try block whether or not the write finished.
	 */
	public void capturePic(byte[] pic) {
		try {
				file=new File(StringUtil.getSaveFileName(1,gatewayIdName));
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			System.out.println("file path:"+file.getPath()+",file.exists:"+file.exists());
			InputStream is = new ByteArrayInputStream(pic);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}

			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(ADD_CAMERA_SUCESS);
	}
	UpdateWebCamBean updateWebCam=null;
	/**
	 * Wraps the new camera in a one-item list with sync type 0 and sends it through
	 * RequestManager. A result of 0 only clears the dialog; any other result stores the returned
	 * modify time as the new sync mark and the server's webcam id, inserts the row locally and
	 * finishes.
	 */
	private void updateWebCam(){
		updateWebCam=new UpdateWebCamBean();
		List<WebCamBean> list = new ArrayList<WebCamBean>();
		WebCamBean info=new WebCamBean();
		info.setSyncType(0);
		info.setWebcamName(tb_webcamera.getWebcamName());
		info.setWebcameImgUrl(tb_webcamera.getWebcameImgUrl());
		info.setGatewayId(tb_webcamera.getGatewayId());
		info.setSerialNo(tb_webcamera.getSerialNo());
		info.setGatewayId(tb_webcamera.getGatewayId());
		list.add(info);
		updateWebCam.setWebcam(list);
		RequestManager.connection(new AddWebcamRequest(activity, new IRespose<UpdateWebCamBean>() {
			@Override
			public void doResult(UpdateWebCamBean t, int id) {
				if(t.getResult()==0){
					handler.sendEmptyMessage(PDLOG_GONE);
				}else{
					maxTime.edit().putLong(SaveKeyBean.getWebcamMaxTime(), t.getModifyTime()).commit();
					tb_webcamera.setWebcamId(t.getWebcamId());
					webCameraDao.insert(tb_webcamera);
					activity.finish();
				}
			}
			
			@Override
			public void doException(Exception e) {
				e.printStackTrace();
				ToastShow.showMessage(activity.getResources().getString(R.string.net_error));
			}
		},0,true,updateWebCam));
		// Posted as soon as the request is handed off, so the dialog closes without waiting for
		// the reply.
		handler.sendEmptyMessage(PDLOG_GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog is not left attached to a window that is going away.
		pDialog.dismiss();
	}

	@Override
	public void finish() {
		super.finish();
		NativeCaller.StopP2P();
		NativeCaller.p2pinit();
	}
}
