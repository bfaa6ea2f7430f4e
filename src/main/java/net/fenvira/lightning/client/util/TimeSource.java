/*
 * Supplies the current time as a long; SystemTimeSource returns epoch milliseconds.
 */
package net.fenvira.lightning.client.util;

public interface TimeSource
{
	public long getTime();
}
