/*
 * Single shared TimeSource that reports wall-clock time as milliseconds since the epoch, from
 * System.currentTimeMillis.
 */
package net.fenvira.lightning.client.util;

public class SystemTimeSource implements TimeSource
{
	public static final TimeSource INSTANCE = new SystemTimeSource();

	private SystemTimeSource() {}

	public long getTime()
	{
		return System.currentTimeMillis();
	}
}
