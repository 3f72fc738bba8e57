/*
 * Static wrapper around one SharedPreferences file. init must run before any other method, since
 * every getter and putter goes through the shared static field and would throw
 * NullPointerException while it is still null.
 */
package com.seltanex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 用户设置的读写：init 打开设置文件，其余方法读写其中的键值 */
public class SharedPreferencesUtil {
	private static SharedPreferences preferences;

	public static void init(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static int getInt(String key) {
		// A key never written reads as 0.
		return getInt(key, 0);
	}

	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	/** Unset switches count as on, as both screens show them. */
	public static boolean getBoolean(String key) {
		return getBoolean(key, true);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public static void putInt(String key, int value) {
		// commit() blocks until the value is stored, and its boolean result is dropped; putBoolean
		// writes the same way.
		preferences.edit().putInt(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
