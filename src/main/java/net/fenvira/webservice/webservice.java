/*
 * Static helpers for the desktop client's session and web calls. logout_service asks for
 * confirmation, deletes each institution's local data folder and the shared db folder under the
 * base path, empties fenvira.properties, sets login.status to false and returns the user to the
 * login window. CheckInternet probes connectivity with one HTTP request. response turns a 200
 * reply into its body text and anything else into null. CheckSSLCertificate returns a client whose
 * https scheme uses a TLS socket factory. The logout steps must run in order, because the username
 * and institution list are read before the properties file is emptied.
 */
package net.fenvira.webservice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import net.fenvira.login.fenvira_login;
import net.fenvira.start.FenviraHome;
import net.fenvira.ui.FenviraProperty;
import net.sf.jcarrierpigeon.WindowPosition;
import net.sf.jtelegraph.Telegraph;
import net.sf.jtelegraph.TelegraphQueue;
import net.sf.jtelegraph.TelegraphType;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class webservice extends Thread{
	protected static HttpResponse response;
	public String username,password;
	public Shell loginshell;
	public Display loginDisplay;
	public ProgressBar bars;
	/***
	 * Logout user application form system
	 */
	public static void logout_service() throws IOException {
		final Shell shell=new Shell();
		MessageBox Logout=new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		Logout.setText("Logout");
		Logout.setMessage("Warning: All non-synced activities will be lost. "
				+ "\nAre you sure want to Logout and exit?");
		int out=Logout.open();
		if(out==SWT.YES) {
			// ins.name holds a bracketed list: for example "[Fenvira , edu]" loses its brackets
			// and all whitespace, then splits into "Fenvira" and "edu".
			String[] totalIns=FenviraProperty.PropertyGet("ins.name").replace("[", "").replace("]","").replaceAll("\\s", "").split(",");
			// The username is copied to a system property because the farewell message reads it
			// after fenvira.properties has been emptied.
			System.setProperty("fenviraUsername",FenviraProperty.PropertyGet("username"));
			for(int i=0;i<totalIns.length;i++) {
				String __BASEDIR__=FenviraProperty.GetPath("base.path");
				// When base.path resolves to the working directory, the user's default folder from
				// the file system view is used instead.
				if(__BASEDIR__.equals(System.getProperty("user.dir"))) {
					JFileChooser fr=new JFileChooser();
					FileSystemView fw = fr.getFileSystemView();
					__BASEDIR__=fw.getDefaultDirectory().toString();
				}
				String dbpath=__BASEDIR__+File.separator+FenviraProperty.GetPath("def.dir")+File.separator+totalIns[i];
				File db=new File(dbpath);
				// The folder is emptied bottom up, at most three levels deep, because File.delete
				// only removes empty directories; anything deeper keeps the folder in place.
				if(db.isDirectory()){
					File[] files=db.listFiles();
					for(int j=0;j<files.length;j++){
						if(files[j].isDirectory()){
							File[] subfile=files[j].listFiles();
							for(int k=0;k<subfile.length;k++){
								// text/ltn holds the .ltn files of the lightning downloads
								for(File leaf : subfile[k].isDirectory() ? subfile[k].listFiles() : new File[0])
									leaf.delete();
								subfile[k].delete();
							}
						}
						files[j].setWritable(false);
						files[j].delete();
					}
				}
					db.delete();	
					// The db folder is shared by all institutions but is cleared on every pass of
					// the loop, so later passes find it already gone.
					String profilePicPath=__BASEDIR__+File.separator+FenviraProperty.GetPath("def.dir")+File.separator+"db";
					File picPath=new File(profilePicPath);
					if(picPath.isDirectory()){
						File[] pic=picPath.listFiles();
						for(int k=0;k<pic.length;k++){
							pic[k].delete();
						}
					}
					picPath.delete();
			}
			String __BASE_DIR__=FenviraProperty.GetPath("base.path");
			if(__BASE_DIR__.equals(System.getProperty("user.dir"))) {
				JFileChooser jf=new JFileChooser();
				FileSystemView view=jf.getFileSystemView();
				__BASE_DIR__=view.getDefaultDirectory().toString();
			}
			File file=new File(__BASE_DIR__+File.separator+FenviraProperty.GetPath("def.dir")+File.separator+"fenvira.properties");
			FileOutputStream outputStream=new FileOutputStream(file);
			Properties FenviraProperties=new Properties();
			// Storing an empty Properties object overwrites fenvira.properties so that none of the
			// saved keys remain.
			FenviraProperties.store(outputStream, null);
			outputStream.close();
			FenviraProperty.propertySet("login.status","false",null);
			String title="Hello "+System.getProperty("fenviraUsername");
			Telegraph telegraph=new Telegraph(title,"You have been LogedOut!!",TelegraphType.NOTIFICATION_DONE,WindowPosition.BOTTOMRIGHT,2000);
			TelegraphQueue queue=new TelegraphQueue();
			queue.add(telegraph);
			System.clearProperty("fenviraUsername");
			// The home window is disposed before the login window starts again.
			FenviraHome.Fenvira_home.dispose();
			fenvira_login.main(null);
		}else{
			// Answering No only closes the helper shell that was created for the dialog.
			shell.close();
		}
	}
	public static boolean CheckInternet() throws IOException {
		/***
		 * check user's system connected to internet or not
		 */
		Boolean available=false;
		URL check=new URL("http://google.com");
		HttpURLConnection connection=(HttpURLConnection)check.openConnection();
		connection.connect();
		// Only status 200 counts as online and any other code gives false; a failed connection
		// throws IOException instead of returning.
		if(connection.getResponseCode()==200) {
			available=true;
		}
		return available;
	}
	/***
	 * Check web services reponse 
	 */
	public static String response(HttpResponse response) throws ParseException, IOException {
		String response_string;
		// Replies other than 200 give null, so callers must check the result before using the
		// body.
		if(response.getStatusLine().getStatusCode()==200) {
			response_string=EntityUtils.toString(response.getEntity());
		}else {
			response_string=null;
		}
		return response_string;
	}
	/***
	 * Registers the https scheme on the client: the server's certificate is checked against
	 * the platform's default trust store, and its host name against the certificate.
	 * 
	 ***/
	
	public static HttpClient CheckSSLCertificate(HttpClient base){
		 try{
			 SSLContext ctx = SSLContext.getInstance("TLS");
				// Null key and trust managers make the context use the platform defaults.
				ctx.init(null, null, null);
				SSLSocketFactory ssf = new SSLSocketFactory(ctx);
				ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				// The returned client shares the base client's connection manager, so the https
				// registration also applies to the base client.
				ClientConnectionManager ccm = base.getConnectionManager();
				SchemeRegistry sr = ccm.getSchemeRegistry();
				sr.register(new Scheme("https", ssf, 443));
				return new DefaultHttpClient(ccm, base.getParams());
		 }catch(Exception ex){
			 // Any failure while building the context yields null rather than an exception.
			 return null;
		 } 

	}
}
