// Stand-in for the Umeng community SDK: one HTTP request (method, URL, params, files, headers, JSON body, cache flag, reply class, listener).
package com.umeng.comm.core.nets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Request<T extends Response> {

	public enum HttpType {
		GET, POST, PUT, DELETE
	}

	/** 请求结果的回调，在主线程调用 */
	public interface Listener<T> {
		void onComplete(T response);
	}

	private final HttpType mType;
	private final String mUrl;
	private final Class<T> mResponseClass;
	private final a_2 mParams = new a_2();
	private final Map<String, String> mHeaders = new HashMap<String, String>();
	private JSONObject mContent;
	private boolean mCache;
	private Listener<T> mListener;
	private String mFullUrl;

	public Request(HttpType type, String url, Class<T> responseClass) {
		mType = type;
		mUrl = url;
		mResponseClass = responseClass;
		mFullUrl = url;
	}

	public void setContent(JSONObject content) {
		mContent = content;
	}

	public void setCache(boolean cache) {
		mCache = cache;
	}

	public void setListener(Listener<T> listener) {
		mListener = listener;
	}

	/** 结果的类型 */
	public Class<T> c() {
		return mResponseClass;
	}

	public HttpType d() {
		return mType;
	}

	/** 表单参数和文件 */
	public a_2 e() {
		return mParams;
	}

	public String f() {
		return mUrl;
	}

	/** 是否缓存 */
	public boolean g() {
		return mCache;
	}

	/** 缓存的键 */
	public String h() {
		return mType + " " + mFullUrl + " " + mParams.a() + " " + mContent;
	}

	/** 实际请求的地址（n() 之后 GET/DELETE 带上参数） */
	public String i() {
		return mFullUrl;
	}

	/** json 内容，没有表单参数和文件时以 content 字段发送 */
	public JSONObject j() {
		return mContent;
	}

	public Map<String, String> k() {
		return mHeaders;
	}

	public Listener<T> l() {
		return mListener;
	}

	/** 生成请求地址：GET、DELETE 的参数拼到 url 后面 */
	public void n() {
		if (mType == HttpType.POST || mType == HttpType.PUT || mParams.a().isEmpty()) {
			mFullUrl = mUrl;
			return;
		}
		StringBuilder sb = new StringBuilder(mUrl);
		char sep = mUrl.contains("?") ? '&' : '?';
		for (Map.Entry<String, Object> entry : mParams.a().entrySet()) {
			if (entry.getValue() instanceof List<?>) {
				for (Object value : (List<?>) entry.getValue()) {
					sb.append(sep).append(encode(entry.getKey())).append('=').append(encode(value.toString()));
					sep = '&';
				}
			} else {
				sb.append(sep).append(encode(entry.getKey())).append('=').append(encode(entry.getValue().toString()));
				sep = '&';
			}
		}
		mFullUrl = sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
