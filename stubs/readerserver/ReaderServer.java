/*
 * Stand-in for the reader server, which can't be had here: a small working replacement written
 * from the client's side of the protocol (SSDownloadTask, ContentDownloadTask, DownloadDao). It
 * serves the catalogue in catalogue.json beside it on loopback and takes the requests that a
 * client behind an HTTP proxy sends, so the client's URLs stay as written.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=readerserver.ReaderServer [-Dexec.args=PORT]
 */
package readerserver;

import com.gk.SSReaderLib.net.bean.NetContentBean;
import com.gk.SSReaderLib.net.bean.NetTitleBean;
import com.gk.SSReaderLib.net.bean.SSReaderBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;

public class ReaderServer {

	/**
	 * One revision of the catalogue: a new title with its pages, a rename (a name and no pages),
	 * a replaced page (page and content) or a deleted title.
	 */
	public static class Event {
		public int revision;
		public int genreId;
		public String titleId;
		public String titleName;
		public List<String> pages;
		public int page;
		public String content;
		public boolean delete;
	}

	public static class Catalogue {
		public List<Event> events;
	}

	/** How many revisions one answer of client.action holds at most. */
	static final int REVISIONS_PER_ANSWER = 3;

	private final List<Event> events;
	private final HttpServer server;

	public ReaderServer(int port) throws IOException {
		InputStream in = ReaderServer.class.getResourceAsStream("catalogue.json");
		events = JSON.decode(in, Catalogue.class).events;
		in.close();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Points this JVM's HTTP proxy settings at the server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		SSReaderBean request = JSON.decode(formField(exchange.getRequestBody(), "data"), SSReaderBean.class);
		SSReaderBean answer;
		if (path.endsWith("/client.action")) {
			answer = newerThan(request.getGenreId(), request.getRevision());
		} else if (path.endsWith("/client-get-any-content.action")) {
			NetTitleBean asked = request.getTitleList().get(0);
			answer = pagesOf(asked.getGenreId(), asked.getTitleId());
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = JSON.encode(answer).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static String formField(InputStream in, String name) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		for (String field : body.toString("UTF-8").split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2 && URLDecoder.decode(pair[0], "UTF-8").equals(name)) {
				return URLDecoder.decode(pair[1], "UTF-8");
			}
		}
		return "{}";
	}

	/**
	 * What the genre has above the revision, a few revisions at a time. Every title touched goes
	 * into titleList with the revision that touched it, since the client advances by those alone.
	 * With nothing newer, every list stays absent.
	 */
	SSReaderBean newerThan(int genreId, int revision) {
		SSReaderBean answer = new SSReaderBean();
		List<NetTitleBean> titles = new ArrayList<NetTitleBean>();
		List<NetContentBean> contents = new ArrayList<NetContentBean>();
		List<NetTitleBean> updatedTitles = new ArrayList<NetTitleBean>();
		List<NetContentBean> updatedContents = new ArrayList<NetContentBean>();
		List<NetTitleBean> deletedTitles = new ArrayList<NetTitleBean>();
		for (Event e : events) {
			if (e.genreId != genreId || e.revision <= revision || titles.size() == REVISIONS_PER_ANSWER) {
				continue;
			}
			NetTitleBean title = new NetTitleBean();
			title.setGenreId(genreId);
			title.setTitleId(e.titleId);
			title.setTitleName(nameAt(e));
			title.setRevision(e.revision);
			titles.add(title);
			if (e.delete) {
				deletedTitles.add(title);
			} else if (e.page > 0) {
				updatedContents.add(content(e.titleId, e.page, e.content));
			} else if (e.pages != null) {
				for (int i = 0; i < e.pages.size(); i++) {
					contents.add(content(e.titleId, i + 1, e.pages.get(i)));
				}
			} else {
				updatedTitles.add(title);
			}
		}
		if (!titles.isEmpty()) {
			answer.setTitleList(titles);
			answer.setContentList(contents.isEmpty() ? null : contents);
			answer.setUpdateTitleList(updatedTitles.isEmpty() ? null : updatedTitles);
			answer.setUpdateContentList(updatedContents.isEmpty() ? null : updatedContents);
			answer.setDeleteTitleList(deletedTitles.isEmpty() ? null : deletedTitles);
		}
		return answer;
	}

	/** The title's pages as they stand now; every list absent when it has none. */
	SSReaderBean pagesOf(int genreId, String titleId) {
		List<String> pages = null;
		for (Event e : events) {
			if (e.genreId != genreId || !e.titleId.equals(titleId)) {
				continue;
			}
			if (e.delete) {
				pages = null;
			} else if (e.page > 0) {
				pages.set(e.page - 1, e.content);
			} else if (e.pages != null) {
				pages = new ArrayList<String>(e.pages);
			}
		}
		SSReaderBean answer = new SSReaderBean();
		if (pages != null) {
			List<NetContentBean> contents = new ArrayList<NetContentBean>();
			for (int i = 0; i < pages.size(); i++) {
				contents.add(content(titleId, i + 1, pages.get(i)));
			}
			answer.setContentList(contents);
		}
		return answer;
	}

	/** The title's name as of the event. */
	private String nameAt(Event event) {
		String name = null;
		for (Event e : events) {
			if (e.revision <= event.revision && e.titleId.equals(event.titleId) && e.titleName != null) {
				name = e.titleName;
			}
		}
		return name;
	}

	private static NetContentBean content(String titleId, int page, String text) {
		NetContentBean content = new NetContentBean();
		content.setTitleId(titleId);
		content.setPage(page);
		content.setContent(text);
		return content;
	}

	public static void main(String[] args) throws IOException {
		ReaderServer server = new ReaderServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Reader server stand-in on " + server.server.getAddress()
				+ ": point http.proxyHost and http.proxyPort at it");
	}
}
