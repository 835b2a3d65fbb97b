/*
 * Runs one page fetch off the UI thread. doInBackground rebuilds the URL with an encoded path,
 * downloads it with Jsoup under a timeout and retry limit, and hands the parsed Document to a
 * ContentExtractor. The extracted string is published as a single progress item, and the returned
 * string doubles as an error flag, with null meaning success. The UI-thread callbacks pass this to
 * the handler in order: onFeedStart before the work, onNewItem with the content, then onFeedEnd or
 * onFeedFail with the message.
 */
package com.valbetor.android.lib.webfeeder;

import android.os.AsyncTask;
import android.util.Log;

import com.valbetor.android.lib.webfeeder.data.extractor.ContentExtractor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ContentFeeder extends AsyncTask<String,String,String>{

	private final IFeedEventHandler<String> mCallbackHandler;
	private final ContentExtractor mExtractor;
	private final int mTimeout;
	private final int mRetry;
		
	public ContentFeeder(IFeedEventHandler<String> callbackHandler,ContentExtractor contentExtractor,int timeout,int retry){
		mCallbackHandler = callbackHandler;
		mExtractor = contentExtractor;
		mTimeout=timeout;
		mRetry=retry;
	}
	
	public ContentFeeder(IFeedEventHandler<String> callbackHandler,ContentExtractor contentExtractor){
		// Defaults: 20000 ms per request and at most 3 attempts.
		this(callbackHandler,contentExtractor,20000/*20 seconds*/,3);
	}
	
	@Override
	protected String doInBackground(String... params) {
    	Document doc = null;
    	int count = mRetry;
    	// This string will be returned when the fetching and parsing process finished. if any error occur this will  have error messages.
    	// This string if null mean no error
    	String errMsg = null; 
    	
		String urlstr = params[0];
		URI feedURI;
		try {
			feedURI = URI.create(urlstr);
			URL feedURL = feedURI.toURL();
			// Encode the path (it may hold non-ASCII characters), keeping its slashes.
			String path = URLEncoder.encode(feedURL.getPath(),"UTF-8");
			// Example: a path /a~b/c encodes to %2Fa%7Eb%2Fc, which becomes /a%7Eb/c once the
			// slashes are restored below.
			urlstr =feedURL.getProtocol()+"://"+feedURL.getHost()+path+(feedURL.getQuery() == null ? "" : "?"+feedURL.getQuery());
			urlstr=urlstr.replace("%2F", "/");
			
		} catch (MalformedURLException | IllegalArgumentException e) {
			errMsg = "Error : Malform URL.";
			return errMsg;
		} catch (UnsupportedEncodingException e) {
			errMsg = "Error : Internal Error.";
			return errMsg;
		}
		
		//fetching content from retrieved url with some errors
    	while(count > 0)
    	{
    		try {
				// Each attempt waits up to mTimeout ms, and setting count to 0 ends the loop after
				// a success. When every attempt throws, doc stays null and the fetching error
				// below is returned; mRetry 3 gives three tries, and mRetry 0 makes none.
				doc = Jsoup.connect(urlstr).timeout(mTimeout).followRedirects(true).get();
				count=0; //No error
			} catch (IOException e) {
				//reach retry limit
				if(count == 0)
				{
					errMsg = "Error : Internet Connection is too slow try again later.";
					return errMsg;
				}
				e.printStackTrace();
				Log.d("RETRY", "retry left : "+count);
				count--;
			}
    	}    	
    	
		// Content Extraction
    	if(doc != null)
    	{
    		// The extractor gets the URI as originally parsed, not the re-encoded string.
    		String content=mExtractor.extract(doc,feedURI);
    		publishProgress(content);
    		return null;
    	}
    	else
    	{
    		errMsg = "Fetching error : Cannot retrive target content. Please try again later.";
    		return errMsg;
    	}
	}

    @Override
    protected void onProgressUpdate(String... content) {
    	super.onProgressUpdate(content);
    	// Only the first value is used; doInBackground publishes one string per run.
    	mCallbackHandler.onNewItem(content[0]);    	
    }
    
    @Override
    protected void onPostExecute(String errMsg) 
    {
        super.onPostExecute(errMsg);
        if(errMsg == null)
        	mCallbackHandler.onFeedEnd();
        else
        	mCallbackHandler.onFeedFail(errMsg);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mCallbackHandler.onFeedStart();
    }
}
