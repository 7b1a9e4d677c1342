/*
 * Abstract base that holds a status-bar service reference and a base status string, which starts
 * as null.
 */
package com.prividex.fuji.osgi.progress.api;

import com.prividex.fuji.osgi.status.api.IStatusService;

public abstract class ConnectionProgressProvider {
	IStatusService statusBar;
	private String baseStatus = null;
}
