package net.fenvira.lightning.client.bencoding;

/**
 * Thrown when bencoded data cannot be parsed
 */
public class ParseException extends Exception {
	/**
	 * Checked, so callers of the parser must handle or declare it.
	 */
	public ParseException(String message) {
		super(message);
	}
}
