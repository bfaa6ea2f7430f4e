// Stand-in for the Fenvira e-learning service (test double in stubs/), not the real service: the rows and SQL of one institution.
package stub.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns one institution of service.json into the rows the desktop client keeps in its SQLite
 * database, and writes the SQL that creates, inserts, updates and deletes them. Each row is a
 * {@link Unit}: one row of a main table, keyed by that table's id column, with the attachment and
 * download rows and the html page that belong to it.
 */
final class Catalog {

	/** Builds the URLs the rows carry. {@code ltn} answers the .ltn URL, or null when it cannot. */
	interface Urls {
		String file(String relPath);

		String ltn(String relPath);
	}

	/** Every table the client reads, with the statement that creates it. */
	static final Map<String, String> SCHEMA = new LinkedHashMap<>();
	static {
		String id = "id INTEGER PRIMARY KEY, ";
		SCHEMA.put("lc_table", id + "gid INTEGER UNIQUE, name TEXT");
		SCHEMA.put("lc_rsrc", id + "nid INTEGER UNIQUE, gid INTEGER, name TEXT, rsrc_type TEXT");
		SCHEMA.put("rsrc_attachment", id + "nid INTEGER, filename TEXT, mimetype TEXT, UNIQUE(nid, filename)");
		SCHEMA.put("lib_rsrc", id + "nid INTEGER UNIQUE, gid INTEGER DEFAULT 0, name TEXT, rsrc_type TEXT");
		SCHEMA.put("download", id + "nid INTEGER, filename TEXT, filepath TEXT, ltn TEXT NOT NULL DEFAULT '', "
				+ "devicepath INTEGER DEFAULT 0, status INTEGER DEFAULT 0, UNIQUE(nid, filename)");
		SCHEMA.put("quiz_list", id + "qid INTEGER UNIQUE, name TEXT");
		SCHEMA.put("question_list", id + "qid INTEGER, nid INTEGER UNIQUE, title TEXT, options TEXT, correct_opt INTEGER, qtype TEXT");
		SCHEMA.put("quiz", id + "quiz_id INTEGER UNIQUE, name TEXT");
		SCHEMA.put("questions", id + "quiz_id INTEGER, qid INTEGER UNIQUE, question TEXT, options TEXT, correct_opt INTEGER, qtype TEXT");
		SCHEMA.put("courses", id + "gid INTEGER UNIQUE, name TEXT");
		SCHEMA.put("course_resource", id + "gid INTEGER, nid INTEGER UNIQUE, name TEXT, quiz_id INTEGER, type TEXT, rname TEXT");
		SCHEMA.put("notification", id + "nid INTEGER UNIQUE, title TEXT, message TEXT");
		SCHEMA.put("askq", "id INTEGER PRIMARY KEY, uid INTEGER, title TEXT, subject TEXT, message TEXT, flag INTEGER");
	}

	static String create(String table) {
		return "CREATE TABLE IF NOT EXISTS " + table + " (" + SCHEMA.get(table) + ")";
	}

	/**
	 * Kind = the table name the client uses for the ids it sends in a detail request (the quiz
	 * table has none: the client sends only the ids of its questions). Values: table, id column.
	 */
	static final Map<String, String[]> KINDS = new LinkedHashMap<>();
	static {
		KINDS.put("lc_table", new String[] { "lc_table", "gid" });
		KINDS.put("lc_rsrc", new String[] { "lc_rsrc", "nid" });
		KINDS.put("library", new String[] { "lib_rsrc", "nid" });
		KINDS.put("quiz_list", new String[] { "quiz_list", "qid" });
		KINDS.put("question_list", new String[] { "question_list", "nid" });
		KINDS.put("course", new String[] { "courses", "gid" });
		KINDS.put("course_list", new String[] { "course_resource", "nid" });
		KINDS.put("quiz", new String[] { "quiz", "quiz_id" });
		KINDS.put("question", new String[] { "questions", "qid" });
	}

	static boolean isQuizKind(String kind) {
		return kind.equals("quiz_list") || kind.equals("question_list") || kind.equals("quiz") || kind.equals("question");
	}

	static boolean hasFiles(String kind) {
		return kind.equals("lc_rsrc") || kind.equals("library") || kind.equals("course_list");
	}

	/** One attachment / download: file name, mimetype, direct URL ('' when by lightning), .ltn URL or ''. */
	static final class FileRef {
		final String filename, mimetype, filepath, ltn;
		final boolean attachmentRow;

		FileRef(String filename, String mimetype, String filepath, String ltn, boolean attachmentRow) {
			this.filename = filename;
			this.mimetype = mimetype;
			this.filepath = filepath;
			this.ltn = ltn;
			this.attachmentRow = attachmentRow;
		}
	}

	static final class Unit {
		final String kind, table, idCol;
		final long id, parent;
		final Map<String, Object> row = new LinkedHashMap<>();
		final List<FileRef> files = new ArrayList<>();
		String name, html;

		Unit(String kind, long id, long parent) {
			this.kind = kind;
			this.table = KINDS.get(kind)[0];
			this.idCol = KINDS.get(kind)[1];
			this.id = id;
			this.parent = parent;
		}

		Unit col(String column, Object value) {
			row.put(column, value);
			return this;
		}

		/** What the client got of this unit: row, files, html, parent; compared to find changes. */
		String[] print() {
			StringBuilder f = new StringBuilder();
			for (FileRef r : files)
				f.append(r.filename).append('|').append(r.mimetype).append('|').append(r.filepath).append('|').append(r.ltn).append(';');
			return new String[] { row.toString(), f.toString(), html == null ? "" : html, Long.toString(parent) };
		}

		String insert() {
			StringBuilder cols = new StringBuilder(), vals = new StringBuilder();
			for (Map.Entry<String, Object> e : row.entrySet()) {
				cols.append(cols.length() == 0 ? "" : ",").append(e.getKey());
				vals.append(vals.length() == 0 ? "" : ",").append(lit(e.getValue()));
			}
			return "INSERT OR REPLACE INTO " + table + " (" + cols + ") VALUES (" + vals + ")";
		}

		String update() {
			StringBuilder set = new StringBuilder();
			for (Map.Entry<String, Object> e : row.entrySet())
				if (!e.getKey().equals(idCol))
					set.append(set.length() == 0 ? "" : ", ").append(e.getKey()).append(" = ").append(lit(e.getValue()));
			return "UPDATE " + table + " SET " + set + " WHERE " + idCol + " = " + id;
		}

		List<String> fileInserts() {
			List<String> q = new ArrayList<>();
			for (FileRef r : files) {
				if (r.attachmentRow)
					q.add("INSERT OR REPLACE INTO rsrc_attachment (nid,filename,mimetype) VALUES (" + id + "," + lit(r.filename)
							+ "," + lit(r.mimetype) + ")");
				q.add("INSERT OR IGNORE INTO download (nid,filename,filepath,ltn,devicepath,status) VALUES (" + id + ","
						+ lit(r.filename) + "," + lit(r.filepath) + "," + lit(r.ltn) + ",0,0)");
			}
			return q;
		}
	}

	static String delete(String kind, long id) {
		return "DELETE FROM " + KINDS.get(kind)[0] + " WHERE " + KINDS.get(kind)[1] + " = " + id;
	}

	static List<String> fileDeletes(long nid) {
		List<String> q = new ArrayList<>();
		q.add("DELETE FROM rsrc_attachment WHERE nid = " + nid);
		q.add("DELETE FROM download WHERE nid = " + nid);
		return q;
	}

	/** An SQL literal: numbers as they are, text quoted. */
	static String lit(Object v) {
		if (v == null)
			return "NULL";
		if (v instanceof Number)
			return v.toString();
		return "'" + v.toString().replace("'", "''") + "'";
	}

	/** The units of one institution, parents before their children. */
	static List<Unit> build(JSONObject inst, Urls urls) {
		List<Unit> units = new ArrayList<>();
		for (JSONObject c : objects(inst.optJSONArray("circles"))) {
			long gid = c.getLong("gid");
			units.add(named(new Unit("lc_table", gid, 0).col("gid", gid), c));
			for (JSONObject r : objects(c.optJSONArray("resources")))
				units.add(resource(new Unit("lc_rsrc", r.getLong("nid"), gid).col("nid", r.getLong("nid")).col("gid", gid), r, urls));
		}
		for (JSONObject r : objects(inst.optJSONArray("library")))
			units.add(resource(new Unit("library", r.getLong("nid"), 0).col("nid", r.getLong("nid")).col("gid", 0), r, urls));
		for (JSONObject q : objects(inst.optJSONArray("quizzes"))) {
			long qid = q.getLong("qid");
			units.add(named(new Unit("quiz_list", qid, 0).col("qid", qid), q));
			for (JSONObject x : objects(q.optJSONArray("questions"))) {
				Unit u = new Unit("question_list", x.getLong("nid"), qid).col("qid", qid).col("nid", x.getLong("nid"));
				units.add(question(u, "title", x));
			}
		}
		for (JSONObject c : objects(inst.optJSONArray("courses"))) {
			long gid = c.getLong("gid");
			units.add(named(new Unit("course", gid, 0).col("gid", gid), c));
			for (JSONObject r : objects(c.optJSONArray("resources"))) {
				long nid = r.getLong("nid");
				JSONObject quiz = r.optJSONObject("quiz");
				Unit u = new Unit("course_list", nid, gid).col("gid", gid).col("nid", nid).col("name", r.getString("name"));
				u.col("quiz_id", quiz == null ? 0 : quiz.getLong("quiz_id")).col("type", r.optString("type", quiz == null ? "Video" : "Quiz"));
				FileRef video = r.has("file") ? fileRef(r.get("file"), false, urls) : null;
				u.col("rname", video != null ? video.filename : quiz != null ? quiz.optString("name", "") : "");
				if (video != null)
					u.files.add(video);
				units.add(u);
				if (quiz != null) {
					long quizId = quiz.getLong("quiz_id");
					units.add(named(new Unit("quiz", quizId, nid).col("quiz_id", quizId), quiz));
					for (JSONObject x : objects(quiz.optJSONArray("questions"))) {
						Unit qu = new Unit("question", x.getLong("qid"), quizId).col("quiz_id", quizId).col("qid", x.getLong("qid"));
						units.add(question(qu, "question", x));
					}
				}
			}
		}
		return units;
	}

	static List<String> notifications(JSONObject inst) {
		List<String> q = new ArrayList<>();
		for (JSONObject n : objects(inst.optJSONArray("notifications")))
			q.add("INSERT OR REPLACE INTO notification (nid,title,message) VALUES (" + n.getLong("nid") + "," + lit(n.getString("title")) + ","
					+ lit(n.optString("message", "")) + ")");
		return q;
	}

	private static Unit named(Unit u, JSONObject o) {
		u.name = o.getString("name");
		return u.col("name", u.name);
	}

	private static Unit resource(Unit u, JSONObject r, Urls urls) {
		named(u, r).col("rsrc_type", r.optString("type", "text"));
		if (r.has("html"))
			u.html = page(u.name, r.getString("html"));
		JSONArray files = r.optJSONArray("files");
		for (int i = 0; files != null && i < files.length(); i++)
			u.files.add(fileRef(files.get(i), true, urls));
		return u;
	}

	private static Unit question(Unit u, String titleColumn, JSONObject x) {
		u.name = x.getString("title");
		// JSONArray.toString writes ["a","b"] with no spaces, as the client splits it
		return u.col(titleColumn, u.name).col("options", x.getJSONArray("options").toString())
				.col("correct_opt", x.getInt("correct")).col("qtype", x.optString("qtype", "multichoice"));
	}

	private static FileRef fileRef(Object spec, boolean attachmentRow, Urls urls) {
		JSONObject o = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject().put("file", spec.toString());
		String rel = o.getString("file");
		String filename = rel.substring(rel.lastIndexOf('/') + 1);
		String mime = o.optString("mimetype", mimeType(filename));
		String ltn = "ltn".equals(o.optString("via")) ? urls.ltn(rel) : null;
		return ltn != null ? new FileRef(filename, mime, "", ltn, attachmentRow)
				: new FileRef(filename, mime, urls.file(rel), "", attachmentRow);
	}

	static String mimeType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (ext) {
		case "webm": return "video/webm";
		case "ogv": return "video/ogg";
		case "mp4": return "video/mp4";
		case "ogg": case "oga": return "audio/ogg";
		case "wav": return "audio/wav";
		case "mp3": return "audio/mpeg";
		case "pdf": return "application/pdf";
		case "ppt": return "application/vnd.ms-powerpoint";
		case "doc": return "application/msword";
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "html": return "text/html; charset=utf-8";
		case "txt": return "text/plain; charset=utf-8";
		case "zip": return "application/zip";
		case "ltn": return "application/x-bittorrent";
		default: return "application/octet-stream";
		}
	}

	private static String page(String title, String body) {
		String t = title.replace("&", "&amp;").replace("<", "&lt;");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body>" + body + "</body></html>";
	}

	static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}
}
