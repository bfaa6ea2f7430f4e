/*
 * Stand-in for jCarrierPigeon's WindowPosition, which no registry serves: where a notice window appears.
 */
package net.sf.jcarrierpigeon;

public enum WindowPosition {
	BOTTOMRIGHT
}
