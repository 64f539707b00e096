/*
 * Opens the app's SQLite database and builds its title_tbl/content_tbl schema. On a fresh install,
 * onCreate creates the new tables. When SQL assets exist under sql/create, it also loads them into
 * the legacy title_list and contents tables, copies those rows across and drops the legacy tables.
 * onUpgrade performs the same copy for databases at or below dbVerOld and moves reading state from
 * the "newRevision" preferences file into the settings file. getFiles, execSql and readFile form
 * the asset-loading chain that onCreate drives, reading assets through the mContext kept by the
 * constructor.
 */
package com.gk.SSReaderLib.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.gk.SSReaderLib.function.Bookmark;
import com.gk.SSReaderLib.function.Config;
import com.gk.SSReaderLib.global.Global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * データベースオープンヘルパークラス。
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String createTitleTbl = "CREATE TABLE title_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, order_num INTEGER NOT NULL, title_id TEXT NOT NULL, title TEXT NOT NULL, newmark INTEGER NOT NULL DEFAULT 1, favorite INTEGER NOT NULL DEFAULT 0, content_exists INTEGER NOT NULL DEFAULT 1, UNIQUE(title_id))";
	private static final String createContentTbl = "CREATE TABLE content_tbl (title_id TEXT NOT NULL, page_num INTEGER NOT NULL, content TEXT NOT NULL, UNIQUE(title_id, page_num))";
	private static final String createIndex1 = "CREATE INDEX title_idx ON title_tbl (title_id)";
	private static final String createIndex2 = "CREATE INDEX content_idx ON content_tbl (title_id, page_num)";

	private static final String createTitleTbl_old = "CREATE TABLE title_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, title_id TEXT, total_pages INTEGER)";
	private static final String createContentTbl_old = "CREATE TABLE contents (_id INTEGER PRIMARY KEY AUTOINCREMENT, title_id TEXT, page INTEGER, contents TEXT)";
	private static final String createFavoriteTbl_old = "CREATE TABLE IF NOT EXISTS favorite (title_id TEXT)";
	/**
	 * Maps legacy rows as follows: _id becomes order_num and total_pages goes into newmark.
	 * favorite is 1 when the title_id appears in the favorite table and 0 otherwise, and
	 * content_exists is always 1.
	 */
	private static final String copyTitleTblDatas = "INSERT INTO title_tbl(order_num, title_id, title, newmark, favorite, content_exists) SELECT _id, title_id, title, total_pages, (SELECT CASE WHEN tl.title_id IN (SELECT title_id FROM favorite) THEN 1 ELSE 0 END), 1 FROM title_list tl";
	private static final String copyContentTblDatas = "INSERT INTO content_tbl(title_id, page_num, content) SELECT title_id, page, contents FROM contents";
	private static final String dropTitleTbl_old = "DROP TABLE title_list";
	private static final String dropContentTbl_old = "DROP TABLE contents";

	/**
	 * %1$02d pads the version to two digits, so version 3 yields createTitleListv03.sql.
	 */
	private static final String createTitleFilenameFormat = "createTitleListv%1$02d.sql";
	private static final String createContentsFilenameFormat = "createContentsv%1$02d.sql";


	/**
	 * Highest database version that still uses the legacy schema; it bounds both the asset files
	 * onCreate loads and the versions onUpgrade migrates.
	 */
	private int dbVerOld;
	private Context mContext;

	/**
	 * コンストラクタ。
	 *
	 * @param context	Context
	 * @param dbName	DB名
	 * @param dbVer		DBバージョン
	 * @param dbVerOld	旧DBバージョン
	 */
	public DatabaseHelper(Context context, String dbName, int dbVer, int dbVerOld) {
		// dbVer is the version SQLiteOpenHelper compares against to choose between onCreate and
		// onUpgrade.
		super(context, dbName, null, dbVer);

		this.dbVerOld = dbVerOld;
		mContext = context;
	}

	/* (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		//DB生成処理(IO関数使用)
		db.execSQL(createTitleTbl);
		db.execSQL(createContentTbl);

		// Legacy tables are built only when seed SQL exists; otherwise the new tables stay empty
		// and only the indexes follow.
		if (isSqlFileExists()) {
			try {
				db.execSQL(createTitleTbl_old);
				db.execSQL(createContentTbl_old);
				db.execSQL(createFavoriteTbl_old);

				// getFiles(0, dbVerOld) lists each version's scripts from 1 upward, so the seed
				// data is replayed in version order into the legacy tables before being copied.
				String[] files = getFiles(0, dbVerOld);
				execSql(db, "sql/create", files);

				db.execSQL(copyTitleTblDatas);
				db.execSQL(copyContentTblDatas);
				db.execSQL(dropTitleTbl_old);
				db.execSQL(dropContentTbl_old);
			}
			catch (IOException e) {
				e.printStackTrace();
				// Rethrowing as an SQLiteException makes creation fail, so SQLiteOpenHelper does
				// not commit the half-built schema.
				throw new SQLiteException(e.toString());
			}
		}

		// インデックス生成
		db.execSQL(createIndex1);
		db.execSQL(createIndex2);
	}

	/* (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(
				SQLiteDatabase db,
				int oldVersion,
				int newVersion) {

		// Only versions at or below dbVerOld migrate: with dbVerOld 3, an old version of 3 is
		// converted, while 4 returns without changes.
		if (oldVersion > dbVerOld) {
			return;
		}

		db.execSQL(createTitleTbl);
		db.execSQL(createContentTbl);
		db.execSQL(copyTitleTblDatas);
		db.execSQL(copyContentTblDatas);
		db.execSQL(dropTitleTbl_old);
		db.execSQL(dropContentTbl_old);

		db.execSQL(createIndex1);
		db.execSQL(createIndex2);

		// Reading state kept under the old preference names is copied into the settings file, and
		// each missing value takes the default shown, such as 0 for the page or null for the title
		// id.
		SharedPreferences oldSp = mContext.getSharedPreferences("newRevision", Context.MODE_PRIVATE);
		SharedPreferences newSp = mContext.getSharedPreferences(Global.SETTINGS, Context.MODE_PRIVATE);
		newSp.edit().putInt(Config.KEY_REVISION_NUM, oldSp.getInt("newRevision", 0)).commit();
		newSp.edit().putBoolean(Bookmark.KEY_BOOKMARK_EXISTS, oldSp.getBoolean("bookmark_set", false)).commit();
		newSp.edit().putString(Bookmark.KEY_BOOKMARK_TITLEID, oldSp.getString("title_id", null)).commit();
		newSp.edit().putInt(Bookmark.KEY_BOOKMARK_PAGE, oldSp.getInt("curPage", 0)).commit();
		newSp.edit().putInt(Bookmark.KEY_BOOKMARK_POSITION_PARENT, oldSp.getInt("savedListPosition", 0)).commit();
		newSp.edit().putInt(Bookmark.KEY_BOOKMARK_POSITION_CHILD, oldSp.getInt("savedChildPosition", 0)).commit();

	}

	// SQLファイルの存在チェック
	private boolean isSqlFileExists() {

		AssetManager am = mContext.getResources().getAssets();
		String[] fileList = null;
		try {
			// A listing failure is logged and treated like an empty directory, which makes
			// onCreate skip the legacy seeding.
			fileList = am.list("sql/create");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return (fileList != null && fileList.length > 0);
	}

	private void execSql(SQLiteDatabase db, String assetsDir, String[] files) throws IOException {
		AssetManager am = mContext.getResources().getAssets();

		try {
			for (int i = 0; i < files.length; i++) {

				// Files run in getFiles order. A missing asset or a failing statement throws, which
				// stops the remaining files and, through onCreate, the database's creation.
				String sql = readFile(am.open(assetsDir + "/" + files[i]));

				// Statements are separated by cutting on every semicolon, so each script may use
				// ';' only as a statement terminator.
				if (sql != null && sql.length() != 0) {

					for (String s : sql.split(";")) {
						db.execSQL(s);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	private String readFile(InputStream inputStream) throws IOException {

		BufferedReader br = null;

		try {
			// Assets are decoded as Shift_JIS, and each line gets a trailing \n, so line breaks
			// inside a statement survive as whitespace.
			br = new BufferedReader(new InputStreamReader(inputStream, "SJIS"));

			StringBuilder sb = new StringBuilder();
			String str;
			while ((str = br.readLine()) != null) {
				sb.append(str + "\n");
			}
			return sb.toString();

		} finally {
			if (br != null) {
				br.close();
			}
		}
	}

	private String[] getFiles(int oldVersion, int newVersion) {

		ArrayList<String> ret = new ArrayList<String>();

		for (int i = oldVersion + 1; i <= newVersion; i++) {

			// Each version's contents script is listed before its title script; getFiles(0, 2)
			// gives createContentsv01.sql, createTitleListv01.sql, createContentsv02.sql,
			// createTitleListv02.sql.
			ret.add(String.format(createContentsFilenameFormat, i));
			ret.add(String.format(createTitleFilenameFormat, i));
		}

		return ret.toArray(new String[0]);
	}

}
