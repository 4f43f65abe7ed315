/*
 * Sends the bean's bytes as one datagram to Constant.IP and Constant.PORT from a fresh socket and
 * waits for one reply. The reply is stored in the same bean, which is then returned.
 */
package com.telvetia.znjj.net;

import com.telvetia.znjj.net.bean.CommonRequestBean;
import com.telvetia.znjj.util.Constant;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 *
 * 描述：UDP 指令：发给服务端，等待一个回复<br>
 */
public class UDPConnect {

    public static CommonRequestBean connection(CommonRequestBean bean) throws Exception {
        DatagramSocket socket = new DatagramSocket();
        try {
            // Waits at most 5 s for the reply; on timeout receive throws SocketTimeoutException,
            // the socket is still closed, and the bean gets no reply data.
            socket.setSoTimeout(5000);
            byte[] sendData = bean.getSendData();
            socket.send(new DatagramPacket(sendData, sendData.length, new InetSocketAddress(Constant.IP, Constant.PORT)));
            byte[] buffer = new byte[Constant.UDP_MAX_RECEIVE_VALUE];
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
            socket.receive(dp);
            // Trimmed to the received length; a datagram longer than the UDP_MAX_RECEIVE_VALUE
            // buffer has its excess bytes discarded by the socket.
            bean.setReceiveData(Arrays.copyOf(buffer, dp.getLength()));
            return bean;
        } finally {
            socket.close();
        }
    }
}
