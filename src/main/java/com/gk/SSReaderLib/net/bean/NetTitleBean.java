/*
 * Holds one title as exchanged with the server: its genre, id, name and revision number, through
 * plain getters and setters that do no checks.
 */
package com.gk.SSReaderLib.net.bean;

/**
 * サーバーとのやり取りで使う作品データBeanクラス.
 *
 * @param genreId ジャンルID
 * @param titleId 作品ID
 * @param titleName 作品名
 * @param revision この作品データのリビジョン番号
 */
public class NetTitleBean {
	private int genreId;
	private String titleId;
	private String titleName;
	/**
	 * This is a primitive int, so a bean whose revision is never set reports 0.
	 */
	private int revision;

	public int getGenreId() {
		return genreId;
	}

	public void setGenreId(int genreId) {
		this.genreId = genreId;
	}

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}
}
