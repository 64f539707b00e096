package com.gk.SSReaderLib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gk.SSReaderLib.TitleActivity.TitleFragment;
import com.gk.SSReaderLib.adapter.TitleAdapter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import readerserver.ReaderServer;

/**
 * Starts the app as the launcher does, with the reader server stand-in behind the HTTP proxy
 * settings, and drives it as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static ReaderServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ReaderServer(0);
		server.useAsProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A phone's screen is in touch mode. */
	@Before
	public void touchMode() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** Builds the launcher's activity from the manifest and takes it through its first resume. */
	@SuppressWarnings("unchecked")
	protected static ActivityController<TitleActivity> start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<TitleActivity> launcher = (Class<TitleActivity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	/** Starts the launcher's activity and waits for its first download. */
	protected static ActivityController<TitleActivity> launch() throws Exception {
		ActivityController<TitleActivity> controller = start();
		waitUntil(() -> !fragment(controller.get()).isDownloading());
		return controller;
	}

	/** Runs the main looper until the condition holds; background work runs on real threads. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	protected static TitleFragment fragment(TitleActivity activity) {
		return (TitleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.title_fragment);
	}

	protected static ListView list(TitleActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	protected static TitleAdapter adapter(TitleActivity activity) {
		return (TitleAdapter) list(activity).getAdapter();
	}

	protected static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Each row's title as the list shows it, with "*" for the favourite and "N" for the new mark. */
	protected static List<String> rows(TitleActivity activity) {
		List<String> rows = new ArrayList<String>();
		ListView list = list(activity);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.titlelist_txt)).getText()
					+ (row.findViewById(R.id.favorite_img).getVisibility() == View.VISIBLE ? "*" : "")
					+ (row.findViewById(R.id.newmark_img).getVisibility() == View.VISIBLE ? "N" : ""));
		}
		return rows;
	}

	protected static void pressKey(android.app.Activity activity, int keyCode) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps an item of the newest list dialog. */
	protected static void chooseItem(int index) {
		shadowOf(dialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of the newest dialog. */
	protected static void answer(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
