/*
 * Sends requests through the client field to an in-process JDK HttpServer on a free localhost
 * port, whose one handler echoes each request back as JSON and counts it in hits. The @Before and
 * @After methods give every test its own server and base URL. The request helper builds each
 * Request against that base. Tests check the echoed method, URI, headers and body, count hits to
 * tell cached replies from server round trips, and check the error codes for refused, invalid,
 * null and 404 requests.
 */
package com.jalrivex.fun;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talmevan.net.utils.HttpUtil;
import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.a.d;
import com.umeng.comm.core.nets.a_2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The community HTTP client com.umeng.comm.core.nets.a.d, through its own calls against a small server. */
@RunWith(RobolectricTestRunner.class)
public class CommHttpJobsTest {
	/**
	 * Recreated before each test; binding port 0 lets the OS pick a free port, which is then read
	 * back into base.
	 */
	private HttpServer server;
	private String base;
	/**
	 * JUnit builds a new test instance for each test method, so this count starts at 0 in every
	 * test.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private final d client = new d();

	/** Echoes the request as JSON; /gzip and /deflate compress the reply, /err answers err_code 7, /missing 404. */
	@Before
	public void startServer() throws IOException {
		// A backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
		server.createContext("/", this::echo);
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops at once, without waiting for open exchanges.
		server.stop(0);
	}

	private void echo(HttpExchange ex) throws IOException {
		// Counted before any path check, so /err and /missing also add a hit.
		hits.incrementAndGet();
		String path = ex.getRequestURI().getPath();
		JSONObject json = new JSONObject();
		try {
			json.put("method", ex.getRequestMethod());
			json.put("uri", ex.getRequestURI().toString());
			json.put("type", ex.getRequestHeaders().getFirst("Content-Type"));
			json.put("token", ex.getRequestHeaders().getFirst("X-Token"));
			json.put("accept", ex.getRequestHeaders().getFirst("Accept-Encoding"));
			// The body is read in full as UTF-8, so multipart and form bodies can be matched as
			// text, Chinese included.
			json.put("body", new String(ex.getRequestBody().readAllBytes(), UTF_8));
			if (path.equals("/err")) {
				json.put("err_code", 7);
			}
		} catch (org.json.JSONException e) {
			// The handler may only throw IOException, so the checked JSONException is wrapped.
			throw new IOException(e);
		}
		byte[] out = json.toString().getBytes(UTF_8);
		if (path.equals("/gzip") || path.equals("/deflate")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			// try-with-resources closes the compressor before toByteArray runs, and closing writes
			// the gzip trailer or deflate end. Reading zipped inside the block would give a
			// cut-off stream.
			try (OutputStream z = path.equals("/gzip") ? new GZIPOutputStream(zipped) : new DeflaterOutputStream(zipped)) {
				z.write(out);
			}
			out = zipped.toByteArray();
			// substring(1) drops the slash, so the header is "gzip" or "deflate", the same codec
			// chosen above.
			ex.getResponseHeaders().set("Content-Encoding", path.substring(1));
		}
		// The length is the byte count after compression. /missing still sends its JSON body, only
		// with status 404.
		ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/**
	 * path must start with "/", because base has no trailing slash.
	 */
	private Request<Response> request(Request.HttpType type, String path) {
		return new Request<Response>(type, base + path, Response.class);
	}

	@Test
	public void sendsRequestsAndReadsReplies() throws Exception {
		Request<Response> get = request(Request.HttpType.GET, "/feed");
		get.e().a().put("page", "2");
		get.k().put("X-Token", "t1");
		// The asserts expect the parameter in the query string, the X-Token header passed through,
		// and Accept-Encoding gzip sent without being set.
		JSONObject r = client.b(get).response;
		assertEquals("GET", r.getString("method"));
		assertEquals("/feed?page=2", r.getString("uri"));
		assertEquals("t1", r.getString("token"));
		assertEquals("gzip", r.getString("accept"));

		Request<Response> post = request(Request.HttpType.POST, "/post");
		post.e().a().put("name", "小范");
		post.e().a().put("tag", Arrays.asList("豆浆", "ab"));
		post.e().b().add(new a_2.a("a.png", "photo", new byte[] { 'P', 'N', 'G' }));
		r = client.b(post).response;
		// A text value, a two-value list and a byte array together are expected to give a
		// multipart/form-data body.
		assertTrue(r.getString("type").startsWith("multipart/form-data"));
		String body = r.getString("body");
		assertTrue(body.contains("name=\"name\"") && body.contains("小范"));
		// 同名参数列表: 每个值一段, 中文不丢
		assertTrue(body.contains("name=\"tag\"\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\n豆浆\r\n"));
		// The second list value is its own part, found by the blank line before it and the CRLF
		// after it.
		assertTrue(body.contains("\r\n\r\nab\r\n"));
		assertTrue(body.contains("name=\"photo\"; filename=\"a.png\"") && body.contains("PNG"));

		Request<Response> put = request(Request.HttpType.PUT, "/put");
		put.setContent(new JSONObject().put("id", 3));
		r = client.b(put).response;
		assertEquals("PUT", r.getString("method"));
		// The JSON content is expected as a form field named content, URL-encoded: {"id":3}
		// becomes %7B%22id%22%3A3%7D.
		assertEquals("content=%7B%22id%22%3A3%7D", r.getString("body"));

		Request<Response> delete = request(Request.HttpType.DELETE, "/del");
		delete.e().a().put("id", "3");
		r = client.b(delete).response;
		assertEquals("DELETE", r.getString("method"));
		assertEquals("/del?id=3", r.getString("uri"));

		for (String zip : new String[] { "/gzip", "/deflate" }) {
			// Both compressed replies must decode back to the echoed JSON with errCode 0.
			Response z = client.b(request(Request.HttpType.GET, zip));
			assertEquals(0, z.errCode);
			assertEquals(zip, z.response.getString("uri"));
		}

		// A one-element array lets the listener lambda store the reply. The test then waits until
		// it is set.
		Response[] async = new Response[1];
		Request<Response> later = request(Request.HttpType.GET, "/async");
		later.setListener(response -> async[0] = response);
		client.a(later);
		Waits.until(() -> async[0] != null);
		assertEquals("/async", async[0].response.getString("uri"));
	}

	/** d's multipart post (its content type ends in "; charset=...") reaches the API stand-in's action. */
	@Test
	public void postsAnActionToTheApi() throws Exception {
		// Posts the action and login fields to HttpUtil.BASE_URL. The reply must have success true
		// and the mobile number under data.
		Request<Response> login = new Request<Response>(Request.HttpType.POST, HttpUtil.BASE_URL, Response.class);
		login.e().a().put("action", "user_login");
		login.e().a().put("username", "13800000001");
		login.e().a().put("password", "123456");
		JSONObject r = client.b(login).response;
		assertTrue(r.toString(), r.getBoolean("success"));
		assertEquals("13800000001", r.getJSONObject("data").getString("mobile"));
	}

	@Test
	public void cachesOnlyCacheableGoodReplies() {
		Request<Response> cached = request(Request.HttpType.GET, "/cache");
		cached.setCache(true);
		Response first = client.b(cached);
		// With caching on, the second send returns the very same Response object, and the server
		// saw only 1 hit.
		assertSame(first, client.b(cached));
		assertEquals(1, hits.get());

		// The same URL without setCache goes to the server again, so there are 2 hits.
		client.b(request(Request.HttpType.GET, "/cache"));
		assertEquals(2, hits.get());

		Request<Response> failed = request(Request.HttpType.GET, "/err");
		failed.setCache(true);
		assertEquals(7, client.b(failed).errCode);
		// The err_code 7 reply is not cached even with caching on: both sends reach the server,
		// giving hits 3 and 4.
		client.b(failed);
		assertEquals(4, hits.get());
	}

	@Test
	public void errorCodes() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once leaves a port that nothing listens on, so
		// connecting to it is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
			port = s.getLocalPort();
		}
		Response refused = client.b(new Request<Response>(Request.HttpType.GET, "http://localhost:" + port + "/x", Response.class));
		assertEquals(-101, refused.errCode);
		assertEquals("无法连接到服务器，请检查您的网络", refused.errMsg);

		// An empty URL and the literal text "null" both expect errCode -1.
		for (String url : new String[] { "", "null" }) {
			Response invalid = client.b(new Request<Response>(Request.HttpType.GET, url, Response.class));
			assertEquals(-1, invalid.errCode);
			assertEquals("无效的网络请求", invalid.errMsg);
		}
		assertNull(client.b(null));

		Response missing = client.b(request(Request.HttpType.GET, "/missing"));
		assertEquals(-1, missing.errCode);
		// A 404 reply gives errCode -1 and no parsed JSON.
		assertNull(missing.response);
		// 404 的响应体也丢掉, 连接回到池里: 之后的请求不用等连接
		Future<Response> after = Executors.newSingleThreadExecutor().submit(() -> {
			client.b(request(Request.HttpType.GET, "/missing"));
			client.b(request(Request.HttpType.GET, "/missing"));
			return client.b(request(Request.HttpType.GET, "/after"));
		});
		// The 10-second limit on get turns a hang into a TimeoutException, so a blocked request
		// fails the test instead of stalling the run.
		assertEquals(0, after.get(10, TimeUnit.SECONDS).errCode);
	}
}
