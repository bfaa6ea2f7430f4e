// Stand-in for the Fenvira e-learning service (test double in stubs/), not the real service: its HTTP side.
package stub.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The Fenvira service as the desktop client talks to it, on 127.0.0.1 only: login, detail
 * (synchronize), version, files (with the .ltn torrents), a connectivity check and a Live View
 * page. Every answer is computed from the request and from {@code <dataDir>/service.json}, which
 * is read again for each request. What each user last received is kept in memory, to tell which
 * rows changed since.
 */
public class FenviraService {

	private static final InetAddress HOST = loopback();

	private final File dataDir, filesDir;
	private final int requestedPort;
	private HttpServer server;
	private ExecutorService pool;
	private Lightning lightning;
	private String base;
	/** uid -> "db|kind|id" -> what that user last received of the row (Unit.print()). */
	private final Map<String, Map<String, String[]>> delivered = new HashMap<>();
	/** uid -> activity log entries received (track_details). */
	private final Map<String, List<JSONObject>> activity = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	public FenviraService(File dataDir, int port) {
		this.dataDir = dataDir;
		this.filesDir = new File(dataDir, "files");
		this.requestedPort = port;
	}

	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(HOST, requestedPort), 0);
		server.createContext("/api/database/login", ex -> handle(ex, "POST", this::login));
		server.createContext("/api/database/detail", ex -> handle(ex, "POST", this::detail));
		server.createContext("/api/database/version", ex -> handle(ex, "GET", this::version));
		server.createContext("/files/", ex -> handle(ex, "GET", this::file));
		server.createContext("/check", ex -> handle(ex, "GET", e -> send(e, 200, "text/plain; charset=utf-8", "OK\n")));
		server.createContext("/live", ex -> handle(ex, "GET", this::live));
		server.createContext("/", ex -> handle(ex, "GET", e -> send(e, 404, "text/plain", "not found\n")));
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "fenvira-service");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
		base = "http://" + HOST.getHostAddress() + ":" + getPort();
		lightning = new Lightning(HOST, requestedPort == 0 ? freePort() : getPort() + 1);
		// torrents of every file the data delivers through lightning, made before anyone asks
		JSONObject institutions = load().getJSONObject("institutions");
		for (String root : institutions.keySet())
			Catalog.build(institutions.getJSONObject(root), urls());
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		if (pool != null)
			pool.shutdownNow();
		if (lightning != null)
			lightning.stop();
		server = null;
		lightning = null;
	}

	/** The activity log entries received from the user so far. */
	public synchronized List<JSONObject> activity(String uid) {
		return new ArrayList<>(activity.getOrDefault(uid, List.of()));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The tracker's port (the service's port + 1 when a port was given). */
	public int getTrackerPort() {
		return lightning.port();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		FenviraService service = new FenviraService(new File(args.length > 1 ? args[1] : "stubs/data"), port);
		service.start();
		Runtime.getRuntime().addShutdownHook(new Thread(service::stop));
		String b = service.base;
		System.out.println("Fenvira service stand-in on " + b + " (data " + service.dataDir + ")");
		System.out.println("  API base    " + b + "/api/   (login, detail, version under database/)");
		System.out.println("  files       " + b + "/files/");
		System.out.println("  check       " + b + "/check");
		System.out.println("  live view   " + b + "/live");
		System.out.println("  tracker     http://127.0.0.1:" + service.getTrackerPort() + "/announce");
		System.out.println("  client: -Dfenvira.api=" + b + "/api/ -Dfenvira.check=" + b + "/check -Dfenvira.live=" + b + "/live");
		new CountDownLatch(1).await();
	}

	// ---------------------------------------------------------------- endpoints

	private void login(HttpExchange ex) throws Exception {
		Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		JSONObject data = load();
		JSONObject user = null;
		for (JSONObject u : Catalog.objects(data.getJSONArray("users")))
			if (u.getString("username").equals(form.get("username")) && u.getString("password").equals(form.get("password")))
				user = u;
		if (user == null) {
			System.out.println("[login] refused: " + form.get("username"));
			sendJson(ex, 401, new JSONObject().put("error", "Invalid username or password"));
			return;
		}
		String uid = user.getString("uid");
		JSONArray track = new JSONArray(), lcTable = new JSONArray(), table = new JSONArray(), insert = new JSONArray(),
				html = new JSONArray(), quiz = new JSONArray(), course = new JSONArray(), library = new JSONArray();
		Map<String, String[]> memo = new HashMap<>();
		for (String root : roots(user)) {
			JSONObject inst = data.getJSONObject("institutions").getJSONObject(root);
			String db = inst.getString("db");
			track.put(new JSONObject().put("db", db).put("root", root).toString());
			JSONArray lc = new JSONArray().put(Catalog.create("lc_table")).put(Catalog.create("lc_rsrc"));
			JSONArray tb = new JSONArray(), in = new JSONArray(), ht = new JSONArray(), qz = new JSONArray(), co = new JSONArray(),
					lib = new JSONArray();
			for (String t : Catalog.SCHEMA.keySet())
				if (!t.equals("lc_table") && !t.equals("lc_rsrc"))
					tb.put(Catalog.create(t));
			for (Catalog.Unit u : Catalog.build(inst, urls())) {
				switch (u.kind) {
				case "lc_table": case "lc_rsrc": lc.put(u.insert()); break;
				case "library": lib.put(u.insert()); break;
				case "quiz_list": case "question_list": qz.put(u.insert()); break;
				default: co.put(u.insert()); // courses, course_resource, quiz, questions
				}
				u.fileInserts().forEach(in::put);
				if (u.html != null)
					ht.put(new JSONObject().put("nid", u.id + ".html").put("body", u.html).toString());
				memo.put(db + "|" + u.kind + "|" + u.id, u.print());
			}
			Catalog.notifications(inst).forEach(in::put);
			lcTable.put(lc);
			table.put(tb);
			insert.put(in);
			html.put(ht);
			quiz.put(qz);
			course.put(co);
			library.put(lib);
		}
		synchronized (this) {
			delivered.put(uid, memo);
		}
		JSONArray names = new JSONArray(), images = new JSONArray();
		JSONObject appImages = data.optJSONObject("app_images");
		for (String name : appImages == null ? new TreeSet<String>() : new TreeSet<>(appImages.keySet())) {
			names.put(name);
			images.put(urls().file(appImages.getString(name)));
		}
		JSONObject sequel = new JSONObject().put("config", new JSONArray().put(data.optJSONObject("config") == null ? "{}"
				: data.getJSONObject("config").toString()))
				.put("app_images", new JSONArray().put(new JSONObject().put("files", names).put("images", images)))
				.put("LC_Table", lcTable).put("table", table).put("insert", insert).put("html", html).put("quiz", quiz)
				.put("course", course).put("library", library);
		JSONObject answer = new JSONObject().put("uid", uid).put("username", user.getString("username"))
				.put("degree", user.optString("degree", "")).put("sessid", token(26)).put("session_name", "SESS" + token(16))
				.put("college", user.optString("college", "")).put("picture", urls().file(user.getString("picture")))
				.put("track", track).put("sequel", sequel);
		System.out.println("[login] " + user.getString("username") + " (uid " + uid + "): " + roots(user));
		sendJson(ex, 200, answer);
	}

	private void detail(HttpExchange ex) throws Exception {
		JSONObject request = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String uid = request.optString("uid", "");
		JSONObject data = load();
		JSONObject user = null;
		for (JSONObject u : Catalog.objects(data.getJSONArray("users")))
			if (u.getString("uid").equals(uid))
				user = u;
		System.out.println("[detail] uid " + uid + (user == null ? " (unknown)" : " (" + user.getString("username") + ")"));
		if (user == null) {
			sendJson(ex, 401, new JSONObject().put("error", "unknown user"));
			return;
		}
		// what the client has: db -> kind -> ids; and its activity log
		Map<String, Map<String, Set<Long>>> has = new LinkedHashMap<>();
		for (JSONObject d : Catalog.objects(request.optJSONArray("details"))) {
			String table = d.optString("table"), db = d.optString("db");
			JSONArray ids = d.optJSONArray("nid");
			if (table.equals("track_details")) {
				for (JSONObject a : Catalog.objects(ids)) {
					System.out.println("  activity: " + a);
					synchronized (this) {
						activity.computeIfAbsent(uid, k -> new ArrayList<>()).add(a);
					}
				}
				continue;
			}
			Map<String, Set<Long>> kinds = has.computeIfAbsent(db, k -> new LinkedHashMap<>());
			Set<Long> set = kinds.computeIfAbsent(table, k -> new TreeSet<>());
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject o = ids.getJSONObject(i);
				if (table.equals("course_list"))
					for (JSONObject r : Catalog.objects(o.optJSONArray("resource")))
						set.add(Long.parseLong(r.get("nid").toString()));
				else if (o.has("nid"))
					set.add(Long.parseLong(o.get("nid").toString()));
			}
		}
		for (Map.Entry<String, Map<String, Set<Long>>> e : has.entrySet())
			System.out.println("  " + e.getKey() + ": " + e.getValue());

		JSONArray resync = new JSONArray(), update = new JSONArray(), newlc = new JSONArray(), deleted = new JSONArray(),
				newinsert = new JSONArray(), quiz = new JSONArray(), noti = new JSONArray(), nids = new JSONArray();
		Set<String> served = new HashSet<>();
		for (String root : roots(user)) {
			JSONObject inst = data.getJSONObject("institutions").getJSONObject(root);
			String db = inst.getString("db");
			if (!has.containsKey(db)) {
				System.out.println("  " + db + " (" + root + ") not on the client: skipped");
				continue;
			}
			served.add(db);
			synchronized (this) {
				compare(uid, root, db, inst, has.get(db), resync, update, newlc, deleted, newinsert, quiz, nids);
			}
			noti.put(new JSONObject().put("db", db).put("query", new JSONArray(Catalog.notifications(inst))));
		}
		for (String db : has.keySet())
			if (!served.contains(db))
				System.out.println("  " + db + " is not one of this user's institutions: ignored");
		JSONObject answer = new JSONObject().put("resync", resync).put("update", update).put("newlc", newlc)
				.put("deleted", deleted).put("newinsert", newinsert).put("quiz", quiz).put("noti", noti).put("nid", nids);
		System.out.println("  answer: update " + count(update) + ", newlc " + count(newlc) + ", deleted " + count(deleted)
				+ ", newinsert " + count(newinsert) + ", quiz " + count(quiz) + ", nid " + nids);
		sendJson(ex, 200, answer);
	}

	/** Compares what the client of this institution has with the data now, adding to the answer's arrays. */
	private void compare(String uid, String root, String db, JSONObject inst, Map<String, Set<Long>> has, JSONArray resync,
			JSONArray update, JSONArray newlc, JSONArray deleted, JSONArray newinsert, JSONArray quiz, JSONArray nids) {
		Map<String, String[]> memo = delivered.computeIfAbsent(uid, k -> new HashMap<>());
		List<Catalog.Unit> units = Catalog.build(inst, urls());
		Map<String, Set<Long>> now = new HashMap<>();
		for (Catalog.Unit u : units)
			now.computeIfAbsent(u.kind, k -> new HashSet<>()).add(u.id);
		// the client sends no quiz ids: a quiz is there when one of its questions is
		Set<Long> quizzes = new HashSet<>();
		for (Catalog.Unit u : units)
			if (u.kind.equals("question") && has.getOrDefault("question", Set.of()).contains(u.id))
				quizzes.add(u.parent);
		has.put("quiz", quizzes);

		List<String> upd = new ArrayList<>(), lc = new ArrayList<>(), del = new ArrayList<>(), ins = new ArrayList<>(),
				qz = new ArrayList<>(), gone = new ArrayList<>();
		JSONArray updHtml = new JSONArray(), lcHtml = new JSONArray(), insHtml = new JSONArray();
		Set<Long> newCircles = new HashSet<>();
		for (Catalog.Unit u : units) {
			String key = db + "|" + u.kind + "|" + u.id;
			String[] print = u.print();
			if (!has.getOrDefault(u.kind, Set.of()).contains(u.id)) {
				// a new circle goes to newlc with its resources; every other new row to newinsert
				if (u.kind.equals("lc_table"))
					newCircles.add(u.id);
				boolean inLc = u.kind.equals("lc_table") || (u.kind.equals("lc_rsrc") && newCircles.contains(u.parent));
				List<String> q = inLc ? lc : ins;
				q.add(u.insert());
				q.addAll(u.fileInserts());
				if (u.html != null)
					(inLc ? lcHtml : insHtml).put(html(u, root));
			} else {
				String[] old = memo.get(key);
				if (old != null && !Arrays.equals(old, print)) {
					List<String> q = Catalog.isQuizKind(u.kind) ? qz : upd;
					if (!old[0].equals(print[0]) || !old[3].equals(print[3]))
						q.add(u.update());
					if (!old[1].equals(print[1])) {
						// files changed: the old ones go (the client deletes them first), the new ones are downloaded
						gone.add(Long.toString(u.id));
						q.addAll(Catalog.fileDeletes(u.id));
						q.addAll(u.fileInserts());
					}
					if (!old[2].equals(print[2]) && u.html != null)
						updHtml.put(html(u, root));
				}
			}
			memo.put(key, print);
		}
		// what the client has that the data no longer has; quizzes known from what was delivered
		Set<Long> memoQuizzes = new TreeSet<>();
		for (String key : memo.keySet())
			if (key.startsWith(db + "|quiz|"))
				memoQuizzes.add(Long.parseLong(key.substring(key.lastIndexOf('|') + 1)));
		has.put("quiz", memoQuizzes);
		for (String kind : Catalog.KINDS.keySet()) {
			for (long id : has.getOrDefault(kind, Set.of())) {
				if (now.getOrDefault(kind, Set.of()).contains(id))
					continue;
				del.add(Catalog.delete(kind, id));
				if (Catalog.hasFiles(kind)) {
					del.addAll(Catalog.fileDeletes(id));
					gone.add(Long.toString(id));
				}
				memo.remove(db + "|" + kind + "|" + id);
			}
		}
		// tables the answer writes to, made sure of before update / newlc / deleted / newinsert run
		JSONArray schema = new JSONArray();
		Catalog.SCHEMA.keySet().forEach(t -> schema.put(Catalog.create(t)));
		resync.put(new JSONObject().put("db", db).put("query", schema));
		put(update, db, upd, updHtml);
		put(newlc, db, lc, lcHtml);
		put(deleted, db, del, null);
		put(newinsert, db, ins, insHtml);
		put(quiz, db, qz, null);
		if (!gone.isEmpty())
			nids.put(new JSONObject().put("db", db).put("nid", new JSONArray(gone)));
	}

	private static void put(JSONArray target, String db, List<String> query, JSONArray html) {
		if (query.isEmpty() && (html == null || html.isEmpty()))
			return;
		JSONObject o = new JSONObject().put("db", db).put("query", new JSONArray(query));
		if (html != null)
			o.put("html", html);
		target.put(o);
	}

	private static JSONObject html(Catalog.Unit u, String root) {
		return new JSONObject().put("nid", u.id + ".html").put("body", u.html).put("root", root);
	}

	private void version(HttpExchange ex) throws Exception {
		JSONObject release = load().getJSONObject("release");
		sendJson(ex, 200, new JSONObject().put("version", release.getString("version")).put("file", urls().file(release.getString("file"))));
	}

	private void file(HttpExchange ex) throws Exception {
		String rel = ex.getRequestURI().getPath().substring("/files/".length());
		if (rel.startsWith("ltn/") && rel.endsWith(".ltn")) {
			byte[] torrent = lightning.ltn(rel.substring(4));
			if (torrent != null) {
				send(ex, 200, "application/x-bittorrent", torrent);
				return;
			}
		}
		File root = filesDir.getCanonicalFile(), f = new File(root, rel).getCanonicalFile();
		if (!f.toPath().startsWith(root.toPath()) || f.equals(root)) {
			send(ex, 403, "text/plain", "forbidden\n");
		} else if (!f.isFile()) {
			send(ex, 404, "text/plain", "not found\n");
		} else {
			send(ex, 200, Catalog.mimeType(f.getName()), Files.readAllBytes(f.toPath()));
		}
	}

	private void live(HttpExchange ex) throws Exception {
		StringBuilder list = new StringBuilder();
		JSONObject institutions = load().getJSONObject("institutions");
		for (String root : new TreeSet<>(institutions.keySet()))
			list.append("<li>").append(institutions.getJSONObject(root).optString("name", root).replace("<", "&lt;")).append("</li>");
		send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Fenvira portal</title>"
				+ "</head><body style=\"font-family:sans-serif;color:#3e693b\"><h1>Fenvira portal</h1>"
				+ "<p>Welcome to Fenvira. Learning circles, quizzes, courses and the library of these institutions are online:</p><ul>"
				+ list + "</ul><p>Use Synchronize in Fenvira Desktop to bring them to this computer.</p></body></html>");
	}

	// ---------------------------------------------------------------- helpers

	private interface Endpoint {
		void run(HttpExchange ex) throws Exception;
	}

	private void handle(HttpExchange ex, String method, Endpoint endpoint) throws IOException {
		try (ex) {
			String m = ex.getRequestMethod();
			if (!m.equals(method) && !(method.equals("GET") && m.equals("HEAD"))) {
				send(ex, 405, "text/plain", "method not allowed\n");
				return;
			}
			endpoint.run(ex);
		} catch (Exception e) {
			System.out.println("[error] " + ex.getRequestURI() + ": " + e);
			try {
				send(ex, 500, "text/plain", "error: " + e + "\n");
			} catch (IOException | RuntimeException ignored) {
				// the answer had started already
			}
		}
	}

	private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
		send(ex, status, "application/json; charset=utf-8", body.toString());
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}

	private JSONObject load() throws IOException {
		try (InputStream in = Files.newInputStream(new File(dataDir, "service.json").toPath())) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static List<String> roots(JSONObject user) {
		List<String> roots = new ArrayList<>();
		user.getJSONArray("institutions").forEach(r -> roots.add(r.toString()));
		return roots;
	}

	private Catalog.Urls urls() {
		return new Catalog.Urls() {
			@Override
			public String file(String relPath) {
				try {
					return new URI("http", null, HOST.getHostAddress(), getPort(), "/files/" + relPath, null, null).toASCIIString();
				} catch (Exception e) {
					throw new IllegalArgumentException(relPath, e);
				}
			}

			@Override
			public String ltn(String relPath) {
				try {
					return base + "/files/ltn/" + lightning.ensure(new File(filesDir, relPath));
				} catch (Exception e) {
					System.out.println("[lightning] " + relPath + " goes directly: " + e);
					return null;
				}
			}
		};
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private String token(int length) {
		StringBuilder s = new StringBuilder();
		while (s.length() < length)
			s.append(Integer.toHexString(random.nextInt(16)));
		return s.toString();
	}

	private static int count(JSONArray entries) {
		int n = 0;
		for (JSONObject o : Catalog.objects(entries))
			n += o.getJSONArray("query").length();
		return n;
	}

	private static InetAddress loopback() {
		try {
			return InetAddress.getByAddress("localhost", new byte[] { 127, 0, 0, 1 });
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, HOST)) {
			return s.getLocalPort();
		}
	}
}
