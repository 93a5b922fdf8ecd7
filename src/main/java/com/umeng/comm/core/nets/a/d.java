/*
 * Runs HTTP requests on a shared HttpClient and turns every outcome into a JSONObject, which
 * a(request, json) receives together with the request. The async a(Request) only queues work on a
 * fixed pool. The synchronous b(Request) rejects bad input, serves cacheable requests from a
 * static map and otherwise calls d, which logs and calls execute. execute builds the method object
 * in e, adds headers, attaches a POST or PUT body, sends the request and parses the reply in
 * a(HttpResponse); connection faults become err_msg/err_code JSON instead of exceptions. The pool,
 * cache, params and client are static and shared by all instances.
 */
package com.umeng.comm.core.nets.a;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.a_2;
import com.umeng.comm.core.nets.uitls.NetworkUtils;
import com.umeng.comm.core.utils.Log;
import com.umeng.comm.core.utils.ResFinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class d extends a {

	private static final String TAG = d.class.getName();
	
	/**
	 * Connection timeout in ms: 2*60*1000 = 120000, two minutes, applied in getHttpParams.
	 */
	public static final int b = 2 * 60 * 1000;
	
	/**
	 * Socket read timeout, also 120000 ms.
	 */
	public static final int c = 2 * 60 * 1000;

	/**
	 * Pool size is the CPU count at class load, so 4 cores give 4 worker threads and further tasks
	 * wait in the queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime()
			.availableProcessors());

	// 简单缓存
	private static Map<String, Response> cache = new ConcurrentHashMap<String, Response>();

	/**
	 * One params object shared by every request; getHttpParams writes the same values into it
	 * again on each call.
	 */
	private static HttpParams httpParams = new BasicHttpParams();

	/**
	 * A single client serves all requests from all pool threads.
	 */
	private static HttpClient httpClient = AndroidHttpClient.newInstance("android");

	/**
	 * Queues an e built from this instance and the request on the pool and returns at once;
	 * nothing here waits for a result.
	 */
	@Override
	public <T extends Response> void a(Request<T> request) {
		executor.execute(new e(this, request));
	}

	/**
	 * Returns a cached response, a freshly built one, or one built from error code -1 when the
	 * request is null or its URL is empty or the literal text "null".
	 */
	@Override
	public <T extends Response> T b(Request<T> request) {

		T response = null;
		String url;
		if (request == null) {
			Log.e(TAG, "### The Http request is null.");
			response = invalidRequest(request);
		} else if (TextUtils.isEmpty(url = request.f()) || "null".equals(url)) {
			Log.e("", " =====>  无效的网络请求的地址: url = " + url);
			response = invalidRequest(request);
		} else {

			// request.n() runs only for requests that passed the URL check, and before h()
			// supplies the cache key.
			request.n();
			String cacheKey = request.h();

			// 如果缓存有数据，则返回缓存的数据
			if (request.g() && cache.containsKey(cacheKey)) {

				// The stored object itself is returned, so every call with the same key shares one
				// instance; the cast is unchecked.
				response = (T) cache.get(cacheKey);
			} else {

				// d turns network faults into error JSON but returns null when the status is not
				// 200 or the body is empty, and that null is passed on.
				response = a(request, d(request));

				// 如果是可以缓存的数据，则缓存请求的数据
				if (request.g() && response != null && response.errCode == 0) {

					// Only responses with errCode 0 are stored, so a failure such as -101 is
					// requested again next time rather than replayed from the cache.
					cache.put(cacheKey, response);

				}

			}

		}

		return response;
	}

	private <T extends Response> T invalidRequest(Request<T> request) {

		// Uses the invalid-request resource string with code -1, the same code that d uses for
		// unexpected failures.
		return a(request, errorJson(ResFinder.getString("umeng_comm_invalid_req"), -1));
	}

	/**
	 * Logs through f, then maps failures to codes: a host connection failure gives -101, a connect
	 * or socket timeout gives -102, and anything else (including a body that is not a JSON object)
	 * gives -1 and prints a stack trace.
	 */
	protected JSONObject d(Request<?> request) {
		JSONObject jsonResult = null;

		f(request);

		// 请求服务器获取数据
		try {

			jsonResult = execute(request);

		} catch (HttpHostConnectException httphost) {
			Log.e(TAG, "无法连接到服务器,请检查您的网络~");
			String error_msg = ResFinder.getString("umeng_comm_http_conn_failed");
			jsonResult = errorJson(error_msg, -101);

		} catch (ConnectTimeoutException connectTime) {
			Log.e(TAG, "服务器连接超时,请检查您的网络~");
			String error_msg = ResFinder.getString("umeng_comm_http_time_out");
			jsonResult = errorJson(error_msg, -102);
		} catch (SocketTimeoutException socketTime) {
			Log.e(TAG, "服务器连接超时,请检查您的网络~");
			String error_msg = ResFinder.getString("umeng_comm_http_time_out");
			jsonResult = errorJson(error_msg, -102);
		} catch (Exception e) {
			String error_msg = ResFinder.getString("umeng_comm_http_req_failed");
			jsonResult = errorJson(error_msg, -1);
			e.printStackTrace();
		}
		return jsonResult;
	}

	/**
	 * Writes keys err_msg and err_code; a JSONException from put is only printed, and the object
	 * returned keeps whatever keys were already set.
	 */
	private JSONObject errorJson(String errMsg, int errCode) {
		JSONObject json = new JSONObject();
		try {
			json.put("err_msg", errMsg);
			json.put("err_code", errCode);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The method object must exist before headers and a body can be attached, and the body step
	 * casts it to an entity-enclosing request.
	 */
	private JSONObject execute(Request<?> request) throws ClientProtocolException,
			IOException, JSONException {
		// 创建请求对象HttpUriRequest
		HttpRequestBase httpBase = e(request);

		// 添加Header
		addHeaders(httpBase, request.k());

		// 添加http body
		a(request, httpBase);

		HttpResponse response = httpClient.execute(httpBase);

		return a(response);
	}

	protected HttpRequestBase e(Request<?> request) {
		HttpRequestBase mHttpBase = null;
		// request.d() chooses the HTTP method; each case builds the matching HttpClient class on
		// the URL from request.i().
		switch (request.d()) {
			case DELETE: {
				mHttpBase = new HttpDelete(request.i());
				break;
			}
			case PUT: {
				mHttpBase = new HttpPut(request.i());
				break;
			}
			case POST: {
				mHttpBase = new HttpPost(request.i());
				break;
			}
			case GET: {
				mHttpBase = new HttpGet(request.i());
				break;
			}
			default:
				break;
		}
		mHttpBase.setParams(getHttpParams());
		return mHttpBase;
	}

	/**
	 * Sets fixed values: 120000 ms connect and read timeouts, TCP_NODELAY on, stale-connection
	 * checking off, HTTP/1.1 and Expect: 100-continue.
	 */
	private static HttpParams getHttpParams() {
		HttpConnectionParams.setConnectionTimeout(httpParams, b);
		HttpConnectionParams.setSoTimeout(httpParams, c);

		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUseExpectContinue(httpParams, true);
		return httpParams;
	}

	protected void a(Request<?> request, HttpRequestBase requestBase)
			throws UnsupportedEncodingException {
		// hasBody admits only POST and PUT, which e built as HttpPost and HttpPut, so the cast to
		// the entity-enclosing base holds.
		if (hasBody(request)) {
			setBody((HttpEntityEnclosingRequestBase) requestBase, request);
		}

	}

	private boolean isOk(HttpResponse response) {
		// Only status 200 counts as success; 201 or 204 leave the parsed result null.
		return response.getStatusLine().getStatusCode() == 200;
	}

	/**
	 * 解析http请求获取到的response
	 */
	protected JSONObject a(HttpResponse response) throws IOException, JSONException {
		// Returns null for a non-200 status, a missing entity or an empty body; otherwise the text
		// must parse as a JSON object, or a JSONException reaches d.
		JSONObject jsonResult = null;

		InputStream content = null;

		// 请求成功
		if (isOk(response)) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {

				content = entity.getContent();
				// 获取压缩类型
				Header encodingHeader = response.getFirstHeader("Content-Encoding");
				// The Content-Encoding header picks the decoder, matched case-insensitively: gzip
				// wraps the stream in GZIPInputStream, deflate in InflaterInputStream, and any
				// other value is read raw.
				if (isGzip(encodingHeader)) {
					Log.i(TAG, "  Use GZIPInputStream get data....");
					content = new GZIPInputStream(content);

				} else if (isDeflate(encodingHeader)) {
					Log.i(TAG, "  Use InflaterInputStream get data....");
					content = new InflaterInputStream(content);
				}

				String jsonString = NetworkUtils.convertStreamToString(content);

				jsonResult = !TextUtils.isEmpty(jsonString) ? new JSONObject(jsonString) : null;

			}

		}
		// 读完或丢弃响应体, 连接才回到连接池
		EntityUtils.consume(response.getEntity());
		return jsonResult;
	}

	private boolean isGzip(Header encodingHeader) {
		return encodingHeader != null && encodingHeader.getValue().equalsIgnoreCase("gzip");
	}

	private boolean isDeflate(Header encodingHeader) {
		return encodingHeader != null && encodingHeader.getValue().equalsIgnoreCase("deflate");
	}

	private void addValues(MultipartEntity entity, String key, List<String> values)
			throws UnsupportedEncodingException {
		// Each value becomes its own part under the same key, so key tag with values [x, y] yields
		// two tag parts, both in the default charset.
		for (String value : values) {
			entity.addPart(key, new StringBody(value, Charset.defaultCharset()));
		}
	}

	private boolean hasFormOrFiles(Request<?> request) {
		// True when the map from request.e().a() or the list from request.e().b() has entries;
		// either one selects the multipart body.
		return request.e().a().size() > 0 || request.e().b().size() > 0;
	}

	private void setBody(HttpEntityEnclosingRequestBase httpBase, Request<?> request)
			throws UnsupportedEncodingException {
		// json is used only when there are no form fields and no files; a null request.j() sends
		// an empty string.
		String json = request.j() == null ? "" : request.j().toString();

		// 获得需要http的参数
		Map<String, Object> params = request.e().a();

		// 有表单参数或文件
		if (hasFormOrFiles(request)) {
			// Multipart text parts use the platform default charset, while the other branch
			// encodes as UTF-8.
			MultipartEntity entitys = new MultipartEntity();

			// 添加表单信息
			addParams(entitys, params);

			// 添加文件
			addFiles(entitys, request.e().b());

			httpBase.setEntity(entitys);

		} else {
			// 没有表单参数和文件的时候
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
			// Without fields or files, the whole payload travels as one UTF-8 form field named
			// content, so {} is sent as content=%7B%7D.
			pairs.add(new BasicNameValuePair("content", json));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			httpBase.setEntity(entity);
		}

	}

	private void addParams(MultipartEntity entity, Map<String, Object> values)
			throws UnsupportedEncodingException {
		StringBody bin;
		for (String key : values.keySet()) {
			Object object = values.get(key);
			// List values are expanded into repeated parts by addValues; any other value is sent
			// as its toString().
			if (isList(object)) {
				Log.e(TAG, "### 同名参数列表 :" + object);
				addValues(entity, key, (List<String>) object);
			} else {
				bin = new StringBody(values.get(key).toString(), Charset.defaultCharset());
				entity.addPart(key, bin);
			}

		}

	}

	private void addFiles(MultipartEntity entity, List<a_2.a> contentBodies) {
		ByteArrayBody bin = null;
		for (a_2.a fileBody : contentBodies) {

			byte[] content = fileBody.c;
			// Entries with null or zero-length bytes are skipped, so they never produce an empty
			// part.
			if (content == null || content.length < 1) {
				continue;
			}
			// The part key comes from field b and the bytes from field c; when field a is empty,
			// the file name is the current time in milliseconds as text.
			String key = fileBody.b;
			// 文件名
			String fileName = TextUtils.isEmpty(fileBody.a) ? "" + System.currentTimeMillis()
					: fileBody.a;

			bin = new ByteArrayBody(content, fileName);

			entity.addPart(key, bin);
		}
	}

	/**
	 * 添加http请求头
	 */
	private void addHeaders(AbstractHttpMessage httpBase, Map<String, String> headers) {

		// 数据压缩
		httpBase.addHeader("Accept-Encoding", "gzip");
		// keep alive
		httpBase.addHeader("Keep-Alive", "true");

		// Caller headers come after the two defaults and addHeader appends, so a caller's
		// Accept-Encoding appears alongside the default gzip rather than replacing it.
		if (headers != null && headers.size() > 0) {
			for (String key : headers.keySet()) {
				httpBase.addHeader(key, headers.get(key));
			}
		}

	}

	private boolean isList(Object object) {
		return object instanceof List<?>;
	}

	protected boolean a(String jsonString) {
		// False for null or "", true for any other string.
		return !TextUtils.isEmpty(jsonString);
	}

	private boolean hasBody(Request<?> request) {
		return request.d() == Request.HttpType.POST || request.d() == Request.HttpType.PUT;
	}

	protected void f(Request<?> request) {
		// Logs the URL, method, form params and headers at debug level before each send, header
		// values included.
		Log.d(TAG, "### HTTP请求 : " + "url = " + request.f() + ", 请求方法 : "
				+ request.d().toString() + ", params : " + request.e().a() + ", headers = "
				+ request.k());
	}
}
