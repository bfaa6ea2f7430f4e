/*
 * GetPath reads system.properties in the JVM temp directory, which supplies base.path and def.dir.
 * The two other methods combine those entries into base/def.dir/fenvira.properties and read or
 * rewrite that file.
 */
package net.fenvira.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * Reads and writes the application's fenvira.properties file, whose
 * location is resolved through the system.properties file in the
 * temporary directory.
 */

public class FenviraProperty {
	protected static final String __FILE_SEPARETER__=File.separator;
	
	public static String PropertyGet(String propertyKey) throws IOException{
		String __PATH__=FenviraProperty.GetPath("base.path");
		// When base.path equals the working directory, the platform default directory from Swing's
		// FileSystemView is used instead; base.path must be present, or the equals call throws
		// NullPointerException.
		if(__PATH__.equals(System.getProperty("user.dir"))){
			JFileChooser fr = new JFileChooser();
			FileSystemView fw = fr.getFileSystemView();
			__PATH__ = fw.getDefaultDirectory().toString();
		}
		String path=__PATH__+FenviraProperty.__FILE_SEPARETER__+FenviraProperty.GetPath("def.dir")+FenviraProperty.__FILE_SEPARETER__+"fenvira.properties";
		Properties prop=new Properties();
		// Unlike propertySet, this does not create the file, so a missing fenvira.properties
		// raises FileNotFoundException; an absent key returns null.
		FileInputStream in = new FileInputStream(path);
		prop.load(in);
		in.close();
		String propertyValue=prop.getProperty(propertyKey);
		return propertyValue;
		
	}

	/**
	 * Each call loads the whole file, changes one key and rewrites every entry, with cmd as the
	 * header comment (none when null); a null value makes setProperty throw NullPointerException,
	 * which the IOException catch does not intercept.
	 */
	public static void propertySet(String propertyKey,String propertValue,String cmd) throws IOException{

		String __PATH__=FenviraProperty.GetPath("base.path");
		if(__PATH__.equals(System.getProperty("user.dir"))){
			JFileChooser fr = new JFileChooser();
			FileSystemView fw = fr.getFileSystemView();
			__PATH__ = fw.getDefaultDirectory().toString();
		}
		String path=__PATH__+FenviraProperty.__FILE_SEPARETER__+FenviraProperty.GetPath("def.dir")+FenviraProperty.__FILE_SEPARETER__+"fenvira.properties";
		File file=new File(path);
		if(!file.exists()){
			file.createNewFile();
		}
		FileInputStream inputStream=new FileInputStream(file);
		Properties FenviraProperties=new Properties();
		FenviraProperties.load(inputStream);
		inputStream.close();
		try{
			FenviraProperties.setProperty(propertyKey, propertValue);
			FileOutputStream outs = new FileOutputStream(file);
			FenviraProperties.store(outs, cmd);
			outs.close();
	}
	catch(IOException e){
		e.printStackTrace();}

	}
	
	
	
	public static String GetPath(String Key) throws IOException{
		Properties GetPathProperty = new Properties();
		File SyspropertyFile=new File(System.getProperty("java.io.tmpdir")+FenviraProperty.__FILE_SEPARETER__+"system.properties");
		// Created empty when absent, so a first run returns null for every key instead of failing.
		if(!SyspropertyFile.exists())
			SyspropertyFile.createNewFile();
		FileInputStream ins = new FileInputStream(SyspropertyFile);
		 GetPathProperty.load(ins);
		 ins.close();
		String path = GetPathProperty.getProperty(Key);
		return path;
	}
}
