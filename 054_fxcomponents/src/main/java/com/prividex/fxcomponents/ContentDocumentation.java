package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.HtmlHeadlineParser;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The class <b>ContentDocumentation</b> is a simple implementation of the <b>IContentDocumentation</b> interface.<br>
 * <br>
 */
public class ContentDocumentation implements IContentDocumentation {

    private final String title;
    private final URL url;
    private final List<Map.Entry<String, URL>> links;

    /**
     * Sets the provided <b>title</b> and <b>url</b> as title and base URL of the documentation respectively and
     * retrieves the key value pairs of chapters and links by parsing the base <b>url</b> looking for CSS selectors
     * <i>div.toc a</i>.
     * 
     * @param title of the documentation
     * @param url of the documentation
     */
    public ContentDocumentation(String title, URL url) {
        // The URL is required because it is parsed right away and returned as the base URL.
        if (url == null) {
            throw new IllegalArgumentException("url cannot be null");
        }
        this.title = title;
        this.url = url;
        // Chapters are parsed once, in the constructor, so the document is read here and later
        // changes to it are not reflected.
        this.links = HtmlHeadlineParser.parse(url, "div.toc a");
    }

    /**
     * @return Title of this <b>ContentDocumentation</b>
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * @return Base URL of this documentation, not null
     */
    @Override
    public URL getBaseUrl() {
        return url;
    }

    /**
     * <p>
     * Returns chapter links of this documentation. Each key value pair contains name <tt>String</tt> of a chapter and
     * its link URL.
     * </p>
     * 
     * @return Key value pairs of chapters and links
     */
    @Override
    public List<Map.Entry<String, URL>> getChapters() {
        // Returns the stored list itself, so changes the caller makes are seen by every later
        // caller.
        return links;
    }

}
