/*
 * Holds a name, state and path for one entry, with optional changjing_name and moshi_name texts
 * and an ischange flag; each constructor fills a different subset of fields.
 */
package com.telvetia.znjj.bean;

public class ChangJingBean {
	private String changjing_name;
	private String moshi_name;
	
	private String name;
	private String state;
	private String path;
	private boolean ischange;
	public ChangJingBean()
	{
	}
	/**
	 * changjing_name and moshi_name stay null and ischange false.
	 */
	public ChangJingBean(String name ,String state,String path)
	{
		this.name=name;
		this.state=state;
		this.path=path;
	}
	public ChangJingBean(String name ,String state,String path,String changjing_name)
	{
		this.name=name;
		this.state=state;
		this.path=path;
		this.changjing_name=changjing_name;
	}
	/**
	 * Fills only moshi_name; name, state and path stay null.
	 */
	public ChangJingBean(String moshi_name)
	{
		this.moshi_name=moshi_name;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getChangjing_name() {
		return changjing_name;
	}
	public void setChangjing_name(String changjing_name) {
		this.changjing_name = changjing_name;
	}
	public String getMoshi_name() {
		return moshi_name;
	}
	public void setMoshi_name(String moshi_name) {
		this.moshi_name = moshi_name;
	}
	public boolean isIschange() {
		return ischange;
	}
	public void setIschange(boolean ischange) {
		this.ischange = ischange;
	}
	
}
