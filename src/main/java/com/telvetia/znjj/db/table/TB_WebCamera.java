/*
 * Describes one network camera as an ORMLite row keyed by webcamId and as a Java-serializable
 * object. Only id, name, gatewayId and serialNo carry @Expose. imgUrl is stored but not exposed,
 * and the login pair is neither stored nor exposed.
 */
package com.telvetia.znjj.db.table;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class TB_WebCamera implements Serializable {

    @DatabaseField(id = true)
    @Expose
    private int webcamId;

    @DatabaseField
    @Expose
    private String name;

    @DatabaseField
    private String imgUrl;

    /**
     * This is not a database column, so a camera loaded from the table carries this default and
     * the one below, not the values set before it was saved.
     */
    private String username = "admin";

    private String password = "admin";

    @DatabaseField
    @Expose
    private String gatewayId;

    /**
     * Starts empty rather than null, unlike gatewayId.
     */
    @DatabaseField
    @Expose
    private String serialNo = "";


    public TB_WebCamera(){
    }

    /**
     * Fills the login pair along with id, name and imgUrl, while gatewayId stays null and serialNo
     * stays empty.
     */
    public TB_WebCamera(int id,String name,String imgUrl,String username,String password){
        this.webcamId = id;
        this.name = name;
        this.imgUrl = imgUrl;
        this.username = username;
        this.password = password;
    }

    public int getWebcamId() {
        return webcamId;
    }

    public void setWebcamId(int webcamId) {
        this.webcamId = webcamId;
    }

    public String getWebcamName() {
        return name;
    }

    public void setWebcamName(String webcamName) {
        this.name = webcamName;
    }

    public String getWebcameImgUrl() {
        return imgUrl;
    }

    public void setWebcameImgUrl(String webcameImgUrl) {
        this.imgUrl = webcameImgUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
