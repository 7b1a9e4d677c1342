package com.prividex.fuji.osgi.history.api;

/**
 * Marker for history services whose rows get split per time stamp when building the display data.
 */
public interface Supercal731HistoryService {

}
