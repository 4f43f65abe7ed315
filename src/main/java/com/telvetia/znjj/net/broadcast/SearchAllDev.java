/*
 * Finds devices on the local network by UDP broadcast: searchDev binds the listening port, sends a
 * fixed probe to the broadcast address and turns each 720-byte reply into a SearchDevBean.
 * getResult pulls fields out of a reply one after another and passes the unread tail to the next
 * call through the static reviceData. StopSearch closes the static socket ds.
 */
package com.telvetia.znjj.net.broadcast;

import com.telvetia.znjj.util.ByteUtil;
import com.telvetia.znjj.util.Constant;
import com.telvetia.znjj.webcam.SearchDevBean;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class SearchAllDev {

    /**
     * 目标端口
     */
    static final int targetPort = 8600;
    /**
     * 目标ip地址
     */
    static final String HostIp = Constant.BROADCAST;
    /**
     * 监听端口
     */
    static final int monitorPort = 6801;
    /**
     * Counts receive attempts, not devices: a timeout or a reply of another length also uses one,
     * so at most four devices come back.
     */
    static final int maxCount = 4;
    /**
     * Timeout per receive in milliseconds, so a search that gets no replies waits about eight
     * seconds in all.
     */
    static final int maxTime = 2000;
    static byte[] reviceData;
    // 发送的数据
    final static byte sendData[] = new byte[]{0x44, 0x48, 0x01, 0x01};

    static DatagramSocket ds;

    public static List<SearchDevBean> searchDev() {
        try {
            ds = new DatagramSocket(monitorPort);
            ds.setSoTimeout(maxTime);
            DatagramPacket senddp = new DatagramPacket(sendData,
                    sendData.length, InetAddress.getByName(HostIp), targetPort);
            ds.send(senddp);
        } catch (Exception e) {
            e.printStackTrace();
            StopSearch();
            return null;
        }
        List<SearchDevBean> list = new ArrayList<>();
        for (int i = 0; i < maxCount; i++) {
            byte[] buffer = new byte[Constant.UDP_MAX_RECEIVE_VALUE];
            DatagramPacket revicedp = new DatagramPacket(buffer, buffer.length);
            try {
                ds.receive(revicedp);
                SearchDevBean bean = new SearchDevBean();
                if (revicedp.getLength() == 720) {
                    int startP = 0;
                    for (int j = 0; j < revicedp.getLength(); j++) {
                        // Looks for the three-byte marker from index 1 onward; if the marker is
                        // absent, parsing starts at 0.
                        if (j != 0 && buffer[j] == 0x50 && buffer[j + 1] == 0x53 && buffer[j + 2] == 0x44) {
                            startP = j;
                            break;
                        }
                    }

                    System.err.println("start positon" + startP);
                    // 1.0 获得SearchResp.ID
                    String id = new String(buffer, startP, 16);
                    System.out.println(id);
                    // The ID is the 16 bytes at the marker; the device name starts one byte after
                    // them, at startP + 17.
                    bean.setID(id);
                    // 2.0 获得设备名称
                    String devname = getResult(new String(buffer,
                            startP + 17, revicedp.getLength() - startP - 17)
                            .getBytes());
                    System.err.println("devname:::" + devname);
                    bean.setDevName(devname);
                    // 3.0 获得IP地址
                    String ip = getResult(new String(reviceData,
                            0, reviceData.length).getBytes());
                    // Each getResult call consumes one field from the front of reviceData, so the
                    // IP must be parsed before the user name, although only the name is stored.
                    System.out.println("ip:::" + ip);
                    // 4.0 获得用户名
                    String uname = getResult(new String(reviceData,
                            0, reviceData.length).getBytes());
                    System.out.println("uname:::" + uname);
                    bean.setuName(uname);

                    // Replies are deduplicated by ID, so the first reply from a device is the one
                    // kept.
                    boolean ishave = false;
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).getID().equals(bean.getID())) {
                            ishave = true;
                            break;
                        }
                    }
                    if (!ishave)
                        list.add(bean);

                }

            } catch (SocketTimeoutException e) {
                System.err.println("超时");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        StopSearch();
        ds = null;
        return list;
    }

    public static void StopSearch() {
        if (ds != null)
            ds.close();
    }

    /**
     * Returns the text before the first zero byte of the left-trimmed input and keeps the rest,
     * from that zero byte on, in reviceData. For example, trimmed bytes A B 0 C 0 give "AB" and
     * leave 0 C 0. With no zero byte, it returns an empty string and keeps the whole trimmed
     * input.
     */
    private static String getResult(byte[] buffer) {
        if (buffer == null || buffer.length == 0)
            return "";
        byte[] trimmed = ByteUtil.trimLeftBytes(buffer);
        int start = 0;
        for (int i = 0; i < trimmed.length; i++) {
            if (trimmed[i] == 0x00) {
                start = i;
                break;
            }
        }
        // 剩余部分留给下一次解析
        reviceData = new String(trimmed, start, trimmed.length - start).getBytes();
        return new String(trimmed, 0, start);

    }
}
