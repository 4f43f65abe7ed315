/*
 * Holds a configuration row's icon id, name, second name text, signal icon id and signal value
 * text, all set through one constructor or individual setters.
 */
package com.telvetia.znjj.bean;

/**
 * 配置条目BEAN
 */
public class PeiZhiBean {
	private int item_icon;
	private String item_name;
	private String item_changjing_name;
	private int item_xinhao_icon;
	private String item_xinhao_value;

	/**
	 * The item_moshi_name argument is stored in item_changjing_name, the field read and written by
	 * getItem_moshi_name and setItem_moshi_name.
	 */
	public PeiZhiBean(int item_icon, String item_name,
			String item_moshi_name, int item_xinhao_icon,
			String item_xinhao_value) {
		super();
		this.item_icon = item_icon;
		this.item_name = item_name;
		this.item_changjing_name = item_moshi_name;
		this.item_xinhao_icon = item_xinhao_icon;
		this.item_xinhao_value = item_xinhao_value;
	}

	public PeiZhiBean() {
		super();
	}

	public int getItem_icon() {
		return item_icon;
	}

	public void setItem_icon(int item_icon) {
		this.item_icon = item_icon;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	/**
	 * Reads item_changjing_name; there is no accessor under that field's own name.
	 */
	public String getItem_moshi_name() {
		return item_changjing_name;
	}

	public void setItem_moshi_name(String item_moshi_name) {
		this.item_changjing_name = item_moshi_name;
	}

	public int getItem_xinhao_icon() {
		return item_xinhao_icon;
	}

	public void setItem_xinhao_icon(int item_xinhao_icon) {
		this.item_xinhao_icon = item_xinhao_icon;
	}

	public String getItem_xinhao_value() {
		return item_xinhao_value;
	}

	public void setItem_xinhao_value(String item_xinhao_value) {
		this.item_xinhao_value = item_xinhao_value;
	}

}
