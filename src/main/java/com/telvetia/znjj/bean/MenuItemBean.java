/*
 * Holds a menu entry's name and whether it is the current entry; the no-argument constructor
 * leaves the name null and the flag false.
 */
package com.telvetia.znjj.bean;

/**
 * 菜单条目BEAN
 */
public class MenuItemBean {
	private String name;
	private boolean iscurrent;

	public MenuItemBean() {
		super();
	}

	public MenuItemBean(String name, boolean iscurrent) {
		super();
		this.name = name;
		this.iscurrent = iscurrent;
	}

	public boolean isIscurrent() {
		return iscurrent;
	}

	public void setIscurrent(boolean iscurrent) {
		this.iscurrent = iscurrent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
