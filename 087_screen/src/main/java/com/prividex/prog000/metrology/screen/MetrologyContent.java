/*
 * Service type for content the metrology screen binds, plus integer constants the hosted screens
 * pass to their base constructors.
 */
package com.prividex.prog000.metrology.screen;

import com.prividex.fxcomponents.NamedContent;

public interface MetrologyContent extends NamedContent {
	int SUPERPROG_MET_PARAM = 1000;

	int SUPERPROG_MET_TARIFF = 2000;

	int SUPERPROG_MET_DEVCURVE = 3000;

	int SUPERPROG_MET_VERIFY = 4000;

	int SUPERPROG_MET_LIQUID = 5000;

	int SUPERPROG_MET_DEVICATIONCURVES_LIST = 6000;
}
