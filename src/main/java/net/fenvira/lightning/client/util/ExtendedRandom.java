/*
 * Adds exponential samples with rate lambda by inverse-transforming a uniform double.
 */
package net.fenvira.lightning.client.util;

import java.util.Random;

public class ExtendedRandom extends Random
{
	public double nextExponential(double lambda)
	{
		return -(Math.log(nextDouble()) / lambda);
	}
}
