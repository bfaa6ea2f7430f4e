/*
 * Resolves resources for content items: SelectContentImage turns a content keyword into an icon
 * path, Getfileurl builds the local text folder for the default instance, and getLibrary opens a
 * file with the matching viewer or player. The image and URL results are also kept in static
 * fields, so each call overwrites what the previous call stored. Before launching anything,
 * getLibrary checks that the file is present, and for audio and video also that its download row
 * marks it ready. If not, it shows a message that synchronization is still under way.
 */
package net.fenvira.tree.action.ui;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.library.player.FenviraMediaPlayer;
import net.fenvira.library.pptviewer.FenviraPPTViewer;
import net.fenvira.ui.FenviraProperty;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * To select the Library based on the file extension
 * 
 * Methods: Image, Url, Library Selection
 */
public class SelectLibrary {

	/**
	 * Last icon path chosen by SelectContentImage, which is also its return value.
	 */
	static String contentImage;
	static String file_url;
	/**
	 * Base folder, read from the properties by Getfileurl.
	 */
	public static String __BASE_DIR__;
	protected static final String __FILE_SEPERATE__ = File.separator;
	/**
	 * Instance name, read from the "def.ins" property.
	 */
	protected static String __INSNAME__;
	
	
	/**
	 * To Select Image based on the file extension 
	 * @param extension - File Extension
	 * @return Path of the image for the given type
	 * @throws IOException
	 */
	public static String SelectContentImage(String extension) throws IOException {
		switch (extension) {
		case "synchBtn":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "synch1.png";
			break;
		case "ppt":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "ppt.png";
			break;
		case "pptx":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "ppt.png";
			break;
		case "doc":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "doc.png";
			break;
		case "docx":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "doc.png";
			break;
		case "pdf":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "pdf.png";
			break;
		case "empty":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "empty.png";
			break;
		case "cross":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "cross.png";
			break;
		case "tick":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "tick.png";
			break;
		case "image":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "image.png";
			break;
		case "audio":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "audio.png";
			break;
		case "video":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "video2.png";
			break;
		case "html":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "96.png";
			break;
		case "txtAtachmaent":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "TxtARsrc.png";
			break;
		case "profile":
			// The profile picture path is built from the uid and name system properties as
			// user.dir/profile/<uid>/<name>.jpg.
			contentImage = System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "profile" + __FILE_SEPERATE__ +System.getProperty("uid") + __FILE_SEPERATE__ + System.getProperty("name") + ".jpg";
			break;
		case "player":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "audiobg.png";
			break;
		case "quiz":
			contentImage =  System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "quiz.png";
			break;
		case "downloadicon":
			contentImage =   System.getProperty("user.dir")
			+ __FILE_SEPERATE__ + "images" + __FILE_SEPERATE__ + "application"
			+ __FILE_SEPERATE__ + "Downloadimg.png";
			break;
		}
		return contentImage;
	}

	public static String Getfileurl(String file_type) throws IOException {

		__BASE_DIR__ = FenviraProperty.GetPath("base.path");
		// When the configured base path equals the working directory, it is replaced by the file
		// chooser's default directory.
		if (__BASE_DIR__.equals(System.getProperty("user.dir"))) {
			JFileChooser fr = new JFileChooser();
			FileSystemView fw = fr.getFileSystemView();
			__BASE_DIR__ = fw.getDefaultDirectory().toString();
		}

		__INSNAME__ = FenviraProperty.PropertyGet("def.ins");

		// With base B, def.dir value D and instance I, this gives B/D/I/text/, using the
		// platform's separator.
		String url = __BASE_DIR__ + __FILE_SEPERATE__
				+ FenviraProperty.GetPath("def.dir") + __FILE_SEPERATE__
				+ __INSNAME__ + __FILE_SEPERATE__ + "text"
				+ __FILE_SEPERATE__;
		switch (file_type) {
		// For "ltn" the subfolder is created when absent, giving B/D/I/text/ltn/; every other type
		// gets the text folder itself.
		case "ltn":
			File ltn = new File(url + "ltn");
			if (!ltn.exists()) {
				ltn.mkdir();
			}
			file_url = url + "ltn" + __FILE_SEPERATE__;
			break;

		default:
			file_url = url;
			break;
		}

		return file_url;
	}

	public static void getLibrary(String extension, String FilePath,int quiz_id,int nid)
			throws IOException {
		// Parent shell for the alert and error boxes shown below.
		Shell shell = new Shell();

		Desktop desktop = Desktop.getDesktop();
		// The default label comes first but only catches extensions that match no other case; it
		// opens the file with the program the system associates with it.
		switch (extension) {
		default:
			File File1 = new File(FilePath);
			if (File1.exists()) {
				desktop.open(File1);
			} else {
				/* Content not yet available locally */
				MessageBox messageBox = new MessageBox(shell);
				messageBox.setText("Alert");
				messageBox
				.setMessage("This content is being Synchronized in the background. It may take few moments, depending on the network speed. Try again in a while.");
				messageBox.open();
			}
			break;
		case "ppt":
			try {
				File ppt = new File(FilePath);
				if(ppt.exists())
				{
				// Only the "ppt" key reaches the internal viewer; "pptx" and other extensions fall
				// to the default case.
				FenviraPPTViewer.main(FilePath);
				}
				else
				{
					MessageBox messageBox = new MessageBox(shell);
					messageBox.setText("Alert");
					messageBox
					.setMessage("This content is being Synchronized in the background. It may take few moments, depending on the network speed. Try again in a while.");
					messageBox.open();
				}
					
			} catch (Exception e) {
				// Viewer failures are only printed to the error stream.
				e.printStackTrace();
			}
			break;
		case "video":
		case "videolink":
			if(FilePath.contains("\\"))
			{
				
			}
			FilePath = FilePath.replace('\\', '/');
			File vidfile = new File(FilePath);
			try (Connection con = db_functions.Getconnection())
			{
			Statement stat = con.createStatement();
			stat.setQueryTimeout(600);
			// The download row for nid says whether the file is ready: playback needs devicepath
			// and status both equal to 1 and the file present on disk.
			String query = "SELECT devicepath , status FROM download WHERE nid ="+nid;
			ResultSet rs = stat.executeQuery(query);
			rs.next();
			int devicepath = rs.getInt("devicepath");
			int status = rs.getInt("status");
			if (vidfile.exists()&&(devicepath==1)&&(status==1)) {
				// The quiz id is passed to the player along with the video; the audio case below
				// passes 0 instead.
				new FenviraMediaPlayer("file:///" + FilePath,quiz_id).run();
			} else {
				/* Content not yet available locally */
				MessageBox messageBox = new MessageBox(shell);
				messageBox.setText("Alert");
				messageBox
						.setMessage("This content is being Synchronized in the background. It may take few moments, depending on the network speed. Try again in a while.");
				messageBox.open();
			}
			stat.close();
			con.close();
			}
			catch(Exception e)
			{
				// Query or player failures, including a missing download row, whose column reads
				// then throw, are shown in an error box.
				MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setMessage("The video could not be played: " + e.getMessage());
				messageBox.open();
			}
			break;
		case "audio":
			if(FilePath.contains("\\"))
			{
				
			}
			// Same path normalization and readiness check as the video case.
			FilePath = FilePath.replace('\\', '/');
			File audiofile = new File(FilePath);
			try (Connection con = db_functions.Getconnection())
			{
			Statement stat = con.createStatement();
			stat.setQueryTimeout(600);
			String query = "SELECT devicepath , status FROM download WHERE nid ="+nid;
			ResultSet rs = stat.executeQuery(query);
			rs.next();
			int devicepath = rs.getInt("devicepath");
			int status = rs.getInt("status");
			if (audiofile.exists()&&(devicepath ==1)&&(status==1)) {
				new FenviraMediaPlayer("file:///" + FilePath,0).run();
			} else {
				/* Content not yet available locally */
				MessageBox messageBox = new MessageBox(shell);
				messageBox.setText("Alert");
				messageBox
						.setMessage("This content is being Synchronized in the background. It may take few moments, depending on the network speed. Try again in a while.");
				messageBox.open();
			}
			stat.close();
			con.close();
			}
			catch(Exception e)
			{
				MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setMessage("The audio could not be played: " + e.getMessage());
				messageBox.open();
			}
			break;
		}
	}
}
