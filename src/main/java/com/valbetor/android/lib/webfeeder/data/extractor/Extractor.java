/*
 * Base for extractors bound to one site and an id, each turning either raw HTML or an already
 * parsed jsoup element into a result of type T.
 */
package com.valbetor.android.lib.webfeeder.data.extractor;

import com.valbetor.android.lib.webfeeder.data.Site;

import org.jsoup.nodes.Element;

public abstract class Extractor<T> {

	private final Site site;

	private final String id;

	protected Extractor(Site site, String id) {
		this.site = site;
		this.id = id;
	}

	String getId() {
		return id;
	}

	protected Site getSite() {
		return site;
	}

	abstract T extract(String rawHTML);

	abstract T extract(Element element);
}
