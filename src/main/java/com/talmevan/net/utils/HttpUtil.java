/*
 * Sends every request as a POST to BASE_URL through one shared AsyncHttpClient. The static block
 * sets its timeout once to 10*1000 = 10000 ms. The overloads differ by handler type and by whether
 * form parameters are sent; the binary overload appends a suffix to BASE_URL.
 */
package com.talmevan.net.utils;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 关于网络请求工具类
 */
public class HttpUtil {
	public static final String BASE_URL="http://www.api.example/appapi/USERAPI.php";
	private static final int TIME_OUT=10*1000;
	private static AsyncHttpClient httpclient=new AsyncHttpClient(); 
	
	static{
		httpclient.setTimeout(TIME_OUT);
	}
	
	public static void post(AsyncHttpResponseHandler res) {
		httpclient.post(BASE_URL,res);
	}
	
	/** 进行中的请求的回调: async-http 1.4.4 只弱引用回调, 结果回到主线程前回调若被回收, 请求就没有下文 */
	private static final Set<AsyncHttpResponseHandler> running = new HashSet<AsyncHttpResponseHandler>();

	/**
	 * The caller's handler is reached only through the wrapper, so success and failure arrive with
	 * status, headers, body and error unchanged.
	 */
	public static void post(RequestParams params,final AsyncHttpResponseHandler res) {
		// 由 running 强引用到 onFinish, 结果原样转给 res
		AsyncHttpResponseHandler keep = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				res.onSuccess(statusCode, headers, body);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				res.onFailure(statusCode, headers, body, error);
			}

			@Override
			public void onFinish() {
				// Removing the wrapper before res.onFinish drops it from the set even if
				// res.onFinish throws.
				running.remove(this);
				res.onFinish();
			}
		};
		// The wrapper is added before post, so it is held from the moment the client receives it.
		running.add(keep);
		httpclient.post(BASE_URL,params,keep);
	}
	
	public static void post(JsonHttpResponseHandler res) {
		httpclient.post(BASE_URL,res);
	}
	
	public static void post(RequestParams params,JsonHttpResponseHandler bHandler){
		httpclient.post(BASE_URL,params,bHandler);
	}
	
	public static void post(String url,BinaryHttpResponseHandler bHandler){
		// url is appended as is, with no separator inserted between it and BASE_URL.
		httpclient.post(HttpUtil.BASE_URL+url, bHandler);
	}
	
	/**
	 * Settings changed on the returned client affect every HttpUtil call.
	 */
	public static AsyncHttpClient getClient(){
		return httpclient;
	}
	
}
