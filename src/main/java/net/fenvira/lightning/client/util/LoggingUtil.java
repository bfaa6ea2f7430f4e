/*
 * Returns a log4j Logger named by the class's fully qualified name.
 */
package net.fenvira.lightning.client.util;

import org.apache.log4j.Logger;

public class LoggingUtil
{
	public static Logger getLogger(Class clazz)
	{
		return Logger.getLogger(clazz.getName());
	}
}
