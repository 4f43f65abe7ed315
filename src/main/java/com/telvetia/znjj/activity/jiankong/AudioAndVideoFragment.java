/*
 * Lists either saved pictures (type 0) or recorded videos (any other type) from their folders, and
 * gives them an edit mode for deleting files. The first button steps through states: its first tap
 * marks every item as checkable and shows the delete button, and later taps select or clear all
 * rows through the adapter's static isSelected map. Delete removes each selected file and its
 * VideoImgDao record, then reloads the list. Outside edit mode, a tap plays the video when type is
 * 1 and otherwise opens ShowImgActivity. The inflated view is built once and reused, and the list
 * is reloaded on each onCreateView.
 */
package com.telvetia.znjj.activity.jiankong;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.bean.AudioVedioBean;
import com.telvetia.znjj.db.dao.VideoImgDao;
import com.telvetia.znjj.util.DateTool;
import com.telvetia.znjj.util.FileUtil;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.adapter.AudioAndVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AudioAndVideoFragment extends Fragment {
	/**
	 * init lists pictures only for 0 and videos for any other value, but on tap only 1 plays a
	 * video.
	 */
	private int type;
	private View contentView;
	private ListView lv_audiovideo;
	private Button btn_webcam_audioVideo,btn_webcam_audioVideo_del;
	private List<AudioVedioBean> data;
	private VideoImgDao videoImgDao;
	/**
	 * Whether the last select-all tap selected every row (true) or cleared them (false).
	 */
	private boolean isAllSeletion;
	private AudioAndVideoAdapter adapter;
	
	/**
	 * The type lives only in this field and is not put in the fragment's arguments.
	 */
	public AudioAndVideoFragment(int type) {
		super();
		this.type = type;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and listeners are built on the first call only; later calls only reload the
		// data below.
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.activity_webcamer_audioandvideo, null);
			lv_audiovideo=(ListView) contentView.findViewById(R.id.lv_audiovideo);
			btn_webcam_audioVideo = (Button) contentView.findViewById(R.id.btn_webcam_audioVideo);
			btn_webcam_audioVideo_del = (Button) contentView.findViewById(R.id.btn_webcam_audioVideo_del);
			data=new ArrayList<AudioVedioBean>();
			videoImgDao=VideoImgDao.newInstance(getActivity());
			init();
			lv_audiovideo.setAdapter(adapter=new AudioAndVideoAdapter(getActivity(), data));
			btn_webcam_audioVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(data!=null&&data.size()>0){
						// The first item's check flag marks edit mode, because all items are set
						// together.
						if(!data.get(0).isCheck()){
							for (AudioVedioBean audiovedioBean : data) {
								audiovedioBean.setCheck(true);
							}
							lv_audiovideo.setAdapter(adapter=new AudioAndVideoAdapter(getActivity(), data));
							btn_webcam_audioVideo.setText(R.string.command_allselection);
							btn_webcam_audioVideo_del.setVisibility(View.VISIBLE);
						}else if(data.get(0).isCheck()&&!isAllSeletion){
							isAllSeletion=true;
							btn_webcam_audioVideo.setText(R.string.command_allnoselection);
							for (int i=0;i<data.size();i++) {
								// isSelected is static and keyed by list position, so it is shared
								// by every adapter instance.
								AudioAndVideoAdapter.isSelected.put(i, true);
							}
							adapter.notifyDataSetChanged();
						}else if(data.get(0).isCheck()&&isAllSeletion){
							isAllSeletion=false;
							btn_webcam_audioVideo.setText(R.string.command_allselection);
							for (int i=0;i<data.size();i++) {
								AudioAndVideoAdapter.isSelected.put(i, false);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
			btn_webcam_audioVideo_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Walks keys 0 up to isSelected.size()-1 and reads data.get(i) for each, so
					// the map's keys must match list positions.
					for (int i = 0; i < AudioAndVideoAdapter.isSelected.size(); i++) {
						if (AudioAndVideoAdapter.isSelected.get(i)) {
							videoImgDao.delByVideoName(data.get(i).getFilepath());
							new File(data.get(i)
									.getFilepath()).delete();
						}
					}
					// Reloading from disk drops the deleted files, and the button text and hidden
					// delete button take the screen out of edit mode.
					init();
					lv_audiovideo.setAdapter(adapter=new AudioAndVideoAdapter(getActivity(), data));
					btn_webcam_audioVideo.setText(R.string.command_edit);
					btn_webcam_audioVideo_del.setVisibility(View.GONE);
				}
			});
			lv_audiovideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					    // In edit mode a tap toggles the row's checkbox and records it in
					    // isSelected instead of opening the file.
					    if (data.get(0).isCheck()) {
						AudioAndVideoAdapter.ViewHolder holder = (AudioAndVideoAdapter.ViewHolder) view.getTag();
						holder.checkbox.toggle();
						AudioAndVideoAdapter.isSelected.put(position,
								holder.checkbox.isChecked());
					} else {
						if (type == 1) {
							try {
								// The stored file path is parsed as a Uri and handed to a viewer
								// with type video/avi; a failure shows the cannot-play message.
								Uri uri = Uri.parse(data.get(position)
										.getFilepath());
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setDataAndType(uri,
										"video/avi");
								startActivity(intent);

							} catch (Exception e) {
								e.printStackTrace();
								ToastShow.showMessage(getResources()
										.getString(
												R.string.webcam_audio_notplay));
							}
						} else {
							Intent intent = new Intent(
									getActivity(),
									ShowImgActivity.class);
							// The viewer shows the folder last file first and this list first file
							// first: with five pictures, tapping the second row (position = 1) passes 3.
							intent.putExtra("currentItem", data.size() - 1 - position);
							getActivity().startActivity(intent);
						}
					}
				}
			});
		}
		init();
		adapter.notifyDataSetChanged();
		// A cached view may still be attached to the old container, and a view can have only one
		// parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}
	
	private void init(){
		data.clear();
		if (type == 0) {
			// Each matching file becomes a bean with its path, name, size as text and formatted
			// modification time.
			File[]files=StringUtil.imgFile.listFiles(FileUtil.getImage());
			for (File file : files) {
				data.add(new AudioVedioBean(file.getPath(), file.getName(), file.length()+"",
						DateTool.parseDate(1, file.lastModified())));
			}
		}else{
			File[]files=StringUtil.videoFile.listFiles(FileUtil.getAudio());
			for (File file : files) {
				AudioVedioBean audiovedioBean=new AudioVedioBean(file.getPath(), file.getName(), file.length()+"",
						DateTool.parseDate(1, file.lastModified()));
				// The thumbnail path is looked up in VideoImgDao by the video's full file path.
				audiovedioBean.setVedioImgPath(videoImgDao.queryAllByVideoName(file.getPath()));
				data.add(audiovedioBean);
			}
		}
	}
}
