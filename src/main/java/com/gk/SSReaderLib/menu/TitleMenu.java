/*
 * Builds the title list's menus as chained dialog lists: a main menu leading to a view submenu, an
 * edit menu with favorite and read/unread submenus, a delete confirmation, and a download prompt.
 * Each choice becomes a call on a TitleMenuCallback, with labels and toggle values taken from
 * Config or from arguments. Deleting content and resetting the order run in an AsyncTask behind a
 * cancelable spinner, and the matching onFinish callback is called from onPostExecute once the DAO
 * call returns.
 */
package com.gk.SSReaderLib.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.gk.SSReaderLib.R;
import com.gk.SSReaderLib.SSFragmentActivity;
import com.gk.SSReaderLib.bean.TitleBean;
import com.gk.SSReaderLib.db.dao.ContentDao;
import com.gk.SSReaderLib.db.dao.TitleDao;
import com.gk.SSReaderLib.function.Config;
import com.gk.SSReaderLib.global.Global;

import java.util.ArrayList;

public class TitleMenu {

	/**
	 * Single shared instance returned by getInstance; it keeps no per-screen state, so everything
	 * a menu needs is passed in each call.
	 */
	private static TitleMenu menu = new TitleMenu();

	// MenuメニューCallback
	public interface TitleMenuCallback {

		// テーマ変更
		public void onChangeTheme(int theme);

		// フォントサイズ変更
		public void onChangeFontSize(int size);

		// モード変更
		public void onChangeModeEdit();

		public void onChangeModeFavorite();

		public void onChangeModeSearch();

		// 並び順切替
		public void onSwitchOrder(boolean order);

		// 全作品表示
		public void onSwitchShowAllTitles(boolean showAllTitles);

		// リスト整列
		public void onFinishResetListOrder();

		// リスト選択
		public void onSelectAll();

		public void onReleaseAll();

		public void onQuitEdit();

		// お気に入り登録・解除
		public void onSetFavorite();

		public void onUnsetFavorite();

		// 未読・既読
		public void onSetNewmark();

		public void onUnsetNewmark();

		// 選択コンテンツ削除
		public void onFinishDeleteContent();

		// コンテンツダウンロード
		public void onDownloadContent(String titleId);

	}

	private TitleMenu() {

	}

	public static TitleMenu getInstance() {
		return menu;
	}

	// Menuメニュー
	public void showMenu(final SSFragmentActivity activity, final TitleMenuCallback callback,
			final Config config, final int mode) {

		// The label order must match the case numbers in onClick; the theme and favorite labels
		// reflect the current config and mode.
		String[] configMenu = new String[] {
				"テーマ切替 (現在 : " + (config.getTheme() == Config.THEME_BLACK ? "黒" : "白") + ")",
				"フォントサイズ",
				(mode == Global.FAVORITE_MODE ? "お気に入り表示終了" : "お気に入り表示"),
				"編集",
				"表示メニュー",
				"プライバシーポリシー",
				"終了" };

		AlertDialog dialog = new AlertDialog.Builder(activity).setItems(configMenu, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					// The callback receives the other theme.
					callback.onChangeTheme(config.getTheme() == Config.THEME_BLACK ? Config.THEME_WHITE : Config.THEME_BLACK);
					break;
				case 1:
					changeFontSize(activity, callback, config.getTitleFontSize());
					break;
				case 2:
					// Called the same way whether favorite mode is on or off; the callback decides
					// whether to enter or leave it.
					callback.onChangeModeFavorite();
					break;
				case 3:
					callback.onChangeModeEdit();
					break;
				case 4:
					// The current order and show-all flags are passed so the submenu can label its
					// items and send back their opposites.
					showViewMenu(activity, callback, config.getOrder(), config.getShowAllTitles());
					break;
				case 5:
					// The privacy policy address comes from a string resource and is opened by
					// whichever app handles ACTION_VIEW for it.
					String url = activity.getString(R.string.policyURL);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(intent);
					break;
				case 6:
					activity.quitApplication();
					break;
				default:
					break;
				}
			}
		}).show();
		dialog.setCanceledOnTouchOutside(true);
	}

	private void showViewMenu(final Activity activity, final TitleMenuCallback callback, final boolean order,
			final boolean showAllTitles) {

		// Labels follow the current flags; choosing the first or third sends back the negated flag
		// to the callback.
		String[] configMenu = new String[] { (order ? "並べ替え(新しい順)" : "並べ替え(古い順)"),
				"並び順初期化", (showAllTitles ? "削除済み作品を非表示" : "全ての作品を表示") };

		AlertDialog dialog = new AlertDialog.Builder(activity).setItems(configMenu, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				switch (which) {
				case 0:
					callback.onSwitchOrder(!order);
					break;
				case 1:
					resetListOrder(activity, callback);
					break;
				case 2:
					callback.onSwitchShowAllTitles(!showAllTitles);
					break;
				default:
					break;
				}
			}
		}).show();
		dialog.setCanceledOnTouchOutside(true);

	}

	// 編集画面
	public void showEditMenu(final Activity activity,
			final TitleMenuCallback callback, final ArrayList<TitleBean> list) {

		// The list passed here is the one deleteContent later hands to ContentDao, so it should
		// hold the titles to delete.
		String[] configMenu = new String[] { "全選択", "全選択解除", "お気に入り編集", "未読・既読編集", "本文の削除", "編集終了" };

		AlertDialog dialog = new AlertDialog.Builder(activity).setItems(configMenu, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					callback.onSelectAll();
					break;
				case 1:
					callback.onReleaseAll();
					break;
				case 2:
					showFavoriteEdit(activity, callback);
					break;
				case 3:
					showReadEdit(activity, callback);
					break;
				case 4:
					// Goes through a yes/no confirmation first; "いいえ" only closes it.
					deleteContent(activity, callback, list);
					break;
				case 5:
					callback.onQuitEdit();
					break;
				default:
					break;
				}
			}
		}).show();
		dialog.setCanceledOnTouchOutside(true);
	}

	// お気に入りについて
	private void showFavoriteEdit(final Activity activity, final TitleMenuCallback callback) {
		String[] configMenu = new String[] { "お気に入り登録", "お気に入り解除" };

		AlertDialog dialog = new AlertDialog.Builder(activity).setItems(configMenu, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				switch (which) {
				case 0:
					callback.onSetFavorite();
					break;
				case 1:
					callback.onUnsetFavorite();
					break;
				default:
					break;
				}
			}
		}).show();
		dialog.setCanceledOnTouchOutside(true);
	}

	// 未読・既読について
	private void showReadEdit(final Activity activity, final TitleMenuCallback callback) {
		String[] configMenu = new String[] { "未読にする", "既読にする" };

		AlertDialog dialog = new AlertDialog.Builder(activity).setItems(configMenu, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				switch (which) {
				case 0:
					callback.onSetNewmark();
					break;
				case 1:
					callback.onUnsetNewmark();
					break;
				default:
					break;

				}
			}
		}).show();
		dialog.setCanceledOnTouchOutside(true);
	}

	// コンテンツ削除
	private void deleteContent(final Activity activity, final TitleMenuCallback callback, final ArrayList<TitleBean> list) {
		new AlertDialog.Builder(activity).setMessage("選択した作品を削除しますか？")
				.setPositiveButton("はい", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// This task's dialog field is the spinner, separate from the confirmation
						// dialog already dismissed above.
						AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

							ProgressDialog dialog;

							@Override
							protected void onPreExecute() {
								dialog = new ProgressDialog(activity);
								dialog.setMessage("削除中...");
								dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										cancel(true);
									}
								});
								dialog.show();
							}

							@Override
							protected Void doInBackground(Void... arg0) {
								// Runs off the UI thread.
								new ContentDao().deleteContent(activity.getApplicationContext(), list);
								publishProgress();
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								dialog.dismiss();
								// onPostExecute runs on the UI thread after the deletion, so the
								// callback can refresh the list; if the spinner was cancelled it
								// is not reached.
								callback.onFinishDeleteContent();
							}
						};
						task.execute();
					}

				}).setNegativeButton("いいえ", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Asks before downloading a title that has no body text; only "はい" calls onDownloadContent
	 * with the given titleId.
	 */
	public void showDownloadContentDialog(final Activity activity, final TitleMenuCallback callback, final String titleId) {

		String crlf = System.getProperty("line.separator");

		new AlertDialog.Builder(activity).setMessage("本文データがありません" + crlf + "ダウンロードしますか？")
				.setPositiveButton("はい", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callback.onDownloadContent(titleId);
					}

				}).setNegativeButton("いいえ", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	// 一覧のフォントサイズ変更
	private void changeFontSize(Activity activity, final TitleMenuCallback callback, int titleFontSize) {
		// Same pattern as the reading screen: titleFontSize is the preselected index into
		// FONT_SIZE_LIST, each tap reports its index at once, and OK only closes.
		new AlertDialog.Builder(activity).setTitle("フォントサイズ")
				.setSingleChoiceItems(Config.FONT_SIZE_LIST, titleFontSize, new DialogInterface.OnClickListener() {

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

	// リストの順序をリセットする
	private void resetListOrder(Activity activity, final TitleMenuCallback callback) {

		// Resets the stored title order in the background behind a cancelable spinner.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(activity);
				dialog.setMessage("処理中...");
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				TitleDao.getInstance().resetTitleListOrder(activity.getApplicationContext());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.dismiss();
				// Called only after resetTitleListOrder returns, so the callback reloads the list
				// in its reset order.
				callback.onFinishResetListOrder();
			}

		};

		task.execute();
	}
}
