/*
 * Runs a background UDP link with the server over one static socket that is bound when the class
 * loads. onCreate loads the current user's gateways and starts two threads that share the static
 * isstart flag. One thread receives packets, turns alarm frames into notifications and writes
 * gateway status frames into the "online" preferences. The other sends a heartbeat every 25
 * seconds listing each gateway with its last stored online flag. sendOnce sends the same heartbeat
 * at once, but it reads gatewayDao and online, which only onCreate sets, so the service must be
 * created first.
 */
package com.telvetia.znjj.net.polling;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.telvetia.znjj.User;
import com.telvetia.znjj.activity.ActivityControlTool;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.table.TB_Gateway;
import com.telvetia.znjj.util.ByteUtil;
import com.telvetia.znjj.util.Constant;
import com.telvetia.znjj.util.DateTool;
import com.telvetia.znjj.util.ToastShow;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PollingService extends Service {

	private static final String POLL = "POLL";
	private SharedPreferences.Editor editor;
	/**
	 * Shared by the receive thread, the heartbeat thread and sendOnce, so replies to any heartbeat
	 * arrive on the port the receive loop listens on.
	 */
	public static DatagramSocket socket ;
	/**
	 * Rebuilt from the database on each onCreate; the heartbeat thread reads its size and entries
	 * again every cycle, so the next packet reflects any change to the list.
	 */
	public static List<TB_Gateway> gateways = new ArrayList<TB_Gateway>();
	private static GatewayDao gatewayDao;
	/**
	 * Loop condition for both threads; being static, each onCreate sets it back to true for the
	 * threads it starts, and onDestroy clears it for all of them.
	 */
	private static boolean isstart = true;
	/**
	 * Maps a gateway ID hex string to its last reported online state; the receive thread writes it
	 * and heartbeat building reads it.
	 */
	private static SharedPreferences online;
	private Notification mNotification;
	private NotificationManager nManager;
	/**
	 * Seconds the heartbeat thread sleeps before each send.
	 */
	private int Threadheartbeat=25;
	/**
	 * Seconds the receive thread sleeps before each receive call.
	 */
	private int ThreadheartbeatInterval=1;
	private int i = 0;
	//存储socket的端口值
	static{
		try {
			try {
				socket = new DatagramSocket(8888);
			} catch (SocketException e) {
				// 8888 is taken: any free port does, as the server answers the port a heartbeat came from
				socket = new DatagramSocket();
			}
			// A receive waits at most 5 s; the timeout arrives as an IOException that the loop
			// catches, so isstart is rechecked about every 6 s even with no traffic.
			socket.setSoTimeout(5000);	
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		isstart = true;
		// Count of shown alarms, raised by one for each alarm frame parsed below.
		ActivityControlTool.currentNotificeNum=0;//表示现在报警数量清零
		ActivityControlTool.add(this);
	
		editor = getSharedPreferences("sync", MODE_PRIVATE).edit();
		online = getSharedPreferences("online", MODE_PRIVATE);
		gatewayDao = GatewayDao.newInstance(this);
		// Cleared before adding so a repeated onCreate does not duplicate gateways.
		gateways.clear();
		gateways.addAll(gatewayDao.queryAllByUserId(User.getUserId()));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(isstart){
					try {
						Thread.sleep(ThreadheartbeatInterval*1000);
						long start=System.currentTimeMillis();//程序运行起始时间,测试程序运行用
						byte[] bytes = new byte[Constant.UDP_MAX_RECEIVE_VALUE];  
						final DatagramPacket dp = new   DatagramPacket(bytes   ,bytes.length);  
						socket.receive(dp);   
						
						byte[] received = dp.getData();
						// received[2] is the frame's length byte and the whole frame is that plus
						// 4 bytes, so it must fit in what actually arrived: a length byte of 9
						// needs at least 13 received bytes; as a signed byte it only passes for 1
						// to 127.
						if(null!=received&&received.length>8&&received[2]>0&&received[2]+4<=dp.getLength()){
							int len=received[2];
							byte[] datas=new byte[len+4];
							System.arraycopy(received, 0, datas, 0, len+4);
						//接收报警信息成功
						if (datas[3]==(byte)(0x21)&&datas[4]==(byte)(0x01)) {
							// Layout: gateway ID at 7-10, alarm ID at 11-14, text from 15 up to
							// but excluding the last byte; a 24-byte frame gives text bytes
							// 15..22, which is 8 bytes, matching length-16.
							if (datas.length>16) {
								byte[] gatewayIdBytes={datas[7],datas[8],datas[9],datas[10]};
								String gatedeway=ByteUtil.byteToHexStr(gatewayIdBytes,"") ;//	网关ID
								
								byte[] idbyte={datas[11], datas[12],datas[13],datas[14]};
								int alarmID=ByteUtil.byteToInt(idbyte);//报警消息的id号
							
								byte[] warninfobyte=new byte[datas.length-16];//报警信息内容
								for (int i = 15; i < datas.length-1; i++) {
									warninfobyte[i-15]=datas[i];
								}
								String warninfo = ByteUtil.byteToString(warninfobyte, "utf-8");
								ActivityControlTool.showAlarmNotification(alarmID,gatedeway,warninfo);
								ActivityControlTool.currentNotificeNum+=1;	
								BaseActivity.currentAlarmSum=1;										
							}else{
								Log.i(POLL, "报警信息长度错误");
							}

						}//收到心跳信息
						else if(datas[3] == (byte)(0x20) && datas[4] == (byte)(0x03)){
							// A status frame is exactly 13 bytes (length byte 9), with the gateway
							// ID at 7-10 and the state at 11; any nonzero state counts as online.
							if(datas.length==13){
								byte[] gatewayIdBytes={datas[7], datas[8],datas[9],datas[10]};
								String GatewayId=ByteUtil.byteToHexStr(gatewayIdBytes, "");
								byte state = datas[11];
								boolean isOnline ;
								if(state== 0x00){
									isOnline=false;
								}else{
									isOnline=true;
								}
								String gatewayName = gatewayDao.getWayName(GatewayId);
								Log.e("sercice", gatewayName);
								if(isOnline) {

									ToastShow.showMessageNoRepeat(gatewayName+ "上线了");
									System.out.println("当前时间"+DateTool.formatDate(2, new Date()));
									// Stored under the gateway ID so the heartbeat thread reports
									// this state on its next cycle.
									online.edit().putBoolean(GatewayId, true).commit();
								}else{
									ToastShow.showMessageNoRepeat(gatewayName+"掉线了");
									online.edit().putBoolean(GatewayId, false).commit();
								}
							}else{
								Log.i(POLL, "回应心跳信息长度错误");
							}
					
						}
					}
						
						Log.i(POLL, "将要收到的数据:"+ByteUtil.byteToHexStr(ByteUtil.trimRightBytes(dp.getData()), " "));
						Log.d("TAG", ""+(System.currentTimeMillis()-start));
						System.err.println("将要收到的数据:"+ByteUtil.byteToHexStr(ByteUtil.trimRightBytes(dp.getData()), " "));
						Log.d("TAG", ""+(System.currentTimeMillis()-start));
						
					} catch (SocketException e) {
						e.printStackTrace();
						System.out.println("e revice"+e);
					} catch (InterruptedException e) {
						e.printStackTrace();
						System.out.println("e revice"+e);
					} catch (IOException ioe) {
						ioe.printStackTrace();
						System.out.println("e revice"+ioe);
					}
				}
			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				int sum;
				byte[] heartbeat;
				while(isstart){
					try {
						Thread.sleep(Threadheartbeat*1000);
						sum = gateways.size();
						//心跳包:8字节0,包头,网关数,每个网关ID加在线标志,包尾
						heartbeat = new byte[8+9+5*sum];
						for(int y=0;y<8;y++){
							heartbeat[y]=0;
						}
						heartbeat[8]=(byte)0xff;
						heartbeat[9]=(byte)0x55;
						heartbeat[10]=ByteUtil.intToByte(5+5*sum)[0];
						heartbeat[11]=(byte)0x20;
						heartbeat[12]=(byte)0x02;
						heartbeat[13]=(byte)0x00;
						heartbeat[14]=(byte)0;
						heartbeat[15]=ByteUtil.intToByte(sum)[0];
						for(int c=0;c<sum;c++){
							// Only the first four bytes from hexStrToByte are sent, filling one
							// 5-byte slot per gateway together with the flag.
							byte[] gId = ByteUtil.hexStrToByte(gateways.get(c).getGatewayId());
							heartbeat[16+5*c] = gId[0];
							heartbeat[17+5*c] = gId[1];
							heartbeat[18+5*c] = gId[2];
							heartbeat[19+5*c] = gId[3];
							// A gateway with no stored state defaults to online.
							if(online.getBoolean(gateways.get(c).getGatewayId(), true)){
                                heartbeat[20+5*c] = (byte)0x01;
							}else{
								heartbeat[20+5*c] = (byte)0x00;
							}
						}
						heartbeat[heartbeat.length-1] = (byte)0xfe;
						InetSocketAddress ia = new InetSocketAddress(Constant.IP, Constant.PORT);
						DatagramPacket dp = new  DatagramPacket(heartbeat, heartbeat.length,ia);
						socket.send(dp);
					} catch (SocketException e) {
						System.out.println("e send"+e);
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("e send"+e);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
	}

	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	
	@Override
	public void onDestroy() {
		// Threads stop only after their current sleep or receive returns; the static socket stays
		// open for later use.
		isstart = false;
		super.onDestroy();
	}
	
	/**
	 * Unlike the periodic heartbeat, it lists every gateway from queryAll rather than the current
	 * user's list, and it starts a new thread on each call; with no sleep, only send errors are
	 * caught.
	 */
	public static void sendOnce(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
				int sum;
				byte[] heartbeat;
				List<TB_Gateway> gateways = gatewayDao.queryAll();
				sum = gateways.size();
				heartbeat = new byte[8+9+5*sum];
				for (int y = 0; y < 8; y++) {
					heartbeat[y] = 0;
				}
				heartbeat[8] = (byte) 0xff;
				heartbeat[9] = (byte) 0x55;
				heartbeat[10] = ByteUtil.intToByte(5 + 5 * sum)[0];
				heartbeat[11] = (byte) 0x20;
				heartbeat[12] = (byte) 0x02;
				heartbeat[13] = (byte) 0x00;
				heartbeat[14] = (byte) 0;
				heartbeat[15] = ByteUtil.intToByte(sum)[0];
				for (int c = 0; c < sum; c++) {
					byte[] gId = ByteUtil.hexStrToByte(gateways.get(c).getGatewayId());
					heartbeat[16 + 5 * c] = gId[0];
					heartbeat[17 + 5 * c] = gId[1];
					heartbeat[18 + 5 * c] = gId[2];
					heartbeat[19 + 5 * c] = gId[3];
					if (online.getBoolean(gateways.get(c).getGatewayId(), true)) {
						heartbeat[20 + 5 * c] = (byte) 0x01;
					} else {
						heartbeat[20 + 5 * c] = (byte) 0x00;
					}
				}
				heartbeat[heartbeat.length-1] = (byte)0xfe;
				InetSocketAddress ia = new InetSocketAddress(Constant.IP, Constant.PORT);
				DatagramPacket dp = new DatagramPacket(heartbeat, heartbeat.length, ia);
				socket.send(dp);
			} catch (SocketException e) {
				System.out.println("e send" + e);
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("e send" + e);
			}
			}
		}).start();
	}
}
