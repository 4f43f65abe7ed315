/*
 * Scene-mode record shared by ORMLite and Gson: the same object is stored as a local row and read
 * from or written to JSON, with the server's modeId landing in id. All five fields carry @Expose,
 * so they are kept even by a Gson built with excludeFieldsWithoutExposeAnnotation. Being
 * Serializable, it can be put into a Bundle as an extra.
 */
package com.telvetia.znjj.db.table;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 情景模式表
 *
 */
@DatabaseTable
public class TB_MoShi implements Serializable {

	/**
	 * The server's modeId is the key, used as given.
	 */
	@DatabaseField(id = true)
	@SerializedName("modeId")
	@Expose
	private int id;

	@DatabaseField
	@Expose
	private String name;

	@DatabaseField
	@Expose
	private String memo;

	/**
	 * 1 开启，-1 关闭
	 */
	@DatabaseField
	@Expose
	private int status;

	@DatabaseField
	@Expose
	private String gatewayId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

}
