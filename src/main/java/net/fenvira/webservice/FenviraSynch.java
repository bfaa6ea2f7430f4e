/*
 * Runs one synchronisation pass as a background thread. For each configured local SQLite database
 * it collects the ids held in its content tables, adds the local activity-tracking rows, and posts
 * the whole set with the user id as JSON to the database/detail endpoint. On a 200 reply it
 * applies the returned SQL statements, file deletions and HTML bodies to the matching databases
 * and folders. The static fields are scratch state shared by every caller. The data.use and
 * def.ins properties are switched for each database being handled and are restored in the finally
 * block, which also starts a new downloader.
 */
package net.fenvira.webservice;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.DownloadActivity.downloaderClass;
import net.fenvira.tree.action.ui.SelectLibrary;
import net.fenvira.ui.FenviraProperty;
import net.fenvira.ui.fenviraRootAccess;
import net.sf.jcarrierpigeon.WindowPosition;
import net.sf.jtelegraph.Telegraph;
import net.sf.jtelegraph.TelegraphQueue;
import net.sf.jtelegraph.TelegraphType;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance only carries the constructor's setup and the run() entry point; all sync work is
 * in the static FenviraSynch_Action.
 */
public class FenviraSynch extends Thread {

	/**
	 * Used as the separator when building the HTML file paths in the new LC and new insert blocks.
	 */
	final protected static String __FILE_SEPARETER__ = File.separator;
	/**
	 * Read once, when the class is loaded.
	 */
	final protected static String __API__ = fenviraRootAccess.getApi();
	
	/**
	 * No slash is inserted before "database/detail", so the API base must supply its own trailing
	 * one.
	 */
	private static String SynchEndpoint = __API__ + "database/detail";
	/**
	 * Reused scratch list: each section below replaces it with a fresh list of {nid: n} objects
	 * before filling it.
	 */
	public static ArrayList<Object> nids;
	/**
	 * Request payload: one descriptor object per table per database, plus one for the tracking
	 * rows. It is reset at the start of every action.
	 */
	public static ArrayList<Object> datas = new ArrayList<Object>();
	/**
	 * Scratch descriptor of the form {db, table, nid, root}; a new object is made for each entry
	 * added to datas.
	 */
	public static JSONObject database;
	/**
	 * Set from the userid property just before the request is built.
	 */
	protected static String uid;
	protected static boolean status;
	/**
	 * Stored by the constructor and used by run()'s error dialog and by the finally block that
	 * starts the next downloader, so an instance should exist before the static action runs.
	 */
	protected static Display synchDisplay;
	protected static Shell synchShell;
	/**
	 * Stores the display and shell in the static fields, then calls resume() on a new
	 * downloaderClass built from them.
	 */
	public FenviraSynch(Display display, Shell fenvira_home) {
		synchDisplay = display;
		synchShell = fenvira_home;
		new downloaderClass(synchDisplay,synchShell).resume();
	}

	/**
	 * Runs the whole synchronisation on this thread. The checked failures are printed and then
	 * shown through asyncExec, because SWT widgets may only be created on the Display's UI thread.
	 * Other exceptions are not caught here.
	 */
	@Override
	public void run() {

		try {
			FenviraSynch_Action();
		} catch (IOException | SQLException | JSONException
				| ClassNotFoundException e) {
			e.printStackTrace();
			synchDisplay.asyncExec(new Runnable() {
				@Override
				public void run() {
					// A throwaway Shell parents the modal box and is disposed once open() returns
					// after the user closes it.
					Shell shell = new Shell();
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setText("Synchronize");
					box.setMessage("Synchronisation could not be completed: " + e.getMessage());
					box.open();
					shell.dispose();
				}
			});
		}
	}

	/**
	 * Returns true whenever it completes, including when the server answers with a non-200 status;
	 * every failure is thrown to the caller instead.
	 */
	@SuppressWarnings("unchecked")
	public static boolean FenviraSynch_Action() throws ClientProtocolException,
			IOException, SQLException, JSONException, ClassNotFoundException {

		// Both lists are parsed the same way: brackets and whitespace are removed and the text is
		// split on commas, so "[a.db, b.db]" gives {"a.db", "b.db"}. An empty property still
		// yields one empty entry. The lists pair up by index, so instance needs at least as many
		// entries as Dblist. These reads sit outside the try, so a failure here skips the
		// restore-and-restart in finally.
		String[] Dblist = FenviraProperty.PropertyGet("data")
				.replace("[", "").replace("]", "").replaceAll("\\s", "")
				.split(",");
		String[] instance = FenviraProperty.PropertyGet("ins.name")
				.replace("[", "").replace("]", "").replaceAll("\\s", "")
				.split(",");
		// the institution in use is set back, and the downloader started, when synchronize ends or fails
		String defIns = FenviraProperty.PropertyGet("def.ins"), dataUse = FenviraProperty.PropertyGet("data.use");
		// Pairs with the finally block that restores def.ins and data.use and starts the
		// downloader on every exit after this point.
		try {
		// Constant root value sent with every content-table descriptor; the tracking descriptor
		// uses "updates" instead.
		String root = "fenvira.net";
		// This local shadows the static status field and only supplies the pop-up's title.
		String status = "Hello " + FenviraProperty.PropertyGet("username");
		// Shows a bottom-right warning pop-up with a duration argument of 3000 once it is added to
		// its queue.
		Telegraph telegraph = new Telegraph(status, "Fenvira Desktop "
				+ "Synchronising... Please wait  ",
				TelegraphType.APPLICATION_WARNING, WindowPosition.BOTTOMRIGHT,
				3000);
		TelegraphQueue queue = new TelegraphQueue();
		queue.add(telegraph);
		// Reset so the payload holds only this run's descriptors, even though the list is static.
		datas = new ArrayList<Object>();
		// Every database adds exactly eight descriptors: quiz_list, question_list, course,
		// course_list, question, lc_table, lc_rsrc and library. With two databases plus the
		// tracking descriptor, datas ends up holding 17 entries.
		for (int total = 0; total < Dblist.length; total++) {
			// The two properties are switched to this entry before the connection is opened below,
			// so the connection opens this database.
			FenviraProperty.propertySet("data.use", Dblist[total], null);
			FenviraProperty.propertySet("def.ins", instance[total], null);

			// Closed at the end of each pass of the loop; an exception in between leaves the loop
			// and goes to the finally block and then to the caller.
			Connection connection = db_functions.Getconnection();


			// quiz list
			Statement CheckQuizList_stmt = connection.createStatement();
			CheckQuizList_stmt.setQueryTimeout(60);
			ResultSet CheckQuizList = CheckQuizList_stmt
					.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name ='quiz_list'");

			if (CheckQuizList.next()) {
				database = new JSONObject();
				nids = new ArrayList<Object>();
				Statement quizGidResultset_stmt = connection.createStatement();
				quizGidResultset_stmt.setQueryTimeout(60);
				ResultSet quizGidResultset = quizGidResultset_stmt
						.executeQuery("SELECT qid FROM quiz_list");
				while (quizGidResultset.next()) {
					JSONObject item = new JSONObject();
					int qlqid = quizGidResultset.getInt("qid");
					item.put("nid", qlqid);
					nids.add(item);
				}
				database.put("db", Dblist[total]);
				database.put("table", "quiz_list");
				database.put("nid", nids);
				database.put("root", root);
				datas.add(database);
				quizGidResultset_stmt.close();
			} else {
				nids = new ArrayList<Object>();
				database = new JSONObject();
				database.put("db", Dblist[total]);
				database.put("table", "quiz_list");
				database.put("nid", nids);
				database.put("root", root);
				datas.add(database);
			}
			CheckQuizList_stmt.close();

			// question list
			Statement CheckQuestion_stmt = connection.createStatement();
			ResultSet CheckQuestion_list = CheckQuestion_stmt
					.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'question_list'");
			if (CheckQuestion_list.next()) {
				// Same shape as the quiz_list descriptor but reads the nid column of
				// question_list.
				Statement QuestionList_stmt = connection.createStatement();
				ResultSet QuestionList_nid = QuestionList_stmt
						.executeQuery("SELECT nid FROM question_list");
				
				nids = new ArrayList<>();
				while (QuestionList_nid.next()) {
					JSONObject item = new JSONObject();
					Integer qlnid = QuestionList_nid.getInt("nid");
					item.put("nid", qlnid);
					nids.add(item);
				}

				database = new JSONObject();
				database.put("db", Dblist[total]);
				database.put("table", "question_list");
				database.put("nid", nids);
				database.put("root", root);
				datas.add(database);
				QuestionList_stmt.close();
			} else {
				nids = new ArrayList<Object>();
				database = new JSONObject();
				database.put("db", Dblist[total]);
				database.put("table", "question_list");
				database.put("nid", nids);
				database.put("root", root);
				datas.add(database);
			}
			CheckQuestion_stmt.close();

			// course
			Statement CheckCourse_stmt = connection.createStatement();
			CheckCourse_stmt.setQueryTimeout(60);
			ResultSet CheckCourse = CheckCourse_stmt
					.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'courses'");
			// The course section fills two descriptors: nids gets one {nid: gid} entry per course,
			// and course gets one {course, resource} group per course.
			nids = new ArrayList<Object>();

			JSONObject course_list = new JSONObject();
			ArrayList<Object> content = new ArrayList<Object>();

			if (CheckCourse.next()) {

				Statement CourseNid_stmt = connection.createStatement();
				CourseNid_stmt.setQueryTimeout(60);
				// Joins each course to its resources, giving one row per (gid, resource nid) pair.
				ResultSet CourseNid = CourseNid_stmt
						.executeQuery("select c.gid AS gid,cr.nid AS nid from courses c inner join course_resource cr on c.gid = cr.gid");
				
				// Groups form when gid changes from one row to the next, so rows of one gid must
				// arrive together. Rows (5,10), (5,11), (7,12) give nids [{nid:5},{nid:7}] and the
				// groups {course:5, resource:[10,11]} and {course:7, resource:[12]}. Because last
				// starts at 0, a gid of 0 opens no group of its own.
				int last = 0;
				ArrayList<Object> course = new ArrayList<Object>();
				while (CourseNid.next()) {
					int qid = CourseNid.getInt("gid");

					if (qid != last) {
						JSONObject item = new JSONObject();
						item.put("nid", qid);
						last = qid;
						nids.add(item);
						// each course is sent with its own resources
						if (!content.isEmpty()) {
							course_list.put("resource", content);
							course.add(course_list);
							course_list = new JSONObject();
							content = new ArrayList<Object>();
						}
						course_list.put("course", last);
					}
					int qnid = CourseNid.getInt("nid");
					JSONObject entry = new JSONObject();
					entry.put("nid", qnid);
					content.add(entry);

				}
				// Flushes the last open group. When the join returned no rows, this adds a single
				// {resource: []} object.
				course_list.put("resource", content);
				course.add(course_list);
				
				
				database = new JSONObject();
				database.put("db", Dblist[total]);
				database.put("nid", nids);
				database.put("table", "course");
				database.put("root", root);
				datas.add(database);

				database = new JSONObject();
				database.put("db", Dblist[total]);
				database.put("nid", course);
				database.put("table", "course_list");
				database.put("root", root);
				datas.add(database);
				
				CourseNid_stmt.close();
			} else {
				database = new JSONObject();
				database.put("db", Dblist[total]);
				database.put("nid", nids);
				database.put("table", "course");
				database.put("root", root);
				datas.add(database);

				database = new JSONObject();
				database.put("db", Dblist[total]);
				// With no courses table, both descriptors carry empty lists, and course_list gets
				// the bare empty resource list instead of a list of groups.
				database.put("nid", content);
				database.put("table", "course_list");
				database.put("root", root);
				datas.add(database);
			}

			CheckCourse_stmt.close();

			// quiz
			Statement quizCheck_stmt = connection.createStatement();
			quizCheck_stmt.setQueryTimeout(60);
			ResultSet quizCheck = quizCheck_stmt
					.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'quiz'");

			// last, quiz_list and nids track the quiz ids, but the descriptor sent for this
			// section holds only quizcontent.
			int last = 0;
			JSONObject quiz_list = new JSONObject();
			ArrayList<Object> quizcontent = new ArrayList<Object>();
			nids = new ArrayList<Object>();
			if (quizCheck.next()) {

				Statement quizResult_stmt = connection.createStatement();
				quizResult_stmt.setQueryTimeout(60);
				ResultSet QuizResult = quizResult_stmt
						.executeQuery("select q.quiz_id,qu.qid from quiz q inner join questions qu on q.quiz_id = qu.quiz_id");
				// quizcontent collects every joined qid across all quizzes in row order, so rows
				// (3,40), (3,41), (8,50) send [{nid:40},{nid:41},{nid:50}] under table "question".
				while (QuizResult.next()) {

					JSONObject item = new JSONObject();
					Integer quizId = QuizResult.getInt("quiz_id");

					if (last != quizId) {
						item.put("nid", quizId);
						nids.add(item);
						if (quizcontent != null) {
							quiz_list.put("quiz", last);
							quiz_list.put("questions", quizcontent);
						}
						last = quizId;
					}
					JSONObject entry = new JSONObject();
					Integer qid = QuizResult.getInt("qid");
					entry.put("nid", qid);
					quizcontent.add(entry);

				}

				quiz_list.put("quiz", last);
				quiz_list.put("questions", quizcontent);

				database = new JSONObject();
				database.put("db", Dblist[total]);
				database.put("nid", quizcontent);
				database.put("table", "question");
				database.put("root", root);
				datas.add(database);
				quizResult_stmt.close();
			} else {
				database = new JSONObject();
				database.put("db", Dblist[total]);
				database.put("nid", quizcontent);
				database.put("table", "question");
				database.put("root", root);
				datas.add(database);
			}
			quizCheck_stmt.close();

			// lc table
			Statement GidresultSet_stmt = connection.createStatement();
			GidresultSet_stmt.setQueryTimeout(60);
			ResultSet GidresultSet = GidresultSet_stmt
					.executeQuery("SELECT gid FROM lc_table");
			nids = new ArrayList<Object>();
			while (GidresultSet.next()) {
				JSONObject lcObject = new JSONObject();
				Integer lcqid = GidresultSet.getInt("gid");
				lcObject.put("nid", lcqid);
				nids.add(lcObject);
			}
			database = new JSONObject();
			database.put("db", Dblist[total]);
			database.put("table", "lc_table");
			database.put("nid", nids);
			database.put("root", root);
			datas.add(database);
			GidresultSet_stmt.close();

			// lc_rsrc table
			Statement NidresultSet_stmt = connection.createStatement();
			NidresultSet_stmt.setQueryTimeout(60);
			ResultSet NidresultSet1 = NidresultSet_stmt
					.executeQuery("SELECT nid FROM lc_rsrc");
			nids = new ArrayList<Object>();
			while (NidresultSet1.next()) {
				JSONObject rsObject = new JSONObject();
				Integer rsnid = NidresultSet1.getInt("nid");
				rsObject.put("nid", rsnid);
				nids.add(rsObject);
			}
			database = new JSONObject();
			database.put("db", Dblist[total]);
			database.put("table", "lc_rsrc");
			database.put("nid", nids);
			database.put("root", root);
			datas.add(database);
			NidresultSet_stmt.close();
			
			// library
			String libQuery = "Select nid from lib_rsrc WHERE gid =0";
			nids = new ArrayList<Object>();
			Statement libStatement = connection.createStatement();
			ResultSet libResultSet = libStatement.executeQuery(libQuery);
			while(libResultSet.next()){
				JSONObject libJsonObject = new JSONObject();
				int libnid = libResultSet.getInt("nid");
				libJsonObject.put("nid",libnid);
				nids.add(libJsonObject);				
			}
			database = new JSONObject();
			database.put("db", Dblist[total]);
			database.put("table", "library");
			database.put("nid", nids);
			database.put("root", root);
			datas.add(database);
			libStatement.close();
			
			connection.close();
			

		}
		
		
		
		// From here nids holds one object per tracking row, with every column read as a string.
		nids = new ArrayList<Object>();
		try {
			
			String __BASEDIR__ = FenviraProperty.GetPath("base.path");
			String databasename = "user_track";
			String driver_name = "org.sqlite.JDBC";
			
			// Fall back to the system default directory when no base path is configured
			if(__BASEDIR__.equals(System.getProperty("user.dir"))){
				// FileSystemView supplies the platform's default user directory when the base path
				// falls back to the working directory.
				JFileChooser fr = new JFileChooser();
				FileSystemView fw = fr.getFileSystemView();
				__BASEDIR__ = fw.getDefaultDirectory().toString();
			}		
			
			// The tracking database has no institution folder: with base "/home/u/Docs" and
			// def.dir "app", the URL is "JDBC:sqlite:/home/u/Docs/app/db/user_track".
			String db_url = "JDBC:sqlite:" + __BASEDIR__ + File.separator
					+ FenviraProperty.GetPath("def.dir") + File.separator
					+ "db" + File.separator + databasename;
			
			
			// The prefix is stripped to get the file path, and the existence check keeps the
			// SQLite driver from creating an empty database file on connect.
			File trackDb = new File(db_url.substring("JDBC:sqlite:".length()));
			
			if(trackDb.exists()){
				String query = "SELECT * FROM track_details;";
			    Class.forName(driver_name);
			    Connection connection = DriverManager.getConnection(db_url);
			    Statement statement = connection.createStatement();
			    statement.setQueryTimeout(600);
			    ResultSet track = statement.executeQuery(query);
			    while(track.next()){
			    	JSONObject trObject =new JSONObject();
			    	trObject.put("nid", track.getString("nid"));
			    	trObject.put("type", track.getString("type")); 
			    	trObject.put("timestamp", track.getString("timestamp")); 
			    	trObject.put("activity", track.getString("activity")); 
			    	trObject.put("correct", track.getString("correct")); 
			    	trObject.put("wrong", track.getString("wrong")); 
			    	trObject.put("db", track.getString("db")); 
			    	trObject.put("result", track.getString("result"));
			    	nids.add(trObject);
			    }
				// The database and root names are fixed for tracking rows, regardless of which
				// content databases are configured.
				database = new JSONObject();
				database.put("db", "classledb");
				database.put("table", "track_details");
				database.put("nid", nids);
				database.put("root", "updates");
				datas.add(database);
			} else {
				// A missing tracking file still sends the descriptor, with an empty nid list.
				database = new JSONObject();
				database.put("db", "classledb");
				database.put("table", "track_details");
				database.put("nid", nids);
				database.put("root", "updates");
				datas.add(database);
			}
			
			
			
		} catch (SQLException | ClassNotFoundException e1) {
			
			// Tracking failures are only printed and the post still goes ahead; if the failure
			// happened before datas.add, no track_details descriptor is sent.
			e1.printStackTrace();
		}
		
		// Request body shape: {"uid": ..., "details": [descriptors...]}.
		JSONObject detail = new JSONObject();
		uid = FenviraProperty.PropertyGet("userid");
		detail.put("uid", uid);
		detail.put("details", datas);

		DefaultHttpClient client = new DefaultHttpClient();
		// The client returned by webservice.CheckSSLCertificate, cast back to DefaultHttpClient,
		// is the one that executes the post.
		client = (DefaultHttpClient) webservice.CheckSSLCertificate(client);

		HttpPost synchPost = new HttpPost(SynchEndpoint);
		StringEntity entity = new StringEntity(detail.toString());
		synchPost.setHeader("Content-type", "application/json");
		entity.setContentEncoding(new BasicHeader("Content-Type",
				"application/json"));
		synchPost.setEntity(entity);
		HttpResponse synchResponse = client.execute(synchPost);
		// The body is read before the status check. Any non-200 reply skips every apply step
		// below, and the method still returns true.
		String response = EntityUtils.toString(synchResponse.getEntity());
		System.out.println(synchResponse.getStatusLine().getStatusCode());
		if (synchResponse.getStatusLine().getStatusCode() == 200) {

			// All eight arrays are fetched with getJSONArray, which throws JSONException for a
			// missing key. The reply must therefore carry every key, even empty, or nothing at all
			// is applied. The sections then run in this order: quiz, nid, noti, resync, update,
			// newlc, deleted, newinsert.
			JSONObject jsonObject = new JSONObject(response);
			JSONArray reSynch = jsonObject.getJSONArray("resync");
			JSONArray update = jsonObject.getJSONArray("update");
			JSONArray newLc = jsonObject.getJSONArray("newlc");
			JSONArray deleted = jsonObject.getJSONArray("deleted");
			JSONArray newinsert = jsonObject.getJSONArray("newinsert");
			JSONArray quizUpdate = jsonObject.getJSONArray("quiz");
			JSONArray notification = jsonObject.getJSONArray("noti");
			JSONArray delnid = jsonObject.getJSONArray("nid");

			// quiz update

			Integer quizlen = quizUpdate.length();
			// Each entry is {db, query[]}. The entry's db is looked up in Dblist to find its
			// institution, and a db name not in the list gives index -1, which throws
			// ArrayIndexOutOfBoundsException.
			if (quizlen != 0) {
				
				String quizdb;
				for (int q = 0; q < quizlen; q++) {
					JSONObject quizobj = quizUpdate.getJSONObject(q);
					quizdb = quizobj.getString("db");
					FenviraProperty.propertySet("data.use", quizdb, null);
					FenviraProperty.propertySet("def.ins", instance[Arrays.asList(Dblist).indexOf(quizdb)], null);

					String __BASEDIR__ = FenviraProperty.GetPath("base.path");
					
					if(__BASEDIR__.equals(System.getProperty("user.dir"))){
						JFileChooser fr = new JFileChooser();
						FileSystemView fw = fr.getFileSystemView();
						__BASEDIR__ = fw.getDefaultDirectory().toString();
					}
					
					String __INSNAME__ = FenviraProperty.PropertyGet("def.ins");
					String databasename = FenviraProperty
							.PropertyGet("data.use");
					String driver_name = "org.sqlite.JDBC";
					Class.forName(driver_name);
					// Content databases live under their institution folder: base "/home/u/Docs",
					// def.dir "app", institution "school1" and db "main.db" give
					// "JDBC:sqlite:/home/u/Docs/app/school1/db/main.db".
					String db_url = "JDBC:sqlite:" + __BASEDIR__
							+ File.separator
							+ FenviraProperty.GetPath("def.dir")
							+ File.separator + __INSNAME__ + File.separator
							+ "db" + File.separator + databasename;

					Connection connection = DriverManager
							.getConnection(db_url);
					JSONArray quizQuery = quizobj.getJSONArray("query");
					// Statements run one by one in reply order on the connection's default
					// auto-commit, so those run before a failing one stay applied.
					for (int qu = 0; qu < quizQuery.length(); qu++) {
						Statement statement = connection.createStatement();
						statement.setQueryTimeout(60);
						String query = quizQuery.getString(qu);
						System.out.println(query);
						statement.execute(query);
						statement.close();
					}
					connection.close();					
					
				}
			}

			// delnid
			Integer delnidlen = delnid.length();
			// Each entry is {db, nid[]}. Only files are removed here: for each nid, every filename
			// recorded in the download table is deleted from the folder that matches its
			// extension.
			if (delnidlen != 0) {

				String niddb;
				for (int d = 0; d < delnidlen; d++) {
					JSONObject delnidobj = delnid.getJSONObject(d);

					niddb = delnidobj.getString("db");
					FenviraProperty.propertySet("data.use", niddb, null);
					FenviraProperty.propertySet("def.ins", instance[Arrays.asList(Dblist).indexOf(niddb)], null);

					String __BASEDIR__ = FenviraProperty.GetPath("base.path");
					String __INSNAME__ = FenviraProperty.PropertyGet("def.ins");
					
					if(__BASEDIR__.equals(System.getProperty("user.dir"))){
						JFileChooser fr = new JFileChooser();
						FileSystemView fw = fr.getFileSystemView();
						__BASEDIR__ = fw.getDefaultDirectory().toString();
					}
					
					String databasename = FenviraProperty
							.PropertyGet("data.use");
					String driver_name = "org.sqlite.JDBC";
					Class.forName(driver_name);
					String db_url = "JDBC:sqlite:" + __BASEDIR__
							+ File.separator
							+ FenviraProperty.GetPath("def.dir")
							+ File.separator + __INSNAME__ + File.separator
							+ "db" + File.separator + databasename;

					Connection connection = DriverManager
							.getConnection(db_url);

					JSONArray nid = delnidobj.getJSONArray("nid");
					try {
					for (int d1 = 0; d1 < nid.length(); d1++) {
						Statement statement = connection.createStatement();
						
						String nids = nid.getString(d1);
						String quString = "SELECT filename FROM download WHERE nid =" + nids;
						ResultSet set = statement.executeQuery(quString);
						while(set.next()){
							String filename = set.getString("filename");
							// The extension is the text after the last dot, so "notes.pdf" gives
							// "pdf". A name without a dot has lastIndexOf -1, and the whole name
							// becomes the extension.
							int mid = filename.lastIndexOf(".");
							String extension = filename.substring(mid+1, filename.length());
							String filepath = SelectLibrary.Getfileurl(extension);
							// The folder and the filename are joined without a separator, so
							// Getfileurl's result must already end with one.
							File delfile = new File(filepath.concat(filename));
							if (delfile.exists()) {
								delfile.delete();
							}
						}
						statement.close();
																		
					}
					} finally {
						connection.close();
					}

				}
			}

			// notification
			Integer notificationLen = notification.length();
			if(notificationLen != 0){
				String notifydb;
				
				for(int n=0;n<notificationLen;n++){
					JSONObject notify = notification.getJSONObject(n);
					notifydb = notify.getString("db");
					FenviraProperty.propertySet("data.use", notifydb, null);
					FenviraProperty.propertySet("def.ins", instance[Arrays.asList(Dblist).indexOf(notifydb)], null);
					
					// Db_select returns only a ResultSet, so its connection is reached through
					// getStatement() and closed before the notification table is rewritten.
					ResultSet checknotify = db_functions.Db_select("SELECT name FROM sqlite_master WHERE type = 'table' AND name ='notification'", null);
					
					if(checknotify.next()){
						checknotify.getStatement().getConnection().close();
					
						// Existing notifications are all removed before the reply's statements are
						// run, so the table ends up holding only what this reply inserts. Entries
						// for databases without the table are ignored.
						String deleteNotify = "DELETE FROM notification";
						db_functions.Db_insert(deleteNotify);
						JSONArray notifyQuery = notify.getJSONArray("query");
						Connection connection = db_functions.Getconnection();
						Statement statement = connection.createStatement();
						statement.setQueryTimeout(60);
						for(int nd=0;nd<notifyQuery.length();nd++){
							String query = notifyQuery.getString(nd);
							// A query string exactly two characters long is skipped rather than
							// executed.
							if(query.length() != 2){
							statement.execute(query);
							}
						}
						statement.closeOnCompletion();
						statement.close();
						connection.close();
					}					
				}
			}
			
			// Re-Synch
			Integer resynclen = reSynch.length();
			// Each entry is {db, query[]}, applied with the same path rules and one Statement per
			// query as the quiz section.
			if (resynclen != 0) {
				String resyncdb;
				for (int r = 0; r < resynclen; r++) {
					JSONObject resynch = reSynch.getJSONObject(r);
					resyncdb = resynch.getString("db");
					FenviraProperty.propertySet("data.use", resyncdb, null);
					FenviraProperty.propertySet("def.ins", instance[Arrays.asList(Dblist).indexOf(resyncdb)], null);

					String __BASEDIR__ = FenviraProperty.GetPath("base.path");
					String __INSNAME__ = FenviraProperty.PropertyGet("def.ins");
					
					if(__BASEDIR__.equals(System.getProperty("user.dir"))){
						JFileChooser fr = new JFileChooser();
						FileSystemView fw = fr.getFileSystemView();
						__BASEDIR__ = fw.getDefaultDirectory().toString();
					}
					
					String databasename = FenviraProperty
							.PropertyGet("data.use");
					String driver_name = "org.sqlite.JDBC";
					Class.forName(driver_name);
					String db_url = "JDBC:sqlite:" + __BASEDIR__
							+ File.separator
							+ FenviraProperty.GetPath("def.dir")
							+ File.separator + __INSNAME__ + File.separator
							+ "db" + File.separator + databasename;

					Connection connection1 = DriverManager
							.getConnection(db_url);
					JSONArray syncquery = resynch.getJSONArray("query");
					for (int sq = 0; sq < syncquery.length(); sq++) {
						Statement statement1 = connection1.createStatement();
						statement1.setQueryTimeout(60);
						String query = syncquery.getString(sq);
						statement1.execute(query);
						statement1.close();
					}
					connection1.close();

				}
			}

			// UPDATE
			Integer updatelen = update.length();
			// Each entry is {db, query[], html[]}. The SQL runs first on one shared Statement,
			// then each HTML body is written to base/def.dir/root/text/nid, where root comes from
			// the html item rather than from def.ins.
			if (updatelen != 0) {

				String updatedb;
				for (int u = 0; u < updatelen; u++) {
					JSONObject updateobj = update.getJSONObject(u);
					updatedb = updateobj.getString("db");
					FenviraProperty.propertySet("data.use", updatedb, null);
					FenviraProperty.propertySet("def.ins", instance[Arrays.asList(Dblist).indexOf(updatedb)], null);

					String __BASEDIR__ = FenviraProperty.GetPath("base.path");
					String __INSNAME__ = FenviraProperty.PropertyGet("def.ins");
					
					if(__BASEDIR__.equals(System.getProperty("user.dir"))){
						JFileChooser fr = new JFileChooser();
						FileSystemView fw = fr.getFileSystemView();
						__BASEDIR__ = fw.getDefaultDirectory().toString();
					}
					
					String databasename = FenviraProperty
							.PropertyGet("data.use");
					String driver_name = "org.sqlite.JDBC";
					Class.forName(driver_name);
					String db_url = "JDBC:sqlite:" + __BASEDIR__
							+ File.separator
							+ FenviraProperty.GetPath("def.dir")
							+ File.separator + __INSNAME__ + File.separator
							+ "db" + File.separator + databasename;

					Connection connection = DriverManager
							.getConnection(db_url);
					Statement statement = connection.createStatement();
					statement.setQueryTimeout(60);
					JSONArray updatequery = updateobj.getJSONArray("query");
					for (int uq = 0; uq < updatequery.length(); uq++) {
						String query = updatequery.getString(uq);
						statement.execute(query);
					}

					statement.close();
					connection.close();

					JSONArray updatehtml = updateobj.getJSONArray("html");
					
					for (int uh = 0; uh < updatehtml.length(); uh++) {
						JSONObject dump = updatehtml.getJSONObject(uh);
						String nid = dump.getString("nid");
						String htmlroot = dump.getString("root");
						String __BASE_DIR__ = FenviraProperty.GetPath("base.path");
						if(__BASE_DIR__.equals(System.getProperty("user.dir"))){
							JFileChooser fr = new JFileChooser();
							FileSystemView fw = fr.getFileSystemView();
							__BASE_DIR__ = fw.getDefaultDirectory().toString();
						}
						String Filepath = __BASE_DIR__ + File.separator
								+ FenviraProperty.GetPath("def.dir")
								+ File.separator + htmlroot + File.separator + "text" + File.separator.concat(nid);
						
						File html = new File(Filepath);						
						
						String body = dump.getString("body");
						// FileWriter replaces any existing file with the new body. The text folder
						// must already exist, or an IOException ends the action.
						BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(html));
						bufferedWriter.write(body);
						bufferedWriter.close();
					}
				}
			}
			
			// new LC
			Integer lclen = newLc.length();
			// Each entry is {db, query[], html[]}. Queries go through db_functions.Db_insert,
			// which opens its own connection, and the HTML files go into the folder SelectLibrary
			// returns for "text".
			if (lclen != 0) {

				String lcdb;
				for (int lc = 0; lc < lclen; lc++) {

					JSONObject lcobj = newLc.getJSONObject(lc);
					lcdb = lcobj.getString("db");
					FenviraProperty.propertySet("data.use", lcdb, null);
					FenviraProperty.propertySet("def.ins", instance[Arrays.asList(Dblist).indexOf(lcdb)], null);
					JSONArray lcquery = lcobj.getJSONArray("query");

					for (int lcq = 0; lcq < lcquery.length(); lcq++) {
						String query = lcquery.getString(lcq);
						db_functions.Db_insert(query);

					}
					
					JSONArray lchtml = lcobj.getJSONArray("html");
					
					for(int lh=0;lh<lchtml.length();lh++){
						JSONObject htmlbody = lchtml.getJSONObject(lh);
						String body = htmlbody.getString("body");
						String name = htmlbody.getString("nid");
						
						String fpath = SelectLibrary.Getfileurl("text");
						
						File htmlFile = new File(fpath + __FILE_SEPARETER__ + name);
						
						// Unlike the update section, an existing file is kept and the new body is
						// dropped.
						if(!htmlFile.exists()){
							htmlFile.createNewFile();
							BufferedWriter writer = new BufferedWriter(new FileWriter(htmlFile));
							writer.write(body);
							writer.close();
						}
						
					}
				}
			}


			// DELETE
			Integer delete = deleted.length();
			// Each entry is {db, query[]}; only SQL is run here, with no file changes.
			if (delete != 0) {

				String db;
				for (int d = 0; d < delete; d++) {
					JSONObject deleteobj = deleted.getJSONObject(d);
					db = deleteobj.getString("db");
					FenviraProperty.propertySet("data.use", db, null);
					FenviraProperty.propertySet("def.ins", instance[Arrays.asList(Dblist).indexOf(db)], null);

					String __BASEDIR__ = FenviraProperty.GetPath("base.path");
					String __INSNAME__ = FenviraProperty.PropertyGet("def.ins");
					
					if(__BASEDIR__.equals(System.getProperty("user.dir"))){
						JFileChooser fr = new JFileChooser();
						FileSystemView fw = fr.getFileSystemView();
						__BASEDIR__ = fw.getDefaultDirectory().toString();
					}
					
					String databasename = FenviraProperty
							.PropertyGet("data.use");
					String driver_name = "org.sqlite.JDBC";
					Class.forName(driver_name);
					String db_url = "JDBC:sqlite:" + __BASEDIR__
							+ File.separator
							+ FenviraProperty.GetPath("def.dir")
							+ File.separator + __INSNAME__ + File.separator
							+ "db" + File.separator + databasename;

					Connection connection = DriverManager
							.getConnection(db_url);
					Statement statement = connection.createStatement();
					statement.setQueryTimeout(60);
					JSONArray delquery = deleteobj.getJSONArray("query");
					for (int dq = 0; dq < delquery.length(); dq++) {
						String query = delquery.getString(dq);
						statement.execute(query);
					}
					statement.close();
					connection.close();
				}
			}

			// New Insert
			Integer inset = newinsert.length();
			if (inset != 0) {

				String intdb;
				for (int i = 0; i < inset; i++) {
					JSONObject insetobj = newinsert.getJSONObject(i);

					intdb = insetobj.getString("db");
					FenviraProperty.propertySet("data.use", intdb, null);
					FenviraProperty.propertySet("def.ins", instance[Arrays.asList(Dblist).indexOf(intdb)], null);

					// data.use is set a second time to the same db value, and def.ins keeps the
					// institution looked up just above.
					String db = insetobj.getString("db");
					FenviraProperty.propertySet("data.use", db, null);

					String __BASEDIR__ = FenviraProperty.GetPath("base.path");
					String __INSNAME__ = FenviraProperty.PropertyGet("def.ins");
					
					if(__BASEDIR__.equals(System.getProperty("user.dir"))){
						JFileChooser fr = new JFileChooser();
						FileSystemView fw = fr.getFileSystemView();
						__BASEDIR__ = fw.getDefaultDirectory().toString();
					}
					
					String databasename = FenviraProperty
							.PropertyGet("data.use");
					String driver_name = "org.sqlite.JDBC";
					Class.forName(driver_name);
					String db_url = "JDBC:sqlite:" + __BASEDIR__
							+ File.separator
							+ FenviraProperty.GetPath("def.dir")
							+ File.separator + __INSNAME__ + File.separator
							+ "db" + File.separator + databasename;

					Connection connection = DriverManager
							.getConnection(db_url);

					JSONArray insQuery = insetobj.getJSONArray("query");

					for (int q = 0; q < insQuery.length(); q++) {
						String qString = insQuery.getString(q);
						Statement statement = connection.createStatement();
						statement.setQueryTimeout(60);
						statement.execute(qString);
						statement.close();

					}
					connection.close();
					
					JSONArray inshtml = insetobj.getJSONArray("html");
					
					// The HTML path reuses this entry's base directory, fallback included, with
					// the root taken from each html item. An existing file is left unchanged.
					for(int lh=0;lh<inshtml.length();lh++){
						JSONObject htmlbody = inshtml.getJSONObject(lh);
						String body = htmlbody.getString("body");
						String name = htmlbody.getString("nid");
						String htmlroot = htmlbody.getString("root");
						
						File htmlFile = new File(__BASEDIR__ + __FILE_SEPARETER__ + FenviraProperty.GetPath("def.dir") + __FILE_SEPARETER__ + htmlroot + 
								__FILE_SEPARETER__ + "text" + File.separator + name);
						
						if(!htmlFile.exists()){
							htmlFile.createNewFile();	
							BufferedWriter writer = new BufferedWriter(new FileWriter(htmlFile));
							writer.write(body);
							writer.close();
						}
						
					}

				}
			}
			
			// The completion pop-up is shown only after a 200 reply has been fully applied.
			String status1 = "Hello " + FenviraProperty.PropertyGet("username") + " !";
			Telegraph finalstatus = new Telegraph(status1, "Fenvira Desktop "
					+ "Synchronisation Completed. ",
					TelegraphType.NOTIFICATION_DONE, WindowPosition.BOTTOMRIGHT,
					3000);
			TelegraphQueue finalqueue = new TelegraphQueue();
			finalqueue.add(finalstatus);
			
		}
		} finally {
		// Runs on every exit from the try, whether normal or thrown. The saved selection is
		// restored and a new downloader started before run()'s error dialog is queued.
		FenviraProperty.propertySet("def.ins", defIns, null);
		FenviraProperty.propertySet("data.use", dataUse, null);
		new downloaderClass(synchDisplay, synchShell).start();
		}
		// Reached after any completed request, whatever the status code.
		return true;
	}

}
