/*
 * Lists the snapshot images stored for the current default gateway, and lets the user select and
 * delete them or open one full-screen. init rebuilds the shared data list from the image files in
 * the gateway's folder, and the adapter is refreshed after it on view creation, on resume and in
 * onrefresh. The edit button moves between three states: entering check mode, selecting all and
 * clearing all. It uses the first item's check flag together with isAllSeletion, while the choice
 * for each row is kept in the adapter's static isSelected map. One instance is kept in a static
 * field, and its inflated view is reused across onCreateView calls.
 */
package com.telvetia.znjj.activity.jiankong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.bean.AudioVedioBean;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.VideoImgDao;
import com.telvetia.znjj.util.DateTool;
import com.telvetia.znjj.util.FileUtil;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.view.adapter.ImageFragmenAdapter;
import com.telvetia.znjj.view.pull2refresh.BaseFristRefresh;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends Fragment implements BaseFristRefresh{

	private static final String TAG = "Webcam";
	private View contentView;
	/**
	 * Held statically so that newInstance returns the same fragment on every call.
	 */
	private static ImageFragment imgFragment;
	private List<AudioVedioBean> data;
	private VideoImgDao videoImgDao;
	/**
	 * Static, so the last gateway id read here is shared by every use of this class.
	 */
	private static String gatewayIdStr = "";
	private static String gatewayName = "";
	private ImageFragmenAdapter adapter;
	private GatewayDao gatewayDao;
	private SharedPreferences gateway;
	public static ImageFragment newInstance() {
		if (imgFragment == null) {
			imgFragment = new ImageFragment();
		}
		return imgFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "imageFragment oncreateview");
		// The view, the DAOs and the listeners are built only on the first call; later calls
		// return the same view after detaching it from its old parent.
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.activity_webcamer_audioandvideo, null);
			lv_audiovideo = (ListView) contentView
					.findViewById(R.id.lv_audiovideo);
			btn_webcam_audioVideo = (Button) contentView
					.findViewById(R.id.btn_webcam_audioVideo);
			btn_webcam_audioVideo_del = (Button) contentView
					.findViewById(R.id.btn_webcam_audioVideo_del);
			data = new ArrayList<AudioVedioBean>();
			videoImgDao = VideoImgDao.newInstance(ImageFragment.this.getActivity());
			init();
			gatewayDao = GatewayDao.newInstance(getActivity());
			gateway = getActivity().getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
			// A gateway id saved in the defaultGateway preferences wins; without one, the DAO's
			// default gateway is used.
			gatewayIdStr = gateway.getString("id", gatewayDao.getDefaultGateway());
			Log.e("Webcamimg", gatewayIdStr);
			adapter = new ImageFragmenAdapter(
					ImageFragment.this.getActivity(), data);
			lv_audiovideo.setAdapter(adapter);
			btn_webcam_audioVideo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (data != null && data.size() > 0) {
						// The first item's check flag stands for the whole list, because every
						// item is set together. When it is unchecked, every item is put into check
						// mode, the adapter is rebuilt so the rows redraw, and the delete button
						// appears.
						if (!data.get(0).isCheck()) {
							for (AudioVedioBean audiovedioBean : data) {
								audiovedioBean.setCheck(true);
							}
							adapter = new ImageFragmenAdapter(
									ImageFragment.this.getActivity(), data);
							lv_audiovideo.setAdapter(adapter);
							btn_webcam_audioVideo
									.setText(R.string.command_allselection);
							btn_webcam_audioVideo
									.setBackgroundResource(R.drawable.command_button_edit);
							btn_webcam_audioVideo_del.setVisibility(View.VISIBLE);
						} else if (data.get(0).isCheck() && !isAllSeletion) {
							isAllSeletion = true;
							btn_webcam_audioVideo
									.setText(R.string.command_allnoselection);
							for (int i = 0; i < data.size(); i++) {
								ImageFragmenAdapter.isSelected.put(i, true);
							}
							adapter.notifyDataSetChanged();
						} else if (data.get(0).isCheck() && isAllSeletion) {
							isAllSeletion = false;
							btn_webcam_audioVideo
									.setText(R.string.command_allselection);
							for (int i = 0; i < data.size(); i++) {
								ImageFragmenAdapter.isSelected.put(i, false);
							}
							adapter.notifyDataSetChanged();
						}

					}
				}
			});
				
			btn_webcam_audioVideo_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// For each position marked true, removes both the database entry and the file.
					// Positions index into data, which still holds the list from before the
					// deletion until init runs below.
					for (int i = 0; i < ImageFragmenAdapter.isSelected.size(); i++) {
						if (ImageFragmenAdapter.isSelected.get(i)) {
							videoImgDao.delByVideoName(data.get(i).getFilepath());
							new File(data.get(i).getFilepath()).delete();
						}
					}
					// Reloading from disk drops the deleted files, and the new adapter leaves
					// check mode; the buttons then go back to their edit state.
					init();
					adapter = new ImageFragmenAdapter(
							ImageFragment.this.getActivity(), data);
					lv_audiovideo.setAdapter(adapter);
					btn_webcam_audioVideo.setText(R.string.command_edit);
					btn_webcam_audioVideo.setBackgroundResource(R.drawable.command_button);
					btn_webcam_audioVideo_del.setVisibility(View.GONE);
				}
			});
			lv_audiovideo.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(ImageFragment.this.getActivity(), ShowImgActivity.class);
					intent.putExtra("currentItem", position);
					// The gateway name, not the id, is sent under the gatewayIdStr key, and
					// ShowImgActivity uses it to find the same image folder.
					intent.putExtra("gatewayIdStr", gatewayName);
					intent.putExtra("imgSize", data.size());
					ImageFragment.this.getActivity().startActivity(intent);
				}
			});

		}

		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Reloads the file list on every resume so that images added or removed elsewhere appear,
		// and resets the edit buttons.
		init();
		adapter.notifyDataSetChanged();
		btn_webcam_audioVideo_del.setVisibility(View.GONE);
		btn_webcam_audioVideo.setText(R.string.command_edit);
		btn_webcam_audioVideo.setBackgroundResource(R.drawable.command_button);
		super.onResume();
	}
	private ListView lv_audiovideo;
	private Button btn_webcam_audioVideo;
	private Button btn_webcam_audioVideo_del;
	private boolean isAllSeletion;
	/**
	 * Clears data and refills it from the current gateway's image folder, which
	 * StringUtil.getFileImgPath finds by gateway name and FileUtil.getImage filters. The gateway
	 * id and name are read again on each call, so a change of default gateway is picked up.
	 */
	private void init() {
		data.clear();
		gatewayDao = GatewayDao.newInstance(getActivity());
		gateway = getActivity().getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
		gatewayIdStr = gateway.getString("id", gatewayDao.getDefaultGateway());
		gatewayName = gatewayDao.getWayName(gatewayIdStr);
		File root = StringUtil.getFileImgPath(gatewayName);
		File[] files = root.listFiles(FileUtil.getImage());
		Log.e("Webcam", gatewayIdStr+"file.size===" + files.length);
			// Walks the array backwards, so the last entry from listFiles becomes the first row,
			// and zero-length files are skipped. For example, files [a, b (0 bytes), c] give the
			// rows c, a.
			for (int i = files.length-1; i >= 0; i--) {
				File f = files[i];
				if (f.length() != 0) {
					data.add(new AudioVedioBean(f.getPath(), f.getName(), f.length() + "",
							DateTool.parseDate(1, f.lastModified())));
				}
			}
		
		
	}
	@Override
	public void onrefresh() {
		init();
		adapter.notifyDataSetChanged();
		btn_webcam_audioVideo_del.setVisibility(View.GONE);
		btn_webcam_audioVideo.setText(R.string.command_edit);
		btn_webcam_audioVideo.setBackgroundResource(R.drawable.command_button);
	}
}
