package com.prividex.fxcomponents;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Documentation of a {@link NamedContent} in a table of content format.
 */
public interface IContentDocumentation {

    /**
     * Get the title for this documentation.
     * @return the title
     */
    String getTitle();
    
    /**
     * Get the base url for the chapters.
     * @return url to base onto the {@link #getChapters()}.
     */
    URL getBaseUrl();
    
    /**
     * Get the list of articles within this documentation (chapters, articles,...)
     * @return the list
     */
    List<Map.Entry<String, URL>> getChapters();
}
