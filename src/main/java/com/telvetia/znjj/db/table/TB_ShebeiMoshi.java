/*
 * Links one device to one mode as an ORMLite row keyed by the server's modeDeviceId, with the JSON
 * keys deviceId and modeId read into sheBeiId and moShiId. Nothing here checks that the two ids
 * exist in their own tables.
 */
package com.telvetia.znjj.db.table;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备模式表
 * 
 * 
 */
@DatabaseTable
public class TB_ShebeiMoshi {

	@DatabaseField(id = true)
	@SerializedName("modeDeviceId")
	@Expose
	private int id;

	@DatabaseField
	@SerializedName("deviceId")
	@Expose
	private int sheBeiId;

	@DatabaseField
	@SerializedName("modeId")
	@Expose
	private int moShiId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSheBeiId() {
		return sheBeiId;
	}

	public void setSheBeiId(int sheBeiId) {
		this.sheBeiId = sheBeiId;
	}

	public int getMoShiId() {
		return moShiId;
	}

	public void setMoShiId(int moShiId) {
		this.moShiId = moShiId;
	}

}
