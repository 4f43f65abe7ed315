/*
 * Carries one UDP exchange: UDPConnect sends sendData and stores the reply in receiveData, trimmed
 * to the datagram's length. Both arrays are kept by reference, not copied.
 */
package com.telvetia.znjj.net.bean;

/**
 *
 * 描述：UDP指令Bean<br>
 */
public class CommonRequestBean {
    private byte[] sendData;
    private byte[] receiveData;

    public byte[] getSendData() {
        return sendData;
    }

    public void setSendData(byte[] sendData) {
        this.sendData = sendData;
    }

    public byte[] getReceiveData() {
        return receiveData;
    }

    public void setReceiveData(byte[] receiveData) {
        this.receiveData = receiveData;
    }
}
