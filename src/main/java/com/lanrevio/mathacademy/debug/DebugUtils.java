/*
 * Static debug helper class with one export method taking a database name.
 */
package com.lanrevio.mathacademy.debug;

public class DebugUtils {

	public static String exportDatabase(String databaseName) {
		return "";
	}
}
