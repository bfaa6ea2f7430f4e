/*
 * Stand-in for jTelegraph's TelegraphType, which no registry serves: the kind of a notice.
 */
package net.sf.jtelegraph;

public enum TelegraphType {
	NOTIFICATION_DONE, APPLICATION_WARNING
}
