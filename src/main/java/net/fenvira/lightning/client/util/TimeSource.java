package net.fenvira.lightning.client.util;

public abstract interface TimeSource
{
	public abstract long getTime();
}
