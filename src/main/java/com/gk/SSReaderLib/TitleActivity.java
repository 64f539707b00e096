/*
 * Shows the locally stored title list in a fragment and routes title-bar icon clicks and hardware
 * keys to it. The activity sets up the custom title bar, adds a TitleFragment only when none is
 * attached yet, and forwards search, menu and back events to that fragment. The fragment keeps one
 * mode field (normal, search, favorite or edit) that decides how list clicks behave, whether drag
 * sorting is on and which TitleDao query showList runs; resetMode is the shared path back to
 * normal. Each onResume either offers the saved bookmark or starts an SSDownloadTask whose
 * progress and finish callbacks reload the list, and opening a title goes through
 * startContentActivity, whose result flags update the clicked row.
 */
package com.gk.SSReaderLib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gk.SSReaderLib.adapter.TitleAdapter;
import com.gk.SSReaderLib.bean.TitleBean;
import com.gk.SSReaderLib.db.dao.TitleDao;
import com.gk.SSReaderLib.function.Bookmark;
import com.gk.SSReaderLib.function.Config;
import com.gk.SSReaderLib.function.PR;
import com.gk.SSReaderLib.function.TitleSearch;
import com.gk.SSReaderLib.global.Global;
import com.gk.SSReaderLib.listener.TitleDragListener;
import com.gk.SSReaderLib.menu.TitleMenu;
import com.gk.SSReaderLib.task.ContentDownloadTask;
import com.gk.SSReaderLib.task.SSDownloadTask;
import com.gk.SSReaderLib.view.SortableListView;

import java.util.List;

public class TitleActivity extends SSFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Title bar setting
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The custom title feature is requested before the content view is set, because Android
		// accepts window features only before that; the title bar layout can be applied only after
		// setContentView.
		setContentView(R.layout.title);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);
		setTitleBarText(getString(R.string.app_name));

		// 検索ボタン表示
		setVisibleSearchIcon();
		initSearchIcon();

		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the fragment manager restores the earlier TitleFragment, so
		// a new one is added only when none is found; adding one each time would stack two list
		// fragments in the same container.
		Fragment fragment = fm.findFragmentById(R.id.title_fragment);
		if (fragment == null) {
			fragment = TitleFragment.newInstance();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.title_fragment, fragment);
			ft.commit();
		}
	}

	public void initSearchIcon() {
		ImageView searchIcon = (ImageView) findViewById(R.id.titlebar_search);
		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment is looked up again on each click instead of being held in a field,
				// so a fragment recreated by the manager is still the one reached.
				TitleFragment titleFragment = (TitleFragment) getSupportFragmentManager()
						.findFragmentById(R.id.title_fragment);
				titleFragment.onChangeModeSearch();
			};
		});

		ImageView policyImg = (ImageView) findViewById(R.id.titlebar_policy);
		policyImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The policy address comes from a string resource and is opened by whichever app
				// handles ACTION_VIEW for it.
				String url = getString(R.string.policyURL);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			};
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		TitleFragment titleFragment = (TitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title_fragment);
		// The menu key opens the fragment's menu but is not consumed, so it still reaches the
		// default handling below.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			titleFragment.showMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves any mode other than the normal one, then cancels a running
			// download. Only when neither applies does the default handling run.
			if (titleFragment.resetMode()) {
				return true;
			} else if (titleFragment.isDownloading()) {
				titleFragment.quitDownload();
				return true;
			}
		}

		// Keys not consumed above reach the default handling here, including menu and a back press
		// made in normal mode with no download running.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fragment, holding title list
	 *
	 */
	public static class TitleFragment
			extends ListFragment
			implements SSDownloadTask.SSDownloadCallback,
			ContentDownloadTask.ContentDownloadCallback,
			TitleMenu.TitleMenuCallback,
			Bookmark.BookmarkCallback,
			TitleSearch.TitleSearchCallback {
		/**
		 * Bundle keys for the last opened row and the saved scroll position, read back in
		 * onActivityCreated.
		 */
		private final static String KEY_SELECTED_POSITION = "KeySelectedPosition";
		private final static String KEY_TITLE_POSITION_PARENT = "TitlePositionParent";
		private final static String KEY_TITLE_POSITION_CHILD = "TitlePositionChild";

		private TitleAdapter adapter;
		/**
		 * Adapter position of the title last opened or picked from the bookmark; onActivityResult
		 * uses it to update that row's favorite flag.
		 */
		private int selectedPosition;

		private SortableListView listView;
		/**
		 * Pending scroll target (first visible position and its pixel offset from the top).
		 * showList applies it once and then zeroes both, so 0 and 0 means nothing to restore.
		 */
		private int positionParent = 0;
		private int positionChild = 0;

		private LinearLayout titleFragmentParent;

		private TextView titleCount;
		private Config config;
		private Bookmark bookmark;
		/**
		 * Holds one of the Global mode constants; showList passes it to the DAO query, and click,
		 * menu and back handling branch on it.
		 */
		private int mode;
		private TitleSearch titleSearch;
		private TitleDragListener dragListener;

		private ProgressBar progressBar;
		/**
		 * Set by download and cleared only in onFinishDownload, so the back key can cancel a
		 * running title download.
		 */
		private boolean isDownloading = false;
		private Context context;

		public static Fragment newInstance() {
			return new TitleFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(
					R.layout.title_fragment, container, false);

			titleFragmentParent = (LinearLayout) v.findViewById(R.id.title_fragment_parent);

			titleCount = (TextView) v.findViewById(R.id.titlecount_txt);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// A restored scroll position is not applied here; it waits in the fields until the
			// showList call at the end of this method.
			if (savedInstanceState != null) {
				selectedPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION);
				positionParent = savedInstanceState.getInt(KEY_TITLE_POSITION_PARENT);
				positionChild = savedInstanceState.getInt(KEY_TITLE_POSITION_CHILD);
			}
			context = getActivity().getApplicationContext();
			config = new Config(context);
			titleSearch = new TitleSearch(getView(), context, this);
			bookmark = new Bookmark(context);
			// The PR object is not stored; only its constructor runs, given this fragment's view,
			// the context and this fragment as callback.
			new PR(getView(), context, this);

			// Adapter setting
			int theme = config.getTheme();
			setBackgroundTheme(theme);
			adapter = new TitleAdapter(context, theme);
			adapter.updateFontSize(config.getTitleFontSize());
			setListAdapter(adapter);

			// This listener is used for sorting the list by dragging.
			dragListener = new TitleDragListener(getActivity(), adapter, config.getOrder());
			// The layout's list view must be a SortableListView, otherwise this cast fails.
			listView = (SortableListView) getListView();
			listView.setDragListener(dragListener);
			listView.setSortable(true);

			// 最後の項目までスクロールしたときに件数表示を消す
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// Hides the count once the last row is visible, for example 20 items, 8
					// visible and first visible 12 gives 12 + 8 = 20, so it is hidden. When all
					// items fit on screen, total equals visible and the count stays shown.
					if (totalItemCount != visibleItemCount
							&& totalItemCount <= (firstVisibleItem + visibleItemCount)) {
						titleCount.setVisibility(View.GONE);
					} else {
						titleCount.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
			});

			// 初期状態に戻す
			mode = Global.NORMAL_MODE;
			// The first list load uses the normal mode and any restored scroll position.
			showList();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			try {
				// If the list view or its first child is missing, the exception is caught and the
				// bundle keeps only the values put before it.
				outState.putInt(KEY_SELECTED_POSITION, selectedPosition);
				outState.putInt(KEY_TITLE_POSITION_PARENT, listView.getFirstVisiblePosition());
				outState.putInt(KEY_TITLE_POSITION_CHILD, listView.getChildAt(0).getTop());
			} catch (NullPointerException e) {
			}
		}

		private void setBackgroundTheme(int theme) {
			titleFragmentParent.setBackgroundColor(Config.getBackgroundColor(theme));
		}

		@Override
		public void onListItemClick(ListView list, View view, int position, long id) {
			super.onListItemClick(list, view, position, id);

			// In edit mode a click only flips the row's check; in other modes it either offers to
			// download the text or opens the reader.
			TitleBean titleBean = (TitleBean) list.getItemAtPosition(position);
			if (mode == Global.EDIT_MODE) {
				// Set checked or unchecked
				titleBean.setChecked(!titleBean.isChecked());
				adapter.notifyDataSetChanged();
			} else {
				if (titleBean.getContentDataInfo() == 0) { // 未ダウンロード
					TitleMenu.getInstance().showDownloadContentDialog(getActivity(), this,
							titleBean.getTitleId());
				} else {
					// The new mark is cleared both in memory and in the database, and the unread
					// count is refreshed, before the reader opens.
					if (titleBean.getNewmark() == 1) {
						titleBean.setNewmark(0);
						TitleDao.getInstance().unsetNewmark(context, titleBean.getTitleId());
						updateTitleCount();
						adapter.notifyDataSetChanged();
					}
					startContentActivity(titleBean, false, 1);
					// The position is recorded so the result from ContentActivity can be applied
					// to this row.
					selectedPosition = position;
				}
			}
		}

		@Override
		public void onReadFromBookmark(boolean yes) {
			if (yes) {
				showList();
				String titleId = bookmark.getBookmarkTitleId();
				int page = bookmark.getBookmarkPage();
				// The list is reloaded first so the bookmarked title's position is looked up in
				// the current data; a position not below the count means the title is no longer
				// listed, and the stale bookmark is then deleted.
				selectedPosition = adapter.getPositionById(titleId);
				TitleBean titleBean = selectedPosition < adapter.getCount() ? adapter.getItem(selectedPosition) : null;
				if (titleBean != null) {
					startContentActivity(titleBean, true, page);
				} else {
					bookmark.deleteBookmark();
					Toast.makeText(context, "しおりが見つかりませんでした", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Declining the bookmark falls back to the normal title download.
				download();
			}
		}

		/**
		 * 本文リーダーActivityを起動する
		 *
		 * @param titleBean
		 * @param bookmark
		 * @param page
		 */
		private void startContentActivity(TitleBean titleBean, boolean bookmark, int page) {
			// The page total is read from the stored content rows and set on the bean before the
			// bean is passed to the reader.
			int count = TitleDao.getInstance().getContentCount(context, titleBean.getTitleId());
			titleBean.setTotalPage(count);
			Intent intent = new Intent(context, ContentActivity.class);
			intent.putExtra(Global.KEY_TITLE_BEAN, titleBean);
			intent.putExtra("BookmarkExists", bookmark);
			intent.putExtra("BookmarkPage", page);
			// The request code is the one onActivityResult checks.
			startActivityForResult(intent, REQUEST_CODE);
		}

		/**
		 * Download titles from server and show's.
		 */
		SSDownloadTask task;
		/**
		 * Number of titles added during the current download, summed from progress callbacks and
		 * reported in the finish message.
		 */
		int count;

		public void download() {
			// Reset for each run so the finish message counts only this download.
			count = 0;
			// The genre id string resource is parsed as an integer; a non-numeric value would make
			// Integer.valueOf throw NumberFormatException.
			task = new SSDownloadTask(getActivity(), this,
					Integer.valueOf(context.getString(R.string.genre_id)),
					config.getRevisionNum());
			task.execute();
			progressBar.setVisibility(View.VISIBLE);
			isDownloading = true;
		}

		public boolean isDownloading() {
			return isDownloading;
		}

		public void quitDownload() {
			if (task != null) {
				// Cancelling does not clear isDownloading here; that flag stays set until
				// onFinishDownload runs.
				task.cancel(true);
			}
		}

		@Override
		public void onProgressUpdate(int count) {
			this.count += count;
			// The scroll target moves down by the number of new titles, e.g. first visible 5 and 3
			// new titles gives 8, so the same row stays in view when the new titles are listed
			// above it; the following showList applies the target.
			positionParent = listView.getFirstVisiblePosition() + count;
			positionChild = listView.getChildAt(0) == null ? 0
					: listView.getChildAt(0).getTop();
			showList();
		}

		@Override
		public void onFinishDownload(int resultCode) {
			// Runs for every result code, so the progress bar is hidden and the flag cleared even
			// after an error.
			isDownloading = false;
			progressBar.setVisibility(View.GONE);
			// Any other code shows no message, but the list is still reloaded.
			if (resultCode == SSDownloadTask.SSDownloadCallback.SUCCESS) {
				if (count == 0) {
					Toast.makeText(context, "最新の状態です", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, count + "件取得しました", Toast.LENGTH_LONG).show();
				}
			} else if (resultCode == SSDownloadTask.SSDownloadCallback.CANCEL) {
				if (count == 0) {
					Toast.makeText(context, "中断しました", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, count + "件取得しました", Toast.LENGTH_LONG).show();
				}
			} else if (resultCode == SSDownloadTask.SSDownloadCallback.NETWORK_ERROR) {
				Toast.makeText(context, "エラー : 通信ができません", Toast.LENGTH_LONG).show();
			} else if (resultCode == SSDownloadTask.SSDownloadCallback.DATABASE_ERROR) {
				Toast.makeText(context, "エラー : 空き容量が不足している可能性があります", Toast.LENGTH_LONG).show();
			}

			showList();
		}

		@Override
		public void onFinishDownloadContent(int resultCode, String titleId) {
			if (resultCode == ContentDownloadTask.ContentDownloadCallback.SUCCESS) {
				// The bean may be missing when the current mode or order leaves that title out of
				// the list, so it is only marked downloaded when present.
				TitleBean titleBean = adapter.getTitleBeanById(titleId);
				if (titleBean != null) {
					titleBean.setContentDataInfo(1);
					adapter.notifyDataSetChanged();
				}
				// Only a successful download reloads the list; on the error codes the list stays
				// as it was.
				showList();
			} else if (resultCode == ContentDownloadTask.ContentDownloadCallback.NETWORK_ERROR) {
				Toast.makeText(context, "エラー : 通信ができません", Toast.LENGTH_LONG).show();
			} else if (resultCode == ContentDownloadTask.ContentDownloadCallback.DATABASE_ERROR) {
				Toast.makeText(context, "エラー : 空き容量が不足している可能性があります", Toast.LENGTH_LONG).show();
			}
		}

		public void showList() {

			// The query depends on the saved order, the show-all setting and the current mode, so
			// each of these settings changes what a reload shows.
			List<TitleBean> list = TitleDao.getInstance().getTitleList(
					context, config.getOrder(), config.getShowAllTitles(), mode);

			if (list != null) {
				adapter.clearList();
				adapter.setAllItems(list);
				adapter.notifyDataSetChanged();
				// The saved scroll position is applied only when one is pending, and zeroed
				// afterwards so later reloads leave the user's scroll alone.
				if (positionParent != 0 || positionChild != 0) {

					listView.invalidateViews();
					listView.setSelectionFromTop(positionParent, positionChild);

					positionChild = positionParent = 0;
				}
			}
			updateTitleCount();
		}

		public void showSearchedResult(String[] searchPhrases) {
			// Runs the same query as showList with the search phrases added, and does not apply a
			// pending scroll position.
			List<TitleBean> list = TitleDao.getInstance().getTitleList(
					context, config.getOrder(), config.getShowAllTitles(), mode, searchPhrases);
			adapter.clearList();
			adapter.setAllItems(list);
			adapter.notifyDataSetChanged();
			updateTitleCount();
		}

		// =======Call Back=======

		public void showMenu() {
			// In edit mode the menu gets the checked beans, which the favorite, new-mark and
			// delete actions work on.
			if (mode == Global.EDIT_MODE) {
				TitleMenu.getInstance().showEditMenu(getActivity(), this, adapter.getCheckedList());
			} else {
				TitleMenu.getInstance().showMenu((TitleActivity) getActivity(), this, config, mode);
			}
		}

		@Override
		public void onChangeTheme(int theme) {
			// The theme is saved first so onResume, which re-reads it from Config, keeps the new
			// choice.
			config.saveTheme(theme);

			// Background setting
			setBackgroundTheme(theme);

			// List Adapter setting
			adapter.setTheme(theme);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onChangeFontSize(int fontSize) {
			config.saveTitleFontSize(fontSize);

			// List Adapter setting
			adapter.updateFontSize(fontSize);
		}

		@Override
		public void onChangeModeSearch() {
			// Search toggles off when already active. Edit and favorite modes are left first so the
			// title bar, checks and list are back to the normal mode before search starts.
			if (mode == Global.SEARCH_MODE) {
				// Choosing search while it is active turns it off through resetMode, which also
				// closes the search UI.
				resetMode();
			} else {
				if (mode == Global.EDIT_MODE || mode == Global.FAVORITE_MODE) {
					resetMode();
				}
				mode = Global.SEARCH_MODE;
				// Drag sorting is allowed only in the normal mode; only resetMode turns it back on.
				listView.setSortable(false);
				titleSearch.searchModeOn();
			}
		}

		@Override
		public void onChangeModeFavorite() {
			if (mode == Global.FAVORITE_MODE) {
				resetMode();
			} else {
				titleSearch.searchModeOff();
				((TitleActivity) getActivity()).setTitleBarText(context.getString(R.string.app_name)
						+ " (お気に入り表示)");
				mode = Global.FAVORITE_MODE;
				listView.setSortable(false);
				showList();
			}
		}

		@Override
		public void onChangeModeEdit() {
			((TitleActivity) getActivity()).setTitleBarText(context.getString(R.string.app_name)
					+ " (編集モード)");
			titleSearch.searchModeOff();
			// The adapter is switched to edit mode as well, so rows show their check state and
			// clicks toggle it.
			mode = Global.EDIT_MODE;
			adapter.setMode(Global.EDIT_MODE);
			adapter.notifyDataSetChanged();
			listView.setSortable(false);
		}

		/**
		 * 初期表示モードに戻す。 resetMode() 時に次のメソッドも呼び出し それぞれのモード時に
		 * off を呼ばなくてもよいようにする titleSearch.searchModeOff();
		 *
		 */
		public boolean resetMode() {
			// The return value tells onKeyDown whether the back press was used to leave a mode.
			if (mode != Global.NORMAL_MODE) {
				((TitleActivity) getActivity()).setTitleBarText(context.getString(R.string.app_name));
				if (mode == Global.EDIT_MODE) {
					// Checks are cleared only when leaving edit mode, the one mode in which they
					// are set.
					adapter.releaseAll();
				}
				titleSearch.searchModeOff();
				mode = Global.NORMAL_MODE;
				adapter.setMode(Global.NORMAL_MODE);
				listView.setSortable(true);
				showList();
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onSwitchOrder(boolean order) {
			// The mode is reset before saving, so the new order is shown in normal mode, and the
			// drag listener is given the same order so later drags match it.
			resetMode();
			config.saveOrder(order);
			dragListener.setOrder(order);
			// List Adapter setting
			showList();
		}

		@Override
		public void onFinishResetListOrder() {
			showList();
		}

		@Override
		public void onSwitchShowAllTitles(boolean showAllTitles) {
			config.saveShowAllTitles(showAllTitles);
			showList();
		}

		@Override
		public void onSelectAll() {
			adapter.selectAll();
		}

		@Override
		public void onReleaseAll() {
			adapter.releaseAll();
		}

		@Override
		public void onSetFavorite() {
			// The checked titles are updated in the database, then resetMode clears the checks and
			// reloads the list to show the change.
			TitleDao.getInstance().setFavorite(context, true, adapter.getCheckedList());
			resetMode();
		}

		@Override
		public void onUnsetFavorite() {
			TitleDao.getInstance().setFavorite(context, false, adapter.getCheckedList());
			resetMode();
		}

		@Override
		public void onSetNewmark() {
			TitleDao.getInstance().setNewmark(context, true, adapter.getCheckedList());
			resetMode();
		}

		@Override
		public void onUnsetNewmark() {
			TitleDao.getInstance().setNewmark(context, false, adapter.getCheckedList());
			resetMode();
		}

		@Override
		public void onDownloadContent(String titleId) {
			// This content task is local and not kept in the task field, so onStop and
			// quitDownload cancel only the title download.
			ContentDownloadTask task = new ContentDownloadTask(getActivity(), this,
					Integer.valueOf(context.getString(R.string.genre_id)), titleId);
			task.execute();
		}

		@Override
		public void onFinishDeleteContent() {
			Toast.makeText(context, "本文データを削除しました", Toast.LENGTH_SHORT).show();
			resetMode();
		}

		@Override
		public void onQuitEdit() {
			resetMode();
		}

		private void updateTitleCount() {
			// The format string receives the unread count first and the total item count second.
			titleCount.setText(String.format(Global.unreadCount, adapter.getUnreadCount(),
					adapter.getCount()));
		}

		/**
		 * onActivityResult -> showList -> onResume
		 */
		@Override
		public void onResume() {
			super.onResume();
			// Check bookmark and show dialog if exists.
			if (!bookmark.isReturnFromContent()) {
				if (bookmark.checkBookmark()) {
					bookmark.showBookmarkDialog(getActivity(), this);
				} else {
					download();
				}
			} else {
				download();
			}
			// theme changed ?
			int theme = config.getTheme();
			// The theme is re-read from Config on each resume, so a theme saved while this
			// fragment was not showing is applied here.
			setBackgroundTheme(theme);
			adapter.setTheme(theme);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == REQUEST_CODE) {
				// Bit flags from ContentActivity: if the favorite was set or unset, the favorite is
				// updated, and set wins. The bookmark flag is handled separately below.
				if (((resultCode & RESULT_FAVORITE_SET) == RESULT_FAVORITE_SET)
						|| ((resultCode & RESULT_FAVORITE_UNSET) == RESULT_FAVORITE_UNSET)) {
					if (adapter.getCount() == 0) { // 空で初回ダウンロードの時、position
													// が0になっているので、ここでshowList()する必要がある
						showList();
					}
					// Example: a result holding only the unset bit gives 0, while one holding the
					// set bit gives 1 whatever else is set.
					adapter.getItem(selectedPosition).setFavorite(
							(resultCode & RESULT_FAVORITE_SET) == RESULT_FAVORITE_SET ? 1 : 0);
				}
				// This flag makes the next onResume skip the bookmark dialog.
				if ((resultCode & RESULT_BOOKMARK_SET) == RESULT_BOOKMARK_SET) {
					bookmark.setReturnFromContent(true);
				}
			}
			// The adapter is refreshed for every result, including other request codes.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onStop() {
			super.onStop();
			// Only the title download kept in the task field is cancelled when the fragment stops;
			// a content download started from the dialog keeps running.
			if (task != null) {
				task.cancel(true);
			}
		}
	}
}
