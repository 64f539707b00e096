/*
 * Shows the reading screen's menu as a dialog list and turns each choice into a call on a
 * ContentMenuCallback. The shared instance keeps no state; the current theme, favorite flag and
 * font size arrive as arguments. Toggle choices pass back the opposite value, the font dialog
 * passes the picked index, and the last item quits through the activity.
 */
package com.gk.SSReaderLib.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gk.SSReaderLib.SSFragmentActivity;
import com.gk.SSReaderLib.function.Config;

public class ContentMenu {

	/**
	 * Single shared instance handed out by getInstance; the private constructor prevents others.
	 */
	private static ContentMenu menu = new ContentMenu();

	// MenuメニューCallback
	public interface ContentMenuCallback {
		// テーマ変更
		public void onChangeTheme(int theme);

		// フォントサイズ変更
		public void onChangeFontSize(int size);

		// しおり登録
		public void onSetBookmark();

		// お気に入り登録
		public void onSetFavorite(boolean set);

	}

	private ContentMenu() {

	}

	public static ContentMenu getInstance() {
		return menu;
	}

	// Menuメニュー
	public void showMenu(final SSFragmentActivity activity, final ContentMenuCallback callback,
			final int theme, boolean favorite, int contentFontSize) {

		// The label order must match the case numbers in onClick below; the first and fourth
		// labels reflect the current theme and favorite state.
		String[] configMenu = new String[] {
				"テーマ切替 (現在 : " + (theme == Config.THEME_BLACK ? "黒" : "白") + ")",
				"フォントサイズ",
				"しおりをはさむ",
				favorite ? "お気に入り解除" : "お気に入り登録",
				"終了" };

		AlertDialog dialog = new AlertDialog.Builder(activity).setItems(configMenu, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					// Anything other than black is shown as white; the callback gets the other theme.
					callback.onChangeTheme(theme == Config.THEME_BLACK ? Config.THEME_WHITE : Config.THEME_BLACK);
					break;
				case 1:
					changeFontSize(activity, callback, contentFontSize);
					break;
				case 2:
					setBookmark(callback);
					break;
				case 3:
					setFavorite(callback, favorite);
					break;
				case 4:
					activity.quitApplication();
					break;
				default:
					break;
				}
			}
		}).show();
		// Set after show(), so a tap outside the list closes the menu without choosing.
		dialog.setCanceledOnTouchOutside(true);
	}

	// フォントサイズ変換
	private void changeFontSize(Activity activity, final ContentMenuCallback callback, int contentFontSize) {
		// contentFontSize is used as the preselected index into FONT_SIZE_LIST, and each tap
		// reports its index at once; OK only closes the dialog.
		new AlertDialog.Builder(activity).setTitle("フォントサイズ")
				.setSingleChoiceItems(Config.FONT_SIZE_LIST, contentFontSize, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onChangeFontSize(which);
					}
				}).setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();

	}

	// しおり登録
	private void setBookmark(final ContentMenuCallback callback) {
		callback.onSetBookmark();
	}

	// お気に入り登録
	private void setFavorite(final ContentMenuCallback callback, boolean favorite) {
		// Inverts the current state: a favorite becomes unfavorited and vice versa.
		callback.onSetFavorite(!favorite);
	}

}
