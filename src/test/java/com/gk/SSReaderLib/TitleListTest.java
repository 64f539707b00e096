/*
 * Drives the title list screen through Robolectric as a user would, and checks what it shows,
 * starts and stores. Each test gets a screen from launch() or start() and acts on it through menu
 * keys, chosen items, dialog answers, clicks and raw touch events. It then checks rows, the title
 * bar, intents, toasts and saved preferences. Several tests launch a second screen to show that a
 * change outlives the first one. Menu items are picked by index, so reordering a menu breaks these
 * tests.
 */
package com.gk.SSReaderLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gk.SSReaderLib.bean.TitleBean;
import com.gk.SSReaderLib.db.dao.ContentDao;
import com.gk.SSReaderLib.function.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The title list's screens, menus and gestures, each driven as a user does.
 */
public class TitleListTest extends AppTestBase {

	/**
	 * The rows in default order. In the assertions, a trailing N goes with an unread title and *
	 * with a favourite, so the three N rows give the count "3 of 5".
	 */
	private static final List<String> ALL = Arrays.asList("最後の一話N", "古い手紙N", "夜の散歩（改訂版）N",
			"坂の上の家*", "春の雨");

	/**
	 * Application context, shared by the preference checks and ContentDao so they see the same
	 * storage as the activity.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void startShowsTitleBarStoredTitlesCountAndBanner() throws Exception {
		TitleActivity activity = launch().get();
		assertEquals("短編リーダー", text(activity, R.id.titlebar_txt));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.titlebar_search).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.titlebar_policy).getVisibility());
		assertEquals(ALL, rows(activity));
		assertEquals("未読 3件 / 5件", text(activity, R.id.titlecount_txt));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pr_layout).getVisibility());
	}

	@Test
	public void tapOnTitleClearsNewMarkAndOpensReaderAtPageOne() throws Exception {
		TitleActivity activity = launch().get();
		// Row 1 holds title t004 with three pages; tapping it drops its N and the unread count
		// goes from 3 to 2.
		shadowOf(list(activity)).performItemClick(1);
		assertEquals("古い手紙", rows(activity).get(1));
		assertEquals("未読 2件 / 5件", text(activity, R.id.titlecount_txt));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
		TitleBean bean = (TitleBean) intent.getSerializableExtra("KeyTitleBean");
		assertEquals("t004", bean.getTitleId());
		assertEquals(3, bean.getTotalPage());
		assertEquals(1, intent.getIntExtra("BookmarkPage", 0));
		// The default here is true, so the assertion passes only if the extra is present and set
		// to false.
		assertFalse(intent.getBooleanExtra("BookmarkExists", true));
		// Stored, so the next start shows it read.
		assertEquals("古い手紙", rows(launch().get()).get(1));
	}

	@Test
	public void searchNeedsEveryWordAndLeavesByIconOrBack() throws Exception {
		TitleActivity activity = launch().get();
		View searchLayout = activity.findViewById(R.id.search_layout);
		EditText box = (EditText) activity.findViewById(R.id.search_txt);
		View icon = activity.findViewById(R.id.titlebar_search);

		// The search icon toggles the search bar: this first click shows it.
		icon.performClick();
		assertEquals(View.VISIBLE, searchLayout.getVisibility());
		// Space-separated words must all be in a title: "古い 手紙" matches one row, and "夜 手紙"
		// matches none since no title has both.
		box.setText("古い 手紙");
		activity.findViewById(R.id.search_btn).performClick();
		assertEquals(Arrays.asList("古い手紙N"), rows(activity));
		box.setText("夜 手紙");
		activity.findViewById(R.id.search_btn).performClick();
		assertEquals(0, list(activity).getCount());
		// An empty query sent by the keyboard's search action leaves the list empty; it does not
		// bring back every row.
		box.setText("");
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		assertEquals(0, list(activity).getCount());

		// A second icon click hides the bar and restores the full list.
		icon.performClick();
		assertEquals(View.GONE, searchLayout.getVisibility());
		assertEquals(ALL, rows(activity));

		icon.performClick();
		box.setText("坂");
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("坂の上の家*"), rows(activity));
		// Back while searching closes the search and keeps the screen open.
		pressKey(activity, KeyEvent.KEYCODE_BACK);
		assertFalse(activity.isFinishing());
		assertEquals(View.GONE, searchLayout.getVisibility());
		assertEquals(ALL, rows(activity));
	}

	@Test
	public void menuThemeAndFontSizeAreKeptAndFavouritesViewToggles() throws Exception {
		TitleActivity activity = launch().get();
		// In normal mode the menu indexes used here are 0 theme, 1 font size, 2 favourites view, 3
		// edit mode, 4 view sub-menu, 5 privacy policy and 6 quit.
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(0);
		assertEquals(Config.COLOR_WHITE_BG, background(activity));
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		// Font size opens a choice list; its first entry, confirmed with the positive button,
		// gives a 24-unit row text size.
		chooseItem(1);
		chooseItem(0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(24f, rowText(activity).getTextSize(), 0.01);

		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(2);
		assertEquals("短編リーダー (お気に入り表示)", text(activity, R.id.titlebar_txt));
		assertEquals(Arrays.asList("坂の上の家*"), rows(activity));
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(2);
		assertEquals("短編リーダー", text(activity, R.id.titlebar_txt));
		assertEquals(ALL, rows(activity));

		// A fresh screen keeps the white background with black text and the 24 size, so both
		// settings were saved.
		TitleActivity next = launch().get();
		assertEquals(Config.COLOR_WHITE_BG, background(next));
		assertEquals(Config.COLOR_BLACK_TXT, rowText(next).getCurrentTextColor());
		assertEquals(24f, rowText(next).getTextSize(), 0.01);
	}

	@Test
	public void editModeChecksRowsAndEditsTheCheckedOnes() throws Exception {
		TitleActivity activity = launch().get();
		ListView list = list(activity);
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(3);
		assertEquals("短編リーダー (編集モード)", text(activity, R.id.titlebar_txt));
		// In edit mode rows show their check box, and tapping no longer opens the reader.
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.titlelist_chk).getVisibility());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(0);
		// In edit mode, items 0 and 1 check and uncheck every row; 5 is the row count.
		assertEquals(5, adapter(activity).getCheckedList().size());
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(1);
		assertEquals(0, adapter(activity).getCheckedList().size());

		// Favourite on for the first two rows, through the edit menu.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		// Edit item 2 opens the favourite sub-menu, and entry 0 sets the flag on the checked rows.
		// Applying it leaves edit mode, as the title bar shows.
		chooseItem(2);
		chooseItem(0);
		assertEquals("短編リーダー", text(activity, R.id.titlebar_txt));
		assertEquals(Arrays.asList("最後の一話*N", "古い手紙*N"), rows(activity).subList(0, 2));

		// Sub-entry 1 of the favourite menu clears the flag, so the row loses its star.
		editChecked(activity, 0, 2, 1);
		assertEquals("最後の一話N", rows(activity).get(0));
		// Edit item 3 sets the new mark with entry 0 and clears it with entry 1, shown on the last
		// row.
		editChecked(activity, 4, 3, 0);
		assertEquals("春の雨N", rows(activity).get(4));
		editChecked(activity, 4, 3, 1);
		assertEquals("春の雨", rows(activity).get(4));

		// Quit edit from the menu, and by Back.
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		// In edit mode index 5 quits editing, while the same index opens the policy in normal
		// mode.
		chooseItem(3);
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(5);
		assertEquals("短編リーダー", text(activity, R.id.titlebar_txt));
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.titlelist_chk).getVisibility());
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(3);
		// Back with a checked row leaves edit mode, clears the checks and keeps the screen open.
		shadowOf(list).performItemClick(0);
		pressKey(activity, KeyEvent.KEYCODE_BACK);
		assertFalse(activity.isFinishing());
		assertEquals("短編リーダー", text(activity, R.id.titlebar_txt));
		assertEquals(0, adapter(activity).getCheckedList().size());
	}

	/** Edit mode, check one row, then an item of one of the edit menu's sub-menus. */
	private void editChecked(TitleActivity activity, int row, int menuItem, int subItem) {
		// Each call enters edit mode again, because applying an edit leaves it.
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(3);
		shadowOf(list(activity)).performItemClick(row);
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(menuItem);
		chooseItem(subItem);
	}

	@Test
	public void viewMenuSwitchesOrderResetsItAndHidesTitlesWithoutContent() throws Exception {
		TitleActivity activity = launch().get();
		// View entry 0 switches to the reversed order, and choosing it again switches back.
		List<String> oldestFirst = new ArrayList<String>(ALL);
		java.util.Collections.reverse(oldestFirst);
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(4);
		chooseItem(0);
		assertEquals(oldestFirst, rows(activity));
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(4);
		chooseItem(0);
		assertEquals(ALL, rows(activity));

		// View entry 1 undoes the drag and restores the default order; the wait lets the dialog it
		// shows close first.
		drag(activity, 0, 2);
		assertEquals("最後の一話N", rows(activity).get(2));
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(4);
		chooseItem(1);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ALL, rows(activity));

		// Removes the stored content of row 1; view entry 2 then hides that title, and choosing it
		// again shows it.
		new ContentDao().deleteContent(context, new ArrayList<TitleBean>(Arrays.asList(adapter(activity).getItem(1))));
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(4);
		chooseItem(2);
		assertEquals(Arrays.asList("最後の一話N", "夜の散歩（改訂版）N", "坂の上の家*", "春の雨"), rows(activity));
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(4);
		chooseItem(2);
		assertEquals(ALL, rows(activity));
	}

	@Test
	public void dragMovesRowWithTheFingerAndTheOrderIsSavedInEitherOrder() throws Exception {
		TitleActivity activity = launch().get();
		// Moving row 0 to 3 shifts rows 1 to 3 up one place. A second launch shows the same order,
		// so it was saved.
		drag(activity, 0, 3);
		List<String> moved = Arrays.asList("古い手紙N", "夜の散歩（改訂版）N", "坂の上の家*", "最後の一話N", "春の雨");
		assertEquals(moved, rows(activity));
		assertEquals(moved, rows(launch().get()));

		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(4);
		chooseItem(0);
		// In reversed order the moved rows read 春の雨, 最後の一話, 坂の上の家, 夜の散歩, 古い手紙, so dragging the
		// last row to the top gives the list below.
		drag(activity, 4, 0);
		List<String> oldestFirst = Arrays.asList("古い手紙N", "春の雨", "最後の一話N", "坂の上の家*", "夜の散歩（改訂版）N");
		assertEquals(oldestFirst, rows(activity));
		assertEquals(oldestFirst, rows(launch().get()));
	}

	/** Long press on a row, move to another row, and drop; waits for the order to be saved. */
	private void drag(TitleActivity activity, int from, int to) throws Exception {
		ListView list = list(activity);
		// Touches go to the horizontal middle of the list, at the vertical centre of each row.
		float x = list.getWidth() / 2f;
		float fromY = centre(list, from);
		float toY = centre(list, to);
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// Idling a second lets the long press fire before any move, which starts the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(from, adapter(activity).getDraggingPosition());
		// Four moves of a quarter each. For example, from y 50 to y 350 they go to 125, 200, 275
		// and 350.
		for (int step = 1; step <= 4; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x, fromY + (toY - fromY) * step / 4, 0));
		}
		// The dragged row is already in its new place, and kept blank while the finger holds it.
		assertEquals(to, adapter(activity).getDraggingPosition());
		assertEquals(View.INVISIBLE, row(activity, to).getVisibility());
		// Lifting the finger ends the drag and the position returns to -1.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
		assertEquals(-1, adapter(activity).getDraggingPosition());
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static float centre(ListView list, int position) {
		// getChildAt counts only the children on screen, so the first visible position is
		// subtracted; a row that is off screen gives null.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		return (child.getTop() + child.getBottom()) / 2f;
	}

	@Test
	public void privacyPolicyOpensFromIconAndMenu() throws Exception {
		TitleActivity activity = launch().get();
		// The icon and menu item 5 start the same view intent.
		activity.findViewById(R.id.titlebar_policy).performClick();
		assertViewed(activity, "http://reader-server.example/policy.html");
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(5);
		assertViewed(activity, "http://reader-server.example/policy.html");
	}

	@Test
	public void bannerOpensMarketClosesAndCanBeHiddenForGood() throws Exception {
		TitleActivity activity = launch().get();
		activity.findViewById(R.id.pr).performClick();
		assertViewed(activity, "market://details?id=com.gk.SSReaderCompleteEdition");
		// Close hides the banner for this screen only; the next launch shows it again.
		activity.findViewById(R.id.close).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.pr_layout).getVisibility());

		TitleActivity next = launch().get();
		assertEquals(View.VISIBLE, next.findViewById(R.id.pr_layout).getVisibility());
		// This button stores NeverShowPR as 1, and later launches keep the banner hidden.
		next.findViewById(R.id.close_never_show).performClick();
		assertEquals(View.GONE, next.findViewById(R.id.pr_layout).getVisibility());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("NeverShowPR", 0));
		assertEquals(View.GONE, launch().get().findViewById(R.id.pr_layout).getVisibility());
	}

	@Test
	public void quitFromTheMenuFinishesEveryScreen() throws Exception {
		// Quit chosen on the second screen also finishes the first.
		TitleActivity first = launch().get();
		TitleActivity second = launch().get();
		pressKey(second, KeyEvent.KEYCODE_MENU);
		chooseItem(6);
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	@Test
	public void bookmarkOnStartOffersToGoOnReading() throws Exception {
		launch();
		// Bookmark at t004, page 3. The dialog appears before any download, so isDownloading is
		// false.
		bookmark("t004", 3);
		TitleActivity activity = start().get();
		assertEquals("読み途中の作品があります\n続きから読みますか？",
				shadowOf(dialog()).getMessage().toString());
		assertFalse(fragment(activity).isDownloading());
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("t004", ((TitleBean) intent.getSerializableExtra("KeyTitleBean")).getTitleId());
		assertEquals(3, ((TitleBean) intent.getSerializableExtra("KeyTitleBean")).getTotalPage());
		// The reader opens at the bookmarked page, and BookmarkExists is asserted true against a
		// false default.
		assertEquals(3, intent.getIntExtra("BookmarkPage", 0));
		assertTrue(intent.getBooleanExtra("BookmarkExists", false));

		// No drops the bookmark and downloads.
		activity = start().get();
		answer(DialogInterface.BUTTON_NEGATIVE);
		// activity is reassigned, so the lambda captures this copy, which never changes.
		TitleActivity declined = activity;
		waitUntil(() -> !fragment(declined).isDownloading());
		assertEquals("最新の状態です", ShadowToast.getTextOfLatestToast());
		// No dialog on the next start shows that declining cleared the bookmark.
		assertFalse(dialogOnStart());

		// A bookmarked title no longer stored drops the bookmark with a toast.
		bookmark("t005", 1);
		activity = start().get();
		answer(DialogInterface.BUTTON_POSITIVE);
		// When the bookmarked title can't be found, a toast shows and no reader starts.
		assertEquals("しおりが見つかりませんでした", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertFalse(dialogOnStart());
	}

	private void bookmark(String titleId, int page) {
		// commit() writes the preferences before the next start reads them.
		context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("BookmarkExists", true)
				.putString("BookmarkTitleId", titleId).putInt("BookmarkPage", page).commit();
	}

	/** Whether a new start shows the bookmark dialog. */
	private boolean dialogOnStart() throws Exception {
		// A start that shows a new dialog changes the latest dialog, so the check is by identity.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		launch();
		return ShadowDialog.getLatestDialog() != before;
	}

	private static void assertViewed(TitleActivity activity, String url) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private static View row(TitleActivity activity, int position) {
		ListView list = list(activity);
		// A null convertView makes the adapter build a fresh row, even for a position that is off
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static TextView rowText(TitleActivity activity) {
		return (TextView) row(activity, 0).findViewById(R.id.titlelist_txt);
	}

	private static int background(TitleActivity activity) {
		// The cast assumes the background is a plain ColorDrawable.
		return ((ColorDrawable) activity.findViewById(R.id.title_fragment_parent).getBackground()).getColor();
	}
}
