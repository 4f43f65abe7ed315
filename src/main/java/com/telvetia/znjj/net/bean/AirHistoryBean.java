/*
 * Query for a gateway's air-quality history: gatewayId and flag are posted, and the reply brings
 * result along with pm, temp and humidity.
 */
package com.telvetia.znjj.net.bean;

import com.google.gson.annotations.Expose;

/**
 *
 * 描述：空气质量历史数据Bean<br>
 */
public class AirHistoryBean {
    @Expose
    private String gatewayId;
    @Expose
    private int flag;
    private int result;
    /**
     * Kept as strings, so any number parsing is left to whoever reads them.
     */
    private String pm;
    private String temp;
    private String humidity;

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getResult() {
        return result;
    }

    public String getPm() {
        return pm;
    }

    public String getTemp() {
        return temp;
    }

    public String getHumidity() {
        return humidity;
    }
}
