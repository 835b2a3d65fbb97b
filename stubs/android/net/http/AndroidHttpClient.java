package android.net.http;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Stand-in for Android's removed AndroidHttpClient: it hands on to Apache HttpClient 4.5, which
 * honours the JVM's proxy settings and the timeouts set through getParams(). It speaks plain http
 * only: HttpClient's TLS classes clash with the legacy ones that android-all keeps.
 */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
	private final HttpParams params = new BasicHttpParams();
	private final CloseableHttpClient client;

	private AndroidHttpClient(String userAgent) {
		client = HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent)
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpParams getParams() {
		return params;
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
		// HttpClient reads the timeouts from the request's parameters.
		request.setParams(params);
		return client.execute(request, responseHandler);
	}

	public void close() throws IOException {
		client.close();
	}
}
