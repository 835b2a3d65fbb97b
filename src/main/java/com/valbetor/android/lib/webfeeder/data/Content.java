/*
 * A node for a single article page. load fetches it through a ContentFeeder, using this node's
 * extractor and the site's timeout and retry count, and keeps the extracted text in content. isFed
 * becomes true only at onFeedEnd and is reset on failure. After a successful fetch, later loads
 * replay the cached text with one onNewItem call and no start or end events. loadContent fills the
 * cache from raw HTML without changing isFed.
 */
package com.valbetor.android.lib.webfeeder.data;

import com.valbetor.android.lib.webfeeder.ContentFeeder;
import com.valbetor.android.lib.webfeeder.IFeedEventHandler;
import com.valbetor.android.lib.webfeeder.data.extractor.ContentExtractor;

public class Content extends Node {

	private boolean isFed = false;
	private final String url;
	private final String charset;
	private final ContentExtractor extractor;
	private String content;

	public Content(Site site, String title, String url, String charset,
			ContentExtractor extractor) {
		super(site, title);
		this.url = url;
		this.charset = charset;
		this.extractor = extractor;
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * While a fetch has not yet reached onFeedEnd, isFed is still false, so another call starts a
	 * second feeder.
	 */
	public void load(final IFeedEventHandler<String> handler) {
		if (!isFed) {
			ContentFeeder feeder = new ContentFeeder(new IFeedEventHandler<String>(){
				@Override
				public void onNewItem(String item) {
					Content.this.content = item;
					handler.onNewItem(item);

				}

				@Override
				public void onFeedFail(String msg) {
					Content.this.isFed = false;
					handler.onFeedFail(msg);

				}

				@Override
				public void onFeedEnd() {
					Content.this.isFed = true;
					handler.onFeedEnd();

				}

				@Override
				public void onFeedStart() {
					handler.onFeedStart();

				}}, extractor,getSite().getFeedTimeout(),getSite().getFeedRetryCount());
			feeder.execute(url);
		}else {
			handler.onNewItem(content);
		}
	}
	
	/**
	 * This sets the cached text directly through the extractor, but does not mark the node as fed.
	 */
	public void loadContent(String rawHTML) {
		content = extractor.extract(rawHTML);
	}
	
	public String getContent() {
		return content;
	}

	public String getCharset() {
		return charset;
	}


}
