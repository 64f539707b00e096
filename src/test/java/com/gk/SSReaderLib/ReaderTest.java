/*
 * Reads titles in ContentActivity, started from the exact intent the title list asked for. The
 * list is paused and stopped by hand while the reader runs. On the way back it is restarted, given
 * the reader's result code through receiveResult, and then resumed. Helpers find each page's
 * ListFragment by the ViewPager's fragment tag, and fake swipes and double taps with hand-built
 * motion events. The tests cover lines and dividers, the page label that hides on scroll, double
 * taps at the edge, the menu's theme, font, bookmark, favourite and quit items, and the bookmark
 * offered on the next start.
 */
package com.gk.SSReaderLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gk.SSReaderLib.function.Bookmark;
import com.gk.SSReaderLib.function.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Reading one title's pages, with the reader started the way the title list starts it.
 */
public class ReaderTest extends AppTestBase {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The title list, the intent it asked to start and the reader built from that intent. open,
	 * startReader and back all share them.
	 */
	private ActivityController<TitleActivity> title;
	private Intent request;
	private ActivityController<ContentActivity> reader;

	/** Taps a row of the list and starts the reader that the tap asks for. */
	private ContentActivity open(int row) throws Exception {
		shadowOf(list(title.get())).performItemClick(row);
		return startReader();
	}

	private ContentActivity startReader() throws Exception {
		// The list starts the reader for a result, so the request comes from the for-result queue.
		// It is kept so back() can answer it.
		request = shadowOf(title.get()).getNextStartedActivityForResult().intent;
		title.pause().stop();
		reader = Robolectric.buildActivity(ContentActivity.class, request).setup();
		// Lines load off the main thread, so this polls until the current page shows more than one
		// line.
		waitUntil(() -> lines(current()).getCount() > 1);
		return reader.get();
	}

	/** Back from the reader to the list, which gets the reader's result. */
	private void back() throws Exception {
		pressKey(reader.get(), KeyEvent.KEYCODE_BACK);
		assertTrue(reader.get().isFinishing());
		// The list is restarted and started, receives the reader's result code, and only then
		// resumes.
		title.restart().start();
		shadowOf(title.get()).receiveResult(request, shadowOf(reader.get()).getResultCode(), null);
		title.resume();
		// The reader is torn down after the list resumes. The wait then lets the download started
		// by that resume finish.
		reader.pause().stop().destroy();
		waitUntil(() -> !fragment(title.get()).isDownloading());
	}

	private int current() {
		return ((ViewPager) reader.get().findViewById(R.id.viewpager)).getCurrentItem();
	}

	private ListFragment page(int position) {
		// The tag has the form android:switcher:<pager id>:<position> that FragmentPagerAdapter
		// gives its pages. A page not yet created yields null.
		return (ListFragment) reader.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}

	private ListView lines(int position) {
		ListFragment page = page(position);
		// An empty ListView is returned when the page or its view does not exist yet, so the waits
		// can poll getCount without null checks.
		return page == null || page.getView() == null ? new ListView(context) : page.getListView();
	}

	private View line(int position, int line) {
		ListView list = lines(position);
		// The row is built fresh from the adapter rather than found on screen, so rows scrolled
		// out of view can be checked as well.
		return list.getAdapter().getView(line, null, list);
	}

	private TextView lineText(int position, int line) {
		return (TextView) line(position, line).findViewById(R.id.contentlist_txt);
	}

	private int background(int position) {
		// The colour is read from the page root's ColorDrawable background, which the theme sets.
		return ((ColorDrawable) page(position).getView().findViewById(R.id.content_fragment_parent)
				.getBackground()).getColor();
	}

	private void scrollTo(ListView list, int line) {
		// Idling the main looper after setSelection lets the scroll callbacks run before the
		// label's visibility is checked.
		list.setSelection(line);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void swipeLeft() {
		ViewPager pager = (ViewPager) reader.get().findViewById(R.id.viewpager);
		long down = SystemClock.uptimeMillis();
		// The swipe moves left from x 300 in five 50-pixel steps to x 50 within 60 ms, which is
		// enough to flip exactly one page.
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int step = 1; step <= 5; step++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
					300 - step * 50, 200, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 50, 200, 0));
		// A second of looper time lets the pager settle before current() is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	public void readsOnePagePerSwipeWithLabelDividersAndFont() throws Exception {
		title = launch();
		ContentActivity activity = open(0);
		assertEquals("最後の一話", text(activity, R.id.titlebar_txt));
		assertEquals("1 / 2", text(activity, R.id.pageinfo));
		assertEquals(3, lines(0).getCount());
		// The date line is the green divider with its post number; the others are plain lines.
		assertEquals(View.VISIBLE, line(0, 0).findViewById(R.id.separator).getVisibility());
		assertEquals(" 1", lineText(0, 0).getText().toString());
		assertEquals(Config.COLOR_GREEN, lineText(0, 0).getCurrentTextColor());
		assertEquals(View.GONE, line(0, 1).findViewById(R.id.separator).getVisibility());
		assertEquals("これで最後にする。", lineText(0, 1).getText().toString());
		assertEquals(Config.COLOR_WHITE_TXT, lineText(0, 1).getCurrentTextColor());
		// The font file is copied into the app's files directory, and the lines use it instead of
		// the default typeface.
		assertTrue(new File(context.getFilesDir(), "monaya.ttf").length() > 0);
		assertNotNull(lineText(0, 1).getTypeface());
		assertNotEquals(Typeface.DEFAULT, lineText(0, 1).getTypeface());

		swipeLeft();
		assertEquals(1, current());
		assertEquals("2 / 2", text(activity, R.id.pageinfo));
		waitUntil(() -> lines(1).getCount() > 1);
		assertEquals(44, lines(1).getCount());
		assertEquals(" 2", lineText(1, 0).getText().toString());
		assertEquals("40行目。", lineText(1, 41).getText().toString());

		View label = activity.findViewById(R.id.pageinfo);
		// The page label hides at the last line and shows again at the top.
		scrollTo(lines(1), 43);
		assertEquals(View.GONE, label.getVisibility());
		scrollTo(lines(1), 0);
		assertEquals(View.VISIBLE, label.getVisibility());
	}

	@Test
	public void doubleTapAtTheRightEdgeJumpsToTopOrBottom() throws Exception {
		title = launch();
		open(0);
		swipeLeft();
		waitUntil(() -> lines(1).getCount() > 1);
		ListView list = lines(1);
		// Five pixels inside the right edge, the zone where a double tap jumps.
		int right = list.getWidth() - 5;
		scrollTo(list, 20);
		doubleTap(list, right, list.getHeight() - 10);
		assertEquals(43, list.getLastVisiblePosition());
		doubleTap(list, right, 10);
		assertEquals(0, list.getFirstVisiblePosition());
		// Away from the right edge, or in the middle, nothing jumps.
		scrollTo(list, 20);
		doubleTap(list, list.getWidth() / 2, 10);
		doubleTap(list, right, list.getHeight() / 2);
		assertEquals(20, list.getFirstVisiblePosition());
	}

	private static void doubleTap(ListView list, float x, float y) {
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// i / 2 * 100 gives down times 0, 0, 100 and 100, so each tap's DOWN and UP share one
			// down time. The event times step 0, 50, 100 and 150, which makes two taps 100 ms
			// apart.
			list.dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 100, t + i * 50, actions[i], x, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void menuChangesThemeAndFontOnNeighboursBookmarksFavouritesAndQuits() throws Exception {
		title = launch();
		ContentActivity activity = open(0);
		// Page 2 is also waited for, so the theme and font change can be checked on both created
		// pages.
		waitUntil(() -> lines(1).getCount() > 1);
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		// Menu items by index, as the asserts show: 0 theme, 1 font size, 2 bookmark, 3 favourite,
		// 4 quit.
		chooseItem(0);
		assertEquals(Config.COLOR_WHITE_BG, background(0));
		assertEquals(Config.COLOR_WHITE_BG, background(1));
		assertEquals(Config.THEME_WHITE, new Config(context).getTheme());

		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(1);
		// Item 4 of the size list stores 4 in Config and gives the lines a text size of 12 on both
		// pages.
		chooseItem(4);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(12f, lineText(0, 1).getTextSize(), 0.01);
		assertEquals(12f, lineText(1, 1).getTextSize(), 0.01);
		assertEquals(4, new Config(context).getContentFontSize());

		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(2);
		assertEquals("しおりをはさみました", ShadowToast.getTextOfLatestToast());
		Bookmark bookmark = new Bookmark(context);
		assertTrue(bookmark.checkBookmark());
		assertEquals("t006", bookmark.getBookmarkTitleId());
		// The pager is still at position 0 here, so the stored page counts from 1.
		assertEquals(1, bookmark.getBookmarkPage());

		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(3);
		assertEquals("お気に入り登録しました", ShadowToast.getTextOfLatestToast());
		// A freshly launched list already shows the favourite, so the change is saved at once.
		assertEquals("最後の一話*", rows(launch().get()).get(0));
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(3);
		assertEquals("お気に入り解除しました", ShadowToast.getTextOfLatestToast());
		assertEquals("最後の一話", rows(launch().get()).get(0));

		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(4);
		// Quit finishes the list as well as the reader.
		assertTrue(activity.isFinishing());
		assertTrue(title.get().isFinishing());
	}

	@Test
	public void backInTheListShowsFavouriteAndOffersTheBookmarkOnNextStart() throws Exception {
		title = launch();
		ContentActivity activity = open(0);
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(3);
		// Back lets the list resume and reload, which shows the new favourite.
		back();
		assertEquals("最後の一話*", rows(title.get()).get(0));

		activity = open(0);
		swipeLeft();
		waitUntil(() -> lines(1).getCount() > 1);
		scrollTo(lines(1), 20);
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(2);
		back();
		// The resume after back downloads again and finds nothing newer.
		assertEquals("最新の状態です", ShadowToast.getTextOfLatestToast());

		// A new start of the list offers the bookmark. Accepting it starts the reader at the saved
		// page and line.
		title = start();
		answer(DialogInterface.BUTTON_POSITIVE);
		activity = startReader();
		assertEquals(1, current());
		assertEquals("2 / 2", text(activity, R.id.pageinfo));
		waitUntil(() -> lines(1).getCount() > 1);
		assertEquals("しおりを読み込みました", ShadowToast.getTextOfLatestToast());
		assertEquals(20, lines(1).getFirstVisiblePosition());
		// Once the bookmark has been loaded it is cleared.
		assertEquals(false, new Bookmark(context).checkBookmark());
	}
}
