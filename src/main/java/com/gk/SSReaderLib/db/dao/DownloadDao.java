/*
 * Turns a downloaded SSReaderBean into batched writes on title_tbl and content_tbl and hands them
 * to DBAccessManager. Each non-null list from the bean becomes one SQL string plus a list of
 * parameter rows, registered under the same consecutive key in queryList and returnParamMap.
 * setAllDataToDatabase applies inserts, updates and deletes and reports which revision number to
 * keep. setContentDataToDatabase inserts page text and marks its titles as having content.
 */
package com.gk.SSReaderLib.db.dao;

import android.content.Context;
import android.util.SparseArray;

import com.gk.SSReaderLib.db.DBAccessManager;
import com.gk.SSReaderLib.db.QueryParamStatic;
import com.gk.SSReaderLib.db.QueryParameter;
import com.gk.SSReaderLib.net.bean.NetContentBean;
import com.gk.SSReaderLib.net.bean.NetTitleBean;
import com.gk.SSReaderLib.net.bean.SSReaderBean;
import com.gk.SSReaderLib.task.SSDownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * データダウンロードでのDBアクセス用DAO
 *
 */
public class DownloadDao {

	// 作品データ追加クエリ
	private static final String insertTitle = "INSERT OR IGNORE INTO title_tbl (order_num, title_id, title) VALUES (IFNULL((SELECT MAX(_id) FROM title_tbl) + 1, 1),?,?)";

	// 本文データ追加クエリ
	private static final String insertContent = "INSERT OR IGNORE INTO content_tbl (title_id, page_num, content) VALUES (?,?,?)";

	// 作品タイトル更新クエリ
	private static final String updateTitle = "UPDATE title_tbl SET title = ? WHERE title_id = ?";

	// 本文更新クエリ
	private static final String updateContent = "UPDATE content_tbl SET content = ? WHERE title_id = ? AND page_num = ?";

	// 作品参照情報管理クエリ
	private static final String setContentDataInfo = "UPDATE title_tbl SET content_exists = 1 WHERE title_id = ?";

	// 作品削除クエリ
	private static final String deleteTitle = "DELETE FROM title_tbl WHERE title_id = ?";

	// 本文削除クエリ
	private static final String deleteContent = "DELETE FROM content_tbl WHERE title_id = ?";

	/**
	 * 作品・本文一括登録
	 *
	 * @param context
	 * @param ssReaderBean
	 * @param oldRevisionNum
	 * @param ssDownloadTask
	 * @return リビジョン番号
	 */
	public int setAllDataToDatabase(
			Context context,
			SSReaderBean ssReaderBean,
			int oldRevisionNum,
			SSDownloadTask ssDownloadTask
			) {

		// 戻り値にリビジョン番号を追加
		int returnNum = 0;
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

		// 各配列取得
		List<NetTitleBean> titleList = ssReaderBean.getTitleList();
		List<NetContentBean> contentList = ssReaderBean.getContentList();
		List<NetTitleBean> updateTitleList = ssReaderBean.getUpdateTitleList();
		List<NetContentBean> updateContentList = ssReaderBean.getUpdateContentList();
		List<NetTitleBean> deleteTitleList = ssReaderBean.getDeleteTitleList();

		// 作品クエリ群を作成
		if(titleList != null) {
			// Keys are handed out only for non-null lists, so they stay consecutive: with only
			// titles and deletions present, insertTitle is key 1, deleteTitle 2 and deleteContent
			// 3.
			parentParamList = new ArrayList<List<QueryParameter>>();
			for (NetTitleBean bean : titleList) {

				parameters = new ArrayList<QueryParameter>();
				// Parameter order follows insertTitle's placeholders: title id, then title name.
				parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getTitleId()));
				parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getTitleName()));
				parentParamList.add(parameters);

				// リビジョン番号を取得
				if(bean.getRevision() > 0){
					returnNum = bean.getRevision();
				}
			}
			returnParamMap.put(++key, parentParamList);
			// insertTitle sets order_num to the largest _id plus one, or 1 on an empty table, so
			// with a highest _id of 7 a new title gets 8. OR IGNORE skips title ids that already
			// exist instead of failing on UNIQUE(title_id).
			queryList.put(key, insertTitle);

		}

		// 本文クエリ群を作成
		if(contentList != null) {
			parentParamList = new ArrayList<List<QueryParameter>>();
			for (NetContentBean bean : contentList) {

				parameters = new ArrayList<QueryParameter>();
				parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getTitleId()));
				parameters.add(new QueryParameter(QueryParamStatic.INT, bean.getPage()));
				parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getContent()));
				parentParamList.add(parameters);

			}
			returnParamMap.put(++key, parentParamList);
			// OR IGNORE leaves a page with an existing (title_id, page_num) untouched; replacing
			// its text takes updateContent.
			queryList.put(key, insertContent);
		}

		// 作品更新クエリ群を作成
		if(updateTitleList != null) {
			parentParamList = new ArrayList<List<QueryParameter>>();
			for (NetTitleBean bean : updateTitleList) {

				parameters = new ArrayList<QueryParameter>();
				// Name comes before id here to match updateTitle's SET-then-WHERE placeholder
				// order.
				parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getTitleName()));
				parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getTitleId()));
				parentParamList.add(parameters);
			}
			returnParamMap.put(++key, parentParamList);
			queryList.put(key, updateTitle);
		}

		// 本文更新クエリ群を作成
		if(updateContentList != null) {
			parentParamList = new ArrayList<List<QueryParameter>>();
			for (NetContentBean bean : updateContentList) {

				parameters = new ArrayList<QueryParameter>();
				// Order matches updateContent: text, then title id, then page.
				parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getContent()));
				parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getTitleId()));
				parameters.add(new QueryParameter(QueryParamStatic.INT, bean.getPage()));
				parentParamList.add(parameters);
			}
			returnParamMap.put(++key, parentParamList);
			queryList.put(key, updateContent);
		}

		// 削除クエリ群を作成
		if(deleteTitleList != null) {
			// 作品削除クエリ
			parentParamList = new ArrayList<List<QueryParameter>>();
			for (NetTitleBean bean : deleteTitleList) {

				parameters = new ArrayList<QueryParameter>();
				parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getTitleId()));
				parentParamList.add(parameters);
			}
			returnParamMap.put(++key, parentParamList);
			queryList.put(key, deleteTitle);

			// 本文削除クエリ
			returnParamMap.put(++key, parentParamList);
			queryList.put(key, deleteContent);
		}

		// クエリ登録
		if(!DBAccessManager.getInstance().executeUpdateListForDownload(context, queryList, returnParamMap, ssDownloadTask)){
			// When the batch reports failure, the revision passed in is returned instead of the
			// downloaded one.
			returnNum = oldRevisionNum;
		}

		return returnNum;
	}



	/**
	 * 本文一括登録
	 *
	 * @param context
	 * @param ssReaderBean
	 */
	public void setContentDataToDatabase(Context context, SSReaderBean ssReaderBean) {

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

		// Both blocks below depend only on contentList, so either both are registered, as keys 1
		// and 2, or neither is.
		List<NetContentBean> contentList = ssReaderBean.getContentList();

		// 本文クエリ群、API情報管理カラムクエリ群を作成
		if (contentList != null) {
			parentParamList = new ArrayList<List<QueryParameter>>();
			for (NetContentBean bean : contentList) {
				parameters = new ArrayList<QueryParameter>();
				parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getTitleId()));
				parameters.add(new QueryParameter(QueryParamStatic.INT, bean.getPage()));
				parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getContent()));
				parentParamList.add(parameters);
			}
			returnParamMap.put(++key, parentParamList);
			queryList.put(key, insertContent);
		}
		if (contentList != null) {
			parentParamList = new ArrayList<List<QueryParameter>>();
			// One content_exists row is added per page, so a title with several pages is marked
			// several times; repeating the update leaves the same value.
			for (NetContentBean bean : contentList) {
				parameters = new ArrayList<QueryParameter>();
				parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getTitleId()));
				parentParamList.add(parameters);
			}
			returnParamMap.put(++key, parentParamList);
			queryList.put(key, setContentDataInfo);
		}

		// クエリ登録
		DBAccessManager.getInstance().executeUpdateList(context, queryList, returnParamMap);

	}

}
