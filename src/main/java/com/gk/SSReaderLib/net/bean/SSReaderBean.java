package com.gk.SSReaderLib.net.bean;

import java.util.List;

/**
 * サーバーとのやり取りで使う
 * 渾然一体データBeanクラス.
 * 取得するのはリクエスト種別に対応するデータのみ.
 * 
 * @param requestKind リクエスト種別(GET_ALL,GET_SOME,GET_ANY_CONTENT)
 * @param resultCode サーバーからのレスポンスコード
 * @param titleList 全取得するときの作品リスト
 * @param contentList 全取得するときのコンテンツリスト
 * @param genreId 取得したいジャンルID
 * @param revision 取得開始リビジョン番号
 * @param updateTitleList 部分取得のときの、更新された作品リスト
 * @param updateContentList 部分取得のときの、更新されたコンテンツリスト
 * @param deleteTitleList 部分取得のときの、削除された作品リスト
 */
public class SSReaderBean {
	private int requestKind;
	private int resultCode;
	private List<NetTitleBean> titleList;
	private List<NetContentBean> contentList;
	private int genreId;
	private int revision;
	private List<NetTitleBean> updateTitleList;
	private List<NetContentBean> updateContentList;
	private List<NetTitleBean> deleteTitleList;
	/**
	 * @return リクエスト種別を戻す
	 */
	public int getRequestKind() {
		return requestKind;
	}
	/**
	 * リクエスト種別を設定する
	 * @param requestKind セットするリクエスト種別
	 */
	public void setRequestKind(int requestKind) {
		this.requestKind = requestKind;
	}
	/**
	 * @return 取得したレスポンスコードを戻す
	 */
	public int getResultCode() {
		return resultCode;
	}
	/**
	 * レスポンスコードを設定する
	 * @param resultCode 設定したいレスポンスコード
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	/**
	 * @return 取得した全ダウンロード時の作品データ配列を戻す
	 */
	public List<NetTitleBean> getTitleList() {
		return titleList;
	}
	/**
	 * 全ダウンロード時の作品データを設定する
	 * @param titleList 設定したい作品データ配列
	 */
	public void setTitleList(List<NetTitleBean> titleList) {
		this.titleList = titleList;
	}
	/**
	 * @return 取得したコンテンツデータ配列を戻す
	 */
	public List<NetContentBean> getContentList() {
		return contentList;
	}
	/**
	 * コンテンツデータ配列を設定する
	 * @param contentList 設定したいコンテンツデータ配列
	 */
	public void setContentList(List<NetContentBean> contentList) {
		this.contentList = contentList;
	}
	/**
	 * @return 対象となるジャンルIDを戻す
	 */
	public int getGenreId() {
		return genreId;
	}
	/**
	 * ジャンルIDを設定する
	 * @param genreId 設定したいジャンルID
	 */
	public void setGenreId(int genreId) {
		this.genreId = genreId;
	}
	
	/**
	 * @return リビジョンを取得
	 */
	public int getRevision() {
		return revision;
	}
	/**
	 * リビジョンを設定
	 */
	public void setRevision(int revision) {
		this.revision = revision;
	}
	/**
	 * @return アップデートする作品データ配列を返す
	 */
	public List<NetTitleBean> getUpdateTitleList() {
		return updateTitleList;
	}
	/**
	 * アップデートする作品データ配列を設定する
	 * @param updateTitleList 配列
	 */
	public void setUpdateTitleList(List<NetTitleBean> updateTitleList) {
		this.updateTitleList = updateTitleList;
	}
	/**
	 * @return アップデートするコンテンツデータ配列を返す
	 */
	public List<NetContentBean> getUpdateContentList() {
		return updateContentList;
	}
	/**
	 * アップデートするコンテンツデータ配列を設定する
	 * @param updateContentList 配列
	 */
	public void setUpdateContentList(List<NetContentBean> updateContentList) {
		this.updateContentList = updateContentList;
	}
	/**
	 * @return 削除する作品データ配列を返す
	 */
	public List<NetTitleBean> getDeleteTitleList() {
		return deleteTitleList;
	}
	/**
	 * 削除する作品データ配列を設定する
	 * @param deleteTitleList 配列
	 */
	public void setDeleteTitleList(List<NetTitleBean> deleteTitleList) {
		this.deleteTitleList = deleteTitleList;
	}
	
}
