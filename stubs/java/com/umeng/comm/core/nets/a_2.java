// Stand-in for the Umeng community SDK: a request's form parameters and files.
package com.umeng.comm.core.nets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class a_2 {

	private final Map<String, Object> mParams = new LinkedHashMap<String, Object>();
	private final List<a> mFiles = new ArrayList<a>();

	/** 表单参数，值为 String 或同名参数的 List<String> */
	public Map<String, Object> a() {
		return mParams;
	}

	/** 上传的文件 */
	public List<a> b() {
		return mFiles;
	}

	/** 一个上传文件：文件名、表单键、内容 */
	public static class a {
		public String a;
		public String b;
		public byte[] c;

		public a(String fileName, String key, byte[] content) {
			this.a = fileName;
			this.b = key;
			this.c = content;
		}
	}
}
