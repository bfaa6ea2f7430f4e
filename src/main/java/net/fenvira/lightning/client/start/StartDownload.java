package net.fenvira.lightning.client.start;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import net.fenvira.lightning.client.bencoding.ParseException;
import net.fenvira.ui.FenviraProperty;

import com.turn.ttorrent.client.Client;
import com.turn.ttorrent.client.Client.ClientState;
import com.turn.ttorrent.client.SharedTorrent;

/**
 * Second step of the download activity: for every institution, fetches with
 * BitTorrent the content described by the .ltn files that downloaderClass has
 * already saved in text/ltn (devicepath = 1, status = 0). The content goes to
 * the institution's text folder and the row is marked status = 1 once complete.
 * Runs synchronously on the caller's thread; each download is bounded in time.
 */
public class StartDownload {

	/**
	 * 5 * 60 * 1000 = 300000 ms per torrent. After that the client is stopped and the row stays at
	 * status 0 for a later run.
	 */
	private static final long MAX_WAIT = 5 * 60 * 1000;

	public StartDownload() throws ParseException, org.apache.commons.cli.ParseException {
		String[] database;
		String[] totalIns;
		String __BASEDIR__;
		try {
			// Lists look like "[a, b]". Brackets and whitespace are stripped before splitting, so
			// entry i of data belongs to entry i of ins.name.
			database = FenviraProperty.PropertyGet("data").replace("[", "").replace("]", "").replaceAll("\\s", "").split(",");
			totalIns = FenviraProperty.PropertyGet("ins.name").replace("[", "").replace("]", "").replaceAll("\\s", "").split(",");
			__BASEDIR__ = FenviraProperty.GetPath("base.path");
			// When base.path is the working directory, content goes under the platform's default
			// user directory instead.
			if(__BASEDIR__.equals(System.getProperty("user.dir")))
			{
				JFileChooser fr = new JFileChooser();
				FileSystemView fw = fr.getFileSystemView();
				__BASEDIR__ = fw.getDefaultDirectory().toString();
			}
			__BASEDIR__ = __BASEDIR__+File.separator+FenviraProperty.GetPath("def.dir")+File.separator;
			// Loads the SQLite driver. Any failure up to here aborts the whole run.
			Class.forName("org.sqlite.JDBC");
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			e.printStackTrace();
			return;
		}
		// Only pairs present in both lists are processed; extra entries are skipped.
		for(int i=0;i<database.length && i<totalIns.length;i++){
			String db_url = "JDBC:sqlite:"+__BASEDIR__+totalIns[i]+File.separator+"db"+File.separator+database[i];
			String textDir = __BASEDIR__+totalIns[i]+File.separator+"text"+File.separator;
			ArrayList<String> nids = new ArrayList<String>();
			ArrayList<String> filenames = new ArrayList<String>();
			try (Connection connection = DriverManager.getConnection(db_url);
					Statement statement = connection.createStatement()) {
				// 600 seconds.
				statement.setQueryTimeout(600);
				// Rows are read first and the connection is closed before downloading, so no
				// connection is held during long transfers.
				ResultSet resultSet = statement.executeQuery("SELECT nid, filename FROM download WHERE ltn != '' AND devicepath = 1 AND status = 0");
				while(resultSet.next()){
					nids.add(resultSet.getString("nid"));
					filenames.add(resultSet.getString("filename"));
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// A broken database skips only this institution.
				continue;
			}
			for(int j=0;j<nids.size();j++){
				// downloaderClass stores the .ltn under the last part of the file name
				String name = filenames.get(j);
				// E.g. filename "x/y/lesson.mp4" gives text/ltn/lesson.mp4.ltn. A missing .ltn
				// leaves the row at status 0.
				File ltnFile = new File(textDir+"ltn"+File.separator+name.substring(name.lastIndexOf('/')+1)+".ltn");
				if(!ltnFile.isFile())
					continue;
				try {
					// Only a completed download marks the row done.
					if(download(ltnFile, new File(textDir))){
						try (Connection connection = DriverManager.getConnection(db_url);
								Statement statement = connection.createStatement()) {
							statement.executeUpdate("update download set status = "+1+" where nid= "+nids.get(j));
						}
					}
				} catch (IOException | NoSuchAlgorithmException | SQLException | RuntimeException e) {
					// Caught per file, so one failure does not stop the remaining files.
					e.printStackTrace();
				}
			}
		}
	}

	/** Downloads the torrent's content into textDir; true when it is complete on disk. */
	private static boolean download(File ltnFile, File textDir) throws IOException, NoSuchAlgorithmException {
		// Content is written into the institution's text folder.
		SharedTorrent torrent = SharedTorrent.fromFile(ltnFile, textDir);
		Client client = new Client(InetAddress.getLoopbackAddress(), torrent);
		long deadline = System.currentTimeMillis()+MAX_WAIT;
		try {
			// seed time 0: the client stops by itself once the content is complete
			client.download();
			// Polls every 500 ms until the content is complete, the client ends, or the deadline
			// passes.
			while(!torrent.isFinished() && client.getState() != ClientState.DONE
					&& client.getState() != ClientState.ERROR && System.currentTimeMillis() < deadline){
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		} finally {
			// Always stopped, also on timeout or interrupt.
			client.stop();
		}
		// Judged by the torrent, not the client state, so a timed-out partial download returns
		// false.
		return torrent.isFinished();
	}
}
