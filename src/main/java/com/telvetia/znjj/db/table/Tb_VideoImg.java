/*
 * ORMLite row that links a recording's file path to its thumbnail path. The id is generated by the
 * database, so the same videoName can be inserted more than once. ORMLite uses the no-arg
 * constructor when it reads rows.
 */
package com.telvetia.znjj.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 录像缩略图表：录像文件的完整路径对应开始录像时抓拍的图片
 *
 */
@DatabaseTable
public class Tb_VideoImg {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String videoName;

	@DatabaseField
	private String imgPath;

	public Tb_VideoImg() {
	}

	public Tb_VideoImg(String videoName, String imgPath) {
		this.videoName = videoName;
		this.imgPath = imgPath;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getImgPath() {
		return imgPath;
	}

}
