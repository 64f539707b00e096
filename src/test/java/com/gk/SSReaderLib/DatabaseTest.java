/*
 * Checks how the database comes into being in three cases. A fresh start fills it from the bundled
 * scripts. An old version 2 file with its own favourite table, plus old preferences, is upgraded
 * on start. A helper asked for a layout whose script is not bundled fails without writing a
 * version. The old layout and preferences are built by hand before the launcher's activity starts.
 */
package com.gk.SSReaderLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.gk.SSReaderLib.bean.TitleBean;
import com.gk.SSReaderLib.db.DatabaseHelper;
import com.gk.SSReaderLib.function.Bookmark;
import com.gk.SSReaderLib.function.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The database's creation from the bundled scripts and the upgrade of the old layout.
 */
public class DatabaseTest extends AppTestBase {

	/**
	 * The application context, used for the database path and the preferences file.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartShowsBundledTitlesThatOpenInTheReader() throws Exception {
		TitleActivity activity = launch().get();
		List<String> rows = rows(activity);
		// Only the last two rows are compared, since titles fetched at launch can sit above them.
		// A "*" marks the favourite.
		assertEquals(Arrays.asList("坂の上の家*", "春の雨"), rows.subList(rows.size() - 2, rows.size()));
		// Tapping the last row starts the reader. The intent carries the whole title bean as a
		// serializable extra.
		shadowOf(list(activity)).performItemClick(rows.size() - 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		TitleBean bean = (TitleBean) intent.getSerializableExtra("KeyTitleBean");
		assertEquals("b001", bean.getTitleId());
		assertEquals(2, bean.getTotalPage());
	}

	@Test
	public void oldLayoutIsUpgradedWithItsPreferences() throws Exception {
		// Builds the old layout directly in the file the app opens: title_list, contents and a
		// separate favorite table. The file is stamped with version 2 so that the first open
		// upgrades it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ssreader.db"), null);
		old.execSQL("CREATE TABLE title_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, title_id TEXT, total_pages INTEGER)");
		old.execSQL("CREATE TABLE contents (_id INTEGER PRIMARY KEY AUTOINCREMENT, title_id TEXT, page INTEGER, contents TEXT)");
		old.execSQL("CREATE TABLE favorite (title_id TEXT)");
		old.execSQL("INSERT INTO title_list (title, title_id, total_pages) VALUES ('古い話', 'o001', 1), ('もっと古い話', 'o002', 2)");
		old.execSQL("INSERT INTO contents (title_id, page, contents) VALUES ('o001', 1, 'あ'), ('o002', 1, 'い'), ('o002', 2, 'う<br>え')");
		old.execSQL("INSERT INTO favorite (title_id) VALUES ('o002')");
		old.setVersion(2);
		old.close();
		// Old settings: revision 8, plus a bookmark on o002 at page 2 and list position 1. After
		// the start, Config and Bookmark must still read them.
		context.getSharedPreferences("newRevision", Context.MODE_PRIVATE).edit().putInt("newRevision", 8)
				.putBoolean("bookmark_set", true).putString("title_id", "o002").putInt("curPage", 2)
				.putInt("savedListPosition", 1).commit();

		// start() rather than launch(), so the rows are checked before any download has finished.
		// The bookmark offer is answered afterwards.
		TitleActivity activity = start().get();
		// The favourite from the old table now shows as "*" on o002, and o001 carries the new
		// mark.
		assertEquals(Arrays.asList("もっと古い話*", "古い話N"), rows(activity));
		assertEquals(8, new Config(context).getRevisionNum());
		Bookmark bookmark = new Bookmark(context);
		assertTrue(bookmark.checkBookmark());
		assertEquals(1, bookmark.getPositionParent());

		// Accepting the bookmark offer opens the reader on o002, with the saved page 2 as an
		// extra.
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		TitleBean bean = (TitleBean) intent.getSerializableExtra("KeyTitleBean");
		assertEquals("o002", bean.getTitleId());
		assertEquals(2, bean.getTotalPage());
		assertEquals(2, intent.getIntExtra("BookmarkPage", 0));
	}

	@Test
	public void missingBundledScriptLeavesTheDatabaseUncreated() {
		// Old layout up to version 3, with scripts bundled only up to version 2.
		try {
			new DatabaseHelper(context, "ssreader.db", 4, 3).getWritableDatabase();
			fail("created without createContentsv03.sql");
		} catch (SQLiteException e) {
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ssreader.db"), null);
		// Version 0 means the failed creation wrote no version into the file.
		assertEquals(0, db.getVersion());
		db.close();
	}
}
