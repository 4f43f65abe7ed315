/*
 * Holds one audio or video file's path, name, size text, duration text, preview image path and a
 * selection flag, and formats the raw size for display when it is read.
 */
package com.telvetia.znjj.bean;

/**
 * 音频视频BEAN
 */
public class AudioVedioBean {
	private String filepath;// 文件全路径
	private String filename;// 文件名
	private String filesize;// 大小
	private String filetime;// 时长
	private String vedioImgPath;

	private boolean check;// 是否被选中

	/**
	 * The selection flag starts cleared; vedioImgPath stays null until set.
	 */
	public AudioVedioBean(String filepath, String filename, String filesize,
			String filetime) {
		super();
		this.filepath = filepath;
		this.filename = filename;
		this.filesize = filesize;
		this.filetime = filetime;
		check = false;
	}

	public AudioVedioBean() {
		super();
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Returns the formatted size, not the stored text; the raw value is not exposed.
	 */
	public String getFilesize() {
		return getFileSize(filesize);
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFiletime() {
		return filetime;
	}

	public void setFiletime(String filetime) {
		this.filetime = filetime;
	}

	/**
	 * Whole-unit truncation: "2048" gives "2KB", "1500" gives "1KB", "5000000" gives "4M". Null or
	 * empty text, or a size of 1024 G or more, gives the 未知 text; text that is not a whole number
	 * makes Long.valueOf throw NumberFormatException.
	 */
	private String getFileSize(String filesize) {
		if (filesize == null || "".equals(filesize)) {
			return "未知";
		}
		long size = Long.valueOf(filesize);
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return size / 1024 + "KB";
		if (size < 1024 * 1024 * 1024)
			return size / 1024 / 1024 + "M";
		// The L suffix makes the product long; in int arithmetic 1024 to the fourth power would
		// overflow.
		if (size < 1024L * 1024 * 1024 * 1024)
			return size / 1024 / 1024 / 1024 + "G";
		return "未知";
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getVedioImgPath() {
		return vedioImgPath;
	}

	public void setVedioImgPath(String vedioImgPath) {
		this.vedioImgPath = vedioImgPath;
	}

}
