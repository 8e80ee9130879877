/*
 * Wraps one named private SharedPreferences file. Each put calls commit(), which writes
 * synchronously, so the value is stored when the call returns. Missing keys read as 0 for ints,
 * null for strings and NEVER for longs.
 */
package com.talnolix.cp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称读写SharedPreferences
 * 
 */
public final class Prefs {
	/** getLong的默认值:AppUtils.findAdIndex把它当作"从未激活" */
	private static final long NEVER = 1111111111L;
	private final SharedPreferences prefs;

	public Prefs(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public long getLong(String key) {
		return prefs.getLong(key, NEVER);
	}

	public void putLong(String key, Long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
