// Stand-in for android.net.http.AndroidHttpClient (gone from SDK 35): an httpclient 4.5 client that, like the original, neither unzips replies nor follows redirects.
// http only: android-all carries old org.apache.http.conn.ssl classes that break httpclient 4.5's SSL socket factory.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient extends CloseableHttpClient {

	private final CloseableHttpClient mClient;

	private AndroidHttpClient(CloseableHttpClient client) {
		mClient = client;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory())
				.build());
		// No connect or socket timeouts are set, so httpclient's defaults apply, unlike the
		// platform class, which uses 60-second timeouts.
		return new AndroidHttpClient(HttpClientBuilder.create().setConnectionManager(manager).setUserAgent(userAgent)
				.disableContentCompression().disableRedirectHandling().build());
	}

	@Override
	protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
			throws IOException {
		return mClient.execute(target, request, context);
	}

	@Override
	public void close() throws IOException {
		mClient.close();
	}

	@Override
	public HttpParams getParams() {
		return mClient.getParams();
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		return mClient.getConnectionManager();
	}
}
