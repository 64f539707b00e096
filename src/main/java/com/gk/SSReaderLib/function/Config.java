package com.gk.SSReaderLib.function;

import android.content.Context;
import android.content.SharedPreferences;

import com.gk.SSReaderLib.R;
import com.gk.SSReaderLib.global.Global;

/**
 * 設定周辺
 *
 */
public class Config {

	/**
	 * フォントサイズの一覧
	 */
	public static final int FONTSIZE_XL = 24; // 極大
	/**
	 * FONT_SIZE_LIST lists the sizes in this same order, XL to XS. Index 2 is "中", which is 18.
	 */
	public static final int FONTSIZE_L = 21; // 大
	public static final int FONTSIZE_M = 18; // 中
	public static final int FONTSIZE_S = 15; // 小
	public static final int FONTSIZE_XS = 12; // 極小

	/** フォントサイズキー - タイトル */
	public static final String KEY_FONTSIZE_TITLE = "FontsizeTitle";
	/** フォントサイズキー - 記事 */
	public static final String KEY_FONTSIZE_CONTENT = "FontsizeContent";

	/**
	 * フォントサイズリスト
	 */
	public static final String[] FONT_SIZE_LIST = {"極大", "大", "中", "小", "極小"};

	/** 順番キー - タイトルリスト */
	public static final String KEY_ORDER = "Order";

	/** テーマキー */
	public static final String KEY_THEME = "Theme";

	/** リビジョン数の保存に使用します */
	public static final String KEY_REVISION_NUM = "KeyRevisionNum";

	/** テキストカラー - 緑 */
	public static final int COLOR_GREEN = 0xCC008000;
	public static final int COLOR_GRAY = 0xAA888888;
	/** テキストカラー - 白 */
	public static final int COLOR_WHITE_TXT = 0xFFBEBEBE;
	/** 背景カラー - 白 */
	public static final int COLOR_WHITE_BG = 0xFFFBFBFB;
	/** テキストカラー - 黒 */
	public static final int COLOR_BLACK_TXT = 0xFF232323;
	/** 背景カラー - 黒 */
	public static final int COLOR_BLACK_BG = 0xFF000000;

	/** テーマ設定 - 黒 */
	public static final int THEME_BLACK = 0;
	/** テーマ設定 - 白 */
	public static final int THEME_WHITE = 1;
	/** テーマ設定 - テキスト */
	public static final String[] THEME_SETTING = {"黒", "白"};

	/**
	 * true means ascending, matching the order flag of TitleDao.getTitleList and
	 * updateTitleListOrder.
	 */
	public static final boolean ASC = true;
	public static final boolean DESC = false;

	private SharedPreferences sp;
	private Context context;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public Config(Context context) {

		// Shares the "Settings" file with Bookmark.
		this.sp = context.getSharedPreferences(Global.SETTINGS, Context.MODE_PRIVATE);
		this.context = context;
	}

	/**
	 * 現在のテーマ設定を取得します
	 *
	 * @return　design theme (Black, White)
	 */
	public int getTheme() {

		return sp.getInt(KEY_THEME, THEME_BLACK);
	}

	/**
	 * テーマ設定を保存します
	 * @param theme
	 */
	public void saveTheme(int theme){

		// Any value other than THEME_BLACK is stored as THEME_WHITE, so only 0 or 1 is ever saved.
		sp.edit().putInt(KEY_THEME, (theme == THEME_BLACK ? THEME_BLACK : THEME_WHITE)).commit();
	}

	/**
	 * 文字色を取得します
	 * @param theme
	 * @return character color
	 */
	static public int getTextColor(int theme) {

		// Black theme gets light text. Any other value gets dark text.
		if(theme == THEME_BLACK) return COLOR_WHITE_TXT;
		else return COLOR_BLACK_TXT;
	}

	/**
	 * 背景色を取得します
	 * @param theme
	 * @return background color
	 */
	static public int getBackgroundColor(int theme) {

		if(theme == THEME_BLACK) return COLOR_BLACK_BG;
		else return COLOR_WHITE_BG;
	}

	/**
	 * Title画面のフォントサイズを取得します
	 *
	 * @return font size setting
	 */
	public int getTitleFontSize() {

		// Returns an index into FONT_SIZE_LIST, not a point size. The default 2 selects "中".
		return sp.getInt(KEY_FONTSIZE_TITLE, 2);
	}

	/**
	 * Title画面のフォントサイズのインデックスを保存します
	 *
	 * @param titleFontSize font size setting
	 */
	public void saveTitleFontSize(int titleFontSize){

		sp.edit().putInt(KEY_FONTSIZE_TITLE, titleFontSize).commit();
	}

	/**
	 * Content画面のフォントサイズを取得します
	 * @return font size setting
	 */
	public int getContentFontSize() {

		return sp.getInt(KEY_FONTSIZE_CONTENT, 2);
	}

	/**
	 * Content画面のフォントサイズのインデックスを保存します
	 *
	 * @param contentFontSize font size setting
	 */
	public void saveContentFontSize(int contentFontSize) {

		sp.edit().putInt(KEY_FONTSIZE_CONTENT, contentFontSize).commit();
	}

	/**
	 * 現在の順番設定を取得します
	 *
	 * @return　order
	 */
	public boolean getOrder() {

		// Defaults to DESC when nothing has been saved.
		return sp.getBoolean(KEY_ORDER, DESC);
	}

	/**
	 * 順番設定を保存します
	 * @param order
	 */
	public void saveOrder(boolean order) {

		sp.edit().putBoolean(KEY_ORDER, order).commit();
	}

	/**
	 * （オプション）タイトルの設定
	 * @return Trueの時：すべてのタイトルを表示、Falseの時：コンテントがダウンロード済みであるすべてのタイトルを表示
	 */
	public boolean getShowAllTitles() {

		return sp.getBoolean(Global.KEY_SHOW_ALL_TITLES, true);
	}

	/**
	 * （オプション）タイトルの設定を保存
	 * @param showAllTitles
	 */
	public void saveShowAllTitles(boolean showAllTitles) {

		sp.edit().putBoolean(Global.KEY_SHOW_ALL_TITLES, showAllTitles).commit();
	}

	/**
	 * 現在のリビジョン設定を取得します
	 * @return　revision
	 */
	public int getRevisionNum() {

		// The fallback is parsed from a string resource, which must hold integer text or
		// Integer.valueOf throws.
		return sp.getInt(KEY_REVISION_NUM, Integer.valueOf(context.getString(R.string.init_revision_num)));
	}

}
