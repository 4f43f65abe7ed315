/*
 * Holds a sound type name and a sound name as a pair of plain text fields.
 */
package com.telvetia.znjj.bean;

public class SoundTypeBean {
	private String soundTypeName;
	private String soundName;

	public SoundTypeBean() {
		super();
	}

	/**
	 * The sound name goes through its setter, while the type name is assigned directly.
	 */
	public SoundTypeBean(String soundTypeName, String soundName) {
		this.soundTypeName = soundTypeName;
		this.setSoundName(soundName);
	}

	public String getSoundTypeName() {
		return soundTypeName;
	}

	public void setSoundTypeName(String soundTypeName) {
		this.soundTypeName = soundTypeName;
	}

	public String getSoundName() {
		return soundName;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}

}
