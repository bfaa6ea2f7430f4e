/*
 * Stand-in for jTelegraph's Telegraph, which no registry serves: one notice, with its title,
 * message, kind, screen corner and the milliseconds it stays on screen.
 */
package net.sf.jtelegraph;

import net.sf.jcarrierpigeon.WindowPosition;

public class Telegraph {
	final String title;
	final String message;
	final TelegraphType type;
	final WindowPosition position;
	final int duration;

	public Telegraph(String title, String message, TelegraphType type, WindowPosition position, int duration) {
		this.title = title;
		this.message = message;
		this.type = type;
		this.position = position;
		this.duration = duration;
	}
}
