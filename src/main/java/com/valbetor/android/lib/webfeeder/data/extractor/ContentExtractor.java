package com.valbetor.android.lib.webfeeder.data.extractor;

import com.valbetor.android.lib.webfeeder.data.Site;

import java.net.URI;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Pulls an HTML fragment out of a page. Each remover entry is a CSS selector whose matches are
 * deleted.
 */
public class ContentExtractor extends Extractor<String> {

	private final String selector;

	private final ArrayList<String> removes;

	private final boolean failsafe;

	public ContentExtractor(Site site, String id, String selector, ArrayList<String> removes, boolean failsafe) {
		super(site, id);
		this.selector = selector;
		this.removes = removes;
		this.failsafe = failsafe;
	}

	@Override
	public String extract(String rawHTML) {
		Element doc = Jsoup.parse(rawHTML);
		return this.extract(doc);
	}

	public String extract(Elements doc, URI baseUri) {
		// Keep the whole input when the selector matches nothing
		Elements selected = doc.select(selector);
		if (selected.size() > 0) doc = selected;
		// Removal runs before URL rewriting, so deleted nodes are never rewritten.
		for (String r : removes) doc.select(r).remove();
		// Elements parsed without a base URI take the given one.
		if (baseUri != null) for (Element e : doc) if (e.baseUri().length() == 0) e.setBaseUri(baseUri.toString());
		
		// absUrl resolves against each element's base URI and gives an empty string when it cannot
		// resolve.
		Elements images = doc.select("img");
		for (Element img : images) {
			img.attr("src", img.absUrl("src"));
		}
		
		Elements links = doc.select("a");
		for (Element a : links) {
			a.attr("href", a.absUrl("href"));
		}
		
		// With several matched elements, their outer HTML is joined into one string.
		return doc.html();
	}

	public String extract(Element element, URI baseUri) {
		return extract(new Elements(element), baseUri);
	}

	@Override
	String extract(Element element) {
		// Raw HTML has no page address, so its links resolve against the site's.
		return extract(new Elements(element), URI.create(getSite().getUrl()));
	}
}
