package com.pelronex.util;

/**
 * Base address of the server, read on every call from the Java system property "server.url",
 * so tests and the start example can point the app at the stand-in server. Always ends with "/".
 */
public class URL_UTIL {

	public static String serverUrl() {
		return System.getProperty("server.url", "http://203.0.113.10/");
	}
}
