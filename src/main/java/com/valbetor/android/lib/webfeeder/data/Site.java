/*
 * A site configuration read from an XML resource and cached by id in a static map. buildFromXml
 * moves to the site element, reads its attributes, then scans the remaining tags. Extraction
 * blocks register link and content extractors by id, and a menu element becomes the root node
 * tree. parseContent and parseFeed look up extractors by id as they parse, so extraction blocks
 * must come before the menu that names them. activeNode is a shared slot that screens set and
 * Reader reads to choose what to show.
 */
package com.valbetor.android.lib.webfeeder.data;

import android.content.res.XmlResourceParser;

import com.valbetor.android.lib.webfeeder.data.extractor.ContentExtractor;
import com.valbetor.android.lib.webfeeder.data.extractor.LinkExtractor;
import com.valbetor.lib.generic.Tuple;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.ParseException;
import org.xmlpull.v1.XmlPullParserException;

public class Site implements DataItem{
	private final String id;
	private final String url;
	private final String title;
	private final String charset;
	private final int retry;
	private final int timeout;
	private final HashMap<String, LinkExtractor> linkExtractors = new HashMap<String, LinkExtractor>();
	private final HashMap<String, ContentExtractor> contentExtractors = new HashMap<String, ContentExtractor>();
	/**
	 * This is the root of the tree. If there are several top-level menu elements, the last one
	 * parsed replaces the earlier ones.
	 */
	private Node node;
	private Node activeNode;
	
	public static Site getSite(String site_id) {
		// This returns only sites already built by buildFromXml; any other id gives null.
		return sites.get(site_id);
	}
	
	public void setActiveNode(Node n) {
		this.activeNode = n;
	}
	
	public Node getActiveNode() {
		return activeNode;
	}
	
	private Site(String id,String url,String title,String charset,int timeout,int retry) {
		this.id = id;
		this.url = url;
		this.title = title;
		this.charset = charset;
		this.timeout = timeout;
		this.retry = retry;
	}
	private static final HashMap<String,Site> sites = new HashMap<String,Site>();
	public static Site buildFromXml(XmlResourceParser xml,String id) throws XmlPullParserException, IOException {
		// A cached site is returned without checking or reading the parser.
		if (sites.containsKey(id)) {
			return sites.get(id);
		} else {
			if (xml == null) {
				throw new ParseException("Null parser!");
			}
			if (id == null || id.length() == 0) {
				throw new IllegalArgumentException("Site ID cannot be null or empty.");
			}
			
			// This steps past the start of the document. The loop then checks the current event
			// before advancing, so a site element that comes first is found.
			xml.next();
			int eventType = xml.getEventType();
			do{
				if (xml.getName() != null && xml.getName().equals("site")) {
					break;
				}
			}while((eventType = xml.next()) != XmlResourceParser.END_DOCUMENT);
			
			// eventType is END_DOCUMENT here only when the loop ran out without finding a site
			// element.
			if (eventType == XmlResourceParser.END_DOCUMENT) {
				throw new ParseException("Invalid XML Format : No site element found.");
			}
			
			Site st = parseSite(xml,id);
			
			// Each parse helper returns with the parser on its own end tag, so the next() here
			// resumes after that element.
			while (xml.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xml.next() != XmlResourceParser.START_TAG) {
					continue;
				}
				
				if(xml.getName().equals("extraction")) {
					parseExtraction(xml,st);
				}
				
				
				if(xml.getName().equals("menu")) {
					st.node = parseNode(xml,st,URI.create(st.url));
				}
				
			}
			
			sites.put(id, st);
			return st;
		}
		
	}

	/**
	 * This dispatches on the current start tag. Any name other than menu, feed or content throws a
	 * ParseException.
	 */
	private static Node parseNode(XmlResourceParser xml,Site site,URI baseURI) throws XmlPullParserException, IOException {

		Node node;
		String nodeType = xml.getName();
		if (nodeType.equals("menu")) {
			node = parseMenu(xml,site,baseURI);
		}else if (nodeType.equals("feed")) {
			node = parseFeed(xml,site,baseURI);
		}else if (nodeType.equals("content")) {
			node = parseContent(xml, site,baseURI);
		}else {
			throw new ParseException("Unknown tag element : "+nodeType);
		}
		return node;
	}

	private static Content parseContent(XmlResourceParser xml,
			Site site, URI baseURI) {
		
		String link = xml.getAttributeValue(null, "link");
		// A relative link is resolved against the parent menu's base. For example, base
		// ".../news/" and link "a.html" give ".../news/a.html".
		URI lk  = URI.create(link);
		if (!lk.isAbsolute()) {
			lk = baseURI.resolve(lk);
		}
		
		String parser = xml.getAttributeValue(null, "parser");
		// Without a parser attribute the extractor with id "default" is used. If no such id
		// exists, the Content gets a null extractor.
		parser = parser == null ? "default" : parser;
		String charset = xml.getAttributeValue(null, "charset");
		String title = xml.getAttributeValue(null, "title");
		return new Content(site, title, lk.toString(), charset, site.contentExtractors.get(parser));
	}

	private static Feed parseFeed(XmlResourceParser xml, Site site,URI baseURI) {
		String link = xml.getAttributeValue(null, "link");
		URI lk  = URI.create(link);
		if (!lk.isAbsolute()) {
			lk = baseURI.resolve(lk);
		}
		String parser = xml.getAttributeValue(null,"parser");
		parser = parser == null ? "default" : parser;
		String charset = xml.getAttributeValue(null, "charset");
		String title = xml.getAttributeValue(null, "title");
		return new Feed(site, title, lk.toString(), charset, site.linkExtractors.get(parser));
	}

	private static Menu parseMenu(XmlResourceParser xml,Site site,URI baseURI) throws XmlPullParserException, IOException {
		List<Node> menuItems = new ArrayList<Node>();
		String title = xml.getAttributeValue(null, "title");
		// The title falls back to the site title. With no path the parent base is kept; a relative
		// path is resolved against it, and the result becomes the base for children. For example,
		// ".../sport/" plus "ball/" gives ".../sport/ball/".
		title = title == null ? site.getTitle() : title;
		String path = xml.getAttributeValue(null,"path");
		URI pathuri = path == null ? baseURI : URI.create(path);
		pathuri = (path != null && !pathuri.isAbsolute()) ? baseURI.resolve(pathuri)
				: pathuri;
		xml.next();
		// A nested menu consumes its own end tag inside the recursive call, so only this menu's
		// closing tag ends the loop.
		while (!(xml.getName().equals("menu") && xml.getEventType() == XmlResourceParser.END_TAG)){
			if (xml.getEventType() == XmlResourceParser.START_TAG) {
				Node n = parseNode(xml,site,pathuri);
				menuItems.add(n);
			}
			xml.next();
		}
		return new Menu(site, title, pathuri.toString(), menuItems);
	}

	private static void parseExtraction(XmlResourceParser xml, Site site) throws XmlPullParserException, IOException {
		// This is called on the extraction start tag and reads until the matching end tag.
		// Extractor elements are parsed in document order.
		while (!(xml.getName().equals("extraction") && xml.getEventType() == XmlResourceParser.END_TAG)) {
			if (xml.getName().equals("extractor") && xml.getEventType() == XmlResourceParser.START_TAG){
				// Each extractor element must carry a type attribute. Types other than link and
				// content are skipped.
				if (xml.getAttributeValue(null, "type").equals("link")) {
					parseLinkExtractor(xml, site);
				}else if (xml.getAttributeValue(null, "type").equals("content")) {
					parseContentExtractor(xml, site);
				}
			}
			xml.next();
		}
		
	}

	private static void parseContentExtractor(XmlResourceParser xml,Site site) throws XmlPullParserException, IOException {
		String id = xml.getAttributeValue(null, "id");
		String selector = xml.getAttributeValue(null, "selector");
		// Content extractors default to fail-safe true, whereas link extractors default to false.
		boolean failsafe = xml.getAttributeBooleanValue(null, "fail-safe", true);
		ArrayList<String> removes = new ArrayList<String>();
		while (!(xml.getName().equals("extractor") && xml.getEventType() == XmlResourceParser.END_TAG)){
			if (xml.getName().equals("remove") && xml.getEventType() == XmlResourceParser.START_TAG){
				String t = xml.getAttributeValue(null, "value");
				if (t != null) {
					removes.add(t);
				}
			}
			xml.next();
		}
		// A later extractor with the same id replaces the earlier one in the map.
		site.contentExtractors.put(id, new ContentExtractor(site, id, selector, removes,failsafe));
		
	}

	private static void parseLinkExtractor(XmlResourceParser xml,Site site) throws XmlPullParserException, IOException {
		String id = xml.getAttributeValue(null, "id");
		String selector = xml.getAttributeValue(null, "selector");
		String defaultExtractor = xml.getAttributeValue(null, "content_extractor");
		boolean failsafe = xml.getAttributeBooleanValue(null, "fail-safe", false);
		ArrayList<Tuple<String, String>> replaces = new ArrayList<Tuple<String,String>>();
		ArrayList<Tuple<String,String>> matches = new ArrayList<Tuple<String,String>>();
		ArrayList<String> removes = new ArrayList<String>();
		// A missing or empty content_extractor attribute falls back to "default".
		defaultExtractor = defaultExtractor == null || defaultExtractor.length() == 0 ? "default" : defaultExtractor;
		while (!(xml.getName().equals("extractor") && xml.getEventType() == XmlResourceParser.END_TAG)){
			if (xml.getName().equals("replace") && xml.getEventType() == XmlResourceParser.START_TAG){
				Tuple<String, String> t = new Tuple<String, String>(xml.getAttributeValue(null,"search"), xml.getAttributeValue(null, "replace"));
				// A replace rule without both attributes aborts parsing, while an incomplete match
				// rule is silently dropped.
				if (t.a == null || t.b == null) {
					throw new ParseException("Invalid replace expression : missing search of replace properties. Please make sure you have filled");
				} 
				replaces.add(t);
			}
			
			if (xml.getName().equals("match") && xml.getEventType() == XmlResourceParser.START_TAG){
				Tuple<String, String> t = new Tuple<String, String>(xml.getAttributeValue(null,"search"), xml.getAttributeValue(null, "content_selector"));
				if (t.a != null && t.b != null) {
					matches.add(t);
				}
			}
			
			if (xml.getName().equals("remove") && xml.getEventType() == XmlResourceParser.START_TAG){
				String t = xml.getAttributeValue(null, "value");
				if (t != null) {
					removes.add(t);
				}
			}
			xml.next();
		}
		site.linkExtractors.put(id, new LinkExtractor(site, id, selector, replaces, removes, matches, defaultExtractor, failsafe));
		
	}

	private static Site parseSite(XmlResourceParser xml,String id) {
		String title = xml.getAttributeValue(null,"title");
		String url = xml.getAttributeValue(null,"url");
		// These are the defaults when the attributes are absent. Feeds and contents pass them to
		// their feeders as the timeout and retry count.
		int timeout = xml.getAttributeIntValue(null, "timeout", 20000);
		int retry = xml.getAttributeIntValue(null, "retry", 3);
		// Only title and url are required; a missing charset stays null.
		if (title == null || url == null) {
			throw new ParseException("XML File is not well-formed.The site title or url is missing.");
		}
		String charset = xml.getAttributeValue(null, "charset");
		return new Site(id,url,title,charset,timeout,retry);
	}
	

	public String getSiteId() {
		return id;
	}
	
	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getCharSet() {
		return charset;
	}

	public Node getNode() {
		return node;
	}

	public ContentExtractor getContentExtractor(String id) {
		return contentExtractors.get(id);
	}

	public LinkExtractor getLinkExtractor(String id) {
		return linkExtractors.get(id);
	}

	public int getFeedTimeout() {
		return timeout;
	}

	public int getFeedRetryCount() {
		return retry;
	}


}
