// Stand-in for the game's rank server (the host GameHttpHelper posts to) and for the network-time
// host: an in-memory HTTP server on 127.0.0.1. Paths ending in add, score and ranking answer as
// GameHttpHelper and ItemListLayer read them; every answer carries a Date header.
package rankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankServer implements HttpHandler {

	private static final int TOP = 50;

	private HttpServer server;
	private int port;
	private int lastId;
	private final Map<Integer, String> names = new HashMap<Integer, String>();
	private final Map<String, Integer> scores = new HashMap<String, Integer>(); // "SType:UID" -> score

	/** Starts on a free port of 127.0.0.1 and returns it. */
	public int start() throws Exception {
		return start(0);
	}

	/** Starts on the given port (0: a free one), e.g. again on the port of a stopped run, keeping the data. */
	public int start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		this.port = server.getAddress().getPort();
		return this.port;
	}

	/** Not synchronized: stop waits for a request in handle, which takes the lock. */
	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The value for the system properties game.server and game.time.url. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	public synchronized void handle(HttpExchange ex) {
		try {
			Map<String, String> form = parseForm(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			String body = "";
			if (path.endsWith("/add")) {
				String name = form.get("UName");
				body = "0";
				if (name != null) {
					names.put(++lastId, name);
					body = "" + lastId;
				}
			} else if (path.endsWith("/score")) {
				scores.put(form.get("SType") + ":" + Integer.parseInt(form.get("UID")), Integer.parseInt(form.get("Score")));
				body = "1";
			} else if (path.endsWith("/ranking")) {
				body = ranking(form.get("SType"), form.get("UID"));
			}
			send(ex, body);
		} catch (Exception e) {
			send(ex, "0");
		}
	}

	/** {"rank":[uid,"nick",score],...}: the top TOP, highest first, plus the asking player's own rank. */
	private String ranking(String type, String uid) throws Exception {
		List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>();
		for (Map.Entry<String, Integer> e : scores.entrySet()) {
			if (e.getKey().startsWith(type + ":")) {
				list.add(e);
			}
		}
		Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				int c = b.getValue().compareTo(a.getValue());
				return c != 0 ? c : a.getKey().compareTo(b.getKey());
			}
		});
		JSONObject json = new JSONObject();
		for (int i = 0; i < list.size(); i++) {
			int id = Integer.parseInt(list.get(i).getKey().substring(type.length() + 1));
			if (i < TOP || String.valueOf(id).equals(uid)) {
				String name = names.get(id);
				json.put("" + (i + 1), new JSONArray().put(id).put(name == null ? "" : name).put(list.get(i).getValue()));
			}
		}
		return json.toString();
	}

	private static Map<String, String> parseForm(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(buf.toByteArray(), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void send(HttpExchange ex, String body) {
		try {
			byte[] bytes = body.getBytes("UTF-8");
			ex.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			// the client went away
		} finally {
			ex.close();
		}
	}
}
