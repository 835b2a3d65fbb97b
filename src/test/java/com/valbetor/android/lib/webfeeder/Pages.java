package com.valbetor.android.lib.webfeeder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * A local HTTP server that the JVM's proxy settings point at, so the sites' own addresses are
 * served on this machine. A page that is not served answers 404.
 */
public class Pages {
	private static final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	private static final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
	private static HttpServer server;

	private static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String key = key(exchange.getRequestHeaders().getFirst("Host"), exchange.getRequestURI().getPath());
			hits.merge(key, 1, Integer::sum);
			byte[] body = pages.get(key);
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null)
					out.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static String key(String host, String path) {
		return host + path;
	}

	private static String key(String url) {
		URI uri = URI.create(url);
		return key(uri.getHost(), uri.getPath());
	}

	/** Serves body at url, or stops serving it when body is null. */
	public static void serve(String url, byte[] body) throws IOException {
		start();
		if (body == null)
			pages.remove(key(url));
		else
			pages.put(key(url), body);
	}

	public static void serve(String url, String html) throws IOException {
		serve(url, html == null ? null : html.getBytes(StandardCharsets.UTF_8));
	}

	public static int hits(String url) {
		return hits.getOrDefault(key(url), 0);
	}

	/** Lets background work and the main looper run until done holds, for ten seconds at most. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
