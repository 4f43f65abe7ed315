/*
 * Shows live indoor air readings that the stored default gateway broadcasts over UDP, and opens
 * the history screen when asked. onCreateView binds the widgets and starts a worker thread on port
 * 5008. The thread filters frames by type and gateway id, stores temperature, humidity and PM in
 * fields, then signals the handler. The handler, on the UI thread, turns PM into an index with
 * getIAQIbyBP, picks a grade and advice text, and fills the views. onDestroyView closes the
 * socket, which ends the worker loop.
 */
package com.telvetia.znjj.activity.air;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseFragment;
import com.telvetia.znjj.util.ByteUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class AirActivity extends BaseFragment implements View.OnClickListener{
	private static AirActivity obj;
	private TextView air_conent, air_reeminder;//空气污度，空气状态
	private TextView pm_value,temperature_value,humidity_value;//pm质量,温度,湿度
	private SharedPreferences gateway = null;//网关
	private DatagramSocket socket = null;//UDP套接字
	private DatagramPacket datagramPacket=null;//UDP数据包
	private Button air_history;//空气历史数据
	private View contentView;
	
	private String grade_content;
	private String grade;//空气质量等级
	
	private int pm;//PM指数
    private int temperature;// 当前温度
    private int humidity;// 当前湿度
	
	/**
	 * Returns one fragment shared by the whole process: the first call creates it and later calls
	 * hand back the same instance.
	 */
	public static AirActivity newInstance() {
		if( null == obj )
			obj = new AirActivity();
		return obj;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.activity_air_main, null);
		initWidget();
		air_history.setOnClickListener(this);
		getAirDataThread();
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the receiving thread and frees port 5008 for the gateway and device-code searches.
		if (socket != null)
			socket.close();
	}
	
	private void initWidget() {
		air_conent = (TextView) contentView.findViewById(R.id.air_quality_conent);
		air_reeminder = (TextView) contentView.findViewById(R.id.air_quelite_reeminder);
		
		pm_value = (TextView) contentView.findViewById(R.id.air_pm_value);
		temperature_value = (TextView) contentView.findViewById(R.id.air_temperature_value);
		humidity_value = (TextView) contentView.findViewById(R.id.air_humidity_value);
		air_history = (Button) contentView.findViewById(R.id.btn_air_history);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_air_history:
			startActivity(new Intent(this.getActivity(),AirHistoryActivity.class));
			break;
		}
	}

	private void getAirDataThread() {
		// Bound here, so that onDestroyView always closes the socket of this view's thread.
		try {
			socket = new DatagramSocket(5008);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		// The thread keeps its own reference, so a socket bound later by a new view does not keep
		// this loop running. If binding failed, own is null and the loop never runs.
		final DatagramSocket own = socket;
		new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				InetSocketAddress ia = new InetSocketAddress(com.telvetia.znjj.util.Constant.BROADCAST,
						5008);
				gateway = getActivity().getSharedPreferences("defaultGateway",
						Context.MODE_PRIVATE);
				// Frames are accepted only if their gateway bytes, as hex with no separator, equal
				// this stored "id".
				String gatewaySP = gateway.getString("id", "");
				datagramPacket = new DatagramPacket(buffer, buffer.length, ia);
				// Runs until onDestroyView closes the socket. It waits 100 ms before each receive,
				// and any other exception is logged without ending the loop.
				while (own != null && !own.isClosed()) {
					try {
						Thread.sleep(100);
						if (null == datagramPacket) {
							datagramPacket = new DatagramPacket(buffer,
									buffer.length, ia);
						} else {
							own.receive(datagramPacket);
							// getData returns the whole 1024-byte buffer, so the length check
							// passes for any received packet. The frame's real length comes from
							// byte 10.
							byte[] received = datagramPacket.getData();							
							if(received != null && received.length > 21){
								// Byte 10 gives the payload length, and the frame is taken as 12
								// header bytes plus that payload. For example, len 10 copies bytes
								// 0 to 21, which covers every offset read below. A negative byte
								// gives an invalid array size, and the catch below logs the
								// exception.
								int len=received[10];//数据长度
								byte[] datas = new byte[len+12];
								System.arraycopy(received,0,datas,0,len+12);
								int pid=datas[12];
								// Only frames whose byte 11 is 16 and byte 12 is 33 are treated as
								// air readings.
								if(pid ==33 && datas[11] == 16)
								{
									byte[] byteGateway = new byte[]{datas[4],datas[5],datas[6],datas[7]};
									String gatewayStr = ByteUtil.byteToHexStr(
											byteGateway, "");
									if (gatewayStr.equals(gatewaySP)) {
										// These fields are written on the worker thread and read
										// by the handler on the UI thread after the message is
										// sent.
										temperature = datas[19];//当前温度		
										humidity = datas[17];	//当前湿度		
										// PM spans two bytes, which are passed to
										// ByteUtil.byteToInt as byte 16 followed by byte 15.
										byte[] pm_data = {datas[16],datas[15]};
										pm = ByteUtil.byteToInt(pm_data);
										handler.sendEmptyMessage(0);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * sendEmptyMessage leaves arg1 at 0, so every signal from the worker reaches case 0.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.arg1)
			{
			case 0:
				temperature_value.setText(temperature+"℃");
				humidity_value.setText(humidity+"%");
				int AQI = getIAQIbyBP(pm);
				
				// Grade bands on the averaged index: up to 50, up to 100, below 150, below 200,
				// below 250, and everything above that.
				if (AQI <= 50) {
					grade = "优";
					grade_content = "参加户外活动呼吸新鲜空气";
				} else if (AQI <= 100) {
					grade = "良";
					grade_content = "可以正常进行户外运动";
				} else if (AQI < 150) {
					grade = "轻度";
					grade_content = "敏感人群减少体力消耗大的户外运动";
				} else if (AQI < 200) {
					grade = "中度";
					grade_content = "对敏感人群影响较大";
				} else if (AQI < 250) {
					grade = "重度";
					grade_content = "所有人应适当减少室外运动";
				} else {
					grade = "严重";
					grade_content = "尽量不要留在室外";
				}
				air_conent.setText("空气质量  "+grade);
				air_reeminder.setText(grade_content);
				// getIAQIbyBP reads this shown index back on the next frame, so each displayed
				// value averages the new reading with the previous display.
				pm_value.setText(AQI + "");
			}
		};
	};
	
	/*
	 * 按分段线性插值把PM浓度换算成IAQI，再与当前显示的值取平均
	*/
	private int getIAQIbyBP(int bp)
	{
			int BPI_HI;  //高部数据PM25
			int BPI_LO;  //底部数据PM25
			int IAQI_HI; //高部数据空气质量 IAQI
			int IAQI_LO; //底部数据空气质量 IAQI
			
			// Each branch picks the PM band that holds bp and that band's index range. The last
			// band, 350 to 500 mapped to 400 to 500, also takes any higher value, so bp 600 gives
			// 400 + 250 × 100/150 = 566.
			if (bp <= 35) {
				BPI_HI = 35;
				BPI_LO = 0;
				IAQI_HI = 50;
				IAQI_LO = 0;
			} else if (bp <= 75) {
				BPI_HI = 75;
				BPI_LO = 35;
				IAQI_HI = 100;
				IAQI_LO = 50;
			} else if (bp <= 115) {
				BPI_HI = 115;
				BPI_LO = 75;
				IAQI_HI = 150;
				IAQI_LO = 100;
			} else if (bp <= 150) {
				BPI_HI = 150;
				BPI_LO = 115;
				IAQI_HI = 200;
				IAQI_LO = 150;
			} else if (bp <= 250) {
				BPI_HI = 250;
				BPI_LO = 150;
				IAQI_HI = 300;
				IAQI_LO = 200;
			} else if (bp <= 350) {
				BPI_HI = 350;
				BPI_LO = 250;
				IAQI_HI = 400;
				IAQI_LO = 300;
			} else {

				BPI_HI = 500;
				BPI_LO = 350;
				IAQI_HI = 500;
				IAQI_LO = 400;
			}
			// Linear interpolation within the band. bp 50 lies in 35 to 75, so the slope is 50/40
			// = 1.25, 1.25 × 15 = 18.75, and iaqi = (int) 68.75 = 68.
			double slope = (double) (IAQI_HI - IAQI_LO) / (BPI_HI - BPI_LO);
			double valueTemp = slope * (bp - BPI_LO);
			int iaqi = (int) (IAQI_LO + valueTemp);
			int beforeValue = iaqi;
			// Until a first value is shown, the view holds "--" and the new index is used alone.
			// After that, the text must parse as an integer: shown 80 with new 68 returns (68 +
			// 80) / 2 = 74.
			if(!pm_value.getText().toString().equals("--")){
				beforeValue = Integer.valueOf((String) pm_value.getText());
			}
			return (iaqi+beforeValue)/2;
	}
}
