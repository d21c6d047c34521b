/*
 * Thin static wrappers over android.util.Log, plus getTag, which derives a log tag from a class's
 * simple name limited to 23 characters.
 */
package com.ls.iris.common.logging;

import android.util.Log;

public class Logger {
	public static <T> String getTag(Class<T> clz) {
		String tag = clz.getSimpleName();
		// Names longer than 23 characters keep only their first 23 characters; for example, a
		// 30-character name loses its last 7.
		if (tag.length() > 23) {
			tag = tag.substring(0, 23);
		}
		else {
			tag = clz.getSimpleName();
		}
		return tag;
	}
	public static void logDebug(String tag, String message) {
		Log.d(tag, message);
	}
	public static void wtf(String tag, String message, Throwable t) {
		Log.wtf(tag, message, t);
	}
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
	public static void info(String tag, String message) {
		Log.i(tag, message);
	}
	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}
	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
	public static void warn(String tag, String message, Throwable t) {
		Log.w(tag, message, t);
	}
}
