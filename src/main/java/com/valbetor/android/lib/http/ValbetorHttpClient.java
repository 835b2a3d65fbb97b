/*
 * Fetches a URL's body as text with a short-lived AndroidHttpClient, decoding it through an
 * EncodingResponseHandler built with the given charset.
 */
package com.valbetor.android.lib.http;

import android.net.http.AndroidHttpClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;

public class ValbetorHttpClient {
	public static String rawTextFetch(String url,String charset) throws IOException 
	{
		// CR and LF characters are removed so a URL read with trailing line breaks still parses.
		url = url.replace("\r","").replace("\n","");
		// Create client and set our specific user-agent string
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

		try {
		    HttpGet request = new HttpGet(url);

		    return httpClient.execute(request, new EncodingResponseHandler(charset));

		} finally {
			// Closing in finally releases the client even when execute throws.
			httpClient.close();
		}
	}
}
