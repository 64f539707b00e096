/*
 * Drives the title list against the ReaderServer set up as the HTTP proxy. It checks the catalogue
 * download that runs on each resume, and the error toast when the server is down or answers 200
 * with a page that is not JSON. It also checks that Back cancels a request the server never
 * answers, and the fetch of one title's deleted text from a dialog. Each test that points the
 * proxy elsewhere sets it back to the shared server in a finally block, so later tests reach it.
 */
package com.gk.SSReaderLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.gk.SSReaderLib.bean.ContentBean;
import com.gk.SSReaderLib.db.dao.ContentDao;
import com.gk.SSReaderLib.db.dao.TitleDao;
import com.gk.SSReaderLib.function.Config;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import readerserver.ReaderServer;

/**
 * The title download on every resume and the download of one title's pages, against the reader
 * server stand-in.
 */
public class DownloadTest extends AppTestBase {

	/**
	 * The application context, used to query the stored titles and text through the DAOs.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartDownloadsCatalogueOverSeveralAnswersAndNextResumeFindsNothingNew() throws Exception {
		// launch() returns only after the first download is over, so the toast and rows below are
		// final.
		ActivityController<TitleActivity> controller = launch();
		// Three answers of 3, 3 and 1 revisions, then one with nothing newer.
		assertEquals("7件取得しました", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("最後の一話N", "古い手紙N", "夜の散歩（改訂版）N", "坂の上の家*", "春の雨"),
				rows(controller.get()));
		assertEquals(10, new Config(context).getRevisionNum());
		// t004's content count is 3, and its page 2 is read back line by line.
		assertEquals(3, TitleDao.getInstance().getContentCount(context, "t004"));
		List<String> page2 = new ArrayList<String>();
		for (ContentBean line : new ContentDao().getContentList(context, "t004", 2)) {
			page2.add(line.getText());
		}
		// The date line, the text line and a line holding a single space, in that order.
		assertEquals(Arrays.asList("2 ：名無しさん：2011/05/03(火) 20:05:31", "差出人は祖母だった。", " "), page2);
		// The deleted title's pages went with it, and the other genre never came.
		assertEquals(0, TitleDao.getInstance().getContentCount(context, "t005"));
		assertEquals(0, TitleDao.getInstance().getContentCount(context, "x001"));

		// Pausing and resuming starts a second download. It must report nothing new and leave the
		// five rows unchanged.
		controller.pause().resume();
		waitUntil(() -> !fragment(controller.get()).isDownloading());
		assertEquals("最新の状態です", ShadowToast.getTextOfLatestToast());
		assertEquals(5, list(controller.get()).getCount());
	}

	@Test
	public void stoppedServerGivesNetworkErrorToast() throws Exception {
		// A server started and stopped at once leaves the proxy pointing at a port with nothing
		// listening.
		ReaderServer stopped = new ReaderServer(0);
		stopped.useAsProxy();
		stopped.stop();
		try {
			ActivityController<TitleActivity> controller = launch();
			assertEquals("エラー : 通信ができません", ShadowToast.getTextOfLatestToast());
			// After the failure the progress bar is hidden, and the list keeps only the two rows
			// already in the database.
			assertEquals(View.GONE, controller.get().findViewById(R.id.progressbar).getVisibility());
			assertEquals(2, list(controller.get()).getCount());
		} finally {
			// Points the proxy back at the shared server for the tests that follow.
			server.useAsProxy();
		}
	}

	/** A network's login page, answered with 200 in place of the server's JSON. */
	private static HttpServer loginPage() throws Exception {
		// Port 0 picks a free loopback port. The proxy port property set below then sends the
		// app's requests here.
		HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		portal.createContext("/", exchange -> {
			byte[] page = "<html><body>ログインしてください</body></html>".getBytes("UTF-8");
			// A 200 status passes HttpConnection's check, so the page is returned. The error toast
			// then has to come from the body not being JSON.
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		portal.start();
		System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
		return portal;
	}

	@Test
	public void pageThatIsNotJsonGivesNetworkErrorToast() throws Exception {
		HttpServer portal = loginPage();
		try {
			TitleActivity activity = launch().get();
			assertEquals("エラー : 通信ができません", ShadowToast.getTextOfLatestToast());
			assertEquals(2, list(activity).getCount());
		} finally {
			portal.stop(0);
			server.useAsProxy();
		}
	}

	@Test
	public void backDuringDownloadCancelsIt() throws Exception {
		// A server that takes the request and never answers until it is closed.
		ServerSocket hung = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		List<Socket> taken = new ArrayList<Socket>();
		// accept() blocks, so it runs on its own thread. The accepted socket is kept so it can be
		// closed later.
		Thread acceptor = new Thread(() -> {
			try {
				taken.add(hung.accept());
			} catch (Exception e) {
			}
		});
		acceptor.start();
		System.setProperty("http.proxyPort", String.valueOf(hung.getLocalPort()));
		try {
			// start() rather than launch(), because this download never ends on its own while the
			// server stays silent.
			ActivityController<TitleActivity> controller = start();
			TitleActivity activity = controller.get();
			assertTrue(fragment(activity).isDownloading());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar).getVisibility());

			// Back during the download cancels it instead of finishing the activity.
			pressKey(activity, KeyEvent.KEYCODE_BACK);
			assertFalse(activity.isFinishing());
			// Waiting for accept() makes sure the request was really taken. Closing the sockets
			// then ends the blocked read, so the cancelled task can finish and show its toast.
			acceptor.join(5000);
			for (Socket socket : taken) {
				socket.close();
			}
			waitUntil(() -> !fragment(activity).isDownloading());
			assertEquals("中断しました", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
		} finally {
			// Closing the listening socket also ends the acceptor thread if it never got a
			// connection; its exception is swallowed.
			hung.close();
			server.useAsProxy();
		}
	}

	@Test
	public void titleWithDeletedContentOffersDownloadAndYesMakesItReadable() throws Exception {
		TitleActivity activity = launch().get();
		// Edit mode, check 夜の散歩, delete its content after confirming.
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(3);
		// Row 2 is t003, whose content count is checked after the deletion.
		shadowOf(list(activity)).performItemClick(2);
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		chooseItem(4);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The deletion finishes off the main thread, so the test polls for its toast.
		waitUntil(() -> "本文データを削除しました".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, TitleDao.getInstance().getContentCount(context, "t003"));
		// The row's content flag is now 0, and a tap on it opens a dialog instead of the reader.
		assertEquals(0, adapter(activity).getItem(2).getContentDataInfo());

		shadowOf(list(activity)).performItemClick(2);
		assertTrue(dialog().isShowing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// The first attempt reaches the login page, so the fetch fails and t003 keeps no text.
		HttpServer portal = loginPage();
		try {
			answer(DialogInterface.BUTTON_POSITIVE);
			waitUntil(() -> "エラー : 通信ができません".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, TitleDao.getInstance().getContentCount(context, "t003"));
		} finally {
			portal.stop(0);
			server.useAsProxy();
		}

		// With the proxy back on the shared server, the second attempt stores two entries and the
		// flag becomes 1.
		shadowOf(list(activity)).performItemClick(2);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> adapter(activity).getItem(2).getContentDataInfo() == 1);
		assertEquals(2, TitleDao.getInstance().getContentCount(context, "t003"));

		// Now the tap goes straight to ContentActivity.
		shadowOf(list(activity)).performItemClick(2);
		assertEquals(ContentActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
