/*
 * Turns the anchors a selector finds in a page into Content entries, each paired with one of the
 * site's content extractors. Raw HTML is parsed and resolved against the site URL. For each
 * matched link, removals and regex rewrites are applied, an extractor id is picked from marker
 * matches, and the href is made absolute and normalized.
 */
package com.valbetor.android.lib.webfeeder.data.extractor;

import com.valbetor.android.lib.webfeeder.data.Content;
import com.valbetor.android.lib.webfeeder.data.Site;
import com.valbetor.lib.generic.Tuple;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class LinkExtractor extends Extractor<List<Content>> {

	private final String selector;

	private final ArrayList<Tuple<String, String>> replaces;

	private final ArrayList<String> removes;

	private final ArrayList<Tuple<String, String>> matches;

	private final String defaultContentExtractor;

	private final boolean failsafe;

	public LinkExtractor(Site site, String id, String selector, ArrayList<Tuple<String, String>> replaces, ArrayList<String> removes, ArrayList<Tuple<String, String>> matches) {
		this(site, id, selector, replaces, removes, matches, "default", true);
	}

	public LinkExtractor(Site site, String id, String selector, ArrayList<Tuple<String, String>> replaces, ArrayList<String> removes, ArrayList<Tuple<String, String>> matches, String defaultContentExtractor, boolean failsafe) {
		super(site, id);
		this.selector = selector;
		this.replaces = replaces;
		this.removes = removes;
		this.matches = matches;
		this.defaultContentExtractor = defaultContentExtractor;
		this.failsafe = failsafe;
	}

	@Override
	public List<Content> extract(String rawHTML) {
		Element doc = Jsoup.parse(rawHTML);
		return this.extract(doc);
	}

	public List<Content> extract(Element doc, URI baseURI) {
		Elements links = doc.select(selector);
		List<Content> contents = new ArrayList<Content>(links.size());
		for (Element e : links) {
			// A single selected element that is not an anchor aborts the whole list with a
			// ParseException; it is not just skipped.
			if (e.tag() != Tag.valueOf("a")) throw new ParseException("Some element is not an \"A\" tag.");
			// Removals act on the whole document, not just this link, and rerun for every link, so
			// after the first pass they normally match nothing new.
			for (String r : removes) doc.select(r).remove();
			for (Tuple<String, String> r : replaces) {
				// Each pair is a regex and its replacement, applied to the link's inner HTML in
				// list order, so later patterns see earlier rewrites and the marker checks and
				// title use the rewritten text.
				e.html(e.html().replaceAll(r.a, r.b));
			}
			// The first content extractor whose marker appears in the link wins
			String exid = defaultContentExtractor;
			for (Tuple<String, String> o : matches) {
				if (e.html().contains(o.a)) {
					exid = o.b;
					break;
				}
			}
			ContentExtractor extractor = this.getSite().getContentExtractor(exid);
			// An id the site does not know fails the whole extraction rather than dropping this
			// link.
			if (extractor == null) throw new ParseException("Unable to parse the link extractor id (" + this.getId() + ") : No content parser id (" + exid + ") found.");
			URI uri = URI.create(e.attr("href"));
			if (!uri.isAbsolute()) uri = baseURI.resolve(uri);
			// Resolve parent-directory segments, and drop those left above the root
			String url = uri.normalize().toString().replace("/../", "/");
			contents.add(new Content(getSite(), e.text(), url, null, extractor));
		}
		return contents;
	}

	@Override
	List<Content> extract(Element element) {
		// Raw HTML has no page address, so its links resolve against the site's.
		return this.extract(element, URI.create(getSite().getUrl()));
	}
}
