/*
 * Receives a Supercal5 datalog for an implementer to show its configuration.
 */
package com.prividex.fuji.osgi.datalog.api;

import com.prividex.tasks.supercal5.Supercal5DataLog;

public interface DatalogCfgPresenter {
	void presentCfgData(Supercal5DataLog s5Log);
}
