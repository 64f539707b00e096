package com.gk.SSReaderLib.bean;

import java.io.Serializable;

/**
 * 제목 한 행을 담기 위한 Bean 클래스.
 */
public class TitleBean implements Serializable {
	
	private static final long serialVersionUID = 4119521093088857204L;
	
	private String title;
	private String titleId;
  /**
   * Selection state for the title list's select mode. copyParams does not copy it.
   */
  private boolean isChecked = false;
	private int curPage;
	private int totalPage;
	private int newmark;
	private int favorite;
	private int contentDataInfo;
	
	public TitleBean(){
		super();
	}
	
	/**
	 * totalPage is not set by this constructor and stays 0. isChecked stays false.
	 */
	public TitleBean(String title, String titleId, int curPage, int newmark, int favorite, int cDataInfo) {
		super();
		this.title = title;
		this.titleId = titleId;
		this.curPage = curPage;
		this.newmark = newmark;
		this.favorite = favorite;
		this.contentDataInfo = cDataInfo;
	}
	
	/**
	 * 제목 객체의 값들을 복사하는 메소드.
	 * 
	 * @param src				제목 객체
	 */
	public void copyParams(TitleBean src) {
		// Copies every field except isChecked, which keeps this object's own value.
		this.title = src.title;
		this.titleId = src.titleId;
		this.curPage = src.curPage;
		this.totalPage = src.totalPage;
		this.newmark = src.newmark;
		this.favorite = src.favorite;
		this.contentDataInfo = src.contentDataInfo;
	}

	/**
	 * 제목을 반환.
	 * 
	 * @return					제목
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 제목을 설정.
	 * 
	 * @param title				제목
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 일련번호를 반환.
	 * 
	 * @return					일련번호
	 */
	public String getTitleId() {
		return titleId;
	}

	/**
	 * 일련번호를 설정.
	 * 
	 * @param titleId			일련번호
	 */
	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}
	
	/**
	 * 안 읽음 여부를 반환.
	 * 
	 * @return					안 읽음 여부
	 */
	public int getNewmark() {
		return newmark;
	}
	
	/**
	 * 안 읽음 여부를 설정.
	 * 
	 * @param newmark			안 읽음 여부
	 */
	public void setNewmark(int newmark) {
		this.newmark = newmark;
	}
	
	/**
	 * 총 페이지 수 반환.
	 * 
	 * @return					총 페이지 수
	 */
	public int getTotalPage() {
		return totalPage;
	}
	
	/**
	 * 총 페이지 수 설정
	 * 
	 * @param totalPage			총 페이지 수
	 */
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	
	/**
	 * 현재 페이지 반환.
	 * 
	 * @return					현재 페이지
	 */
	public int getCurPage() {
		return curPage;
	}
	
	/**
	 * 현재 페이지 설정.
	 * 
	 * @param curPage			현재 페이지
	 */
	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

  /**
   * 체크 여부
   * @return
   */
  public boolean isChecked() {
      return isChecked;
  }

  public void setChecked(boolean checked) {
      this.isChecked = checked;
  }

  /**
   * 즐겨찾기 여부
   * @return
   */
  public int getFavorite() {
      return favorite;
  }

  public void setFavorite(int favorite) {
      this.favorite = favorite;
  }
  
  /**
   * 본문 다운로드 정보
   * @return
   */
  public int getContentDataInfo() {
		return contentDataInfo;
	}

  /**
   * 본문 다운로드 정보
   * @param contentData
   */
	public void setContentDataInfo(int contentData) {
		this.contentDataInfo = contentData;
	}
}
