/*
 * Lists the current user's gateways from the local database and adds new ones found on the local
 * network. The add button broadcasts a UDP search packet from a background thread. That thread
 * listens for up to twenty one-second replies and hands any new gateway id to the main-thread
 * handler through the shared gatewayId field. The handler shows either a failure message or an add
 * prompt. Confirming calls updateGatewayRequest, which registers the gateway with the server and,
 * on success, stores it locally and sends UPDATE so the list refreshes. syncGateway merges
 * server-side gateway changes made since the last stored modify time.
 */
package com.telvetia.znjj.activity.settings;

import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetia.znjj.R;
import com.telvetia.znjj.User;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.table.TB_Gateway;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.AddGatewayBean;
import com.telvetia.znjj.net.bean.GatewayBean;
import com.telvetia.znjj.net.bean.SyncGatewayBean;
import com.telvetia.znjj.net.impl.SyncGatewayRequest;
import com.telvetia.znjj.net.impl.UpdateGatewayRequest;
import com.telvetia.znjj.util.ByteUtil;
import com.telvetia.znjj.view.adapter.SettingsGatewayAdapter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.List;

public class SettingsGatewayActivity extends BaseActivity implements OnClickListener {

	private ListView lv_allGateway;
	/**
	 * Holds "gatewayMaxTime", the modify time of the last applied sync, which is sent with the
	 * next sync request (-1 when nothing is stored).
	 */
	private SharedPreferences maxTime;
	private SettingsGatewayAdapter adapter;
	private ImageView iv_logo;
	private TextView tv_title;
	/**
	 * Holds the "syncGateway" flag; when it is missing, syncGateway treats it as true and runs.
	 */
	private SharedPreferences sync;
	private Button btn_activity_gateway_add;
	private GatewayDao gatewayDao;
	private List<TB_Gateway> list;
	private ProgressDialog pDialog;
	private Builder builder;
	/**
	 * Search packet built in onClick and read by the search thread.
	 */
	private byte[] bytes;
	/**
	 * Bound by the search thread and closed when its receive loop ends.
	 */
	private DatagramSocket socket;
	/**
	 * Written by the search thread and read by the handler and the add button; an empty string
	 * means no new gateway was found.
	 */
	private String gatewayId;
	/**
	 * Kept in a field so the success callback stores the same object that was sent.
	 */
	private GatewayBean gatewayBean;
	/**
	 * Message code for a finished search.
	 */
	private final int SHOW = 161;
	/**
	 * Message code for refreshing the list.
	 */
	private final int UPDATE = 75;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setting_command_listview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.command_titlebar_onup_noother);
		maxTime = getSharedPreferences("maxtime",Context.MODE_PRIVATE);
		lv_allGateway = (ListView) findViewById(R.id.pull_refresh_setting_list);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		btn_activity_gateway_add = (Button) findViewById(R.id.btn_activity_gateway_add);
		btn_activity_gateway_add.setOnClickListener(this);
		gatewayDao = GatewayDao.newInstance(this);
		// This list instance is handed to the adapter, so later changes must edit it in place and
		// then notify the adapter.
		list = gatewayDao.queryAllByUserId(User.getUserId());
		SharedPreferences defaultGateway = getSharedPreferences("defaultGateway", MODE_PRIVATE);
		sync = getSharedPreferences("sync",Context.MODE_PRIVATE);
		tv_title.setText(getResources().getString(R.string.settings_gateway));
		iv_logo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SettingsGatewayActivity.this.finish();
			}
		});
		builder = new Builder(this);
		// A null listener means this button only closes the dialog; the builder is reused for
		// every search result.
		builder.setPositiveButton(R.string.command_cancel, null);
		pDialog = new ProgressDialog(this);
		// The highlighted default is the id saved in preferences, or the database default when
		// none is saved.
		lv_allGateway.setAdapter(adapter = new SettingsGatewayAdapter(this,list,defaultGateway.getString("id", gatewayDao.getDefaultGateway())));
	}
	protected void onResume() {
		super.onResume();
	}
	
	private void syncGateway() {
		
		if (sync.getBoolean("syncGateway", true)) {
			SyncGatewayBean syncGatewayBean = new SyncGatewayBean();
			// The server returns only changes newer than this time; -1 asks from the start.
			syncGatewayBean.setModifyTime(maxTime.getLong("gatewayMaxTime", -1));
			syncGatewayBean.setUserId(User.getUserId());
			RequestManager.connection(new SyncGatewayRequest(this, new IRespose<SyncGatewayBean>() {

				public void doResult(SyncGatewayBean t, int id) {
					if (t == null) {
						Toast.makeText(SettingsGatewayActivity.this, SettingsGatewayActivity.this.getResources()
								.getString(R.string.net_getMsg_error), Toast.LENGTH_SHORT).show();
					} else {
						if (t.getResult() != 0) {
							List<GatewayBean> gateways = t.getGateways();
							if (gateways != null && gateways.size() > 0) {
								// The new max time is saved before the changes are applied.
								maxTime.edit().putLong("gatewayMaxTime", t.getModifyTime()).commit();
								for (GatewayBean gateway : gateways) {
									// syncType 1 deletes by id, 2 overwrites the row with that id,
									// and any other value inserts a new row.
									switch (gateway.getSyncType()) {
									case 1:
										gatewayDao.deleteByID(gateway.getGatewayId());
										break;
									case 2:
										TB_Gateway tb_gateway1 = new TB_Gateway();
										tb_gateway1.setHardwareVer(gateway.getHardwareVer());
										tb_gateway1.setGatewayId(gateway.getGatewayId());
										tb_gateway1.setMemo(gateway.getMemo());
										tb_gateway1.setModel(gateway.getModel());
										tb_gateway1.setName(gateway.getName());
										tb_gateway1.setSoftwareVer(gateway.getSoftwareVer());
										tb_gateway1.setUserId(gateway.getUserId());
										gatewayDao.update(gateway.getGatewayId(), tb_gateway1);
										break;
									default:
										TB_Gateway tb_gateway2 = new TB_Gateway();
										tb_gateway2.setHardwareVer(gateway.getHardwareVer());
										tb_gateway2.setGatewayId(gateway.getGatewayId());
										tb_gateway2.setMemo(gateway.getMemo());
										tb_gateway2.setModel(gateway.getModel());
										tb_gateway2.setName(gateway.getName());
										tb_gateway2.setSoftwareVer(gateway.getSoftwareVer());
										tb_gateway2.setUserId(gateway.getUserId());
										gatewayDao.insert(tb_gateway2);
										break;
									}
								}
								// The shared list is refilled in place because the adapter holds
								// this exact instance.
								list.clear();
								list.addAll(gatewayDao.queryAll());
								adapter.notifyDataSetChanged();
							}
						}
					}
				}

				public void doException(Exception e) {
					Toast.makeText(SettingsGatewayActivity.this, SettingsGatewayActivity.this.getResources().getString(R.string.net_error),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}, 0, true, syncGatewayBean));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_gateway_add:
			pDialog.setMessage(getResources().getString(R.string.gateway_search));
				pDialog.show();
			// Build the gateway search packet broadcast on the local network
			String macStr = "00003874";
			byte[] mac = ByteUtil.hexStrToByte(macStr);
			// In this 14-byte layout, byte 10 (0x02) is the payload length that the reply parser
			// also reads, so 12 header bytes plus 2 gives 14. Bytes 4 onward receive the bytes of
			// mac.
			bytes = new byte[14];
			bytes[0] = '1';
			bytes[0] = '1';
			bytes[1] = 0x01;
			bytes[2] = 0x00;
			bytes[3] = 0x01;
			bytes[8] = (byte) 0xFF;
			bytes[9] = 0x55;
			for (int i = 0; i < mac.length; i++) {
				bytes[i + 4] = mac[i];
			}
			bytes[10] = 0x02;
			bytes[11] = 0x20;
			bytes[12] = (byte) 0x81;
			bytes[13] = 0x01;
			new Thread(new Runnable() {
				public void run() {

					try {
						// The socket binds port 5008 and broadcasts to the same port. Each receive
						// waits at most 1000 ms.
						socket = new DatagramSocket(5008);
						socket.setSoTimeout(1000);
						InetSocketAddress ia = new InetSocketAddress(com.telvetia.znjj.util.Constant.BROADCAST, 5008);
						DatagramPacket dp = new DatagramPacket(bytes, bytes.length, ia);
						socket.send(dp);
					} catch (SocketException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// Twenty attempts at one second each means a silent network ends the search
					// after about twenty seconds.
					for (int i = 0; i < 20; i++) {
						try {
							// Reset on each pass so that a known gateway leaves the id empty.
							gatewayId="";
							byte[] buffer = new byte[1024];
							DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
							socket.receive(packet);
							// getData returns the whole 1024-byte buffer, so the length check
							// below always passes. Trailing zeros are trimmed only for the log.
							byte[] received = packet.getData();
							Log.d("JSON", ByteUtil.byteToHexStr(ByteUtil.trimRightBytes(received), " "));
							if (received != null && received.length > 11) {
								// len is a signed byte; datas keeps the 12 header bytes plus len
								// payload bytes. For this activity's own search packet, len is 2
								// and datas is 14 bytes long.
								int len = received[10];
								if (received.length >= 12 + len) {
									byte[] datas = new byte[len + 12];
									System.arraycopy(received, 0, datas, 0, len + 12);
									Log.d("JSON", "BUFFER --->" + ByteUtil.byteToHexStr(datas, " "));
									// 0x82 at byte 12 marks a reply. The search packet carries
									// 0x81 there, so if the socket receives its own broadcast,
									// that packet is logged and skipped.
									if (datas[12] == (byte) 0x82) {
										Log.d("JSON", "come hear");
										byte[] content = new byte[4];
										// The source offset is content.length, so bytes 4 to 7 are
										// copied and become an 8-character hex id.
										System.arraycopy(datas, content.length, content, 0, content.length);
										String foundId = ByteUtil.byteToHexStr(content, "");
										Log.d("JSON", "code Str:" + foundId);
										// A gateway already in the database leaves gatewayId
										// empty. The loop still stops, and the failure message
										// follows.
										if(!gatewayDao.hasThisGateway(foundId)){
											gatewayId = foundId;
											handler.sendEmptyMessage(SHOW);
										}
										break;

									}else {
										Log.d("JSON", "BUFFER --->" + ByteUtil.byteToHexStr(datas, " "));
									}
								}

							}

						} catch (SocketException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// If a new gateway was found, SHOW was already sent inside the loop; this
					// sends it only for the empty case, so SHOW arrives exactly once.
					if("".equals(gatewayId))
						handler.sendEmptyMessage(SHOW);
					// Release the port so the next search can bind it again
					if (socket != null) {
						socket.close();
					}
				}
			}).start();

			break;
		default:
			break;
		}
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				// The adapter reloads its own state before redrawing with the appended gateway.
				adapter.init();
				adapter.notifyDataSetChanged();
				break;
			case SHOW:
				pDialog.dismiss();
				// The user may have left the screen during the search: no dialog for a closed screen.
				if (isFinishing())
					break;
				if("".equals(gatewayId)){
					// Because the builder is reused, the add button left over from an earlier
					// successful search must be cleared.
					builder.setNegativeButton(null, null);
					builder.setMessage(R.string.gateway_search_error);
				}else {
					builder.setNegativeButton(R.string.command_add, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The id is read from the field when the button is clicked.
							updateGatewayRequest(gatewayId);
						}
					});
					builder.setMessage(getResources().getString(R.string.gateway_search_start)+gatewayId);
				}
				builder.create().show();
				break;
			default:
				break;
			}
			
			
		}
	};
	
	private void updateGatewayRequest(final String gatewayId) {
		pDialog.setMessage(getResources().getString(R.string.net_submiting));
		pDialog.show();
		// The id doubles as the initial name, both locally and in the request.
		gatewayBean = new GatewayBean();
		gatewayBean.setGatewayId(gatewayId);
		gatewayBean.setName(gatewayId);
		gatewayBean.setUserId(User.getUserId());
		AddGatewayBean addGatewayBean = new AddGatewayBean();
		addGatewayBean.setGatewayId(gatewayId);
		addGatewayBean.setName(gatewayId);
		addGatewayBean.setUserId(User.getUserId());
		RequestManager.connection(new UpdateGatewayRequest(getApplicationContext(), new IRespose<AddGatewayBean>() {

			@Override
			public void doResult(AddGatewayBean t, int id) {
				if (t == null) {
					Toast.makeText(SettingsGatewayActivity.this, SettingsGatewayActivity.this.getResources().getString(R.string.net_submit_error),
							Toast.LENGTH_SHORT).show();
				} else {
					// A result of 0 is a failure; error code 1 means another account already holds
					// the gateway. Other error codes show nothing.
					if (t.getResult() == 0) {
						if(t.getError()==1){
							Toast.makeText(SettingsGatewayActivity.this, SettingsGatewayActivity.this.getResources().getString(R.string.net_addGateway_error_occupied),
									Toast.LENGTH_SHORT).show();
						}
					} else if (t.getResult() == 1) {
						// The local insert and list update happen only after the server accepts
						// the request. The refresh goes through the handler.
						gatewayDao.insert(gatewayBean);
						list.add(gatewayBean);
						Log.d("listCount", list.size()+"");
						handler.sendEmptyMessage(UPDATE);
					} 
				}
				// The progress dialog is dismissed on every result path, including a null
				// response.
				pDialog.dismiss();
			}

			@Override
			public void doException(Exception e) {
				Toast.makeText(SettingsGatewayActivity.this, SettingsGatewayActivity.this.getResources().getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				pDialog.dismiss();
			}
		}, 0, true, addGatewayBean));
	}
	
}
