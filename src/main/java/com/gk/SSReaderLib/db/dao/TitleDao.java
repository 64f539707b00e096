/*
 * Reads and updates title rows in title_tbl (plus a count from content_tbl) by building SQL
 * strings and handing them to DBAccessManager. Reads turn each row map of string values into a
 * TitleBean. Writes go one of two ways: a single parameterized statement through executeUpdate, or
 * a batch through executeUpdateList, where SparseArray slot 1 pairs one statement with a list of
 * parameter lists. The only shared state is the one static instance, and every method passes its
 * Context straight through to the database layer.
 */
package com.gk.SSReaderLib.db.dao;

import android.content.Context;
import android.util.SparseArray;

import com.gk.SSReaderLib.bean.TitleBean;
import com.gk.SSReaderLib.db.DBAccessManager;
import com.gk.SSReaderLib.db.QueryParamStatic;
import com.gk.SSReaderLib.db.QueryParameter;
import com.gk.SSReaderLib.global.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * タイトルテーブルへのアクセスを扱うDAO
 *
 */
public class TitleDao {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking; the class holds no
	 * per-instance fields.
	 */
	private static TitleDao titleDao = new TitleDao();

	/**
	 * コンストラクタはプライベート
	 *
	 */
	private TitleDao() {}

	/**
	 * アプリ全体としてTitleDaoは一つあれば良しです。
	 *
	 */
	public static TitleDao getInstance() {
		return titleDao;
	}

	/* --- 以下、使用するSQL文を明確に記載します --- */
	private static final String getFavoriteList = "SELECT * FROM title_tbl WHERE favorite = 1 ";
	/**
	 * Ends in "WHERE " so that getTitleList can append its LIKE conditions directly before the
	 * ORDER BY clause.
	 */
	private static final String getSearchList =  "SELECT * FROM title_tbl WHERE ";
	private static final String getTitleList = "SELECT * FROM title_tbl ";
	/**
	 * Copies each row's _id into order_num, so ordering falls back to row id order.
	 */
	private static final String resetTitleListOrder = "UPDATE title_tbl SET order_num = _id";
	/**
	 * The placeholder order is order_num first, then title_id, matching the two parameters added
	 * per bean in updateTitleListOrder.
	 */
	private static final String updateTitleListOrder = "UPDATE title_tbl SET order_num = ? WHERE title_id = ?";
	private static final String setNewmark = "UPDATE title_tbl SET newmark = 1 WHERE title_id = ?";
	private static final String unsetNewmark = "UPDATE title_tbl SET newmark = 0 WHERE title_id = ?";
	/**
	 * The count is aliased so getContentCount can read it from the row map under the key "count".
	 */
	private static final String getContentCountById = "SELECT COUNT(*) AS count FROM content_tbl WHERE title_id = ?";
	private static final String setFavorite = "UPDATE title_tbl SET favorite = 1 WHERE title_id = ?";
	private static final String unsetFavorite = "UPDATE title_tbl SET favorite = 0 WHERE title_id = ?";

	/**
	 * タイトル一覧を読み込みます
	 * @param context
	 * @param order
	 * @param showAllTitles Trueの時：すべてのタイトルを取得、Falseの時：コンテントがダウンロード済みであるすべてのタイトルを取得
	 * @param mode
	 * @return ArrayList<TitleBean>
	 */
	public ArrayList<TitleBean> getTitleList(Context context, boolean order, boolean showAllTitles, int mode){
		// Passes null words, so SEARCH_MODE falls through to the unfiltered list because the
		// search branch requires non-null words.
		return getTitleList(context, order, showAllTitles, mode, null);
	}

	/**
	 * タイトル一覧を読み込みます
	 * @param context
	 * @param order
	 * @param showAllTitles Trueの時：すべてのタイトルを取得、Falseの時：コンテントがダウンロード済みであるすべてのタイトルを取得
	 * @param mode
	 * @param words
	 * @return ArrayList<TitleBean>
	 */
	public ArrayList<TitleBean> getTitleList(Context context, boolean order, boolean showAllTitles, int mode, String[] words) {

		/* 初期化 */
		ArrayList<TitleBean> list = new ArrayList<TitleBean>();
		// The query is built in two steps: a filter clause chosen by mode, then an ORDER BY; every
		// fragment ends in a space so the pieces join correctly.
		StringBuilder query = new StringBuilder();
		String[] parameters = null;

		//タイトル絞り込み
		if(mode == Global.FAVORITE_MODE){
			query.append(getFavoriteList);
		} else if (mode == Global.SEARCH_MODE && words!= null) {
			// Each word becomes "title LIKE ?" bound to "%word%", joined by AND, so a title must
			// contain every word; for {"a","b"} the SQL is "SELECT * FROM title_tbl WHERE title
			// LIKE ? AND title LIKE ? ORDER BY ..." with parameters {"%a%","%b%"}.
			List<String> paramList = new ArrayList<String>();
			query.append(getSearchList);
			for(int i = 0; i< words.length; i++){
				query.append("title LIKE ? ");
				paramList.add("%"+words[i]+"%");
				if(i+1<words.length){ query.append("AND ");}
			}
			parameters = paramList.toArray(new String[paramList.size()]);
		}else{
			query.append(getTitleList);
		}

		// true gives ascending order_num and false gives descending, the same meaning as
		// Config.ASC and DESC.
		query.append(order ? "ORDER BY order_num ASC" : "ORDER BY order_num DESC");

		// parameters stays null for the favorite and full-list queries, which have no
		// placeholders.
		List<HashMap<String, String>> rtn = DBAccessManager.getInstance().executeQuery(context, query.toString(), parameters);

		// A null result yields an empty list rather than null.
		if (rtn != null) {
			// ダウンロード済フラグ（content_exists）をここで取り扱っている
			for(HashMap<String, String> map : rtn){
				String title = map.get("title");
				String titleId = map.get("title_id");
				// Column values arrive as strings; Integer.valueOf throws NumberFormatException if
				// one is missing or not numeric.
				int newmark = Integer.valueOf(map.get("newmark"));
				int favorite = Integer.valueOf(map.get("favorite"));
				int contentDataInfo = Integer.valueOf(map.get("content_exists"));
				// The downloaded-only filter runs in Java after the query, not in SQL, so rows
				// with content_exists other than 1 are fetched and then dropped; the third bean
				// argument is always 1 here.
				if(!showAllTitles){
					if (contentDataInfo == 1) {
						TitleBean bean = new TitleBean(title, titleId, 1, newmark, favorite, contentDataInfo);
						list.add(bean);
					}
				}else{
					TitleBean bean = new TitleBean(title, titleId, 1, newmark, favorite, contentDataInfo);
					list.add(bean);
				}
			}
		}

		return list;
	}

	/**
	 * 指定したタイトルに紐づく記事の本数を確認します
	 * @param context
	 * @param titleId
	 * @return 記事の本数
	 */
	public int getContentCount(Context context, String titleId) {

		String[] parameters = new String[]{titleId};
		List<HashMap<String, String>> rtn = DBAccessManager.getInstance().executeQuery(context, getContentCountById, parameters);

		// COUNT(*) returns exactly one row, so index 0 exists whenever the query result is
		// returned.
		return Integer.valueOf(rtn.get(0).get("count"));
	}

	/**
	 * タイトルの順番を変更します
	 * @param context
	 * @param list
	 * @param order
	 */
	public void updateTitleListOrder(Context context, ArrayList<TitleBean> list, boolean order) {

		// Both SparseArrays use the same key, 1, so that executeUpdateList can match the statement
		// in queryList to its parameter lists in returnParamMap.
		SparseArray<List<List<QueryParameter>>> returnParamMap = new SparseArray<List<List<QueryParameter>>>();
		SparseArray<String> queryList = new SparseArray<String>();
		List<List<QueryParameter>> parentParamList   = new ArrayList<List<QueryParameter>>();
		for(int i=0;i<list.size();i++){
			List<QueryParameter> parameters = new ArrayList<QueryParameter>();
			// Ascending assigns 1..n in list order and descending assigns n..1; for three titles
			// with order false the values are 3, 2, 1, so reading back with ORDER BY order_num
			// DESC returns them in the same list order.
			parameters.add(new QueryParameter(QueryParamStatic.INT, order ? i+1 : list.size()-i));
			parameters.add(new QueryParameter(QueryParamStatic.STRING, list.get(i).getTitleId()));
			parentParamList.add(parameters);
		}
		returnParamMap.put(1, parentParamList);
		queryList.put(1, updateTitleListOrder);

		DBAccessManager.getInstance().executeUpdateList(context, queryList, returnParamMap);
	}

	/**
	 * タイトルの順番を初期状態に変更します
	 * @param context
	 */
	public void resetTitleListOrder(Context context) {

		List<QueryParameter> parameters = new ArrayList<QueryParameter>();
		// The list is empty because the reset statement has no placeholders.
		DBAccessManager.getInstance().executeUpdate(context, resetTitleListOrder, parameters);
	}

	/**
	 * ニューマークをつけます、または外します
	 * @param list 対象ArrayList<TitleBean>
	 */
	public void setNewmark(Context context, boolean newmark, ArrayList<TitleBean> list) {

		SparseArray<List<List<QueryParameter>>> returnParamMap = new SparseArray<List<List<QueryParameter>>>();
		SparseArray<String> queryList = new SparseArray<String>();
		List<List<QueryParameter>> parentParamList   = new ArrayList<List<QueryParameter>>();

		// Builds one parameter list per bean, each holding only the title_id, and runs them all
		// against a single statement.
		for (TitleBean bean : list) {
			List<QueryParameter> parameters = new ArrayList<QueryParameter>();
			parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getTitleId()));
			parentParamList.add(parameters);
		}
		returnParamMap.put(1, parentParamList);
		// The flag picks the set or unset statement once for the whole batch.
		queryList.put(1, newmark ? setNewmark : unsetNewmark);

		DBAccessManager.getInstance().executeUpdateList(context, queryList, returnParamMap);
	}

	/**
	 * ニューマークを外します
	 * @param titleId 対象タイトルID
	 */
	public void unsetNewmark(Context context, String titleId) {

		List<QueryParameter> parameters = new ArrayList<QueryParameter>();
		parameters.add(new QueryParameter(QueryParamStatic.STRING, titleId));
		// This is the single-title form of setNewmark(false), using executeUpdate without
		// batching.
		DBAccessManager.getInstance().executeUpdate(context, unsetNewmark, parameters);
	}

	/**
	 * お気に入りにします、または解除します
	 * @param list
	 */
	public void setFavorite(Context context, boolean favorite, ArrayList<TitleBean> list) {

		SparseArray<List<List<QueryParameter>>> returnParamMap = new SparseArray<List<List<QueryParameter>>>();
		SparseArray<String> queryList = new SparseArray<String>();
		List<List<QueryParameter>> parentParamList   = new ArrayList<List<QueryParameter>>();

		for (TitleBean bean : list) {
			List<QueryParameter> parameters = new ArrayList<QueryParameter>();
			parameters.add(new QueryParameter(QueryParamStatic.STRING, bean.getTitleId()));
			parentParamList.add(parameters);
		}
		returnParamMap.put(1, parentParamList);
		queryList.put(1, favorite ? setFavorite : unsetFavorite);

		DBAccessManager.getInstance().executeUpdateList(context, queryList, returnParamMap);
	}

	/**
	 * お気に入りにします、または解除します
	 * @param titleId
	 */
	public void setFavorite(Context context, boolean favorite, String titleId) {

		List<QueryParameter> parameters = new ArrayList<QueryParameter>();
		parameters.add(new QueryParameter(QueryParamStatic.STRING, titleId));
		// This is the single-title form of the list overload; the flag picks the same two
		// statements.
		DBAccessManager.getInstance().executeUpdate(context, (favorite ? setFavorite : unsetFavorite), parameters);
	}
}
