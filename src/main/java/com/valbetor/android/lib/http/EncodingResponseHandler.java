package com.valbetor.android.lib.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Hands back a response's body as a String decoded in the given charset.
 */
public class EncodingResponseHandler implements ResponseHandler<String> {
	private final String charset;

	public EncodingResponseHandler(String charset) {
		this.charset = charset;
	}

	public String handleResponse(HttpResponse response) throws IOException {
		return EntityUtils.toString(response.getEntity(), charset);
	}
}
