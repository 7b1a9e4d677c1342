/*
 * Downloads a page as UTF-8 text, parses it with jsoup as a body fragment, and returns the text
 * and absolute link of each element matching a CSS selector, in document order.
 */
package com.prividex.fxcomponents.utils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlHeadlineParser {
	
	public static List<Map.Entry<String, URL>> parse(URL url, String selector) {
		List<Map.Entry<String, URL>> extractedLinks = new ArrayList<>();
		try {
			InputStream input = url.openStream();
			String result = IOUtils.toString(input, StandardCharsets.UTF_8);
			try {
				Document doc = Jsoup.parseBodyFragment(result);
				Elements newsHeadlines = doc.select(selector);
				for (Element headline : newsHeadlines) {
					URL link = new URL(url, headline.attr("href"));
					System.out.println(headline.text() + "\t" + link.toExternalForm());
					extractedLinks.add(new AbstractMap.SimpleEntry<String, URL>(headline.text(), link));
				}
			} finally {
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return extractedLinks;
	}
}
