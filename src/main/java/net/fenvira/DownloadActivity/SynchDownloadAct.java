/*
 * Downloads files listed in the instance database's download table whose devicepath is 0, but only
 * when a connectivity check succeeds, and then marks each finished row with devicepath 1 through
 * db_functions.Db_insert. run() first reads all pending rows into three parallel lists, closes the
 * connection, then downloads them one by one into a folder that SelectLibrary picks from the file
 * extension. Errors are printed or dropped, so a file that fails keeps devicepath 0 and is picked
 * up again by the next run.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.tree.action.ui.SelectLibrary;

import org.apache.http.HttpResponse;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SynchDownloadAct  extends Thread {
	
	
	Thread thread;
	HttpResponse response;
	static boolean connectionStatus;
	String Filetype;
	static String fileFolder;
	String types;
	static Object object;
	/**
	 * The three lists are filled in step, so index i in each refers to the same download row.
	 */
	ArrayList<String> nids =new ArrayList<String>();
	ArrayList<String> filenames =new ArrayList<String>();
	ArrayList<String> filepaths =new ArrayList<String>();
	public Display dis;
	public Shell home;
	
	public SynchDownloadAct(Display display,Shell shell){
		this.dis = display;
		this.home = shell;
	}
	
	public void run()
	{
		
		// The anonymous Runnable is invoked directly with run(), so its body executes on this
		// thread, not on the SWT display thread.
		new Runnable() {
			
			@Override
			public void run() {
				// Stops without doing anything once the shell has been closed.
				if(home.isDisposed())
					return;

				boolean Reachable = isInternetReachable();
				ResultSet resultSet = null;
				if(Reachable)
				{
					String query = "SELECT * FROM download WHERE devicepath =0";
					try {
						Connection connection = db_functions.Getconnection();
						Statement statement = connection.createStatement();
						statement.setQueryTimeout(600);
						resultSet=	statement.executeQuery(query);
						while(resultSet.next()){
							String FileUrl = resultSet.getString("filepath");
							String Filename = resultSet.getString("filename"); 
							String nid = resultSet.getString("nid");
							nids.add(nid);
							filenames.add(Filename);
							filepaths.add(FileUrl);
						}
						statement.close();
						connection.close();
						
						System.out.println(nids.toString());
						for(int i =0 ;i<nids.size() ; i++)
						{
							System.out.println(nids.get(i));
							download(nids.get(i) , filepaths.get(i) , filenames.get(i));
						}
						
					} catch (IOException | SQLException e) {
						
					}
				}
			}
			
			private void download(String nid , String path , String name)
			{
			try {
							
				URL url = new URL(path);
				URLConnection con = url.openConnection();
				con.connect();
				String root[] = null;
				// For a name such as "unit1/lesson.mp4", the folder fileFolder + "unit1" is
				// created first so the file can be written to fileFolder + "unit1/lesson.mp4";
				// mkdir makes only that one level.
				fileFolder = getFileFolder(name);
				if (name.contains("/"))
					{
						 root = name.split("/");
						 new File(fileFolder+root[0]).mkdir();
					}
				String filpath = fileFolder.concat(name);
				File file = new File(filpath);
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				InputStream stream  = new BufferedInputStream(url.openStream());
				int bufferLength = 0;
				byte[] bytes = new byte[1024];
				// Copies the body in 1024-byte chunks, writing only the bytes each read returned,
				// until read signals end of stream.
				while((bufferLength = stream.read(bytes))>0)
				{
					fileOutputStream.write(bytes , 0 , bufferLength);
					
				}
				fileOutputStream.flush();
				fileOutputStream.close();
				stream.close();
				// Reached only after the whole file is written, so a transfer that throws leaves
				// the row pending.
				String updateQuery = "update download set devicepath="+ 1
						+" where nid= "+nid;
				System.out.println(updateQuery);
				db_functions.Db_insert(updateQuery);
			
				} catch (IOException | SQLException e) {
				e.printStackTrace();
				
				}

			}
		}.run();
		
		
	}

	/**
	 * Maps the text after the last dot to a library key: mp4, 3gp and flv become "video", html
	 * becomes "text", and any other extension is passed through unchanged. With no dot,
	 * lastIndexOf gives -1 and the whole name is used, so "README" is looked up as "README".
	 */
	private static String getFileFolder(String filename) throws IOException {
		String Path = null;
		int mid= filename.lastIndexOf(".");         
		String extension=filename.substring(mid+1,filename.length()); 
		if(extension.equals("mp4") || extension.equals("3gp")||  extension.equals("flv"))
			{
				extension = "video";	
			}
			else if(extension.equals("html"))
			{
				extension = "text";	
			}
			
		Path = SelectLibrary.Getfileurl(extension);
				 
		return Path;
	}
	
	/**
	 * Fetches the address in the fenvira.check system property, or a built-in default, and treats
	 * any IOException as offline; the outcome is also stored in the static connectionStatus.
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
	


}
