/*
 * Holds a token value and an expiry number that starts at 0.
 */
package mappen.android.juxtalab.com.mappen.models;

public class Token {
	public String value;
	public long expires = 0;
	
	/**
	 * Starts with a newline and puts no colon after expires.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\nvalue:").append(value).append("\n").append("expires").append(expires);
		return sb.toString();
	}
}
