/*
 * Parses JSON text into an instance of the given class through one shared Gson.
 */
package com.talmevan.common;

import com.google.gson.Gson;

public class JsonUtils {
    private static Gson gson=new Gson(); 
	public static <T> T getModel(String content,Class<T> clazz) {
    	T t = gson.fromJson(content, clazz);
    	return t;
    }
}
