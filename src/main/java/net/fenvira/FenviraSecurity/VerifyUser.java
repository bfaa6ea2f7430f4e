package net.fenvira.FenviraSecurity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Properties;

import net.fenvira.ui.FenviraProperty;

/* INTRODUCTION:
 * 
 *   Class VerifyUser is implemented to verify if the details present in .ctn file
 *   are correct and matches with username and userid present in fenvira.properties
 *   file.Before getting the values from the .ctn file the value have to decrypted.

 */

public class VerifyUser {

		protected static  final String __FILE_SEPARATOR__ = File.separator;
		private static BufferedReader reader;
		protected static Boolean VerifyStatus=false;

	
			public static Boolean Verify(File ctnFilePath) throws Exception
			{	
				String tmp = null;
				// The result is reset on each call, so an earlier success cannot carry over.
				VerifyStatus = false;
				// Only files ending in .ctn are read; any other file returns false.
				String ext = ctnFilePath.getName().substring(ctnFilePath.getName().lastIndexOf(".")+1,(ctnFilePath.getName().length()));
				if(ext.equals("ctn"))
			{
				 reader = new BufferedReader(new FileReader(ctnFilePath));	
				String txt;
				// Only the last line of the file is kept and decrypted.
				while((txt = reader.readLine()) != null){
					tmp = txt;				
					}
				reader.close();
				//Decrypt the file and split it to get the values.
				String decrypt  = SecurityCheck.decrypt(tmp);
				if(decrypt.equals("false"))
				{			
					//Condition when the file is forged.	
					VerifyStatus = false;
				}
				else
				{
				// The decrypted text must read "username,userid". With fewer than two fields,
				// split[1] throws.
				String split[] = decrypt.split(",");
				String username = split[0];
				String userid = split[1];
				
				//Load fenvira.properties file and get username and userid to match
				Properties properties = new Properties();
				// fenvira.properties is read from the def.dir folder next to the .ctn file, not
				// from the application's own property location.
				FileInputStream stream=new FileInputStream(ctnFilePath.getParent()+__FILE_SEPARATOR__+FenviraProperty.GetPath("def.dir")+__FILE_SEPARATOR__+"fenvira.properties");
				properties.load(stream);
				stream.close();
				String checkName = properties.getProperty("username");
				String checkuserid = properties.getProperty("userid");
				
				//Compare the values from the decrypted file with values present in properties file
				if(username.equals(checkName) && userid.equals(checkuserid))
				{
					VerifyStatus = true; //All values are perfect and passes grade.
				}
				else
				{
					VerifyStatus = false;// username or userid mismatch in properties comparison
				}
					
				}
			}				
			
				return VerifyStatus;
		}
}
