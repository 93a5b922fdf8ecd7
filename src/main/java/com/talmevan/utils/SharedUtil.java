/*
 * Reads and writes string values in one private SharedPreferences file shared by all callers, so
 * keys from different features must not clash.
 */
package com.talmevan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在同一个 SharedPreferences 文件里的字符串
 */
public class SharedUtil {
	private static final String FILE_NAME = "fun_shared";

	private static SharedPreferences getShared(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过时返回 null
	 */
	public static String getString(Context context, String key) {
		return getShared(context).getString(key, null);
	}

	/**
	 * value 为 null 时删除这个 key
	 */
	public static void putString(Context context, String key, String value) {
		// commit writes to disk before returning, on the calling thread.
		getShared(context).edit().putString(key, value).commit();
	}
}
