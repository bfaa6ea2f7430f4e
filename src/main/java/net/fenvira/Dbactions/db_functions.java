/*
 * Opens SQLite connections through the JDBC driver and runs statements against two kinds of
 * database file kept under a base directory taken from FenviraProperty: a per-instance content
 * database named by the "def.ins" and "data.use" properties, and shared "user_track" and "userdb"
 * files directly under the "def.dir" folder. Each helper resolves the base path the same way,
 * swapping in the file system view's default directory when the configured base equals the working
 * directory, then builds a "JDBC:sqlite:" URL from the parts. Every helper except Getconnection
 * catches SQLException and prints it rather than passing it on.
 */
package net.fenvira.Dbactions;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import net.fenvira.ui.FenviraProperty;

public class db_functions {

	/**
	 * Each call to Getconnection overwrites this with a newly opened connection; the other methods
	 * open and close their own local connections instead.
	 */
	private static Connection connection;
	
	/**
	 * Builds base/def.dir/<def.ins>/db/<data.use>; for example, base "/home/u", def.dir "fenvira",
	 * def.ins "ins1" and data.use "main" give "JDBC:sqlite:/home/u/fenvira/ins1/db/main" with a
	 * Unix separator. Driver-loading and connection failures are rethrown as an IOException that
	 * wraps the cause.
	 */
	public static Connection Getconnection() throws IOException{
	String __BASEDIR__ = FenviraProperty.GetPath("base.path"); 
	// When the configured base path is the JVM working directory, the default directory reported
	// by Swing's FileSystemView is used as the base instead.
	if(__BASEDIR__.equals(System.getProperty("user.dir")))
	{
		JFileChooser fr = new JFileChooser();
		FileSystemView fw = fr.getFileSystemView();
		__BASEDIR__ =  fw.getDefaultDirectory().toString();
	}
	 String __INSNAME__ = FenviraProperty.PropertyGet("def.ins");
	 String databasename = FenviraProperty.PropertyGet("data.use");
	 String driver_name = "org.sqlite.JDBC";
	  
	
		  
		  try {
			// Loading the class registers the SQLite driver with DriverManager before
			// getConnection looks for a driver matching the URL.
			Class.forName(driver_name);
			String db_url = "JDBC:sqlite:"+__BASEDIR__+File.separator+FenviraProperty.GetPath("def.dir")+
					File.separator+__INSNAME__+File.separator+"db"+File.separator+databasename;
			  connection = DriverManager.getConnection(db_url);
		}
		 catch (ClassNotFoundException | SQLException e) {
			throw new IOException(e);
		}
		return connection;
	}
	
	/**
	 * Runs one non-query statement on a fresh instance-database connection with a 60-second
	 * timeout. An SQL failure is printed and swallowed, so the caller only sees an exception when
	 * opening the connection fails.
	 */
	public static void Db_insert(String query) throws SQLException, IOException
	{
		int timeout = 60;
		Connection con = Getconnection();
		try {
			Statement stmt = con.createStatement();
			stmt.setQueryTimeout(timeout);
			stmt.execute(query);
			stmt.close();
			con.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Executes the query text on a new connection with a 600-second timeout and returns its result
	 * set, or null when statement creation or execution fails. The connection and statement are
	 * not closed here, so the returned result set stays readable.
	 */
	public static ResultSet Db_select(String query , PreparedStatement statement) throws SQLException, IOException{
		ResultSet resultSet = null;
		Statement stmt = null;
		int timeout = 600;
		Connection  con = null;
		con  = Getconnection();
		try
		{
			stmt = con.createStatement();
			try {
				stmt.setQueryTimeout(timeout);
			
				resultSet = stmt.executeQuery(query);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			
		}
		catch(Exception ae)
		{
			ae.printStackTrace();
		}
		return resultSet;		
	}
	
	/**
	 * Appends one row to track_details in the user_track database. The timestamp column is filled
	 * by SQLite's strftime('%s','now') inside the SQL text, so it holds Unix seconds at insert
	 * time. Returns true even when the insert fails, since the SQLException is only printed.
	 */
	public static boolean trackUpdate(int nid , String type , String activity , int correct , int wrong , String result) throws IOException{
		boolean complete = false;
		String timestamp = "strftime('%s','now')";
		// The seven placeholders plus the inline timestamp follow the column order of
		// CreateTrackerDB's table: nid, type, timestamp, activity, correct, wrong, db, result.
		String updateQuery = "INSERT INTO track_details VALUES(? ,?,"+timestamp+",?,?,?,? , ?)";
		try {
			Connection connection = GetTrackerConnection();
			PreparedStatement statement = connection.prepareStatement(updateQuery);
			statement.setQueryTimeout(600);
			statement.setInt(1, nid);
			statement.setString(2, type);
			statement.setString(3, activity);
			statement.setInt(4, correct);
			statement.setInt(5, wrong);
			// The db column records which content database (the current "data.use" value) the
			// activity belongs to.
			statement.setString(6, FenviraProperty.PropertyGet("data.use"));
			statement.setString(7, result);
			statement.executeUpdate();
			statement.close();
			connection.close();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		complete = true;
		return complete;
		
	}
	
	/**
	 * Opens base/def.dir/db/user_track, which sits beside the instance folders rather than inside
	 * one. Returns null when the property lookup, driver load or connection fails.
	 */
	public static Connection GetTrackerConnection(){
		Connection connection = null;
		try {
		
		String __BASEDIR__ = FenviraProperty.GetPath("base.path"); 
		 if(__BASEDIR__.equals(System.getProperty("user.dir")))
		 {
			JFileChooser fr = new JFileChooser();
			FileSystemView fw = fr.getFileSystemView();
			__BASEDIR__ =  fw.getDefaultDirectory().toString();
		 }
		 String databasename = "user_track";
		 String driver_name = "org.sqlite.JDBC";
			String db_url = "JDBC:sqlite:"+__BASEDIR__+File.separator+FenviraProperty.GetPath("def.dir")+
						File.separator+"db"+File.separator+databasename;
			Class.forName(driver_name);
			  connection = DriverManager.getConnection(db_url);
		}
		 catch (SQLException  | IOException | ClassNotFoundException e) {
			e.printStackTrace();
		
		}
		return connection;
	}
	
	/**
	 * Creates track_details in user_track if absent; because of IF NOT EXISTS, calling it again
	 * leaves an existing table and its rows untouched.
	 */
	public static void CreateTrackerDB(){
		String query = "CREATE TABLE IF NOT EXISTS track_details (nid int(11) , type varchar(50) , timestamp TIMESTAMP , activity"
				+ "  varchar(60) , correct int(11) , wrong int(11) , db varchar(50) , result text)";
		try {
			Connection connection = GetTrackerConnection();
			Statement statement = connection.createStatement();
			statement.setQueryTimeout(600);
			statement.executeUpdate(query);
			statement.close();
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Ensures the user table exists in base/def.dir/db/userdb and inserts one row built from the
	 * arguments. The table has no key or unique constraint, so two calls with the same uid store
	 * two rows. The standard argument is written to the column spelled "standerd".
	 */
	public static void Createuserdb(String uid, String username, String sessionid,
			String sessionname, String picture, String track,
			String standard, String school) {
		
		try
		{
			String __BasePath = FenviraProperty.GetPath("base.path");
			if(__BasePath.equals(System.getProperty("user.dir")))
			{
				JFileChooser fr = new JFileChooser();
				FileSystemView fw = fr.getFileSystemView();
				__BasePath =  fw.getDefaultDirectory().toString();
			}
			
			System.out.println(__BasePath);
			String databaseName = "userdb";
			String query = "CREATE TABLE IF NOT EXISTS user (uid varchar(11) , username varchar(50) , sessionid text , sessionname text , "
					+ "picture text , track text , standerd varchar(100) , school varchar(100));";
		
			
			String insert = "INSERT INTO user (uid , username , sessionid , sessionname , picture , track , "
					+ "standerd , school) VALUES (? , ? , ? , ? , ? , ? , ? , ?);";
			String driver_name = "org.sqlite.JDBC";
			String db_url = "JDBC:Sqlite:"+__BasePath+File.separator+FenviraProperty.GetPath("def.dir")+
					File.separator+"db"+File.separator+databaseName;
			Class.forName(driver_name);
			Connection connection = DriverManager.getConnection(db_url);
			Statement statement = connection.createStatement();
			statement.setQueryTimeout(600);
			// The CREATE must run before the insert is prepared, because preparing an INSERT
			// against a missing table fails.
			statement.executeUpdate(query);
			PreparedStatement insertStatement = connection.prepareStatement(insert);
			insertStatement.setQueryTimeout(600);
			insertStatement.setString(1, uid);
			insertStatement.setString(2, username);
			insertStatement.setString(3, sessionid);
			insertStatement.setString(4, sessionname);
			insertStatement.setString(5, picture);
			insertStatement.setString(6, track);
			insertStatement.setString(7, standard);
			insertStatement.setString(8, school);
			insertStatement.executeUpdate();
			insertStatement.close();
			statement.close();
			connection.close();
		}
		catch(ClassNotFoundException | SQLException | IOException e)
		{
			e.printStackTrace();
		}
		
		
	}

	
}
