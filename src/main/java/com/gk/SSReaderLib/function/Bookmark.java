/*
 * Keeps one reading bookmark in the SharedPreferences file named by Global.SETTINGS. putBookmark
 * stores the title id, page and list scroll position and sets an exists flag; the getters read
 * these back with defaults. showBookmarkDialog asks whether to resume and clears the flag on "no"
 * before notifying the callback. returnFromContent is held only in memory and is not persisted.
 */
package com.gk.SSReaderLib.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.gk.SSReaderLib.bean.TitleBean;
import com.gk.SSReaderLib.global.Global;

/**
 * しおり機能周辺
 *
 */
public class Bookmark {

	/**
	 * しおりコールバック
	 *
	 */
	public interface BookmarkCallback {

		/** しおりから読み込む時に呼ばれます */
		public void onReadFromBookmark(boolean readFromBookmark);
	}

	private SharedPreferences sp;
	/**
	 * Held only in memory; each new Bookmark starts at false.
	 */
	private boolean returnFromContent = false;

	/** しおりのキー - しおりのステータス */
	public static final String KEY_BOOKMARK_EXISTS = "BookmarkExists";
	/** しおりのキー - しおりタイトルID */
	public static final String KEY_BOOKMARK_TITLEID = "BookmarkTitleId";
	/** しおりのキー - しおりページ */
	public static final String KEY_BOOKMARK_PAGE = "BookmarkPage";
	/** しおりのキー - 一覧画面位置・親 */
	public static final String KEY_BOOKMARK_POSITION_PARENT = "BookmarkPositionParent";
	/** しおりのキー - 一覧画面位置・子 */
	public static final String KEY_BOOKMARK_POSITION_CHILD = "BookmarkPositionChild";

	/**
	 * コンストラクタ
	 * @param context
	 */
	public Bookmark(Context context) {

		this.sp = context.getSharedPreferences(Global.SETTINGS, Context.MODE_PRIVATE);
	}

	/**
	 * しおりのステータスをチェックします
	 *
	 * @return ブックマークのステータス（true:ある / false:なし）
	 */
	public boolean checkBookmark(){

		return sp.getBoolean(KEY_BOOKMARK_EXISTS, false);
	}

	/**
	 * しおりを保存します
	 * @param titleBean
	 * @param listview
	 */
	public void putBookmark(TitleBean titleBean, ListView listview) {

		// Five separate edit/commit pairs; each commit writes synchronously before the next
		// begins.
		sp.edit().putBoolean(KEY_BOOKMARK_EXISTS, true).commit();
		sp.edit().putString(KEY_BOOKMARK_TITLEID, titleBean.getTitleId()).commit();
		sp.edit().putInt(KEY_BOOKMARK_PAGE, titleBean.getCurPage()).commit();
		// Stores the adapter index of the first visible row and, as the child value, the pixel top
		// of the first child view, or 0 when the list has no children; together they describe the
		// exact scroll offset, not just the row.
		sp.edit().putInt(KEY_BOOKMARK_POSITION_PARENT, listview.getFirstVisiblePosition()).commit();
		View child = listview.getChildAt(0);
		sp.edit().putInt(KEY_BOOKMARK_POSITION_CHILD, (child != null ? child.getTop() : 0)).commit();
	}

	/**
	 * しおりを削除します
	 */
	public void deleteBookmark(){

		// Clears only the flag; the stored id, page and positions remain, and their getters still
		// return them.
		sp.edit().putBoolean(KEY_BOOKMARK_EXISTS, false).commit();
	}

	/**
	 * しおりのダイアログを表示します
	 */
	public void showBookmarkDialog(Activity activity, final BookmarkCallback callback) {

		String crlf = System.getProperty("line.separator");

		new AlertDialog.Builder(activity)
		    .setMessage("読み途中の作品があります" + crlf + "続きから読みますか？")
			.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// ダイアログを閉じる
						dialog.dismiss();

						// "Yes" leaves the flag set, so the bookmark is kept.
						callback.onReadFromBookmark(true);

					}
				}
			)
			.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// ダイアログを閉じる
						dialog.dismiss();

						// しおりを削除
						sp.edit().putBoolean(KEY_BOOKMARK_EXISTS, false).commit();

						// "No" clears the same flag that deleteBookmark clears, before the
						// callback runs.
						callback.onReadFromBookmark(false);

					}
				}
			)
			.show();

	}

	/**
	 * しおりのタイトルIDを取得します
	 */
	public String getBookmarkTitleId() {

		// Returns "" when no title id has ever been saved.
		return sp.getString(KEY_BOOKMARK_TITLEID, "");
	}

	/**
	 * しおりのページ数を取得します
	 */
	public int getBookmarkPage() {

		return sp.getInt(KEY_BOOKMARK_PAGE, 0);
	}

	/**
	 * コンテンツ一覧画面から戻ってきたかどうか
	 */
	public boolean isReturnFromContent() {
		return returnFromContent;
	}

	/**
	 * コンテンツ一覧画面から戻ってきたかどうかを設定します
	 * @param returnFromContent True：コンテンツ一覧画面から戻ってきた、False：それ以外
	 */
	public void setReturnFromContent(boolean returnFromContent) {
		this.returnFromContent = returnFromContent;
	}

	/**
	 * 一覧画面のポジション・親を取得します
	 */
	public int getPositionParent() {

		return sp.getInt(KEY_BOOKMARK_POSITION_PARENT, 0);
	}

	/**
	 * 一覧画面のポジション・子を取得します
	 */
	public int getPositionChild() {

		return sp.getInt(KEY_BOOKMARK_POSITION_CHILD, 0);
	}

}
