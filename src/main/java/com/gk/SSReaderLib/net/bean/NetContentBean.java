/*
 * Holds one page of a title's text as exchanged with the server: the title id, the page number and
 * the page body, through plain getters and setters.
 */
package com.gk.SSReaderLib.net.bean;

/**
 * サーバーとのやり取りで使うコンテンツ（1ページ分の本文）データBeanクラス.
 *
 * @param titleId 作品ID
 * @param page ページ番号（1から）
 * @param content 本文（改行は&lt;br&gt;）
 */
public class NetContentBean {
	private String titleId;
	private int page;
	private String content;

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
