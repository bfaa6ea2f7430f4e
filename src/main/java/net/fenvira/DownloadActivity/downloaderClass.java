/*
 * Downloads pending files for each configured instance database and afterwards constructs the
 * lightning client's StartDownload. The "data" and "ins.name" properties are read as bracketed
 * comma lists and paired by index, so database[i] lives under instance folder totalIns[i]. For
 * each pair, download-table rows with devicepath 0 are collected, the connection is closed, and
 * each file is fetched into that instance's text folder before the same database row is updated.
 * Rows with a non-empty "ltn" column are fetched from that address instead of filepath and saved
 * with an added ".ltn" suffix in an "ltn" subfolder.
 */
package net.fenvira.DownloadActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import net.fenvira.lightning.client.bencoding.ParseException;
import net.fenvira.lightning.client.start.StartDownload;
import net.fenvira.ui.FenviraProperty;

import org.apache.http.HttpResponse;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class downloaderClass extends Thread {
	
	
	Thread thread;
	HttpResponse response;
	static boolean connectionStatus;
	String Filetype;
	static String fileFolder;
	String types;
	static Object object;
	ArrayList<String> nids =new ArrayList<String>();
	ArrayList<String> filenames =new ArrayList<String>();
	ArrayList<String> filepaths =new ArrayList<String>();
	protected Display synchDisplay;
	protected Shell synchShell;
	/**
	 * Running total of bytes written by this object across all files; it is only ever incremented.
	 */
	long downloaded ;
	
	public downloaderClass(Display display,Shell shell){
		this.synchDisplay = display;
		this.synchShell = shell;
		Thread thread = new Thread();
		thread.run();
	}
	
	public void run(){	
		
		
		boolean Reachable = isInternetReachable();
		ResultSet resultSet = null;
		if(Reachable)
		{
			String query = "SELECT * FROM download WHERE devicepath = 0";
				String[] database;
				String[] totalIns;
				try {
					// Turns a value such as "[main, extra]" into {"main","extra"}: both brackets
					// and all whitespace are removed before splitting. The two lists must have the
					// same order so that index i pairs a database with its instance folder.
					database = FenviraProperty.PropertyGet("data").replace("[", "").replace("]", "").replaceAll("\\s", "").split(",");
					totalIns = FenviraProperty.PropertyGet("ins.name").replace("[", "").replace("]", "").replaceAll("\\s", "").split(",");
					for(int i=0;i<database.length;i++){
					// This inner try lets a failure on one database be printed and the loop go on
					// to the next database.
					try {
					 String __BASEDIR__ = FenviraProperty.GetPath("base.path"); 
					 if(__BASEDIR__.equals(System.getProperty("user.dir")))
					 {
						JFileChooser fr = new JFileChooser();
						FileSystemView fw = fr.getFileSystemView();
						__BASEDIR__ =  fw.getDefaultDirectory().toString();
					 }
					 String driver_name = "org.sqlite.JDBC";
					 Class.forName(driver_name);
					 String db_url = "JDBC:sqlite:"+__BASEDIR__+File.separator+FenviraProperty.GetPath("def.dir")+
								File.separator+totalIns[i]+File.separator+"db"+File.separator+database[i];	
				
					 Connection connection = DriverManager.getConnection(db_url);	
						Statement statement = connection.createStatement();
						statement.setQueryTimeout(600);
						resultSet=	statement.executeQuery(query);
						// Only this database's pending downloads are handled in this pass
						nids.clear();
						filenames.clear();
						filepaths.clear();
						while(resultSet.next()){
							String FileUrl = null ,Filename= null; 
							// An empty ltn column means a plain download from filepath; otherwise
							// the ltn value is the source address and ".ltn" is appended to the
							// stored name.
							if(resultSet.getString("ltn").equals("")){
								FileUrl = resultSet.getString("filepath");
								Filename = resultSet.getString("filename");
							}
							else {
								FileUrl = resultSet.getString("ltn");
								Filename = resultSet.getString("filename")+".ltn";
							}
							
							String nid = resultSet.getString("nid");
							nids.add(nid);
							filenames.add(Filename);
							filepaths.add(FileUrl);

						}
						resultSet.close();
						statement.close();
						connection.close();
						for(int j =0 ;j<nids.size() ; j++)
						{
							// database[i] and totalIns[i] are passed along so download can reopen
							// the same database to mark the row.
							download(nids.get(j) , filepaths.get(j) , filenames.get(j) ,database[i],totalIns[i]);
						}
					} catch (IOException | ClassNotFoundException | SQLException e) {
						e.printStackTrace();
					}
					}
					 // Runs once after every database has been processed; constructing it can
					 // throw either ParseException type caught below.
					 StartDownload start = new StartDownload();
					
				} catch (IOException | ParseException | org.apache.commons.cli.ParseException e) {
					e.printStackTrace();
				}
			}

	
	}
	
	/**
	 * Fetches one file and marks its row in the given instance database. Only the last path
	 * segment of name is kept, so "unit1/lesson.html" is saved as the text folder plus
	 * "lesson.html", with no subfolder created.
	 */
	private void download(String nid , String path , String name , String dbname,String insname)
	{
	try {
					
		URL url = new URL(path);
		URLConnection con = url.openConnection();
		con.connect();
		String root[] = null;
		// fileFolder is a static field that each call overwrites, first with the folder and then
		// with the full file path.
		fileFolder = getFileFolder(name,insname);
		
		if (name.contains("/"))
			{
				 root = name.split("/");
				 int len = root.length-1;
				fileFolder = fileFolder.concat( root[len]);
			}
		else
		{
			fileFolder = fileFolder.concat(name);
		}
		File file = new File(fileFolder);
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		InputStream stream  = new BufferedInputStream(url.openStream());
		int bufferLength = 0;
		byte[] bytes = new byte[1024];
		while((bufferLength = stream.read(bytes))>0)
		{
			fileOutputStream.write(bytes , 0 , bufferLength);
			downloaded+=bufferLength;
		}
		fileOutputStream.flush();
		fileOutputStream.close();
		stream.close();
		String __BASEDIR__ = FenviraProperty.GetPath("base.path"); 
		 if(__BASEDIR__.equals(System.getProperty("user.dir")))
		 {
			JFileChooser fr = new JFileChooser();
			FileSystemView fw = fr.getFileSystemView();
			__BASEDIR__ =  fw.getDefaultDirectory().toString();
		 }
		 String driver_name = "org.sqlite.JDBC";
		 Class.forName(driver_name);
		 String db_url = "JDBC:sqlite:"+__BASEDIR__+File.separator+FenviraProperty.GetPath("def.dir")+
				File.separator+insname+File.separator+"db"+File.separator+dbname;	
		Connection connection = DriverManager.getConnection(db_url);
		Statement statement = connection.createStatement();
		String updateQuery = null;
		// For .ltn files only devicepath is set to 1 and status is left as it was; ordinary files
		// get both set to 1, e.g. nid 42 gives "update download set devicepath = 1 , status = 1
		// where nid= 42".
		if(name.endsWith(".ltn")){
		 updateQuery = "update download set devicepath="+ 1
				+" where nid= "+nid;
		}
		else{
		 updateQuery = "update download set devicepath = "+1+" , status = "+1+" where nid= "+nid;
		}
		statement.executeUpdate(updateQuery);
		statement.close();
		connection.close();
		
		} catch (IOException | ClassNotFoundException | SQLException e) {
		e.printStackTrace();
		
		}

	}
	
	
	/**
	 * Same check as in SynchDownloadAct: any IOException while fetching the fenvira.check address
	 * counts as offline, and the result is kept in connectionStatus.
	 */
	private static boolean isInternetReachable() {
		try {
			URL url = new URL(System.getProperty("fenvira.check", "https://google.co.in"));
			HttpURLConnection Connection = (HttpURLConnection) url.openConnection();
			object = Connection.getContent();

		} catch (IOException e) {
			connectionStatus = false;
			return false;
		}
		connectionStatus = true;
		return true;
	}
	

	/**
	 * Returns base/def.dir/<insname>/text/ ending in a separator. For names ending ".ltn" it
	 * appends another separator and "ltn", giving for example ".../text//ltn/", and creates that
	 * folder when missing; mkdir makes only the last level, so the text folder must already exist.
	 */
	private static String getFileFolder(String filename,String insname) throws IOException {
		String Path = null;
		String __BASEDIR__ = FenviraProperty.GetPath("base.path"); 
		 if(__BASEDIR__.equals(System.getProperty("user.dir")))
		 {
			JFileChooser fr = new JFileChooser();
			FileSystemView fw = fr.getFileSystemView();
			__BASEDIR__ =  fw.getDefaultDirectory().toString();
		 }
		 Path = __BASEDIR__+File.separator+FenviraProperty.GetPath("def.dir")+
					File.separator+insname+File.separator+"text"+File.separator;
		if(filename.endsWith(".ltn")){
			Path = Path+File.separator+"ltn"+File.separator;
			if(!new File(Path).exists())
				new File(Path).mkdir();
		}
		return Path;
	}
	


}
