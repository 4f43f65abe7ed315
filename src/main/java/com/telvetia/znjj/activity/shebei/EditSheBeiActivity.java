/*
 * Lets the user add a device, or edit one passed in the "shebei" intent extra, by giving a name
 * and a code, choosing one of six types and submitting to the server. The code can be typed, read
 * back from a barcode scan in CaptureActivity, or found by broadcasting a 23-byte UDP frame on
 * port 5008 from a worker thread that polls for a reply for about ten seconds. That thread and the
 * main-thread handler share the socket and the time counter: the thread posts one-second ticks and
 * a found code, and the handler updates the progress dialog and closes the socket. Submitting
 * first syncs the local device table from the server when the syncDevice preference allows it,
 * then sends the add/update request and finishes the screen on success.
 */
package com.telvetia.znjj.activity.shebei;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.SheBeiDao;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.AddDeviceBean;
import com.telvetia.znjj.net.bean.DeviceBean;
import com.telvetia.znjj.net.bean.SyncDevicesBean;
import com.telvetia.znjj.net.impl.SyncDeviceRequest;
import com.telvetia.znjj.net.impl.UpdateDeviceRequest;
import com.telvetia.znjj.util.ByteUtil;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.zxing.activity.CaptureActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.List;

/**
 * Serves as the one click listener for its own views and for the type popup, dispatching on view
 * id in onClick.
 */
public class EditSheBeiActivity extends BaseActivity implements
		OnClickListener {
	private ImageView iv_logo;
	private ImageButton btn_search;
	private ImageButton btn_zxing;
	private TextView tv_title;
	private EditText et_shebei_code;
	private EditText et_shebei_remark;
	private Button btn_device_edit;

	private PopupWindow popWindow;
	private TextView magnetometer;
	private TextView interread;
	private TextView smoke;
	private TextView keyHelp;
	private TextView gas;
	private TextView soundLight_alarm;
	private Button btn_cancel;

	/**
	 * Bound to local port 5008 for each search and closed by the handler when the search ends or a
	 * code arrives, or in onDestroy.
	 */
	private DatagramSocket socket = null;

	private TB_SheBei tb_shebei;

	/**
	 * Read-only despite its name: its "id" entry is the chosen gateway, and every lookup below
	 * falls back to the dao's default gateway.
	 */
	private SharedPreferences editor;
	
	/**
	 * Its "syncDevice" flag, true when never written, decides whether a server sync runs before
	 * the submit.
	 */
	private SharedPreferences sync;
	/**
	 * Set only when no device came with the intent; it picks which checks the submit button
	 * applies.
	 */
	boolean isAdd;


	/**
	 * Message codes for handler: a one-second tick, a found device code, and the end of a search.
	 */
	private final int CountDown = 9;
	private final int DeviceCode = 8;
	private final int DISMISS = 7;


	/**
	 * Holds the last device modify time from the server, under a key equal to the file name; -1 is
	 * sent when none is stored yet.
	 */
	private SharedPreferences shebeiMaxTime;
	private GatewayDao gatewayDao;
	private SheBeiDao shebeiDao;

	/**
	 * Search frame built on the main thread and read by the sender thread started right after it.
	 */
	private byte[] bytes;
	private ProgressDialog pdialog;
	
	/**
	 * Seconds left in a search. The worker loops while it is above zero; the handler lowers it per
	 * tick and sets it to 0 when a code arrives, and the worker also zeroes it on a match.
	 */
	private int time = 10;

	// 0没有选择设备类型1门磁、2幕帘、3烟感、4紧急按钮、5燃气探头、6声光告警
	private int deviceTypeI = 0;
	private TextView select_device_type;

	/**
	 * Created on the main thread with the activity, so its messages run there and may touch the
	 * views and dialog, which the search thread must not.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CountDown:
				// Time can already be 0 when a tick was queued just as the search ended; the
				// dialog then closes and time drops to -1, which still keeps the worker loop
				// stopped.
				if (time == 0) {
					pdialog.dismiss();
					socket.close();
				}
				time--;
				pdialog.setMessage(getResources().getString(
						R.string.shebei_sourch_start)
						+ time
						+ getResources().getString(R.string.shebei_sourch_end));
				break;
			case DeviceCode:
				String code = (String) msg.obj;
				et_shebei_code.setText(code);
				// Zeroing time also stops the worker loop if it has not broken out yet; the worker
				// still posts DISMISS afterwards, so dismiss and close run a second time.
				time = 0;
				pdialog.dismiss();
				socket.close();
				break;
			case DISMISS:
				pdialog.dismiss();
				socket.close();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView or the window throws;
		// setFeatureInt then installs the title layout.
		this.getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_moshi_edit);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.command_titlebar_onup_noother);
		initWidget();
		shebeiDao = SheBeiDao.newInstance(this);
		gatewayDao = GatewayDao.newInstance(this);
		
		editor = this.getSharedPreferences("defaultGateway", MODE_PRIVATE);
		sync = this.getSharedPreferences("syncDevice", MODE_PRIVATE);
		shebeiMaxTime = this.getSharedPreferences(SaveKeyBean.getShebeiMaxTime(), MODE_PRIVATE);
		
		// No extra means add mode: fields are enabled and the button reads submit. With an extra
		// the fields keep their layout state, and the first button press unlocks them.
		tb_shebei = getIntent().getParcelableExtra("shebei");
		if (tb_shebei == null) {
			isAdd = true;
			et_shebei_code.setEnabled(true);
			et_shebei_remark.setEnabled(true);
			btn_device_edit.setText(R.string.command_submit);
		} else {
			et_shebei_remark.setText(tb_shebei.getName());
			et_shebei_code.setText(tb_shebei.getStartCommand());
		}

		pdialog = new ProgressDialog(this);
		iv_logo.setOnClickListener(this);
		tv_title.setText(getResources().getString(R.string.shebei_look));
		select_device_type.setOnClickListener(this);
		btn_device_edit.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_zxing.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing an open socket frees port 5008 and makes every later receive in the search
		// thread throw SocketException.
		if (null != socket && !socket.isClosed()) {
			socket.close();
		}
	}

	private void initWidget() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_shebei_remark = (EditText) findViewById(R.id.et_shebei_remark);
		btn_device_edit = (Button) findViewById(R.id.btn_device_edit);

		et_shebei_code = (EditText) findViewById(R.id.et_shebei_code);
		btn_search = (ImageButton) findViewById(R.id.btn_shebei_search);
		btn_zxing = (ImageButton) findViewById(R.id.btn_shebei_zxing);
		select_device_type = (TextView) findViewById(R.id.select_device_type);
	}

	/**
	 * Builds a new full-screen popup on each call; picking a type stores 1 to 6 in deviceTypeI
	 * through onClick, and a tap on the popup's root view outside the options dismisses it.
	 */
	private void showPopWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_editshebei_type, null);
		popWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		magnetometer = (TextView) view
				.findViewById(R.id.shebei_type_magnetometer);
		interread = (TextView) view.findViewById(R.id.shebei_type_interread);
		smoke = (TextView) view.findViewById(R.id.shebei_type_smoke);
		keyHelp = (TextView) view.findViewById(R.id.shebei_type_keyHelp);
		gas = (TextView) view.findViewById(R.id.shebei_type_gas);
		soundLight_alarm = (TextView) view
				.findViewById(R.id.shebei_type_soundLight_alarm);

		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		magnetometer.setOnClickListener(this);
		interread.setOnClickListener(this);
		smoke.setOnClickListener(this);
		keyHelp.setOnClickListener(this);
		gas.setOnClickListener(this);
		soundLight_alarm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		popWindow.setContentView(view);
		// 显示popWindow窗口
		popWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, 0);
		view.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Type clicks only record the choice for updateDeviceRequest; deviceTypeI is never taken from
	 * an edited device, so a type must be chosen in edit mode too.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shebei_type_magnetometer: // 点击门磁
			deviceTypeI = 1;
			popWindow.dismiss();
			break;
		case R.id.shebei_type_interread: // 点击幕帘
			deviceTypeI = 2;
			popWindow.dismiss();
			break;
		case R.id.shebei_type_smoke: // 点击烟感
			deviceTypeI = 3;
			popWindow.dismiss();
			break;
		case R.id.shebei_type_keyHelp: // 点击紧急按钮
			deviceTypeI = 4;
			popWindow.dismiss();
			break;
		case R.id.shebei_type_gas: // 点击燃气探头
			deviceTypeI = 5;
			popWindow.dismiss();
			break;
		case R.id.shebei_type_soundLight_alarm: // 点击声光告警
			deviceTypeI = 6;
			popWindow.dismiss();
			break;
		case R.id.btn_cancel: // 点击关闭pop
			popWindow.dismiss();
			break;
		case R.id.iv_logo:
			finish();
			break;
		case R.id.btn_shebei_zxing:
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.btn_shebei_search:
			// A previous search's socket still holding port 5008 would make the new bind fail, so
			// it is closed first; its thread then gets SocketException on receive.
			if (null != socket && !socket.isClosed()) {
				socket.close();
			}
			try {
				socket = new DatagramSocket(5008);
				// Receive only takes a reply that came in during the pass's 100 ms sleep, so a pass
				// lasts about 100 ms whether or not a device answers.
				socket.setSoTimeout(1);

				String gatewayStr = editor.getString("id", gatewayDao.getDefaultGateway());

				String macStr = "00003874";
				// byte 总长度 及 数据拼装
				byte[] mac = ByteUtil.hexStrToByte(macStr);
				// Gateway bytes go in from index 17; more than six would overrun the 23-byte
				// frame, and that exception, like any in this block, is caught at the end so no
				// search starts.
				byte[] gateway = ByteUtil.hexStrToByte(gatewayStr);
				bytes = new byte[23];
				bytes[0] = (byte) 0x31;
				bytes[1] = (byte) 0x01;
				bytes[2] = (byte) 0x00;
				bytes[3] = (byte) 0x01;

				// mac
				bytes[8] = (byte) 0xFF;
				bytes[9] = (byte) 0x55;

				// The mac bytes start at index 4, after indices 8 and 9 were set, so a mac array
				// longer than four bytes would replace them.
				for (int i = 0; i < mac.length; i++) {
					bytes[i + 4] = mac[i];
				}
				// 长度
				bytes[10] = (byte) 0x0a;
				// 控制域
				bytes[11] = (byte) 0x20;
				// 源地址
				bytes[12] = (byte) 0x31;
				bytes[13] = (byte) 0x31;

				// 数据长度
				bytes[14] = (byte) 0x01;

				// id
				bytes[15] = (byte) 0x00;
				bytes[16] = (byte) 0x01;
				// 网关
				for (int i = 0; i < gateway.length; i++) {
					bytes[i + 17] = gateway[i];
				}

				// 命令
				bytes[21] = (byte) 0x01;
				// 子命令
				bytes[22] = (byte) 0x01;

				// 持续倒计时
				time = 10;
				pdialog.setMessage(getResources().getString(
						R.string.shebei_sourch_start)
						+ time
						+ getResources()
								.getString(R.string.shebei_sourch_end));
				pdialog.show();

				System.err.println(" bytes send==>"
						+ ByteUtil.byteToHexStr(bytes, " "));

				// Sends the frame once to the broadcast address, then polls the socket until time
				// reaches 0 or a command-50 reply arrives, and then posts DISMISS.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							InetSocketAddress ia = new InetSocketAddress(
									com.telvetia.znjj.util.Constant.BROADCAST, 5008);
							DatagramPacket dp = new DatagramPacket(bytes,
									bytes.length, ia);
							socket.send(dp);

						} catch (SocketException e) {

							// A failed send is only logged; the loop still runs, so the dialog
							// still counts down its ten seconds.
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// time 倒计时
						int count = 0;
						while (time > 0) {
							count++;
							try {
								Thread.sleep(100);
								// 获取UDP的数据缓冲区:
								byte[] buffer = new byte[com.telvetia.znjj.util.Constant.UDP_MAX_RECEIVE_VALUE];
								DatagramPacket packet = new DatagramPacket(
										buffer, buffer.length);
								// With the 1 ms timeout this usually throws
								// SocketTimeoutException, an IOException rather than a
								// SocketException, so idle passes end in the last catch block.
								socket.receive(packet);
								// getData returns the whole receive buffer, not just the received
								// length, so the checks below test the buffer size and the frame's
								// length byte.
								byte[] datas1 = packet.getData();
								Log.d("JSON",
										ByteUtil.byteToHexStr(
												ByteUtil.trimRightBytes(datas1),
												" "));
								if (datas1 != null && datas1.length > 11) {
									// 数据域长度
									final int len = datas1[10];
									if (datas1.length >= len + 12) {
										byte[] datas = new byte[len + 12];
										System.arraycopy(datas1, 0, datas, 0, len + 12);
										System.err.println("BUFFER --->"
												+ ByteUtil
														.byteToHexStr(datas,
																" "));
										// 命令ID
										final int cmdID = datas[12];
										// Only 50 at index 12 counts as a device answer; the
										// search frame itself carries 0x31 (49) there, so it would
										// not match if it came back.
										if (cmdID == 50) {
											Log.d("JSON", "come hear");
											time = 0;
											byte[] content = new byte[len];
											// 取最后一字节之前的 len 个字节
											int i = datas.length - len - 1;
											System.arraycopy(datas, i, content,
													0, len);
											String Content = ByteUtil
													.byteToHexStr(content, " ");
											Log.d("JSON", "Content Str:"
													+ Content);

											// 设备码为内容末尾两字节之前的5个字节
											byte[] code = new byte[5];
											System.arraycopy(content, content.length
													- (code.length + 2), code, 0, code.length);
											String codeStr = ByteUtil.byteToHexStr(code,
													" ");
											Log.d("JSON", "code Str:" + codeStr);
											// The code goes to the main thread through the
											// handler, and break leaves the loop so DISMISS
											// follows.
											Message msg = handler.obtainMessage();
											msg.obj = codeStr;
											msg.what = DeviceCode;
											handler.sendMessage(msg);
											break;
										} else {
											Log.d("JSON",
													"BUFFER --->"
															+ ByteUtil
																	.byteToHexStr(
																			datas,
																			" "));
										}
									} 
								} 
								// Every 10th pass, about a second, asks the handler to lower time by
								// one.
								if (count > 0 && count % 10 == 0) {
									handler.sendEmptyMessage(CountDown);
								}
							}  catch (SocketException e) {
								e.printStackTrace();
								// Repeated in both catch blocks because a throwing receive skips
								// the check in the try; without it a search with no reply would
								// never tick down.
								if (count > 0 && count % 10 == 0) {
									handler.sendEmptyMessage(CountDown);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (count > 0 && count % 10 == 0) {
									handler.sendEmptyMessage(CountDown);
								}
							}
						}
						handler.sendEmptyMessage(DISMISS);
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.select_device_type:
			showPopWindow();
			break;
		case R.id.btn_device_edit:
			// Add mode needs both name and code. In edit mode the first press only unlocks the
			// fields and relabels the button, and the next press checks the name alone before
			// submitting.
			if (isAdd) {
				if (TextUtils.isEmpty(et_shebei_remark.getText().toString().trim())) {
					ToastShow.showMessage(R.string.shebei_input_name);
					return;
				}
				if (TextUtils.isEmpty(et_shebei_code.getText().toString().trim())) {
					ToastShow.showMessage(R.string.shebei_input_code);
					return;
				}
				syncDeviceRequest();
			} else  {
				if (et_shebei_remark.isEnabled()) {
					if ("".equals(et_shebei_remark.getText().toString().trim())) {
						Toast.makeText(EditSheBeiActivity.this, R.string.shebei_input_name, Toast.LENGTH_SHORT).show();
						return;
					}
					syncDeviceRequest();
				} else {
					et_shebei_remark.setEnabled(true);
					et_shebei_code.setEnabled(true);
					btn_device_edit.setText(R.string.command_save);
				}
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted, though only the scan is started for a result here; the
		// scanned text is read from the "result" extra.
		if (resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			et_shebei_code.setText(scanResult);
		}
	}

	/**
	 * With the flag false it goes straight to the update. Otherwise it sends the stored gateway
	 * and last modify time, applies the server's device changes to the local table, and sends the
	 * update from the callback.
	 */
	private void syncDeviceRequest() {
		if (!sync.getBoolean("syncDevice", true)) {
			updateDeviceRequest();
		} else {
			pdialog.setMessage(getResources().getString(R.string.net_loading));
			pdialog.show();
			SyncDevicesBean info = new SyncDevicesBean();
			info.setGatewayId(editor.getString("id", gatewayDao.getDefaultGateway()));
			info.setModifyTime(shebeiMaxTime.getLong(SaveKeyBean.getShebeiMaxTime(), -1));
			RequestManager.connection(new SyncDeviceRequest(EditSheBeiActivity.this,
					new IRespose<SyncDevicesBean>() {

						@Override
						public void doResult(SyncDevicesBean t, int id) {
							// A null result means no usable reply; the dialog closes and nothing
							// is submitted.
							if (t == null) {
								Toast.makeText(
										EditSheBeiActivity.this,
										getResources().getString(
												R.string.net_getMsg_error),
										Toast.LENGTH_SHORT).show();
							} else {
								if (t.getResult() != 0) {
									List<DeviceBean> allDevice = t.getDevice();
									if (allDevice != null && allDevice.size() > 0) {
										// The new modify time is saved only when the list is
										// non-empty, and before any row is written.
										shebeiMaxTime
												.edit()
												.putLong(SaveKeyBean.getShebeiMaxTime(), t.getModifyTime()).commit();
										for (DeviceBean info : allDevice) {
											// Sync type 1 deletes the row, 2 overwrites it by
											// device id, and any other value inserts a new row
											// built from the same fields.
											switch (info.getSyncType()) {
											case 1:
												shebeiDao
														.deleteByID(info.getDevicesId());
												break;
											case 2:
												TB_SheBei sheBei1 = new TB_SheBei();
												sheBei1.setDevicesId(info
														.getDevicesId());
												sheBei1.setEndCommand(info
														.getEndCommand());
												sheBei1.setGatewayId(info
														.getGatewayId());
												sheBei1.setName(info.getName());
												sheBei1.setRemark(info.getRemark());
												sheBei1.setStartCommand(info
														.getStartCommand());
												sheBei1.setStatue(info
														.getStatue());
												shebeiDao
														.update(info
																.getDevicesId(),
																sheBei1);
												break;

											default:
												TB_SheBei sheBei = new TB_SheBei();
												sheBei.setDevicesId(info
														.getDevicesId());
												sheBei.setEndCommand(info
														.getEndCommand());
												sheBei.setGatewayId(info
														.getGatewayId());
												sheBei.setName(info.getName());
												sheBei.setRemark(info.getRemark());
												sheBei.setStartCommand(info
														.getStartCommand());
												sheBei.setStatue(info
														.getStatue());
												shebeiDao.insert(sheBei);
												break;
											}
										}
									}
									updateDeviceRequest();
									// Returning skips the dismiss below, leaving the dialog up for
									// updateDeviceRequest, whose callbacks close it.
									return;
								} else {
									updateDeviceRequest();
								}
							}
							pdialog.dismiss();
						}

						@Override
						public void doException(Exception e) {
							Toast.makeText(EditSheBeiActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							pdialog.dismiss();
						}
					}, 0, true, info));
		}
	}

	/**
	 * Sends the form as an AddDeviceBean with the stored gateway, but nothing while no type is
	 * chosen. Result 1 saves the returned update time and closes the screen, 0 reports the code as
	 * taken, and other values only close the dialog.
	 */
	private void updateDeviceRequest() {
		pdialog.setMessage(getResources().getString(
				R.string.net_submiting));
		String gatewayId = editor.getString("id", gatewayDao.getDefaultGateway());
		// Spaces are removed anywhere in the code, including the separators passed to byteToHexStr
		// when a search fills it in.
		String startCommand = et_shebei_code.getText().toString().trim().replace(" ",
				"");
		final AddDeviceBean addDeviceBean = new AddDeviceBean();
		if (deviceTypeI == 0) {
			Toast.makeText(getApplicationContext(), R.string.shebei_notype, Toast.LENGTH_LONG).show();
			pdialog.dismiss();
		} else {
			String deviceTypeIdStr = String.valueOf(deviceTypeI);
			addDeviceBean.setDeviceTypeId(deviceTypeIdStr);
			addDeviceBean.setGatewayId(gatewayId);
			addDeviceBean.setName(et_shebei_remark.getText().toString()
					.trim());
			addDeviceBean.setStartCommand(startCommand);

			RequestManager.connection(new UpdateDeviceRequest(EditSheBeiActivity.this, new IRespose<AddDeviceBean>() {

				@Override
				public void doResult(AddDeviceBean t, int id) {
					pdialog.dismiss();
					if (t == null) {
						Toast.makeText(EditSheBeiActivity.this, getResources().getString(R.string.net_submit_error), Toast.LENGTH_SHORT).show();
					} else {
						if (t.getResult() == 0){
							Toast.makeText(EditSheBeiActivity.this,getResources().getString(R.string.shebei_error_occupied),Toast.LENGTH_SHORT).show();
						}else if(t.getResult() == 1){
							shebeiMaxTime.edit().putLong(SaveKeyBean.getShebeiMaxTime(), t.getUpdateTime()).commit();
							finish();
						}
					}
				}

				@Override
				public void doException(Exception e) {
					Toast.makeText(EditSheBeiActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					pdialog.dismiss();
				}
			}, 0, true, addDeviceBean));
		}
	}

	DeviceBean deviceBean = null;

	

}
