package com.talmevan.net.utils;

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
	
	public static void post(RequestParams params,AsyncHttpResponseHandler res) {
		httpclient.post(BASE_URL,params,res);
	}
	
	public static void post(JsonHttpResponseHandler res) {
		httpclient.get(BASE_URL,res);
	}
	
	public static void post(RequestParams params,JsonHttpResponseHandler bHandler){
		httpclient.post(BASE_URL,params,bHandler);
	}
	
	public static void post(String url,BinaryHttpResponseHandler bHandler){
		httpclient.post(HttpUtil.BASE_URL+url, bHandler);
	}
	
	public static AsyncHttpClient getClient(){
		return httpclient;
	}
	
}
