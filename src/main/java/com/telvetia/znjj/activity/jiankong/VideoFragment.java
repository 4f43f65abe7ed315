/*
 * Lists the non-empty video files in the current default gateway's video folder and lets the user
 * play, multi-select and delete them. init clears and refills the shared data list, and view
 * creation, onResume, onrefresh and delete each call it and then notify the adapter built on that
 * same list. The select button walks a cycle: its first press turns on every row's check flag and
 * shows the delete button, later presses mark all rows selected or clear them. Deletion reads the
 * adapter's static selection table by row index.
 */
package com.telvetia.znjj.activity.jiankong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.bean.AudioVedioBean;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.VideoImgDao;
import com.telvetia.znjj.util.DateTool;
import com.telvetia.znjj.util.FileUtil;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.adapter.AudioAndVideoAdapter;
import com.telvetia.znjj.view.pull2refresh.BaseFristRefresh;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends Fragment implements BaseFristRefresh{
	private static final String TAG="VideoFragment";
	private List<AudioVedioBean> data;
	private AudioAndVideoAdapter adapter;
	private ListView lv_audiovideo;
	//下半部分按钮
	private Button btn_webcam_audioVideo;//全选
	private Button btn_webcam_audioVideo_del;//删除
	private SharedPreferences gateway;
	private  boolean isback;
	private VideoImgDao videoImgDao;
	private boolean isAllSeletion;
	/**
	 * Single shared instance handed out by newInstance, created on the first call and reused
	 * after.
	 */
	private static VideoFragment videoFragment;
	private  View contentView;
	/**
	 * Static, so the gateway id and name from the last init are shared by every instance.
	 */
	private static String gatewayIdStr="";
	private static String gatewayName="";
	private GatewayDao gatewayDao;
	public static VideoFragment newInstance(){
		if(videoFragment==null)videoFragment=new VideoFragment();
		return videoFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "VideoFragment oncreateview");
		// The view is inflated once and kept in contentView, so widgets, listeners and the adapter
		// are set up only on the first call; later calls only reload the list.
		if (contentView==null) {
			contentView = inflater.inflate(R.layout.activity_webcamer_audioandvideo, null);
			lv_audiovideo=(ListView) contentView.findViewById(R.id.lv_audiovideo);
			btn_webcam_audioVideo=(Button) contentView.findViewById(R.id.btn_webcam_audioVideo);
			btn_webcam_audioVideo_del=(Button) contentView.findViewById(R.id.btn_webcam_audioVideo_del);
			// data must exist before init, which clears and refills it, and before the adapter is
			// built on it.
			data=new ArrayList<AudioVedioBean>();
			videoImgDao= VideoImgDao.newInstance(getActivity());
			init();
			gatewayDao = GatewayDao.newInstance(getActivity());
			gateway = getActivity().getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
			// The id stored under "id" in the "defaultGateway" preferences wins; the DAO's default
			// gateway is used only when no id is stored.
			gatewayIdStr = gateway.getString("id", gatewayDao.getDefaultGateway());
			Log.e("VideoFragmentimg", gatewayIdStr);
			lv_audiovideo.setAdapter(adapter=new AudioAndVideoAdapter(getActivity(), data));
			btn_webcam_audioVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(data!=null&&data.size()>0){
						// Row 0's check flag stands for the whole list's mode: unchecked means not
						// yet in edit mode, so this press sets the check flag on every row and
						// shows the delete button.
						if(!data.get(0).isCheck()){
							for (AudioVedioBean audiovedioBean : data) {
								audiovedioBean.setCheck(true);
							}
							adapter.notifyDataSetChanged();
							btn_webcam_audioVideo.setText(R.string.command_allselection);
							btn_webcam_audioVideo.setBackgroundResource(R.drawable.command_button_edit);
							btn_webcam_audioVideo_del.setVisibility(View.VISIBLE);
						}else{
							// Already in edit mode: isAllSeletion alternates between marking every
							// row index selected in the adapter's table and clearing them all.
							if(data.get(0).isCheck()&&!isAllSeletion){
								isAllSeletion=true;
								btn_webcam_audioVideo.setText(R.string.command_allnoselection);
								for (int i = 0;i < data.size();i++) {
									AudioAndVideoAdapter.isSelected.put(i, true);
								}
								adapter.notifyDataSetChanged();
							}else if(data.get(0).isCheck()&&isAllSeletion){
								isAllSeletion=false;
								btn_webcam_audioVideo.setText(R.string.command_allselection);
								for (int i = 0;i < data.size();i++) {
									AudioAndVideoAdapter.isSelected.put(i, false);
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			});
			btn_webcam_audioVideo_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Indexes of the adapter's selection table are used as indexes into data, so
					// the two must line up; each selected row loses its database record and the
					// file at its path before init reloads what is left.
					for (int i = 0; i < AudioAndVideoAdapter.isSelected.size(); i++) {
						if(AudioAndVideoAdapter.isSelected.get(i)){
							videoImgDao.delByVideoName(data.get(i).getFilepath());
							File file=new File(data.get(i).getFilepath());
							file.delete();
						}
					}
					init();
					adapter.notifyDataSetChanged();
					// Back to the non-edit state, the same reset that onResume and onrefresh
					// apply.
					btn_webcam_audioVideo.setText(R.string.command_edit);
					btn_webcam_audioVideo.setBackgroundResource(R.drawable.command_button);
					btn_webcam_audioVideo_del.setVisibility(View.GONE);
				}
			});
			lv_audiovideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try{
						// The file path itself becomes the URI, offered to any app that views
						// "video/avi"; any exception from building or starting the intent shows a
						// could-not-play toast instead.
						Uri uri = Uri.parse(data.get(position).getFilepath());
						Intent i = new Intent("android.intent.action.VIEW");
						i.setDataAndType(uri, "video/avi");
						startActivity(i);
					}catch(Exception e){
						e.printStackTrace();
						ToastShow.showMessage(getResources().getString(R.string.webcam_audio_notplay));
					}
				}
			});
		}
		init();
		adapter.notifyDataSetChanged();
		// A cached view may still be attached to the container from an earlier call, and a view
		// can have only one parent, so it is detached before being returned.
		ViewGroup vg = (ViewGroup) contentView.getParent();
		if (vg != null) {
			vg.removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		Log.e("activityVideo","onResume");
		super.onResume();
		// Relies on onCreateView having already created data, the adapter and the buttons; each
		// resume reloads the list and resets the buttons.
		init();
		adapter.notifyDataSetChanged();
		btn_webcam_audioVideo_del.setVisibility(View.GONE);
		btn_webcam_audioVideo.setText(R.string.command_edit);
		btn_webcam_audioVideo.setBackgroundResource(R.drawable.command_button);
	}

	@Override
	public void onPause() {
		Log.e("activityVideo","onPause");
		super.onPause();
	}

	//初始化界面
	private void init(){
		// Rows are rebuilt as new beans on every call, so check flags set on the old rows are
		// dropped with them.
		data.clear();
		gatewayDao = GatewayDao.newInstance(getActivity());
		gateway = getActivity().getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
		gatewayIdStr = gateway.getString("id", gatewayDao.getDefaultGateway());
		gatewayName= gatewayDao.getWayName(gatewayIdStr);
		File filePath=StringUtil.getFileVideoPath(gatewayName);
		Log.e("VideoFragment",gatewayIdStr);
		File[] files=filePath.listFiles(FileUtil.getAudio());
		
		// Walks the array from its end, so the last file listed becomes row 0: files [a, b, c]
		// give rows [c, b, a], and if b has length 0 it is skipped, giving [c, a].
		for(int i=files.length-1;i>=0;i--){
			File file=files[i];
			if(0==file.length())continue;
			// Size is kept as the byte count in text form; the date is lastModified formatted
			// through DateTool.
			AudioVedioBean audioVedioBean=new AudioVedioBean(file.getPath(), file.getName(),file.length()+"", DateTool.parseDate(1, file.lastModified()));
			// Each row carries the image path that VideoImgDao holds for that video's path.
			audioVedioBean.setVedioImgPath(videoImgDao.queryAllByVideoName(file.getPath()));
			data.add(audioVedioBean);
		}
	}
	@Override
	public void onrefresh() {
		// Same reload and button reset as onResume, run when onrefresh is invoked through
		// BaseFristRefresh.
		init();
		adapter.notifyDataSetChanged();
		btn_webcam_audioVideo_del.setVisibility(View.GONE);
		btn_webcam_audioVideo.setText(R.string.command_edit);
		btn_webcam_audioVideo.setBackgroundResource(R.drawable.command_button);
	}
}
