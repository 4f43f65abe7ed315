/*
 * Shows the devices linked to one mode and lets the user rename the mode, change its set of
 * devices, or delete it. Each change goes to the server first, and only then to the local mode and
 * mode-device tables. The edit button works in two steps: the first press switches the screen into
 * edit mode, and the second press collects the checked devices. Save and delete both go through
 * syncModeRequest. It pulls remote changes newer than the stored timestamp into the local tables,
 * then calls delModeRequest or updateModeRequest. Those methods apply the server's accepted result
 * locally and close the screen.
 */
package com.telvetia.znjj.activity.moshi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.MoShiDao;
import com.telvetia.znjj.db.dao.SheBeiDao;
import com.telvetia.znjj.db.dao.SheBeiMoShiDao;
import com.telvetia.znjj.db.table.TB_MoShi;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.db.table.TB_ShebeiMoshi;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.ModeBean;
import com.telvetia.znjj.net.bean.ModeDeviceBean;
import com.telvetia.znjj.net.bean.SyncLinkedDataBean;
import com.telvetia.znjj.net.bean.UpdateLinkedDataBean;
import com.telvetia.znjj.net.impl.SyncLinkedDataRequest;
import com.telvetia.znjj.net.impl.UpdateLinkedDataRequest;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.adapter.ChooseSheBeiAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The click handler is shared by the back logo, the edit/save button and the delete button.
 */
public class EditMoShiActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int ARMING = 1;
	private TextView tv_title;
	private EditText et_shebei_remark;
	private Button btn_delmode, btn_shebei_edit;
	private ListView lv_linkedDevice;
	private SheBeiMoShiDao shebeimoshiDao;
	private SheBeiDao shebeiDao;
	private MoShiDao moshiDao;
	private List<TB_SheBei> data;
	private ChooseSheBeiAdapter adapter;
	private List<TB_SheBei> armingList, allList;
	private ImageView iv_logo;
	private List<Integer> ids;
	private GatewayDao gatewayDao;
	/**
	 * editor holds the current gateway id under "id", moshiMaxTime holds the last applied modify
	 * time, and sync holds a "syncMode" flag that lets the next save skip the pull.
	 */
	private SharedPreferences editor, moshiMaxTime, sync;
	private TB_MoShi tb_moshi;
	private ProgressDialog pdialog;

	/**
	 * updateModeRequest fills both lists, and its callback reads them again to apply the same
	 * changes locally.
	 */
	List<ModeDeviceBean> modeDevices = null;
	List<ModeBean> modes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or Android throws; the custom title
		// layout can only be set after the content view.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shebei_edit);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.command_titlebar_onup_noother);
		moshiMaxTime = getSharedPreferences("maxtime", Activity.MODE_PRIVATE);
		sync = getSharedPreferences("sync", Activity.MODE_PRIVATE);
		// The caller must pass the mode as the serializable "moshi" extra, because it is
		// dereferenced below.
		tb_moshi = (TB_MoShi) getIntent().getSerializableExtra("moshi");
		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(false);
		shebeimoshiDao = SheBeiMoShiDao.newInstance(this);
		shebeiDao = SheBeiDao.newInstance(this);
		moshiDao = MoShiDao.newInstance(this);
		editor = getSharedPreferences("defaultGateway", Activity.MODE_PRIVATE);
		gatewayDao = GatewayDao.newInstance(this);
		// The gateway id comes from the preference and falls back to the DAO's default gateway.
		// The order of allList defines the positions that onClick maps selections to.
		allList = shebeiDao.queryAllByGetewayId(editor.getString("id",
				gatewayDao.getDefaultGateway()));
		ids = new ArrayList<Integer>();
		data = new ArrayList<TB_SheBei>();
		// armingList starts as the devices already linked to this mode, and their device ids go
		// into ids for the adapter.
		armingList = shebeimoshiDao.queryAllforModeId(tb_moshi.getId());
		data.addAll(armingList);
		for (TB_SheBei device : armingList) {
			ids.add(Integer.valueOf(device.getDevicesId()));
		}
		initWidget();
		iv_logo.setOnClickListener(this);
		tv_title.setText(R.string.moshi_look);
		et_shebei_remark.setText(tb_moshi.getName());
		btn_delmode.setOnClickListener(this);
		btn_shebei_edit.setOnClickListener(this);
		lv_linkedDevice.setAdapter(adapter = new ChooseSheBeiAdapter(data, this, ids));
	}

	/**
	 * Joins each device's remark, or its name when the remark is empty, with "、" between items.
	 * For example, [name A with remark "", name B with remark "Door"] gives "A、Door", with no
	 * separator after the last item.
	 */
	private StringBuffer getNames(List<TB_SheBei> list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if ("".equals(list.get(i).getRemark())) {
				sb.append(list.get(i).getName());
			} else {
				sb.append(list.get(i).getRemark());
			}
			if (i != list.size() - 1) {
				sb.append("、");
			}
		}
		return sb;
	}

	private void initWidget() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_shebei_remark = (EditText) findViewById(R.id.et_shebei_memo);
		btn_delmode = (Button) findViewById(R.id.btn_delmode);
		lv_linkedDevice = (ListView) findViewById(R.id.lv_chooseshebei);
		btn_shebei_edit = (Button) findViewById(R.id.btn_shebei_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logo:
			finish();
			break;
		case R.id.btn_shebei_edit:
			// The name field's enabled state doubles as the edit-mode flag: when enabled, this
			// press saves; otherwise it switches the screen into editing.
			if(et_shebei_remark.isEnabled()){
				armingList.clear();
				// ChooseSheBeiAdapter.isSelected is static and keyed by list position. In edit
				// mode the list shows allList in order, so position i is allList.get(i).
				// armingList is rebuilt here to hold exactly the chosen devices, which
				// updateModeRequest compares against the stored links.
				for (int i = 0; i < ChooseSheBeiAdapter.isSelected.size(); i++) {
					if (ChooseSheBeiAdapter.isSelected.get(i)) {
						armingList.add(allList.get(i));
					}
				}
				// With no device checked or a blank name, a toast is shown and break leaves
				// without sending anything.
				if (armingList.size() <= 0) {
					ToastShow.showMessage(R.string.moshi_input_least_shebei);
					break;
				}
				if ("".equals(et_shebei_remark.getText().toString().trim())) {
					ToastShow.showMessage(R.string.moshi_input_moshiName);
					break;
				}
				syncModeRequest(2);
			}else {
				et_shebei_remark.setEnabled(true);
				// The list now shows every gateway device instead of only the linked ones. The
				// delete button is hidden, and the button becomes a save button for the next
				// press.
				data.clear();
				data.addAll(allList);
				lv_linkedDevice.setAdapter(adapter = new ChooseSheBeiAdapter(data, this, ids));
				btn_delmode.setVisibility(View.GONE);
				btn_shebei_edit.setText(R.string.command_save);
				btn_shebei_edit.setBackgroundResource(R.drawable.command_button);
				// Tapping a row toggles its checkbox and writes the new state into isSelected, so
				// the save press sees it even for rows that were not drawn again.
				lv_linkedDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
							ChooseSheBeiAdapter.ViewHolder holder = (ChooseSheBeiAdapter.ViewHolder) view.getTag();
							holder.checkbox.toggle();
							ChooseSheBeiAdapter.isSelected.put(position,
									holder.checkbox.isChecked());
					}
				});
			}
			break;
		case R.id.btn_delmode://删除模式
			// Deletion also passes through the sync step, so local tables are current before the
			// request.
			syncModeRequest(-1);
			break;
		default:
			break;
		}
	}
	/**
	 * Type -1 deletes the mode and type 2 updates it; any other value only runs the pull.
	 */
	private void syncModeRequest(int type) {
		// When the flag is set, the pull is skipped and the action runs at once. The flag is then
		// cleared, so only one save skips the pull.
		if(sync.getBoolean("syncMode", false)){
			if(type==-1){
				delModeRequest();
			}else if (type==2) {
				updateModeRequest();
			}
			sync.edit().putBoolean("syncMode", false).commit();
			return;
		}
		pdialog.setMessage(getResources().getString(R.string.net_loading));
		pdialog.show();
		SyncLinkedDataBean syncLinkedDataBean = new SyncLinkedDataBean();
		syncLinkedDataBean.setGatewayId(editor.getString("id", gatewayDao.getDefaultGateway()));
		// When no time has been stored yet, -1 is sent as the modify time.
		syncLinkedDataBean.setModifyTime(moshiMaxTime.getLong(SaveKeyBean.getMoshiMaxTime(), -1));
		RequestManager.connection(new SyncLinkedDataRequest(this, new IRespose<SyncLinkedDataBean>() {
			
			@Override
			public void doResult(SyncLinkedDataBean t, int id) {
				// A null response ends here with the dialog dismissed and no change submitted.
				if(t==null){
					ToastShow.showMessage(R.string.net_getMsg_error);
					pdialog.dismiss();
				}else if(t.getResult()==0){
					if(type==-1){
						delModeRequest();
					}else if (type==2) {
						updateModeRequest();
					}
				}else {
					List<ModeBean> modes=t.getMode();
					List<ModeDeviceBean> modeDevices=t.getMode_device();
					// The stored timestamp only moves when modes come back. Mode-device changes
					// are applied whether or not any modes came back.
					if(modes!=null&&modes.size()>0){
						moshiMaxTime.edit().putLong(SaveKeyBean.getMoshiMaxTime(), t.getModifyTime()).commit();
						for (ModeBean mode : modes) {
							// Sync type 1 deletes the mode together with its device links, 2
							// overwrites the row, and any other value inserts it.
							switch (mode.getSyncType()) {
							case 1://删除
								moshiDao.deleteByID(mode.getId());
								shebeimoshiDao.deleteByModeID(mode.getId());
								break;
							case 2://修改
								TB_MoShi moshi2=new TB_MoShi();
								moshi2.setGatewayId(mode.getGatewayId());
								moshi2.setId(mode.getId());
								moshi2.setMemo(mode.getMemo());
								moshi2.setName(mode.getName());
								moshi2.setStatus(mode.getStatus());
								moshiDao.update(mode.getId(), moshi2);
								break;
							default://添加
								TB_MoShi moshi=new TB_MoShi();
								moshi.setGatewayId(mode.getGatewayId());
								moshi.setId(mode.getId());
								moshi.setMemo(mode.getMemo());
								moshi.setName(mode.getMemo());
								moshi.setMemo(mode.getMemo());
								moshiDao.insert(mode);
								break;
							}
						}
					}
					if(modeDevices!=null){
						for (ModeDeviceBean modeDeviceBean : modeDevices) {
							switch (modeDeviceBean.getSyncType()) {
							case 1://删除
								shebeimoshiDao.deleteByID(modeDeviceBean.getId());
								break;
							case 2://修改
								TB_ShebeiMoshi shebeiMoshi2=new TB_ShebeiMoshi();
								shebeiMoshi2.setId(modeDeviceBean.getId());
								shebeiMoshi2.setMoShiId(modeDeviceBean.getMoShiId());
								shebeiMoshi2.setSheBeiId(modeDeviceBean.getSheBeiId());
								shebeimoshiDao.update(modeDeviceBean.getId(), shebeiMoshi2);
								break;
							default://添加
								TB_ShebeiMoshi shebeiMoshi=new TB_ShebeiMoshi();
								shebeiMoshi.setId(modeDeviceBean.getId());
								shebeiMoshi.setMoShiId(modeDeviceBean.getMoShiId());
								shebeiMoshi.setSheBeiId(modeDeviceBean.getSheBeiId());
								shebeimoshiDao.insert(shebeiMoshi);
								break;
							}
						}
					}
					// The action runs only after the pulled changes are written, so
					// updateModeRequest compares against an up-to-date link table.
					if(type==-1){
						delModeRequest();
					}else if (type==2) {
						updateModeRequest();
					}
				}
			}
			
			@Override
			public void doException(Exception e) {
				ToastShow.showMessage(R.string.net_error);
				e.printStackTrace();
				pdialog.dismiss();
			}
		}, 0, true, syncLinkedDataBean));
	}
	/**
	 * Sends a single mode entry with sync type 1, carrying only this mode's id and gateway.
	 */
	private void delModeRequest() {
		pdialog.setMessage(getResources().getString(R.string.net_submiting));
		pdialog.show();
		UpdateLinkedDataBean updateLinkedDataBean=new UpdateLinkedDataBean();
		List<ModeBean> modes=new ArrayList<ModeBean>();
		ModeBean  mode=new ModeBean();
		mode.setSyncType(1);
		mode.setId(tb_moshi.getId());
		mode.setGatewayId(tb_moshi.getGatewayId());
		modes.add(mode);
		updateLinkedDataBean.setMode(modes);
		RequestManager.connection(new UpdateLinkedDataRequest(this, new IRespose<UpdateLinkedDataBean>() {
			
			@Override
			public void doResult(UpdateLinkedDataBean t, int id) {
				if(t==null){
					ToastShow.showMessage(R.string.net_getMsg_error);
				}else {
					// A result of 0 means the server refused the change, so local data stays as it
					// was.
					if(t.getResult()==0){
						ToastShow.showMessage(R.string.net_submit_error);
					}else {
						List<ModeBean> modes=t.getMode();
						// Deletes whichever modes the server returns, or this mode when it returns
						// none, together with their device links.
						if(modes!=null){
							for (ModeBean mode : modes) {
								moshiDao.deleteByID(mode.getId());
								shebeimoshiDao.deleteByModeID(mode.getId());
							}
						}else {
							moshiDao.deleteByID(tb_moshi.getId());
							shebeimoshiDao.deleteByModeID(tb_moshi.getId());
						}
						// On success the timestamp is saved and the screen closes; the return
						// skips the shared dismiss below.
						moshiMaxTime.edit().putLong(SaveKeyBean.getMoshiMaxTime(), t.getModifyTime()).commit();
						pdialog.dismiss();
						EditMoShiActivity.this.finish();
						return;
					}
				}
				pdialog.dismiss();
			}
			
			@Override
			public void doException(Exception e) {
				ToastShow.showMessage(R.string.net_error);
				e.printStackTrace();
				pdialog.dismiss();
			}
		}, 0, true, updateLinkedDataBean));
	}
	/**
	 * Compares the chosen devices with the stored links for this mode and sends add entries,
	 * delete entries and one mode update together.
	 */
	private void updateModeRequest() {
		pdialog.setMessage(getResources().getString(R.string.net_submiting));
		pdialog.show();
		modeDevices=new ArrayList<ModeDeviceBean>();
		List<TB_ShebeiMoshi> data=shebeimoshiDao.queryByMoshiId(tb_moshi.getId());
		List<Integer> arms=new ArrayList<Integer>();
		List<Integer> list=new ArrayList<Integer>();
		for (TB_SheBei sheBei : armingList) {
			arms.add(Integer.valueOf(sheBei.getDevicesId()));
		}		
		for (TB_ShebeiMoshi shebeimoshi : data) {
			list.add(Integer.valueOf(shebeimoshi.getSheBeiId()));
		}
		// Devices that are chosen but not stored become add entries (type 0) with the mode and
		// device ids. Stored links that are no longer chosen become delete entries (type 1)
		// carrying the link row id. For example, stored links to devices 3 and 5 with a choice of
		// 5 and 7 add 7, delete the row for 3, and leave 5 untouched.
		for (TB_SheBei sheBei : armingList) {
			if(!list.contains(sheBei.getDevicesId())){//添加布防
				ModeDeviceBean bean=new ModeDeviceBean();
				bean.setSyncType(0);//1:删除2:修改0：添加
				bean.setMoShiId(tb_moshi.getId());//模式Id
				bean.setSheBeiId(sheBei.getDevicesId());//设备Id
				modeDevices.add(bean);
			}
		}
		for (TB_ShebeiMoshi shebeimoshi : data) {
			if(!arms.contains(shebeimoshi.getSheBeiId())){//删除布防
				ModeDeviceBean bean=new ModeDeviceBean();
				bean.setSyncType(1);//1:删除2:修改0：添加
				bean.setId(shebeimoshi.getId());
				modeDevices.add(bean);
			}
		}
		UpdateLinkedDataBean updateLinkedDataBean=new UpdateLinkedDataBean();
		modes=new ArrayList<ModeBean>();
		ModeBean  mode=new ModeBean();
		// The mode is sent with the trimmed new name, the gateway from preferences, and its
		// current memo and status.
		mode.setSyncType(2);//2:修改1：删除0：添加
		mode.setId(tb_moshi.getId());
		mode.setName(et_shebei_remark.getText().toString().trim());
		mode.setMemo(tb_moshi.getMemo());
		mode.setGatewayId(editor.getString("id", gatewayDao.getDefaultGateway()));
		mode.setStatus(tb_moshi.getStatus());
		modes.add(mode);
		updateLinkedDataBean.setMode(modes);
		updateLinkedDataBean.setMode_device(modeDevices);
		RequestManager.connection(new UpdateLinkedDataRequest(this, new IRespose<UpdateLinkedDataBean>() {
			
			@Override
			public void doResult(UpdateLinkedDataBean t, int id) {
				if(t==null){
					ToastShow.showMessage(R.string.net_getMsg_error);
				}else {
					if(t.getResult()==0){
						ToastShow.showMessage(R.string.net_submit_error);
					}else {
						t.getMode();
						List<ModeDeviceBean> shebeimoshis=t.getMode_device();
						// The local write uses the modes list that was sent rather than the
						// response's list, so the local row matches what was submitted.
						if(modes!=null&&modes.size()>0){
							moshiMaxTime.edit().putLong(SaveKeyBean.getMoshiMaxTime(), t.getModifyTime()).commit();
							for (ModeBean mode : modes) {
								switch (mode.getSyncType()) {
								case 1://删除
									moshiDao.deleteByID(mode.getId());
									shebeimoshiDao.deleteByModeID(mode.getId());
									break;
								case 2://修改
									TB_MoShi moshi2=new TB_MoShi();
									moshi2.setGatewayId(mode.getGatewayId());
									moshi2.setId(mode.getId());
									moshi2.setMemo(mode.getMemo());
									moshi2.setName(mode.getName());
									moshi2.setStatus(mode.getStatus());
									moshiDao.update(mode.getId(), moshi2);
									break;
								default://添加
									TB_MoShi moshi=new TB_MoShi();
									moshi.setGatewayId(mode.getGatewayId());
									moshi.setId(mode.getId());
									moshi.setMemo(mode.getMemo());
									moshi.setName(mode.getName());
									moshi.setStatus(mode.getStatus());
									moshiDao.insert(mode);
									break;
								}
							}
						}
						// j counts add entries. The j-th added link row takes its id from the j-th
						// entry of the response's mode_device list, which assumes the server
						// returns one entry per add, in request order.
						if(EditMoShiActivity.this.modeDevices!=null){
							int j = 0;
							for (ModeDeviceBean modeDeviceBean : EditMoShiActivity.this.modeDevices) {
								switch (modeDeviceBean.getSyncType()) {
								case 1://删除
									shebeimoshiDao.deleteByID(modeDeviceBean.getId());
									break;
								case 2://修改
									TB_ShebeiMoshi shebeiMoshi2=new TB_ShebeiMoshi();
									shebeiMoshi2.setId(modeDeviceBean.getId());
									// Every link row is tied to the single mode that was sent.
									shebeiMoshi2.setMoShiId(modes.get(0).getId());
									shebeiMoshi2.setSheBeiId(modeDeviceBean.getSheBeiId());
									shebeimoshiDao.update(modeDeviceBean.getId(), shebeiMoshi2);
									break;
								default://添加
									TB_ShebeiMoshi shebeiMoshi=new TB_ShebeiMoshi();
									shebeiMoshi.setSheBeiId(modeDeviceBean.getSheBeiId());
									shebeiMoshi.setMoShiId(modes.get(0).getId());
									shebeiMoshi.setId(shebeimoshis.get(j).getId());
									shebeimoshiDao.insert(shebeiMoshi);
									j++;
									break;
								}
							}
						}
						// A successful update closes the screen; failures only dismiss the dialog
						// and keep the user's edits on screen.
						pdialog.dismiss();
						EditMoShiActivity.this.finish();
						return;
					}
				}
				pdialog.dismiss();
			}
			
			@Override
			public void doException(Exception e) {
				ToastShow.showMessage(R.string.net_error);
				e.printStackTrace();
				pdialog.dismiss();
			}
		}, 0, true, updateLinkedDataBean));
	}
}
