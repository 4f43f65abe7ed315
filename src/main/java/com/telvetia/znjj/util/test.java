/*
 * Sends three fixed command byte arrays from DirectiveBean, open, stop and close in that order, as
 * UDP packets to Constant.IP and Constant.PORT from a background thread, then ends the process.
 */
package com.telvetia.znjj.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class test {
	public static void main(String[] args) {
		test t = new test();
		t.test1();
	}

	public void test1() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					byte[] buffer;
					for (int i = 0; i < 3; i++) {
						if (i == 0) {
							buffer = DirectiveBean.CHUANGLIAN_1_OPEN;
						} else if (i == 1) {
							buffer = DirectiveBean.CHUANGLIAN_1_STOP;
						} else {
							buffer = DirectiveBean.CHUANGLIAN_1_CLOSE;
						}
						conn(buffer);
					}
					// conn catches its own errors, so the exit is reached even when a send fails,
					// and it ends the whole process.
					System.exit(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Binds local port 8888 for each packet and closes it after the one send, so the next call can
	 * bind the same port; synchronized stops two calls from binding it at once.
	 */
	public synchronized void conn(byte[] data) {
		DatagramSocket dataSocket = null;
		try {
			InetSocketAddress ia = new InetSocketAddress(
					InetAddress.getByName(Constant.IP), Constant.PORT);
			SocketAddress socketAddress = new InetSocketAddress(8888);
			dataSocket = new DatagramSocket(socketAddress);
			DatagramPacket dp = new DatagramPacket(data, data.length, ia);
			dataSocket.send(dp);
			dataSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (dataSocket != null)
				dataSocket.close();
		}
	}

	/**
	 * A second sender, not called by main, that sends one close command from local port 5000 to
	 * port 5000 on a fixed host.
	 */
	public void test2() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InetSocketAddress isa = new InetSocketAddress(5000);// 绑定到5000端口上
					DatagramSocket dataSocket = new DatagramSocket(isa);// 创建数据报服务
					InetAddress ia = InetAddress.getByName("192.168.1.210");// 服务端的IP地址
					byte[] data = DirectiveBean.CHUANGLIAN_1_CLOSE;
					DatagramPacket dp = new DatagramPacket(data, data.length,
							ia, 5000);
					dataSocket.send(dp);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
