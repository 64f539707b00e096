/*
 * Reads one page of a title's text from content_tbl and deletes titles' text. getContentList turns
 * the stored page, where <br> marks line breaks, into one ContentBean per line. deleteContent
 * removes the pages and clears content_exists for the same titles in one batch handed to
 * DBAccessManager.
 */
package com.gk.SSReaderLib.db.dao;

import android.content.Context;
import android.util.SparseArray;

import com.gk.SSReaderLib.bean.ContentBean;
import com.gk.SSReaderLib.bean.TitleBean;
import com.gk.SSReaderLib.db.DBAccessManager;
import com.gk.SSReaderLib.db.QueryParamStatic;
import com.gk.SSReaderLib.db.QueryParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本文テーブルへのアクセスDAO
 *
 */
public class ContentDao {

	// 本文取得クエリ
	private static final String getContentByPageAndId = "SELECT content FROM content_tbl WHERE title_id = ? AND page_num = ?";

	// 本文削除クエリ
	private static final String deleteContent = "DELETE FROM content_tbl WHERE title_id = ?";

	// 本文情報管理テーブル削除クエリ
	private static final String unsetContentDataInfo = "UPDATE title_tbl SET content_exists = 0 WHERE title_id = ?";

	// 本文を取得
	public ArrayList<ContentBean> getContentList(
			Context context,
			String titleId,
			int curPage) {

		// 戻り値
		ArrayList<ContentBean> ret = new ArrayList<ContentBean>();

		// 本文（1ページ分）を取得
		String content = getContent(context, titleId, curPage);

		// A missing page yields an empty list rather than null.
		if (content != null) {

			String lineSeparator = System.getProperty("line.separator");

			// 改行区切りで個別のレコードを生成
			for (String tmp : content.split(lineSeparator)) {

				ContentBean bean = new ContentBean();
				bean.setText(tmp);
				ret.add(bean);
			}
		}

		return ret;
	}


	// 本文取得（1ページ分）
	private String getContent(Context context, String titleId, int curPage) {

		String strResult = null;

		// The page number is bound as a string, like the title id.
		String[] parameters = {titleId, String.valueOf(curPage)};

		List<HashMap<String,String>> resultList = DBAccessManager.getInstance().executeQuery(context, getContentByPageAndId, parameters);

		if(resultList != null) {
			// content_tbl is unique on (title_id, page_num), so at most one row matches; each
			// <br>, including the one appended here, becomes a line separator.
			for (HashMap<String, String> result : resultList) {
				strResult = result.get("content");
				strResult = strResult + "<br> ";
				strResult = strResult.replaceAll("<br>", System.getProperty("line.separator"));
			}
		}

		return strResult;
	}

	/**
	 * 本文を全削除
	 * @param context 利用元コンテキスト
	 * @param titleList 削除対象タイトルリスト
	 */
	public void deleteContent(
		Context context,
		ArrayList<TitleBean> titleList) {

		// クエリ群上位MAP
		SparseArray<List<List<QueryParameter>>> returnParamMap = new SparseArray<List<List<QueryParameter>>>();
		// クエリ群MAP
		SparseArray<String> queryList = new SparseArray<String>();
		// クエリ群パラメータ上位リスト
		List<List<QueryParameter>> parentParamList;
		// クエリパラメータ一覧
		List<QueryParameter> parameters;
		// カウンタ
		int key = 0;

		// 本文クエリ群、API情報管理カラムクエリ群を作成
		parentParamList = new ArrayList<List<QueryParameter>>();
		for (TitleBean bean : titleList) {
			parameters = new ArrayList<QueryParameter>();
			parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getTitleId()));
			parentParamList.add(parameters);
		}
		// Keys 1 and 2 pair the two queries with the same parameter list, so each title id is
		// bound once to the delete and once to the content_exists reset.
		returnParamMap.put(++key, parentParamList);
		queryList.put(key, deleteContent);
		returnParamMap.put(++key, parentParamList);
		queryList.put(key, unsetContentDataInfo);

		// クエリ登録
		DBAccessManager.getInstance().executeUpdateList(context, queryList, returnParamMap);
	}
}
