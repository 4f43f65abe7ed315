/*
 * Shows the cameras stored for the current gateway in a pull-to-refresh list and keeps each row's
 * connection state and snapshot up to date. onCreateView builds the view once, resets the native
 * P2P layer and fills the list from the database with updateData. A pull runs syncWebcamRequest,
 * which applies server changes to the database, rebuilds the list and restarts a native session
 * for each serial in serialNos. Native code reports back through updateDevStatus and capturePic by
 * index, and both post to the handler, which updates the adapter, stored image URLs and the
 * database. The list, serial set, adapter and DAO are static, so every instance shares them.
 */
package com.telvetia.znjj.activity.jiankong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.WebCameraDao;
import com.telvetia.znjj.db.table.TB_WebCamera;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.SyncWebCamBean;
import com.telvetia.znjj.net.bean.WebCamBean;
import com.telvetia.znjj.net.impl.SyncWebCamRequest;
import com.telvetia.znjj.p2papi.NativeCaller;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.view.adapter.WebCameraAdapter;
import com.telvetia.znjj.view.pull2refresh.BaseFristRefresh;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshBase;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshListView;
import com.telvetia.znjj.webcam.CameraParamsBean;
import com.telvetia.znjj.webcam.WebCameraItemBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 摄像头首页
 *
 */
public class WebcamMainFragment extends Fragment implements View.OnClickListener, BaseFristRefresh {
    private static final String TAG = "Webcam";
    private static WebCameraDao webCameraDao = null;
    private Button btn_webcam_main_addwebcam;
    private View view;
    /**
     * Row data for the adapter; a row's index is also the session index passed to NativeCaller, so
     * reordering the list changes which row a status callback updates.
     */
    private static List<WebCameraItemBean> list;
    /**
     * Serial numbers whose sessions updateWebcamStatue restarts, maintained by updateData.
     */
    private static List<String> serialNos;
    private static WebCameraAdapter adapter;
    private static boolean GET_CAMERA_STATEING = false;
    private static int current = 0;
    public static PullToRefreshListView lv_activity_webcam;
    /**
     * Gateway id used as the sync filter and in snapshot file names; set once when the view is
     * first built.
     */
    public static String gatewayIdStr="";

    /**
     * Holds the last server modify time under SaveKeyBean.getWebcamMaxTime(), so a sync only asks
     * for later changes.
     */
    private SharedPreferences maxTime;
    private SharedPreferences sync;
    private SharedPreferences getewayId;

    private static WebcamMainFragment obj;

    public static TB_WebCamera tb_webcamera ;
    static File file = null;
    static FileOutputStream fos;
    /**
     * Message codes for the handler; SNAPSHOT falls through into REFRESH_UI.
     */
    private static final int REFRESH_UI = 777;
    private static final int SNAPSHOT = 888;
    private static final int SNAPSHOT_Succeed = 999;
    private boolean flag = false;

    private boolean isback;

    /**
     * Returns one shared instance, creating it on the first call.
     */
    public static WebcamMainFragment newInstance() {
        if(obj == null) {
            obj = new WebcamMainFragment();
        }
        return obj;
    }

    private GatewayDao gatewayDao;

    /**
     * The view is built only on the first call and then reused, so the setup below runs once per
     * instance.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("activityMain","  webcammain  oncreate ");
        if (view == null) {
            view = inflater.inflate(R.layout.activity_webcam_main, null);
            btn_webcam_main_addwebcam = (Button) view.findViewById(R.id.btn_webcam_main_addwebcam);
            lv_activity_webcam = (PullToRefreshListView) view.findViewById(R.id.lv_activity_webcam);

            list = new ArrayList<WebCameraItemBean>();
            serialNos=new ArrayList<String>();
            gatewayDao = GatewayDao.newInstance(getActivity());
            maxTime = getActivity().getSharedPreferences("maxtime", Context.MODE_PRIVATE);
            sync = getActivity().getSharedPreferences("sync", Context.MODE_PRIVATE);
            getewayId = getActivity().getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
            // The gateway saved in the "defaultGateway" preferences wins, with the DAO's default
            // gateway as the fallback.
            gatewayIdStr = getewayId.getString("id",gatewayDao.getDefaultGateway());

            Log.e("Webcam",getewayId.getString("id",gatewayDao.getDefaultGateway()));
            webCameraDao = WebCameraDao.newInstance(getActivity());

            // Stops any running media and P2P sessions and re-initialises P2P before sessions are
            // started for this list.
            NativeCaller.StopAudio();
            NativeCaller.StopTalk();
            NativeCaller.StopVideo();
            NativeCaller.stopRecordingVideo();
            NativeCaller.StopP2P();
            NativeCaller.p2pinit();

            updateData();
            lv_activity_webcam.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    syncWebcamRequest();
                }
            });

            // Guarantees obj is set before the adapter and the item click handler use its
            // activity.
            if (obj==null){
            	Log.e("Webcam","obj is null");
            	obj=this;
            }
            adapter = new WebCameraAdapter(obj.getActivity(), list);
            lv_activity_webcam.setAdapter(adapter);
            lv_activity_webcam.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Row positions are one ahead of list indexes, so position-1 selects the bean.
                    // State 2 opens the viewer and stops every list session. State 5 is ignored.
                    // Any other state restarts that row's session.
                    if(list.get(position-1).getWebcamera_state()==2){
                        NativeCaller.Destroy();
                        Intent intent = new Intent(obj.getActivity(), WebCameraShowActivity.class);
                        TB_WebCamera tb_webcamera = new TB_WebCamera(list.get(position-1).getWebcamId(), list.get(position-1).getWebcamName(), list.get(position-1).getWebcameImgUrl(), list.get(position-1).getUsername(), list.get(position-1).getPassword());
                        tb_webcamera.setSerialNo(list.get(position-1).getSerialNo());
                        tb_webcamera.setGatewayId(list.get(position-1).getGatewayId());
                        intent.putExtra("webcamer", tb_webcamera);
                        startActivity(intent);
                        stopWebcamStatue();
                    }else if(list.get(position-1).getWebcamera_state()!=5){
                        NativeCaller.StopSingleP2P(position-1);
                        NativeCaller.StartSingleP2P(list.get(position-1).getSerialNo(),position-1, StringUtil.getClassName(WebcamMainFragment.class),"updateDevStatus");
                    }
                }
            });



            btn_webcam_main_addwebcam.setOnClickListener(this);
            lv_activity_webcam.setRefreshing(false);
		}
		// The cached view may still be attached to an earlier container and has to be detached
		// before it is returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

    // update camera state
    private void updateWebcamStatue() {
        if(serialNos!=null&&serialNos.size()>0){
            Iterator<String> it = serialNos.iterator();
            while (it.hasNext()){
                String serialNo = it.next();
                if(serialNo!=null && !"".equals(serialNo)){
                    for(int i=0;i<list.size();i++) {
                        if(list.get(i).getSerialNo().equals(serialNo)) {
                            NativeCaller.StopSingleP2P(i);
                            NativeCaller.StartSingleP2P(serialNo, i, StringUtil.getClassName(WebcamMainFragment.class), "updateDevStatus");
                        }
                    }
                }
            }
        }


    }

    /**
     * Stops the sessions at indexes 0 to size-1, which are the indexes the start calls use.
     */
    public static void stopWebcamStatue() {

        if(list!=null) {
            for (int i = 0; i < list.size(); i++) {
                NativeCaller.StopSingleP2P(i);
            }
        }
    }

    /**
     * Rebuilds list from the database for the current gateway and carries each camera's previous
     * state over by webcamId.
     */
    private void updateData() {

        List<WebCameraItemBean> data = new ArrayList<WebCameraItemBean>();
        data.addAll(list);
        list.clear();
        List<TB_WebCamera> webcamlist = webCameraDao.queryAll(getewayId.getString("id",gatewayDao.getDefaultGateway()));
        for(int i=0;i<webcamlist.size();i++) {
            TB_WebCamera tb = webcamlist.get(i);
            WebCameraItemBean bean = new WebCameraItemBean();
            // isadd is true when the camera had a previous state other than 2, which puts its
            // serial in serialNos; a camera without a previous row or with state 2 has its serial
            // removed.
            boolean isadd = false;
            for(int j=0;j<data.size();j++) {
                if(tb.getWebcamId()==(data.get(j).getWebcamId())) {
                    bean.setWebcamera_state(data.get(j).getWebcamera_state());
                    if(data.get(j).getWebcamera_state()!=2)
                    	isadd=true;
                }
            }
            if(isadd&&!serialNos.contains(tb.getSerialNo()))
            	serialNos.add(tb.getSerialNo());
            else if(!isadd&&serialNos.contains(tb.getSerialNo()))
            	serialNos.remove(tb.getSerialNo());
            bean.setWebcameImgUrl(tb.getWebcameImgUrl());
            bean.setWebcamId(tb.getWebcamId());
            bean.setWebcamName(tb.getWebcamName());
            bean.setUsername(tb.getUsername());
            bean.setPassword(tb.getPassword());
            bean.setSerialNo(tb.getSerialNo());
            bean.setGatewayId(tb.getGatewayId());
            list.add(bean);
        }
        // When there was no previous data, the database returned nothing or no serial was kept,
        // serialNos is reset to every database serial. Example: on the first call data is empty,
        // so all cameras are listed; if cameras A and B were both in state 2, the loop removes
        // both and the reset adds them back.
        if( data.size()==0 || webcamlist==null || webcamlist.size()==0 || serialNos.size()==0) {
        	serialNos.clear();
        	if( webcamlist!=null ){
        		for ( TB_WebCamera tb_webcam : webcamlist ){
        			serialNos.add(tb_webcam.getSerialNo());
        		}
        	}else if ( data!=null ) {
        		for ( WebCameraItemBean webcam : data ){
        			serialNos.add( webcam.getSerialNo() );
        		}
        	}
        }
    }

    /**
     * Opens the add-camera screen and stops video and P2P.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_webcam_main_addwebcam:
                Intent intent = new Intent(getActivity(), AddWebcamActivity.class);
                startActivity(intent);
                NativeCaller.StopVideo();
                NativeCaller.StopP2P();
                break;

            default:
                break;
        }
    }

    /**
     * Sends the gateway id and the stored modify time, or -1 if no sync has run, and applies the
     * server's changes to the database.
     */
    private void syncWebcamRequest() {
        SyncWebCamBean syncWebCamBean=new SyncWebCamBean();
        syncWebCamBean.setGatwayId(gatewayIdStr);
        syncWebCamBean.setModifyTime(maxTime.getLong(SaveKeyBean.getWebcamMaxTime(), -1));
        RequestManager.connection(new SyncWebCamRequest(obj.getActivity(), new IRespose<SyncWebCamBean>() {
            @Override
            public void doResult(SyncWebCamBean t, int id) {
                // A null reply or a result of 0 changes nothing, but the list is still rebuilt
                // below.
                if(t!=null &&t.getResult()!=0) {

                    TB_WebCamera tb_wencamera;

                    // The new modify time is saved before the changes are applied.
                    maxTime.edit().putLong(SaveKeyBean.getWebcamMaxTime(), t.getModifyTime()).commit();
                    List<WebCamBean> webcams = t.getWebcam();
                    if(webcams!=null && webcams.size()>0) {
                        for(WebCamBean webcam:webcams) {
                            // syncType 1 deletes, 2 updates by webcamId and any other value
                            // inserts; username and password are not set from the reply.
                            switch (webcam.getSyncType()){
                                case 1:
                                    webCameraDao.delete(webcam.getWebcamId());
                                    break;
                                case 2:
                                    tb_wencamera=new TB_WebCamera();
                                    tb_wencamera.setGatewayId(webcam.getGatewayId());
                                    tb_wencamera.setWebcameImgUrl(webcam.getWebcameImgUrl());
                                    tb_wencamera.setWebcamId(webcam.getWebcamId());
                                    tb_wencamera.setWebcamName(webcam.getWebcamName());
                                    tb_wencamera.setSerialNo(webcam.getSerialNo());
                                    webCameraDao.update(webcam.getWebcamId(), tb_wencamera);
                                    break;
                                default:
                                    tb_wencamera=new TB_WebCamera();
                                    tb_wencamera.setGatewayId(webcam.getGatewayId());
                                    tb_wencamera.setWebcameImgUrl(webcam.getWebcameImgUrl());
                                    tb_wencamera.setWebcamId(webcam.getWebcamId());
                                    tb_wencamera.setWebcamName(webcam.getWebcamName());
                                    tb_wencamera.setSerialNo(webcam.getSerialNo());
                                    webCameraDao.insert(tb_wencamera);
                                    break;
                            }
                        }
                    }
                }

                // Rebuild first so the session restarts use the new indexes, then refresh the
                // adapter and end the pull animation.
                updateData();
                updateWebcamStatue();
                adapter.notifyDataSetChanged();
                lv_activity_webcam.onRefreshComplete();
            }

            @Override
            public void doException(Exception e) {
                // On failure the list is reloaded from the database but no sessions are restarted.
                e.printStackTrace();
                updateData();
                adapter.notifyDataSetChanged();
                lv_activity_webcam.onRefreshComplete();
            }
        }, 0, true, syncWebCamBean));
    }


    /**
     * Adapter and list changes from native callbacks are posted here rather than made on the
     * callback's thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SNAPSHOT:
                    // A snapshot request for index arg1; the image comes back through capturePic.
                    NativeCaller.sendSingleMSG_TYPE_SNAPSHOT(msg.arg1,StringUtil.getClassName(WebcamMainFragment.class), "capturePic");
                    // falls through to refresh the list
                case REFRESH_UI:
                    adapter.notifyDataSetChanged();
                    break;
                case SNAPSHOT_Succeed:
                    // arg1 is the row index and obj the saved file path, stored on the bean and in
                    // the database.
                    WebCameraItemBean info=list.get(msg.arg1);
                    info.setWebcameImgUrl((String) msg.obj);
                    webCameraDao.updateImageUrl(info.getWebcamId(), (String) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }

        }

        ;
    };



    /**
     * Called with a session index and a status; status 2 also requests a snapshot, any other
     * status only redraws the list.
     */
    private void updateDevStatus(int index,int status) {
        Log.d(TAG, " welcome java index :"+index+"status :"+status);
        // A session left at an index past the list (its camera gone in a sync) is ignored.
        if(list!=null && index<list.size()) {
            // A session left at an index past the list (its camera gone in a sync) is ignored.
            list.get(index).setWebcamera_state(status);
            if(status==2){
                Message msg=handler.obtainMessage();
                msg.what=SNAPSHOT;
                msg.arg1=index;
                handler.sendMessage(msg);
            }else {
                handler.sendEmptyMessage(REFRESH_UI);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "webcam main onDestroyView");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        lv_activity_webcam.setRefreshing(false);
    }

    /**
     * Clearing serialNos means the next updateData keeps only cameras whose previous state was not
     * 2, or falls back to every stored serial if none qualifies.
     */
    @Override
    public void onrefresh() {
        if(serialNos!=null)
            serialNos.clear();
        lv_activity_webcam.setRefreshing(false);
    }


    public void getCameraParams(CameraParamsBean info) {
        System.out.println(info);
    }

    @SuppressWarnings("finally")
	public void capturePic(byte[] data,int index) {
			File file = null;
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				// The file name comes from StringUtil.getSaveFileName with type 3 and the current
				// gateway id.
				file = new File(StringUtil.getSaveFileName(3, gatewayIdStr));
				try {
					fos = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				System.out.println("file path:" + file.getPath() + ",file.exists:" + file.exists());
				is = new ByteArrayInputStream(data);

				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				is.close();

			} catch (Exception e1) {
				e1.printStackTrace();
			}finally {
				if(fos!=null){
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(is!=null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The success message is sent even if writing failed; obj holds the path whenever a
			// File was created.
			Message msg=handler.obtainMessage();
			msg.what=SNAPSHOT_Succeed;
			msg.arg1=index;
        if(file!=null) {
            msg.obj = file.getPath();
        }
			handler.sendMessage(msg);
	}

}
