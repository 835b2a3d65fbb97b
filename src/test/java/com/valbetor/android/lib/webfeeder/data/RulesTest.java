/*
 * Checks how Site reads a site description, how its link and content extractors turn HTML into
 * items, and how Feed and Content keep what they have loaded. Site descriptions are strings fed
 * through a proxied pull parser, so each case can write its own XML. Loads go to the local Pages
 * server, whose hit counts show when a second load reuses stored items instead of fetching again.
 */
package com.valbetor.android.lib.webfeeder.data;

import static com.valbetor.android.lib.webfeeder.Pages.hits;
import static com.valbetor.android.lib.webfeeder.Pages.serve;
import static com.valbetor.android.lib.webfeeder.Pages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.valbetor.android.lib.webfeeder.IFeedEventHandler;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.ParseException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/** Site files, link and content extraction, and stored loads. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * The "default" link extractor takes h3 links, strips a "[HOT] " prefix, removes span.time
	 * elements and sends titles matching "Video" to the "video" content extractor; "headings"
	 * selects elements with no link, and "lost" names a content extractor that is not defined.
	 */
	private static final String SITE = "<site title='Rules' url='http://rules.example/'><extraction>"
			+ "<extractor type='link' id='default' selector='h3 a'><replace search='\\[HOT\\] ' replace=''/>"
			+ "<match search='Video' content_selector='video'/><remove value='span.time'/></extractor>"
			+ "<extractor type='link' id='headings' selector='h3'/>"
			+ "<extractor type='link' id='lost' selector='a' content_extractor='missing'/>"
			+ "<extractor type='content' id='default' selector='p'/><extractor type='content' id='video' selector='video'/>"
			+ "</extraction><menu><feed title='Feed' link='feed'/><menu title='Sub' path='sub/'>"
			+ "<content title='Story' link='story.html'/></menu></menu></site>";

	/** A plain pull parser over xml, seen as the compiled resource parser that Site reads. */
	private static Site build(String xml, String id) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		XmlResourceParser resourceParser = (XmlResourceParser) Proxy.newProxyInstance(RulesTest.class.getClassLoader(),
				new Class<?>[] { XmlResourceParser.class }, (proxy, method, args) -> {
					String name = method.getName();
					// XmlPullParser has no typed attribute getters, so these two parse the
					// attribute string and fall back to args[2], the caller's default, when the
					// attribute is absent.
					if (name.equals("getAttributeIntValue") || name.equals("getAttributeBooleanValue")) {
						String value = parser.getAttributeValue((String) args[0], (String) args[1]);
						return value == null ? args[2]
								: name.endsWith("IntValue") ? Integer.valueOf(value) : Boolean.valueOf(value);
					}
					try {
						// Every other call goes to the pull parser's method of the same name and
						// parameter types, and unwrapping lets the parser's own exceptions reach
						// Site unchanged.
						return XmlPullParser.class.getMethod(name, method.getParameterTypes()).invoke(parser, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		return Site.buildFromXml(resourceParser, id);
	}

	private static class Collector<T> implements IFeedEventHandler<T> {
		final List<T> items = new ArrayList<T>();
		boolean ended;
		String failure;

		public void onFeedStart() {
		}

		public void onFeedFail(String msg) {
			failure = msg;
			// A failure also sets ended, so a waitUntil on ended stops for either outcome.
			ended = true;
		}

		public void onFeedEnd() {
			ended = true;
		}

		public void onNewItem(T item) {
			items.add(item);
		}
	}

	@Test
	public void siteBuildsNestedMenusWithResolvedLinksAndDefaultParsers() throws Exception {
		Menu root = (Menu) build(SITE, "nested").getNode();
		assertEquals("Rules", root.getTitle());
		assertEquals("http://rules.example/", root.getUrl());
		assertEquals("http://rules.example/feed", ((Feed) root.getItems().get(0)).getUrl());
		Menu sub = (Menu) root.getItems().get(1);
		assertEquals("Sub", sub.getTitle());
		// A submenu's path extends its parent's URL, and its content links resolve against that
		// extended URL.
		assertEquals("http://rules.example/sub/", sub.getUrl());
		Content story = (Content) sub.getItems().get(0);
		assertEquals("http://rules.example/sub/story.html", story.getUrl());
		// The story names no content extractor, so the "default" one, with selector p, keeps only
		// the paragraph.
		story.loadContent("<div>menu</div><p>para</p>");
		assertEquals("para", story.getContent());
	}

	@Test
	public void siteRejectsMalformedFiles() {
		String head = "<site title='X' url='http://x.example/'>";
		// Rejected: a root other than site, a site with no title, an unknown menu tag, and a
		// replace rule with no replace attribute.
		assertThrows(ParseException.class, () -> build("<other/>", "noSite"));
		assertThrows(ParseException.class, () -> build("<site url='http://x.example/'/>", "noTitle"));
		assertThrows(ParseException.class, () -> build(head + "<menu><page/></menu></site>", "unknownTag"));
		assertThrows(ParseException.class, () -> build(head + "<extraction><extractor type='link' id='default' "
				+ "selector='a'><replace search='a'/></extractor></extraction></site>", "halfReplace"));
		// A feed needs the "default" link extractor when it names no parser.
		assertThrows(IllegalArgumentException.class, () -> build(head + "<menu><feed title='F' link='f'/></menu></site>",
				"noExtractor"));
	}

	@Test
	public void linkExtractorReplacesMatchesRemovesAndResolves() throws Exception {
		Site site = build(SITE, "links");
		Document doc = Jsoup.parse("<h3><a href='/1.html'>[HOT] Goal<span class='time'>10:00</span></a></h3>"
				+ "<h3><a href='../2.html'>Video: Derby</a></h3>");
		List<Content> links = site.getLinkExtractor("default").extract(doc, URI.create("http://rules.example/"));
		// First link: the span.time element is removed and the "[HOT] " prefix replaced by
		// nothing, leaving "Goal", and "/1.html" resolves from the root; "../2.html" is expected
		// at the root as well.
		assertEquals("Goal", links.get(0).getTitle());
		assertEquals("http://rules.example/1.html", links.get(0).getUrl());
		assertEquals("Video: Derby", links.get(1).getTitle());
		assertEquals("http://rules.example/2.html", links.get(1).getUrl());
		// The match sends the video link to the "video" content extractor; the other keeps "default".
		links.get(0).loadContent("<p>text</p><video>clip</video>");
		links.get(1).loadContent("<p>text</p><video>clip</video>");
		// Both loads get the same HTML, so the different results, "text" and "clip", show which
		// content extractor each link carries.
		assertEquals(Arrays.asList("text", "clip"), Arrays.asList(links.get(0).getContent(), links.get(1).getContent()));

		// Raw HTML has no page address: its links resolve against the site's.
		assertEquals("http://rules.example/3.html",
				site.getLinkExtractor("default").extract("<h3><a href='3.html'>Raw</a></h3>").get(0).getUrl());

		// Each extraction fails with ParseException: "headings" selects h3 elements, which carry
		// no link, and "lost" points at a content extractor the site lacks.
		assertThrows(ParseException.class, () -> site.getLinkExtractor("headings").extract(doc, null));
		assertThrows(ParseException.class, () -> site.getLinkExtractor("lost").extract(doc, null));
	}

	@Test
	public void contentExtractorKeepsWholeInputWhenSelectorMatchesNothing() throws Exception {
		// The p selector finds nothing in this input, so the whole parsed document comes back,
		// body tags included; whitespace is stripped so line breaks in the output don't matter.
		String html = build(SITE, "whole").getContentExtractor("default").extract("<div>only</div>");
		assertTrue(html, html.replaceAll("\\s", "").contains("<body><div>only</div></body>"));
	}

	@Test
	public void secondLoadsHandBackStoredItemsAndReloadFetchesAgain() throws Exception {
		Menu root = (Menu) build(SITE, "stored").getNode();
		Feed feed = (Feed) root.getItems().get(0);
		Content story = (Content) ((Menu) root.getItems().get(1)).getItems().get(0);
		serve(feed.getUrl(), "<h3><a href='/1.html'>Goal</a></h3>");
		serve(story.getUrl(), "<p>Full time</p>");

		Collector<Content> first = new Collector<Content>();
		// The first load fetches in the background; the second gets the stored items straight
		// away, without a wait, and the hit count stays at one.
		feed.load(first);
		waitUntil(() -> first.ended);
		Collector<Content> second = new Collector<Content>();
		feed.load(second);
		assertEquals(first.items, second.items);
		assertEquals(1, hits(feed.getUrl()));
		Collector<Content> reloaded = new Collector<Content>();
		// reload fetches again and replaces the stored items rather than adding to them, so the
		// feed still holds one.
		feed.reload(reloaded);
		waitUntil(() -> reloaded.ended);
		assertEquals(2, hits(feed.getUrl()));
		assertEquals("Goal", reloaded.items.get(0).getTitle());
		assertEquals(1, feed.getItems().size());

		Collector<String> read = new Collector<String>();
		story.load(read);
		waitUntil(() -> read.ended);
		Collector<String> reread = new Collector<String>();
		// Content likewise hands back its stored text on a second load without a new request.
		story.load(reread);
		assertEquals(Arrays.asList("Full time"), reread.items);
		assertEquals(1, hits(story.getUrl()));

		Collector<String> bad = new Collector<String>();
		// A space in the address makes the URL invalid, and this is reported through onFeedFail.
		new Content(story.getSite(), "Bad", "http://rules.example/a b.html", null,
				story.getSite().getContentExtractor("default")).load(bad);
		waitUntil(() -> bad.ended);
		assertEquals("Error : Malform URL.", bad.failure);
	}
}
