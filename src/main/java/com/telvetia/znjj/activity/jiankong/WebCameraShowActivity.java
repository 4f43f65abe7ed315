/*
 * Shows live video from a network camera over a native P2P session and lets the user steer the
 * camera, snapshot it, record it and talk through it. onCreate stops any earlier native session
 * and starts a new one, passing this class's name and the method name getCameraStatue; the same
 * pattern names getCameraParams and capturePic for later replies. Those callbacks post messages to
 * the handler, which draws frames, updates the dialogs, saves snapshot paths and reconnects on
 * failure. Clicks, flings and scrolls become numeric camera commands. Static fields carry the
 * frame bitmap and the session flags that onCreate, finish and the handler share.
 */
package com.telvetia.znjj.activity.jiankong;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetia.znjj.HomeKeyEventReceiver;
import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.VideoImgDao;
import com.telvetia.znjj.db.dao.WebCameraDao;
import com.telvetia.znjj.db.table.TB_WebCamera;
import com.telvetia.znjj.db.table.Tb_VideoImg;
import com.telvetia.znjj.p2papi.NativeCaller;
import com.telvetia.znjj.util.ByteUtil;
import com.telvetia.znjj.util.MSG_TYPE_DEFIN;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.CustomProgressDialog;
import com.telvetia.znjj.webcam.CameraParamsBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WebCameraShowActivity extends BaseActivity implements OnClickListener, Runnable,OnGestureListener {
	/**
	 * Message codes for the handler's switch; PDIALOG_SHOW shares that switch, while timeHandler
	 * uses its own code 0.
	 */
	private static final int CAMERA_CONNECT_FAIL = 777;
	private static final int CAMERA_CONNECT_SUCESS = 888;
	private static final int CAMERA_DRAW_UI = 999;
	private static final int HAVE_AUDIO_DATA = 666;
	private static final int CAPTURE_IMG__SUCESS = 555;

	private GestureDetector mGestureDetector;

	/**
	 * Static, like the frame bitmap, so drawUI and the handler reach the view that the latest
	 * onCreate looked up.
	 */
	private static ImageView iv_webcamera_showwebcamera;
	private TextView tv_webcamera_showwebcamera_devname;

	/**
	 * Latest instance, which the handler uses for toasts, the DAO context and finishing.
	 */
	public static WebCameraShowActivity activity = null;
	static TB_WebCamera tb_webCamera = null;

	/**
	 * Created at 640x480 in onCreate and handed to NativeCaller.StartVideo; each CAMERA_DRAW_UI
	 * message redraws the view from it.
	 */
	private static Bitmap bitmap;
	/**
	 * Latest resolution, brightness and contrast; resolution 1 makes the handler show only the
	 * top-left 320x240 of the 640x480 bitmap.
	 */
	private static CameraParamsBean cameraparams = new CameraParamsBean();
	private Bitmap btm, btm_f, btm_s, btm_fs;
	private BitmapDrawable bitmapdra, bitmapdra_f;
	private ImageButton iv_webcamera_show_bottom_audio, iv_webcamera_show_bottom_microphone,
			iv_webcamera_show_bottom_tackepic, iv_webcamera_show_bottom_tackevideo, iv_webcamera_show_top_cruisingDown,
			iv_webcamera_show_top_cruisingAround, iv_webcamera_show_top_vert_mirror, iv_webcamera_show_top_hori_mirror,
			iv_webcamera_show_bottom_resolution, iv_webcamera_two_show;;
	private static SeekBar sb_webcamera_show_adjust;
	private static final int PDIALOG_SHOW = 4444;
	private LinearLayout rl_webcamera_show_bottom, rl_webcamera_two_show_bottom;
	private String TAG = "WebCamerShow";
	private static ProgressDialog pDialog;
	static AudioTrack audioTrack = null;
	/**
	 * isTalking keeps the microphone loop in run going; the mirror flags feed the combined flip
	 * value sent with command 5.
	 */
	private boolean isShow, hasvermirror, hashormirror, isTalking;
	private AudioRecord audioRecord;
	/**
	 * Toggled only by the record button; onCreate, finish, dispatchKeyEvent and the reconnect path
	 * check it before leaving or restarting.
	 */
	public static boolean isRecordingVideo;
	private RelativeLayout rl_alarm_bg, showTitle;
	private ImageView iv_logo;
	private Animation anim;
	private Animation anim_f;
	private Animation anim_s;
	/**
	 * Static listen and talk flags, cleared in onCreate and combined into the audio mode when a
	 * recording starts.
	 */
	private static boolean isAudio = false;
	private static boolean isMicrophone = false;
	/**
	 * Set by the home and back keys; a snapshot that arrives while it is set finishes the activity
	 * instead of starting a recording or showing a toast.
	 */
	public static boolean isexit = false;
	private static boolean connectFail = false;
	/**
	 * Set when recording is requested, so the next snapshot result starts the recording and is
	 * saved as its preview image.
	 */
	private static boolean getVideoImg = false;
	/**
	 * Gateway id read from preferences in onCreate; its name becomes part of every saved image and
	 * video file name.
	 */
	private  static String gatewayIdStr="";
	private  static String gatewayIdName="";
	
	private boolean isCruisingDown = false;
	private boolean isCruisingAround = false;
	private TextView tv_webcamera_show_videostate = null; 
	// 1: the seek bar adjusts brightness, 2: it adjusts contrast
	private int isSetCameraParams = 1; 
	/**
	 * refreshAudio appends each non-null buffer here; onCreate starts a new empty list for each
	 * instance.
	 */
	private static List<byte[]> audioData;
	private int currentSeek = 0;
	int bufferSize = 0;
	int recordBuffSize = 0;
	private byte[] recordBuff;
	
	private TextView tv_webcamera_showwebcamera_currentTime;
	private TextView tv_webcamera_show_top_devname;
	
	/**
	 * Fling thresholds: at least 200 pixels along one axis and a speed above 2000 pixels per
	 * second on that axis; scrolls need only the distance.
	 */
	private static final float velocity = 2000f;
	private static final int distance = 200;

	
	/**
	 * Flipped after every fling, matched or not, so flings alternate between the start and stop
	 * command of their direction.
	 */
	private boolean isStop = true;
	/**
	 * Direction of the pan started by onScroll: 1 rightward (command 4), 2 leftward (6), 3
	 * downward (0), 4 upward (2); dispatchTouchEvent sends 5, 7, 1 or 3 to stop it.
	 */
	private int isFxiang = 0;
	private TextView tv_title;
	private CustomProgressDialog progressDialog = null;
	private GatewayDao gatewayDao;
	private static VideoImgDao videoImgDao;;
	private SharedPreferences geteway = null;
	private HomeKeyEventReceiver homeKeyEventReceiver = new HomeKeyEventReceiver();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unregistered in onDestroy.
		registerReceiver(homeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
		setContentView(R.layout.activity_webcam_showwebcams);
		

		Log.e(TAG, "oncreate");
		
		
		// Restarts the failure counter that the handler's reconnect path uses to give up.
		connCount=0;
		
		
		// Stops any session left from an earlier instance before Init and StartP2P open a new one;
		// its static listen and talk flags go with it.
		NativeCaller.StopAudio();
		NativeCaller.StopTalk();
		NativeCaller.StopVideo();
		NativeCaller.StopP2P();
		isAudio = isMicrophone = false;
		gatewayDao = GatewayDao.newInstance(this);
		// Connecting dialog, dismissed only when getCameraParams posts CAMERA_CONNECT_SUCESS, not
		// when the status alone reports success.
		pDialog = new ProgressDialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("\u6b63\u5728\u8fde\u63a5");
        pDialog.show();
        
        gatewayDao = GatewayDao.newInstance(this);
		geteway = getSharedPreferences("defaultGateway", MODE_PRIVATE);
		// A stored id wins; otherwise the DAO's default gateway is used.
		gatewayIdStr = geteway.getString("id", gatewayDao.getDefaultGateway()); 
		gatewayIdName=gatewayDao.getWayName(gatewayIdStr);
		Log.e(TAG, geteway.getString("id", gatewayDao.getDefaultGateway()));
		
		audioData = new ArrayList<byte[]>();
		isexit = false;
		// The "webcamer" extra must be present: its name, serial number and login are read below
		// without a null check.
		tb_webCamera = (TB_WebCamera) getIntent().getSerializableExtra("webcamer");
		bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		activity = this;
		
		progressDialog = CustomProgressDialog.createDialog(this);

		initWidget();
		int ori = getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e(TAG, "landscape");
			anim = AnimationUtils.loadAnimation(activity, R.anim.lang_rotateicon);
			anim_s = AnimationUtils.loadAnimation(activity, R.anim.lang_rotateicon_s);
			anim_f = AnimationUtils.loadAnimation(activity, R.anim.lang_rotateicon_f);

			LinearInterpolator lin = new LinearInterpolator();
			anim.setInterpolator(lin);
			anim.setFillAfter(true);

			anim_s.setInterpolator(lin);
			anim_s.setFillAfter(true);

			anim_f.setInterpolator(lin);
			anim_f.setFillAfter(true);

			iv_webcamera_two_show.startAnimation(anim);
			iv_logo.startAnimation(anim_s);

			iv_webcamera_show_top_cruisingAround.startAnimation(anim_f);
			iv_webcamera_show_top_cruisingDown.startAnimation(anim_f);
			iv_webcamera_show_bottom_tackevideo.startAnimation(anim_f);
			iv_webcamera_show_bottom_tackepic.startAnimation(anim_f);

			// A recording flagged from an earlier instance is stopped here, together with the
			// static timer that instance left running.
			if (isRecordingVideo) {
				isRecordingVideo = false;
				e_LimitTime = 0;
				t.cancel();
				NativeCaller.stopRecordingVideo();
			}

		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			Log.e(TAG, "portrait");
		}
		rl_alarm_bg.setVisibility(View.VISIBLE);
		mGestureDetector = new GestureDetector(this);
		videoImgDao=VideoImgDao.newInstance(activity);
		tv_webcamera_showwebcamera_devname.setText(tb_webCamera.getWebcamName());
		tv_title.setText(tb_webCamera.getWebcamName());

		// Init runs before StartP2P here and again in the reconnect path, after the earlier
		// session was stopped.
		NativeCaller.Init();
		System.out.println("=====serialNo:" + tb_webCamera.getSerialNo() + ",");
		NativeCaller.StartP2P(tb_webCamera.getSerialNo(), tb_webCamera.getUsername(), tb_webCamera.getPassword(),StringUtil.getClassName(WebCameraShowActivity.class),"getCameraStatue");

		iv_webcamera_show_top_cruisingDown.setOnClickListener(this);
		iv_webcamera_show_top_cruisingAround.setOnClickListener(this);
		iv_webcamera_show_top_vert_mirror.setOnClickListener(this);
		iv_webcamera_show_top_hori_mirror.setOnClickListener(this);
		iv_webcamera_show_bottom_audio.setOnClickListener(this);
		iv_webcamera_show_bottom_microphone.setOnClickListener(this);
		iv_webcamera_show_bottom_tackepic.setOnClickListener(this);
		iv_webcamera_show_bottom_tackevideo.setOnClickListener(this);
		iv_webcamera_show_bottom_resolution.setOnClickListener(this);
		iv_webcamera_two_show.setOnClickListener(this);
		iv_logo.setOnClickListener(this);

		// The camera gets the value only when the drag ends: as command 1 for brightness or
		// command 2 for contrast, depending on isSetCameraParams.
		sb_webcamera_show_adjust.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Toast.makeText(WebCameraShowActivity.this, "CHANGE?", 1000).show();
				if (isSetCameraParams == 1) {
					NativeCaller.sendMSG_TYPE_CAMERA_CONTROL(1,seekBar.getProgress());
					cameraparams.setBrightness(seekBar.getProgress());
				} else if (isSetCameraParams == 2) {
					NativeCaller.sendMSG_TYPE_CAMERA_CONTROL(2, seekBar.getProgress());
					cameraparams.setContrast(seekBar.getProgress());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

			}
		});
		// microphone capture for two-way talk
    	recordBuffSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
	    // 8000 Hz mono 16-bit capture; recording starts now and keeps running until onDestroy
	    // releases it, while run only reads from it during talk.
	    audioRecord = new AudioRecord(AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBuffSize);
	    try {
			audioRecord.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	}

	/**
	 * Must run before the listeners are set and before any handler message touches the views.
	 */
	private void initWidget() {
		iv_webcamera_showwebcamera = (ImageView) findViewById(R.id.iv_webcamera_showwebcamera);
		tv_webcamera_showwebcamera_devname = (TextView) findViewById(R.id.tv_webcamera_showwebcamera_devname);

		iv_webcamera_show_top_cruisingDown = (ImageButton) findViewById(R.id.iv_webcamera_show_top_cruisingDown);
		iv_webcamera_show_top_cruisingAround = (ImageButton) findViewById(R.id.iv_webcamera_show_top_cruisingAround);
		iv_webcamera_show_top_vert_mirror = (ImageButton) findViewById(R.id.iv_webcamera_show_top_vert_mirror);
		iv_webcamera_show_top_hori_mirror = (ImageButton) findViewById(R.id.iv_webcamera_show_top_hori_mirror);

		rl_webcamera_show_bottom = (LinearLayout) findViewById(R.id.rl_webcamera_show_bottom);
		iv_webcamera_show_bottom_audio = (ImageButton) findViewById(R.id.iv_webcamera_show_bottom_audio);
		iv_webcamera_show_bottom_microphone = (ImageButton) findViewById(R.id.iv_webcamera_show_bottom_microphone);
	
		iv_webcamera_show_bottom_tackepic = (ImageButton) findViewById(R.id.iv_webcamera_show_bottom_tackepic);
		iv_webcamera_show_bottom_tackevideo = (ImageButton) findViewById(R.id.iv_webcamera_show_bottom_tackevideo);
		iv_webcamera_show_bottom_resolution = (ImageButton) findViewById(R.id.iv_webcamera_show_bottom_resolution);
		sb_webcamera_show_adjust = (SeekBar) findViewById(R.id.sb_webcamera_show_adjust);
		tv_webcamera_show_videostate = (TextView)findViewById(R.id.tv_webcamera_show_videostate);
		iv_webcamera_two_show = (ImageButton) findViewById(R.id.iv_webcamera_two_show);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_title = (TextView) findViewById(R.id.tv_title);

		rl_alarm_bg = (RelativeLayout) findViewById(R.id.rl_alarm_bg);
		showTitle = (RelativeLayout) findViewById(R.id.showTitle);

		rl_webcamera_two_show_bottom = (LinearLayout) findViewById(R.id.rl_webcamera_two_show_bottom);

	}

	/**
	 * Shows or hides only the bottom bar.
	 */
	private void setTopAndBottomVisible() {
		rl_webcamera_show_bottom.setVisibility(View.VISIBLE);
	}

	private void setTopAndBottomInvisible() {
		rl_webcamera_show_bottom.setVisibility(View.GONE);
	}

	/**
	 * Receives code 0 once a second from Exam_timeCount; each message adds one second to
	 * e_LimitTime and shows the elapsed recording time.
	 */
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				tv_webcamera_show_videostate.setVisibility(View.VISIBLE);
				e_LimitTime++;
				tv_webcamera_show_videostate.setText(WebCameraShowActivity.this.getResources().getString(R.string.webcam_transing)+"  "+formatDuring(e_LimitTime));
			}
		}
	};

	/**
	 * Formats seconds as minutes:seconds within the hour, padding each part to two digits; 3725
	 * gives 3725 % 3600 = 125, 125 / 60 = 2 and 3725 % 60 = 5, so "02:05", with the hour dropped.
	 */
	public static String formatDuring(long s){
			 long minutes = ((s % (60 * 60)) / 60);
			 long seconds = s % 60;
			 String minuteStr = minutes < 10 ? "0"+minutes : minutes+"";
			 String secondStr = seconds < 10 ? "0"+seconds : seconds+"";
			 return minuteStr+":"+secondStr;
	}
	

	/**
	 * Draws by posting a message, so the ImageView is only touched on the thread that owns the
	 * handler; nothing is posted until the view and bitmap exist.
	 */
	public void drawUI() {
		if (iv_webcamera_showwebcamera != null) {
			if (bitmap != null) {
				handler.sendEmptyMessage(CAMERA_DRAW_UI);
			}
		}

	}

	/**
	 * Created on the UI thread as a field initializer, so every case below runs there whichever
	 * thread posted the message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAMERA_DRAW_UI:
				// With resolution 1 only the top-left quarter of the 640x480 buffer, 320x240
				// pixels, is shown; any other value shows the whole bitmap.
				if (cameraparams.getResolution() == 1) {
					iv_webcamera_showwebcamera.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 320, 240));
				} else {

					iv_webcamera_showwebcamera.setImageBitmap(bitmap);
				}

				break;
		
			case HAVE_AUDIO_DATA:
				byte[] buffer = (byte[]) msg.obj;
				// Writes the whole buffer to the shared static audioTrack in one call.
				audioTrack.write(buffer, 0, buffer.length);
				break;
			case CAPTURE_IMG__SUCESS:

				String path = (String) msg.obj;
				// Each snapshot path becomes the camera's stored image and is saved before the
				// branch below runs.
				tb_webCamera.setWebcameImgUrl(path);
				WebCameraDao.newInstance(activity).update(tb_webCamera.getWebcamId(), tb_webCamera);

				// Exit takes priority over starting a recording, and a snapshot that does neither
				// only produces a toast.
				if (isexit) {
					isexit = false;
					activity.finish();
				} else if (getVideoImg) {
					getVideoImg = false;

					// 3: speaker and microphone, 2: speaker only, 1: microphone only
					int audioMode=0;

					if(isMicrophone&&isAudio){
						audioMode=3;
					}else if(isAudio&&!isMicrophone){
						audioMode=2;
					}else if (!isAudio&&isMicrophone) {
						audioMode=1;
					}				
					
					// Type 2 names a video file, where capturePic uses type 1 for images.
					String vediopath=StringUtil.getSaveFileName(2,gatewayIdName);
					
					NativeCaller.startRecordingVideo(vediopath,audioMode);
					String imgpath=(String) msg.obj;
					Log.e(TAG, gatewayIdName);
					Log.d("XL","图片路径:"+imgpath+",视频路径:"+vediopath);
					// Pairs the new video file with the snapshot just saved, which serves as its
					// preview.
					videoImgDao.insert(new Tb_VideoImg(vediopath, imgpath));

				} else {

					Toast.makeText(activity, "抓图成功", Toast.LENGTH_LONG).show();
				}
				


				break;


			case PDIALOG_SHOW:
				// Status 5 only resets the dialog text; it does not show the dialog again.
				pDialog.setMessage("\u6b63\u5728\u8fde\u63a5");
				break;
				
			case CAMERA_CONNECT_SUCESS:
				if(pDialog!=null && pDialog.isShowing()){
					pDialog.dismiss();
				}
				break;
			// On a failure status, every stream and any recording are stopped and a fresh session
			// is started with the same credentials.
			case CAMERA_CONNECT_FAIL:		
								
				NativeCaller.StopAudio();
				NativeCaller.StopTalk();
				NativeCaller.StopVideo();
				NativeCaller.stopRecordingVideo();
				if (isRecordingVideo) {
					// Going through the button handler also cancels the timer, hides the elapsed
					// label, re-enables the audio buttons and clears isRecordingVideo.
					onClick(iv_webcamera_show_bottom_tackevideo);
				}
				NativeCaller.StopP2P();
				
				NativeCaller.Init();
				
				NativeCaller.StartP2P(tb_webCamera.getSerialNo(), tb_webCamera.getUsername(), tb_webCamera.getPassword(),StringUtil.getClassName(WebCameraShowActivity.class),"getCameraStatue");
				
				String reason= MSG_TYPE_DEFIN.getMSG_TYPE_P2P_STATUS(msg.arg1);
				
				// Only statuses 3 and 6 bring the dialog back, showing the reason text, and only
				// when it is hidden.
				if((msg.arg1==3||msg.arg1==6)&&pDialog!=null&&!pDialog.isShowing()){
					pDialog.setMessage(reason);
					pDialog.show();
				}
				// The check comes before the increment: failures one to six see counts 0 to 5, and
				// the seventh sees 6, finishes the activity and leaves the counter at 1.
				if(connCount==6){
					if(pDialog!=null&&pDialog.isShowing()){
						pDialog.dismiss();
					}
					Toast.makeText(activity,reason, 2000).show();;
					activity.finish();
					connCount = 0;
				}
				connCount = connCount + 1;
				Log.e("statue",connCount+"====="+ reason);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Static, so the count survives instances until onCreate resets it.
	 */
	private static int connCount = 0;

	/**
	 * Status callback named in StartP2P. Status 2 starts streaming; status 5 only updates the
	 * dialog text; any other status goes to the reconnect path. It posts to the handler for UI
	 * work, so the thread it runs on does not matter.
	 */
	public void getCameraStatue(int cameraStatue, String serialno) {

		Log.e("statue", "" + cameraStatue);

		if (cameraStatue == 2) {
			System.out.println("start Video");	
			
			// On connection the camera is set to resolution value 0 (command 0, the same command
			// the resolution button uses), its parameters are requested, video is started into the
			// shared bitmap and a first snapshot is taken.
			NativeCaller.sendMSG_TYPE_CAMERA_CONTROL(0,0);
			
			NativeCaller.sendMSG_TYPE_GET_CAMERA_PARAMS(StringUtil.getClassName(WebCameraShowActivity.class),"getCameraParams");
			
			NativeCaller.StartVideo(bitmap);
			
			NativeCaller.sendMSG_TYPE_SNAPSHOT(StringUtil.getClassName(WebCameraShowActivity.class),"capturePic");
		} else {

			if (cameraStatue != 5) {

				Message msg = new Message();
				msg.what = CAMERA_CONNECT_FAIL;
				msg.arg1 = cameraStatue;
			
				handler.sendMessage(msg);
			} else if (cameraStatue == 5) {
				Message msg = new Message();
				msg.what = PDIALOG_SHOW;
				msg.arg1 = cameraStatue;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Home finishes at once; back, on its first down event, is consumed with a message while
	 * recording and otherwise finishes. Both set isexit before finishing.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode()==KeyEvent.KEYCODE_HOME) {
			  Log.d("LOG"," ----- 按下了home键");
			isexit = true;
			finish();
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			if (isRecordingVideo) {
				ToastShow.showMessage(R.string.webcam_transcribe);
				return true;
			}else {
				isexit = true;
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Native audio, talk, video and P2P are stopped before the activity goes away; a recording in
	 * progress is stopped first, as its button stops it.
	 */
	@Override
	public void finish() {
		if (isRecordingVideo) {
			onClick(iv_webcamera_show_bottom_tackevideo);
		}
		NativeCaller.StopAudio();
		NativeCaller.StopTalk();
		NativeCaller.StopVideo();
		NativeCaller.StopP2P();
		super.finish();
	}

	/**
	 * Each toggle updates its icon from the old state, sends the command, then flips its flag, so
	 * the icon and command always match the state before the tap.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logo:
			finish();
			break;
		case R.id.iv_webcamera_show_bottom_tackepic:

			NativeCaller.sendMSG_TYPE_SNAPSHOT(StringUtil.getClassName(WebCameraShowActivity.class),"capturePic");
			break;

		case R.id.iv_webcamera_show_bottom_tackevideo:

			// Stopping resets the counter, hides the label, cancels the timer, stops native
			// recording and re-enables the audio buttons.
			if (isRecordingVideo) {
				e_LimitTime = 0;
				tv_webcamera_show_videostate.setVisibility(View.INVISIBLE);
				t.cancel();
				iv_webcamera_show_bottom_tackevideo.setImageResource(R.drawable.tackevideo_unselect);
				NativeCaller.stopRecordingVideo();
				iv_webcamera_show_bottom_audio.setEnabled(true);
				iv_webcamera_show_bottom_microphone.setEnabled(true);
		
			} else {
				
				// Recording does not start here: the snapshot requested below returns through
				// capturePic and the handler, which starts it because this flag is set.
				getVideoImg = true;

				iv_webcamera_show_bottom_tackevideo.setImageResource(R.drawable.tackevideo_select);
				t = new Timer();
				t.schedule(new Exam_timeCount(timeHandler), 1000, 1000);
				// While recording, the speaker and microphone buttons are disabled, so isAudio and
				// isMicrophone cannot be toggled from them until recording stops.
				iv_webcamera_show_bottom_audio.setEnabled(false);
				iv_webcamera_show_bottom_microphone.setEnabled(false);
				NativeCaller.sendMSG_TYPE_SNAPSHOT(StringUtil.getClassName(WebCameraShowActivity.class),"capturePic");
				
			}
			// Flipped after either branch, so the next tap takes the other branch.
			isRecordingVideo = !isRecordingVideo;
			break;

		case R.id.iv_webcamera_show_top_cruisingDown:

			iv_webcamera_show_top_cruisingDown
					.setImageResource(isCruisingDown ? R.drawable.cruisingver_unselect : R.drawable.cruisingver_select);
			// Vertical cruise uses command 26 to start and 27 to stop; starting it clears the
			// horizontal cruise flag.
			if (isCruisingDown) {
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(27);
			} else {
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(26);
				if (isCruisingAround) {
					isCruisingAround = false;
				}
			}
			isCruisingDown = !isCruisingDown;
			break;

		case R.id.iv_webcamera_show_top_cruisingAround:

			iv_webcamera_show_top_cruisingAround
					.setImageResource(isCruisingAround ? R.drawable.cruisinghori_unselect : R.drawable.cruisinghori_select);
			// Horizontal cruise uses command 28 to start and 29 to stop; starting it clears the
			// vertical cruise flag.
			if (isCruisingAround) {
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(29);
			} else {
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(28);
				if (isCruisingDown) {
					isCruisingDown = false;
				}
			}
			isCruisingAround = !isCruisingAround;
			break;
		case R.id.iv_webcamera_two_show:
			// Toggles the bottom bar and swaps the toggle button's icon.
			if (rl_webcamera_show_bottom.isShown()) {
				rl_webcamera_show_bottom.setVisibility(View.GONE);
				iv_webcamera_two_show.setImageResource(R.drawable.activity_webcam_gone_selected);
			} else {
				rl_webcamera_show_bottom.setVisibility(View.VISIBLE);
				iv_webcamera_two_show.setImageResource(R.drawable.activiti_webcam_showtwo_selected);
			}
			break;

		case R.id.iv_webcamera_show_bottom_audio:

			// Listening follows isAudio: StartAudio when it was off, StopAudio when it was on.
			if (isAudio) { 

				iv_webcamera_show_bottom_audio.setImageResource(R.drawable.webcam_audioflase);
				NativeCaller.StopAudio();
			} else {
				iv_webcamera_show_bottom_audio.setImageResource(R.drawable.webcam_audiotrue);				
				NativeCaller.StartAudio();
				
				}
			isAudio = !isAudio;
			break;

		case R.id.iv_webcamera_show_bottom_microphone:

			// Turning talk off clears isTalking, which ends the run loop after its current read;
			// turning it on starts a new thread running run.
			if (isMicrophone) {
				iv_webcamera_show_bottom_microphone.setImageResource(R.drawable.webcam_microphonetrue);
				isTalking = false;
				NativeCaller.StopTalk();
				
			} else {		
				iv_webcamera_show_bottom_microphone.setImageResource(R.drawable.webcam_microphoneflase);
				NativeCaller.StartTalk();
				isTalking = true;
				new Thread(this).start();
			}
			isMicrophone = !isMicrophone;
			break;

		case R.id.iv_webcamera_show_bottom_resolution:

			// Resolution toggles between 0 and 1 both on the camera (command 0) and locally, then
			// redraws at once so the crop in the handler follows.
			if (cameraparams.getResolution() == 0) {
				iv_webcamera_show_bottom_resolution.setImageResource(R.drawable.webcam_resolutiontrue);
				NativeCaller.sendMSG_TYPE_CAMERA_CONTROL(0, 1);
				cameraparams.setResolution(1);
			} else {
				iv_webcamera_show_bottom_resolution.setImageResource(R.drawable.webcam_resolutionflase);
				NativeCaller.sendMSG_TYPE_CAMERA_CONTROL(0, 0);
				cameraparams.setResolution(0);
			}

			handler.sendEmptyMessage(CAMERA_DRAW_UI);
			break;

		// mirror command 5 takes the combined flip state: 0 none, 1 horizontal, 2 vertical, 3 both
		case R.id.iv_webcamera_show_top_vert_mirror:

			iv_webcamera_show_top_vert_mirror
					.setImageResource(hasvermirror ? R.drawable.vertmirror_unselect : R.drawable.vertmirror_select);
			// Example: horizontal flip on and vertical off, so tapping vertical sends 3 (both);
			// with both on, tapping it sends 1 (horizontal only).
			if (hashormirror) {

				if (!hasvermirror) {
					NativeCaller.sendMSG_TYPE_CAMERA_CONTROL(5, 3);
				} else {
					NativeCaller.sendMSG_TYPE_CAMERA_CONTROL(5, 1);
				}
			} else {

				if (!hasvermirror) {
					NativeCaller.sendMSG_TYPE_CAMERA_CONTROL(5, 2);
				} else {
					NativeCaller.sendMSG_TYPE_CAMERA_CONTROL(5, 0);
				}

			}
			hasvermirror = !hasvermirror;
			break;
		case R.id.iv_webcamera_show_top_hori_mirror:

			iv_webcamera_show_top_hori_mirror
					.setImageResource(hashormirror ? R.drawable.horimirror_unselect : R.drawable.horimirror_select);

			// Mirrors the vertical case: with vertical on, turning horizontal on sends 3 and
			// turning it off sends 2.
			if (hasvermirror) {

				if (!hashormirror) {

					NativeCaller.sendMSG_TYPE_CAMERA_CONTROL(5, 3);
				} else {
					NativeCaller.sendMSG_TYPE_CAMERA_CONTROL(5, 2);
				}
			} else {

				if (!hashormirror) {
					NativeCaller.sendMSG_TYPE_CAMERA_CONTROL(5, 1);
				} else {
					NativeCaller.sendMSG_TYPE_CAMERA_CONTROL(5, 0);
				}

			}
			hashormirror = !hashormirror;

			break;

		default:
			break;
		}
	}

	/**
	 * Its return value is ignored, as dispatchTouchEvent hands every event to the detector and
	 * returns the superclass result.
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		float downx = e.getRawX();
		float downy = e.getRawY();

		Log.e("donw", downx + "--" + downy);

		return false;
	}

	/**
	 * Directions are tested in the order right, left, up, down, and only the first match sends a
	 * command. Example: a swipe from x 100 to 350 at 2500 pixels per second moves 250 >= 200 and
	 * exceeds 2000, so it sends 4 when isStop is set.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d("TEXT", "左移ing,x" + velocityX + ",y" + velocityY);

		float x1 = e1.getX();
		float x2 = e2.getX();

		float y1 = e1.getY();
		float y2 = e2.getY();
		// each fling alternately starts and stops the pan in its direction
		if (x2 > x1 && Math.abs(x2 - x1) >= distance && Math.abs(velocityX) > velocity) {
			if (isStop) {
				progressShow();			
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(4);
			} else {
				progressShow();
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(5);
			}
		}
		else if (x1 > x2 && Math.abs(x1 - x2) >= distance && Math.abs(velocityX) > velocity) {

			if (isStop) {
				progressShow();
				
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(6);
			} else {
				progressShow();
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(7);
			}
		}
		else if (y1 > y2 && Math.abs(y1 - y2) >= distance && Math.abs(velocityY) > velocity) {

			if (isStop) {
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(2);
				progressShow();
			} else {
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(3);
				progressShow();
			}
		}
		else if (y2 > y1 && Math.abs(y2 - y1) >= distance && Math.abs(velocityY) > velocity) {

			if (isStop) {
				progressShow();
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(0);

			} else {
				progressShow();
				
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(1);
			}
		}

		// Flips even when no direction matched, so a slow or short fling changes which command the
		// next one sends.
		isStop = !isStop;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e1) {
	}

	/**
	 * Called many times per drag with e1 as the down event; isscrolling lets only the first
	 * qualifying call start a pan, and releasing the finger stops it in dispatchTouchEvent.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		Log.d("TEXT", "左移---ing,x" + distanceX + ",y" + distanceY);

		float x1 = e1.getX();
		float x2 = e2.getX();

		float y1 = e1.getY();
		float y2 = e2.getY();

		// start panning once per gesture; dispatchTouchEvent stops it on release
		if (x1 > x2 && Math.abs(x2 - x1) >= distance) {

			 if (!isscrolling) {
			progressShow();
			 isscrolling = true;

			NativeCaller.sendMSG_TYPE_DECODER_CONTROL(6);
			 Log.d("TEXT", "开始//右移");
			 isFxiang=2;
			 }
		}
		else if (x2 > x1 && Math.abs(x2 - x1) >= distance) {

			if (!isscrolling) {
				progressShow();
				isscrolling = true;

				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(4);
				Log.d("TEXT", "开始左移");
				isFxiang=1;
			}
		}
		else if (y1 > y2 && Math.abs(y2 - y1) >= distance) {

			if (!isscrolling) {
				progressShow();
				isscrolling = true;
				
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(2);
				Log.d("TEXT", "开始下移");
				isFxiang=4;
			}

		}
		else if (y2 > y1 && Math.abs(y2 - y1) >= distance) {

			if (!isscrolling) {
				progressShow();

				isscrolling = true;
				NativeCaller.sendMSG_TYPE_DECODER_CONTROL(0);
				Log.d("TEXT", "开始上移");
				isFxiang=3;
			}
		}

		// The checks below only log.
		Log.d("move", "e2 action ==" + e2.getAction() + "e1 action ==" + e1.getAction());
		if (e2.getAction() == MotionEvent.ACTION_CANCEL) {
			Log.d("move", "e2 action up");

		}
		if (e1.getAction() == MotionEvent.ACTION_CANCEL) {
			Log.d("move", "e1 action up");
		}

		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e1) {

		return false;
	}

	public void getCameraParams(CameraParamsBean info) {
		System.out.println(info);
	}

	/**
	 * Parameters reply requested on connection; storing them and posting CAMERA_CONNECT_SUCESS is
	 * what closes the connecting dialog.
	 */
	public void getCameraParams(int resolutionMode, int brightness, int contrast) {
		System.out.println("resolution:" + resolutionMode + "brightness:" + brightness + "contrast:" + contrast);


		cameraparams.setBrightness(brightness);
		cameraparams.setResolution(resolutionMode);
		cameraparams.setContrast(contrast);

		handler.sendEmptyMessage(CAMERA_CONNECT_SUCESS);

	}

	/**
	 * Null data is logged and skipped; each non-null buffer is also logged in hex.
	 */
	public void refreshAudio(byte[] data) {
		if (data != null) {

			System.err.println("数据:" + ByteUtil.byteToHexStr(data, " "));

			audioData.add(data);

		} else {
			System.out.println("data is null");
		}

	}

	/**
	 * Snapshot reply. It writes the bytes in 1024-byte chunks to a new image file, then always
	 * posts CAPTURE_IMG__SUCESS with the path. A failure while writing is only printed, so the
	 * handler still receives the path.
	 */
	public void capturePic(byte[] data) {

		FileOutputStream fos = null;
		File file = null;
		InputStream inputStream = null;
		
		try {
			
			try {
				
				file=new File(StringUtil.getSaveFileName(1,gatewayIdName));
			        	try {
							fos = new FileOutputStream(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
			           
			        System.out.println("file path:" + file.getPath() + ",file.exists:" + file.exists());
			       inputStream = new ByteArrayInputStream(data);
			       byte[] buffer = new byte[1024];
			       int lenght = 0;
			        while ((lenght = inputStream.read(buffer)) != -1) {
			                    	fos.write(buffer, 0, lenght);
			        }
					inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Flushing and closing happen here whether or not the copy above succeeded.
				if(fos!=null){
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(inputStream!=null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Message message = handler.obtainMessage();
			message.what = CAPTURE_IMG__SUCESS;
			if (file!=null) {
				message.obj = file.getPath();
			}
			handler.sendMessage(message);
			

		} catch (Throwable th) {
			throw th;
		}
	}

	/**
	 * Talk loop started from the microphone button; it runs until isTalking is cleared by that
	 * button or by onDestroy.
	 */
	@Override
	public void run() {
		while (isTalking) {
			// 2048 bytes of 16-bit mono is 1024 samples, or 128 ms at 8000 Hz, per read sent to
			// the camera.
			recordBuff = new byte[1024*2] ;
			audioRecord.read(recordBuff, 0, recordBuff.length) ;
			NativeCaller.TalkData(recordBuff);
		}
	}



	/**
	 * Set by onScroll when a pan starts and cleared when the finger lifts.
	 */
	boolean isscrolling = false;

	/**
	 * Sees every touch before the views do. On a finger lift after a scroll pan, it sends the stop
	 * command for isFxiang, then passes the event to the gesture detector and to the superclass.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (isscrolling) {
				isscrolling = false;

				switch (isFxiang) {
				case 1:
					Log.d("TEXT", "结束左移");
					progressShow();
					NativeCaller.sendMSG_TYPE_DECODER_CONTROL(5);
					break;
				case 2:
					Log.d("TEXT", "结束右移");
					progressShow();
					NativeCaller.sendMSG_TYPE_DECODER_CONTROL(
							7);
					break;
				case 3:
					Log.d("TEXT", "结束上移");
					progressShow();
					NativeCaller.sendMSG_TYPE_DECODER_CONTROL(
							1);
					break;
				case 4:
					Log.d("TEXT", "结束下移");
					progressShow();
					NativeCaller.sendMSG_TYPE_DECODER_CONTROL(
							3);
					break;

				default:
					break;
				}
			}
		}
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Runs on the Timer thread and only posts code 0, so the label is updated on the UI thread by
	 * timeHandler.
	 */
	private class Exam_timeCount extends TimerTask {
		Handler handler;

		Exam_timeCount(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;

			handler.sendMessage(msg);
		}
	}

	/**
	 * Seconds recorded so far; reset to 0 whenever recording stops.
	 */
	private static int e_LimitTime;
	/**
	 * Created for each recording with a first run after 1 second and then every second; cancelled
	 * when recording stops.
	 */
	public static Timer t;

	/**
	 * Toggles the custom dialog, so paired start and stop commands show it and then hide it; an
	 * unpaired call leaves it in the opposite state.
	 */
	private void progressShow() {

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		} else {
			progressDialog.show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Dismisses the connecting dialog, which is created in onCreate.
		pDialog.dismiss();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(homeKeyEventReceiver);
		// Clearing isTalking ends the talk loop before the recorder is released.
		isTalking = false;
		audioRecord.release();
	}
}
