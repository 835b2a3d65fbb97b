/*
 * A node for a page of links. load runs a LinkFeeder that turns each link into a Content, adds it
 * to contentItems and forwards it to the caller's handler. isFed is set before the fetch starts,
 * so a load during a running fetch replays only the items gathered so far instead of starting a
 * second feeder. A failure clears the flag so the next load fetches again.
 */
package com.valbetor.android.lib.webfeeder.data;

import com.valbetor.android.lib.webfeeder.IFeedEventHandler;
import com.valbetor.android.lib.webfeeder.LinkFeeder;
import com.valbetor.android.lib.webfeeder.data.extractor.LinkExtractor;

import java.util.ArrayList;
import java.util.List;

public class Feed extends Node {

	private boolean isFed = false;
	private final String url;
	private final String charset;
	private final List<Content> contentItems;
	private final LinkExtractor extractor;

	protected Feed(Site site, String title, String url, String charset,
			LinkExtractor extractor) {
		super(site, title);
		this.url = url;
		this.charset = charset;
		this.contentItems = new ArrayList<Content>();
		// Site.parseFeed passes the result of a map lookup, so a parser id with no registered link
		// extractor ends up here.
		if (extractor == null) {
			throw new IllegalArgumentException(
					"The link extractor cannot be null for feed object.");
		}

		this.extractor = extractor;
	}

	public boolean isFeedLoaded() {
		return isFed;
	}

	public void reload(IFeedEventHandler<Content> handler) {
		// Clearing the flag and the list first makes load start a fresh fetch rather than replay
		// old items.
		isFed = false;
		contentItems.clear();
		load(handler);
	}

	public void load(final IFeedEventHandler<Content> handler) {
		if (!isFed) {
			isFed = true;
			LinkFeeder feeder = new LinkFeeder(
					new IFeedEventHandler<Content>() {
						@Override
						public void onNewItem(Content item) {
							contentItems.add(item);
							handler.onNewItem(item);
						}

						@Override
						public void onFeedFail(String msg) {
							isFed = false;
							handler.onFeedFail(msg);

						}

						@Override
						public void onFeedEnd() {
							isFed = true;
							handler.onFeedEnd();

						}

						@Override
						public void onFeedStart() {
							handler.onFeedStart();

						}

					}, extractor,getSite().getFeedTimeout(),getSite().getFeedRetryCount());
			feeder.execute(url);
		} else {
			// A replay sends only onNewItem, with no start or end events.
			for (Content c : contentItems) {
				handler.onNewItem(c);
			}
		}

	}

	@Override
	public String getUrl() {
		return url;
	}

	public String getCharSet() {
		// A feed with no charset attribute inherits the site's charset, which may itself be null.
		return charset == null ? getSite().getCharSet()
				: charset;
	}

	public List<Content> getItems() {
		// This returns the live list that load fills and reload clears, not a copy.
		return contentItems;
	}

}
