package com.valbetor.android.lib.webfeeder;

import android.os.AsyncTask;

import com.valbetor.android.lib.webfeeder.data.Content;
import com.valbetor.android.lib.webfeeder.data.Site;
import com.valbetor.android.lib.webfeeder.data.extractor.LinkExtractor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Fetches a listing page and publishes each extracted Content as a separate item, in the order the
 * extractor returns them.
 */
public class LinkFeeder extends AsyncTask<String,Content,String>{
	
	private final IFeedEventHandler<Content> mCallbackHandler;
	private final LinkExtractor mExtractor;
	private final int mTimeout;
	private final int mRetry;
	
	public LinkFeeder(IFeedEventHandler<Content> callbackHandler,LinkExtractor linkExtractor,int timeout,int retry)
	{
		mCallbackHandler = callbackHandler;
		mExtractor = linkExtractor;
		mTimeout = timeout;
		mRetry = retry;		
	}
	
	/**
	 * The site argument is not stored. The defaults are a 20 000 ms timeout and three attempts.
	 */
	public LinkFeeder(Site site,IFeedEventHandler<Content> callbackHandler,LinkExtractor linkExtractor){
		this(callbackHandler,linkExtractor,20000/*20 seconds*/,3);
	}
	
	@Override
	protected String doInBackground(String... params) {
    	Document doc = null;
    	int count = mRetry;
    	// This string will be returned when the fetching and parsing process finished. if any error occur this will  have error messages.
    	// This string if null mean no error
    	String errMsg = null;
    	
    	
		String urlstr = params[0];
		URI feedURI = URI.create(urlstr);	
		try {
			URL feedURL = feedURI.toURL();
			// Encode the path (it may hold non-ASCII characters), keeping its slashes.
			String path = URLEncoder.encode(feedURL.getPath(),"UTF-8");
			// The URL is rebuilt from protocol, host, encoded path and query, so any port or
			// fragment is dropped. For example, a path /news/é becomes /news/%C3%A9.
			urlstr =feedURL.getProtocol()+"://"+feedURL.getHost()+path+(feedURL.getQuery() == null ? "" : "?"+feedURL.getQuery());
			urlstr=urlstr.replace("%2F", "/");
		} catch (MalformedURLException e1) {
			// On these errors urlstr keeps the raw parameter, and the fetch still runs with it.
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		//fetching content from retrieved url with some errors
    	while(count > 0)
    	{
    		try {
				// Each attempt waits up to mTimeout ms. On success count is set to 0, which ends
				// the loop.
				doc = Jsoup.connect(urlstr).timeout(mTimeout).followRedirects(true).get();
				count = 0; // no error
			} catch (IOException e) {
				//reach retry limit
				if(count == 0)
				{
					errMsg ="Error : Internet Connection is too slow try again later.";
					return errMsg;
				}
				count--;
			}
    	}
    	

    	
		// Content Extraction
    	if(doc != null)
    	{
        	// An empty list still counts as success and ends with onFeedEnd.
        	List<Content> clist;
        	try {
        		clist = mExtractor.extract(doc,feedURI);
        	} catch (IllegalArgumentException e) {
        		// A scraped link that is not a valid URI fails the feed.
        		errMsg = "Error : Malform URL.";
        		return errMsg;
        	}
        	for(Content c : clist)
        	{
            	// Each publishProgress call becomes one onNewItem call on the UI thread.
            	publishProgress(c);        		
        	}
        	return null;
    	}
    	else
    	{
    		errMsg = "Fetching error : Cannot retrive target content.";
    		return errMsg;
    	}
	}

    @Override
    protected void onProgressUpdate(Content... content) {
    	super.onProgressUpdate(content);
    	// Only the first element is forwarded, since publishProgress is always called here with a
    	// single item.
    	mCallbackHandler.onNewItem(content[0]); 
    	
    }
    
    @Override
    protected void onPostExecute(String errMsg) {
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
