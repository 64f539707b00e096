/*
 * Holds app-wide constants (list-screen mode codes, the settings file name, keys for passing beans
 * and positions between screens, two format strings) and two helpers: the startup notice text and
 * the bundled font. getTypeface extracts the font from a zip asset into the app's files directory
 * only when monaya.ttf is not already there, then loads a Typeface from the resulting file.
 */
package com.gk.SSReaderLib.global;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Global {

	public static final int NORMAL_MODE = 0; // 一覧画面 通常時
	public static final int EDIT_MODE = 1; // 一覧画面 編集時
	public static final int FAVORITE_MODE = 2; // 一覧画面 お気に入り表示時
	public static final int SEARCH_MODE = 3; // 一覧画面検索時

	public static final String SETTINGS = "Settings"; // 設定保存時ファイル名

	public static final String KEY_CONTENT_BEAN = "KeyContentBean";
	public static final String KEY_TITLE_BEAN = "KeyTitleBean";
	public static final String KEY_PAGE = "KeyPage";
	public static final String KEY_SHOW_ALL_TITLES = "KeyShowAllTitles";
	public static final String KEY_SELECTED_POSITION = "KeySelectedPosition";
	public static final String KEY_TITLE_POSITION_PARENT = "TitlePositionParent";
	public static final String KEY_TITLE_POSITION_CHILD = "TitlePositionChild";

	private static final String FONTFILE = "monaya.ttf"; // フォントファイル名
	/**
	 * Two %s placeholders: formatting it with 3 and 10 yields "3 / 10".
	 */
	public static String paging = "%s / %s";
	public static String unreadCount = "未読 %s件 / %s件";

	// アプリ起動時メッセージ
	public static String getAnnounceMessage() {
		String msg = "";
		// The notice's line breaks use the platform separator rather than a fixed "\n".
		String crlf = System.getProperty("line.separator");

		msg = "※アプリを起動すると自動で話のダウンロードが開始されます。" + crlf + crlf + "-注意-" + crlf + "ダウンロードの際は端末がインターネットに接続されていることをご確認ください。" +
				crlf + crlf + "端末のストレージに十分な空き容量があることをご確認ください。";

		return msg;
	}

	// フォント取得
	public static Typeface getTypeface(Context context) {

		// The extracted font is looked for in internal storage, so extraction runs at most until
		// the file exists.
		File file = new File(context.getFilesDir(), FONTFILE);
		if (!file.exists()) {
			try {
				InputStream is = context.getResources().getAssets().open("fonts/monaya.zip", AssetManager.ACCESS_STREAMING);
				ZipInputStream zis = new ZipInputStream(is);
				// Only the first entry of the zip is read, and its stored name replaces the
				// default file name.
				ZipEntry ze = zis.getNextEntry();

				if (ze != null) {
					file = new File(context.getFilesDir(), ze.getName());
				}

				if (file != null && file.toString().trim().length() != 0) {
					// The font is written under a temporary name and takes its own name only once
					// whole; false truncates any partial file left by an earlier run.
					File part = new File(file.getPath() + ".part");
					FileOutputStream fos = new FileOutputStream(part, false);

					int size;
					byte[] buffer = new byte[1024];

					// ZipInputStream.read returns -1 at the end of the current entry, so the loop
					// copies exactly one entry's bytes.
					while ((size = zis.read(buffer, 0, buffer.length)) > -1) {
						fos.write(buffer, 0, size);
					}

					fos.close();
					part.renameTo(file);
					zis.closeEntry();
				}

				zis.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Typeface typeface = null;

		// createFromFile throws a RuntimeException for a missing or unreadable font, in which case
		// null is returned and callers must cope with it.
		try {
			typeface = Typeface.createFromFile(file);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return typeface;
	}
}
