/*
 * ORMLite table class for gateways, one row per gateway id. Each row holds the owning userId, a
 * display name, a memo, the model and the hardware and software versions. ORMLite fills the fields
 * by reflection through the implicit no-arg constructor. The setters let callers copy values in
 * before a row is created or updated.
 */
package com.telvetia.znjj.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 网关表
 *
 */
@DatabaseTable
public class TB_Gateway {

	/**
	 * The gateway's 8-hex-digit id is the key, so GatewayDao.update finds the row by it.
	 */
	@DatabaseField(id = true)
	private String gatewayId;

	/**
	 * Plain int column; nothing here ties it to a user table, so ORMLite does not check it.
	 */
	@DatabaseField
	private int userId;

	@DatabaseField
	private String name;

	@DatabaseField
	private String memo;

	@DatabaseField
	private String model;

	@DatabaseField
	private String hardwareVer;

	@DatabaseField
	private String softwareVer;

	public String getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getHardwareVer() {
		return hardwareVer;
	}

	public void setHardwareVer(String hardwareVer) {
		this.hardwareVer = hardwareVer;
	}

	public String getSoftwareVer() {
		return softwareVer;
	}

	public void setSoftwareVer(String softwareVer) {
		this.softwareVer = softwareVer;
	}

}
