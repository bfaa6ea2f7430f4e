/*
 * Signs a user in against the service and turns the reply into a local workspace. The constructor
 * posts the credentials on a background thread, then returns to the SWT display thread to show an
 * error or, on success, replace the login window with FenviraHome. login parses the JSON reply:
 * for each track it builds a folder tree, writes config and HTML files, downloads images and runs
 * the SQL strings it carries through db_functions, then records the session in fenvira.properties.
 * resolveInside keeps each server-supplied file name inside its folder. Static fields carry
 * results between the threads.
 */
package net.fenvira.webservice;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.start.FenviraHome;
import net.fenvira.tree.action.ui.SelectLibrary;
import net.fenvira.ui.FenviraProperty;
import net.fenvira.ui.fenviraRootAccess;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginAction  extends Thread {
	public String username;
	public String password;
	public static HttpResponse response;
	public static String uid;
	public static String name;
	public static String college;
	public static String config;
	/**
	 * Filled in track order by login and cleared at its start; index 0 becomes the default
	 * database and root afterwards.
	 */
	private static ArrayList<String> database = new ArrayList<String>();
	private static ArrayList<String> Insname = new ArrayList<String>();
	protected static final String []folders = {"appimage","config","db","media","text"};
	public ProgressBar progressbar;

	public static boolean status;
	/**
	 * Written by the worker thread and read in the asyncExec callback; it is reset together with
	 * loginError at the start of each attempt.
	 */
	public static boolean loginStatus;
	protected static Exception loginError;
	public Label Error;


	public LoginAction(final String Username,final String Password,final ProgressBar bar,final Label lblA){

		username=Username;
		password=Password;
		progressbar=bar;
		Error=lblA;
		progressbar.setVisible(true);
		Error.setVisible(false);
		try{
			String __SERVICEAPI__=fenviraRootAccess.getApi();
			// The API base is set only once fenviraRootAccess has been constructed with a known
			// status.
			final String login_endpoint = __SERVICEAPI__+"database/login";

			Thread loginThread=new Thread(new Runnable(){
				@Override
				public void run() {
					loginStatus=false;
					loginError=null;
					try {
						DefaultHttpClient client = new DefaultHttpClient();
						client =(DefaultHttpClient)webservice.CheckSSLCertificate(client);

						HttpPost post = new HttpPost(login_endpoint);
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
						nameValuePairs.add(new BasicNameValuePair("username",username));
						nameValuePairs.add(new BasicNameValuePair("password",password));
						post.setHeader("accept", "application/json");
						// Credentials go as a URL-encoded form body; only a 200 reply is parsed,
						// and any other status leaves loginStatus false.
						post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						response = client.execute(post);

						System.out.println(response.getStatusLine().getStatusCode());
						if(response.getStatusLine().getStatusCode() == 200){
							loginStatus=login(response);
						}
					} catch (Exception e) {
						// Failures are kept for the UI callback instead of being shown here,
						// because this thread must not touch SWT widgets.
						loginError=e;
					}
					
					// asyncExec runs the result handling on the display thread; the shell may have
					// closed in the meantime, which the disposed check covers.
					progressbar.getDisplay().asyncExec(new Runnable(){

						@Override
						public void run() {
							if(progressbar.isDisposed()){
								return;
							}
							// An exception from the request, or one recorded by login, takes
							// priority and shows a dialog; otherwise a missing or non-200 response
							// is reported on the label as invalid credentials.
							if(loginError != null){
								progressbar.setVisible(false);
								MessageBox box = new MessageBox(progressbar.getShell(), SWT.ICON_ERROR | SWT.OK);
								box.setText("Login");
								box.setMessage("Login could not be completed: " + loginError.getMessage());
								box.open();
							}
							else if(response == null || response.getStatusLine().getStatusCode()!=200){
								Error.setVisible(true);
								progressbar.setVisible(false);
								Error.setText("Invalid username or password");
								}
				if(loginStatus){
					progressbar.getShell().dispose();
					new FenviraHome();
				
				}
				}});
				
				}

			});
			loginThread.setName("loginThread");
			loginThread.start();
		}
		catch(Exception e){
			// Reached only when preparing or starting the thread fails; failures inside the thread
			// arrive through loginError instead.
			progressbar.setVisible(false);
			MessageBox box = new MessageBox(progressbar.getShell(), SWT.ICON_ERROR | SWT.OK);
			box.setText("Login");
			box.setMessage("Login could not be started: " + e.getMessage());
			box.open();
		}
	}

	//This function is used to fetch json format of data using webservices and it creates Folder


	public boolean login(HttpResponse response){
		// Returns true only after every step below finishes. Any exception, including a
		// JSONException for a missing key or a too-short per-track array, is stored in loginError
		// and yields false, and folders, files, properties and rows already written stay in place.
		org.json.JSONArray track,configarray,appimages,table,insert,html,quiz,course,files,
		images,lc_table,library,library_rsrc = null;
		Boolean status=false;
		int imgcount = 0;
		
		try {
			if (response.getStatusLine().getStatusCode() == 200) {
				/*------------------------------------------------------
				 * Get the response and convert the response to the string type
				 * and set the exact path 
				 --------------------------------------------------------*/
				String ResponseStr = EntityUtils.toString(response.getEntity());
				JFileChooser fr = new JFileChooser();
				FileSystemView fw = fr.getFileSystemView();
				String RootDir = fw.getDefaultDirectory().toString();
				File rootPath = new File(RootDir);

/***************************************************** Root Tracking **************************************************************************/				
				
				JSONObject jsonObject = new JSONObject(ResponseStr);
				// Cleared so that a repeated login does not append to the previous session's track
				// lists.
				database.clear();
				Insname.clear();
				uid=jsonObject.getString("uid");
				name=jsonObject.getString("username");
				String degree=jsonObject.getString("degree");
				String sessionid=jsonObject.getString("sessid");
				String session_name=jsonObject.getString("session_name");
				college=jsonObject.getString("college");
				String picture_url=jsonObject.getString("picture");

				// Each track element is itself a JSON string holding db and root; the sequel
				// arrays table, insert, LC_Table, html, quiz, course and library run parallel to
				// it, with element i belonging to track i.
				track=jsonObject.getJSONArray("track");
				JSONObject sequel=jsonObject.getJSONObject("sequel");
/***************************************************** Config **************************************************************************/
				configarray=sequel.getJSONArray("config");
/***************************************************** Appimages **************************************************************************/
				appimages=sequel.getJSONArray("app_images");
/***************************************************** Table Query **************************************************************************/				
				table=sequel.getJSONArray("table");
/***************************************************** Insert Query **************************************************************************/				
				insert=sequel.getJSONArray("insert");
				lc_table=sequel.getJSONArray("LC_Table");
				html=sequel.getJSONArray("html");
				quiz=sequel.getJSONArray("quiz");
				course=sequel.getJSONArray("course");
				library=sequel.getJSONArray("library");	
				
				for(int i=0;i<track.length();i++){
					String tracks=track.getString(i);
					JSONObject ja=new JSONObject(tracks);
					
					database.add(ja.getString("db"));
					Insname.add(ja.getString("root"));
					// Only validates the root name and discards the result: a root that would
					// resolve outside def.dir throws before any folder is made.
					resolveInside(rootPath+File.separator+FenviraProperty.GetPath("def.dir"), ja.getString("root"));
					// For root "main" this creates appimage, config, db, media and text under
					// def.dir/main, plus one shared def.dir/db.
					for(int fol=0;fol<folders.length;fol++){
						if(!rootPath.exists()){
							rootPath.mkdirs();
						}
						String path=rootPath+File.separator+FenviraProperty.GetPath("def.dir") +File.separator+ja.getString("root")+File.separator+folders[fol];
						File sub=new File(path);
						if(!sub.exists()){
							sub.mkdirs();
						}
						path=rootPath+File.separator+FenviraProperty.GetPath("def.dir")+File.separator+"db";
						File db=new File(path);
						if(!db.exists()){
							db.mkdirs();
						}
					} 
					FenviraProperty.propertySet("username",name,null);
					FenviraProperty.propertySet("userid", uid, null);
					FenviraProperty.propertySet("Session", sessionid, null);
					FenviraProperty.propertySet("session.name", session_name, null);
					FenviraProperty.propertySet("degree", degree, null);
					FenviraProperty.propertySet("college", college, null);
					// Every track's config.json receives all config strings concatenated, not one
					// entry per track.
					String jsonUrl=rootPath+File.separator+FenviraProperty.GetPath("def.dir")+File.separator+ja.getString("root")+File.separator+"config"+File.separator+"config.json";
					BufferedWriter writer1 = new BufferedWriter(
							new FileWriter(new File(jsonUrl)));
					for(int con=0;con<configarray.length();con++){
						writer1.write(configarray.getString(con));
					}
					writer1.close();
					
					String imageFolPath= rootPath+File.separator+FenviraProperty.GetPath("def.dir")+File.separator+ja.getString("root")+File.separator+"appimage"+File.separator;
					
					// Each app_images object pairs files[k], the local name, with images[k], the
					// URL; a failed download is printed and skipped, so the remaining images and
					// the login continue.
					for(imgcount=0;imgcount<appimages.length();imgcount++){
						JSONObject imgFiles=appimages.getJSONObject(imgcount);
						files= imgFiles.getJSONArray("files");
						images=imgFiles.getJSONArray("images");
						for(int img=0;img<files.length();img++){
						try {
							URL  imgpathUrl = new URL(images.getString(img));

								imgpathUrl.openConnection();

								File imgFilepath = resolveInside(imageFolPath, files.getString(img));

								try (OutputStream fileOutputStream = new FileOutputStream(imgFilepath);
										InputStream imgstream = new BufferedInputStream(imgpathUrl.openStream())) {

								int bufferLength = 0;

								byte[] bytes = new byte[1024];
								while ((bufferLength = imgstream.read(bytes)) > 0) {
									fileOutputStream.write(bytes, 0, bufferLength);
								}

								fileOutputStream.flush();
								}

							} catch(Exception e) {
								
								e.printStackTrace();
							}


					}

				}

					
					String dest_url= rootPath+File.separator+FenviraProperty.GetPath("def.dir")+File.separator+ja.getString("root")+File.separator+"appimage"+File.separator;
							File imgPath=new File(dest_url);
							
							if(!imgPath.exists()){
								imgPath.mkdirs();
							}
					// The profile picture is saved as <uid>.jpg in the appimage folder; an
					// IOException here is ignored, so login proceeds without it.
					try {
						
						URL imgUrl = new URL(picture_url);
						int c;
						// The path to the downloaded file
						try (java.io.InputStream in = imgUrl.openStream();
								OutputStream out = new FileOutputStream(resolveInside(dest_url, uid+".jpg"))) {
							byte[] b = new byte[1024];
							while ((c = in.read(b)) != -1){
								out.write(b, 0, c);
							}

							out.flush();
						}

					} catch (IOException e) {
					}
										
					/****************************************** DB INSERT ***************************************************************/
					FenviraProperty.propertySet("data.use", ja.getString("db"), null);
					// The active track is set before its SQL and HTML steps run; after the loop
					// both keys are reset to the first track.
					FenviraProperty.propertySet("def.ins", ja.getString("root"), null);

					
					JSONArray tables=table.getJSONArray(i);
					JSONArray query=insert.getJSONArray(i);
					
					
					
					
					// LC_Table may be empty as a whole, in which case it is skipped; the other
					// sequel arrays must have an element at index i.
					if(sequel.getJSONArray("LC_Table").length()!=0){
						JSONArray lc_query=lc_table.getJSONArray(i);
						
						for(int lc=0;lc<lc_query.length();lc++){
							String lc_queries=lc_query.getString(lc);
							db_functions.Db_insert(lc_queries);
						}
					}				

					JSONArray html_source=html.getJSONArray(i);
					
					JSONArray quiz_query=quiz.getJSONArray(i);
					
					JSONArray course_query=course.getJSONArray(i);
					
					
					// LC_Table statements run first, then table and insert statements, followed by
					// HTML files and then quiz, course and library statements, each in array
					// order.
					for(int tr=0;tr<tables.length();tr++){
						String tabl=tables.getString(tr);
						db_functions.Db_insert(tabl);

					}
					for(int qr=0;qr<query.length();qr++){
						String quer=query.getString(qr);
						db_functions.Db_insert(quer);

					}
					
					
					for(int hl=0;hl<html_source.length();hl++){
					JSONObject sourse=new JSONObject(html_source.getString(hl));
					String File_name=sourse.getString("nid");
					String content=sourse.getString("body");
					String path=SelectLibrary.Getfileurl("text");
					
					// Each HTML entry becomes a file named by its nid in the text folder from
					// SelectLibrary; a file that already exists is left unchanged rather than
					// overwritten.
					File html_file=resolveInside(path, File_name);
					if(!html_file.exists()){
					html_file.createNewFile();
					BufferedWriter writer = new BufferedWriter(new FileWriter(html_file));
					writer.write(content);
					writer.close();
					}
					}
					
					if(quiz_query.length()!=0){
					for(int q=0;q<quiz_query.length();q++){
						String Qquery=quiz_query.getString(q);
					db_functions.Db_insert(Qquery);
					}
					}
					
					if(course_query.length()!=0){
						for(int c=0;c<course_query.length();c++){
							String courseplus=course_query.getString(c);
						db_functions.Db_insert(courseplus);
						}
					}
					
					
					library_rsrc=library.getJSONArray(i);
					for(int lib=0;lib<library_rsrc.length();lib++){
						String libraryQuery=library_rsrc.getString(lib);
					db_functions.Db_insert(libraryQuery);
					}
					
					
		}

	
				// The lists are stored in ArrayList.toString form, for example [db1, db2];
				// database.get(0) throws when track is empty, so an empty track list ends in
				// failure.
				FenviraProperty.propertySet("data",database.toString(),null);
				FenviraProperty.propertySet("ins.name", Insname.toString(), null);
				FenviraProperty.propertySet("data.use", database.get(0), null);
				FenviraProperty.propertySet("def.ins", Insname.get(0), null);
				// Written only after every track has been processed, and before the tracker and
				// user databases are created.
				FenviraProperty.propertySet("login.status", "true", null);
				db_functions.CreateTrackerDB();
				db_functions.Createuserdb(uid,name,sessionid,session_name,picture_url,track.toString(),degree,college);

				status = true;
			}
			
		
			} 
		catch (Exception e) {
			e.printStackTrace();
			loginError=e;
		}
		
		return status;
	}

	/**
	 * Both paths are canonicalised, which resolves .. and symbolic links, and the target must
	 * begin with the base plus a separator. With base /d/appimage, the name ../x.png resolves to
	 * /d/x.png and is rejected. /d/appimage2/x.png also fails, because the prefix is /d/appimage/.
	 * An empty name or . resolves to the base itself and is rejected as well.
	 */
	private static File resolveInside(String base, String name) throws IOException {
		File baseDir = new File(base).getCanonicalFile();
		File target = new File(baseDir, name).getCanonicalFile();
		String prefix = baseDir.getPath().endsWith(File.separator) ? baseDir.getPath() : baseDir.getPath() + File.separator;
		if (!target.getPath().startsWith(prefix)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}
	
}
