/*
 * Service type for tariff tabs, with a single integer constant.
 */
package com.prividex.prog000.metrology.screen.tariffs;

import com.prividex.fxcomponents.NamedContent;

public interface TariffsContent extends NamedContent {
	int SUPERPROG_MET_TARIFF_LIST = 1000;
}
