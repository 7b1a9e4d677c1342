package com.prividex.fuji.osgi.mbusdata.supercal731;

import com.prividex.fxcomponents.NamedContent;

/**
 * Marker extension of {@link NamedContent} for Supercal 5 documentation.
 */
public interface Supercal5Doc extends NamedContent {

}
