/*
 * Service type for special-liquids tabs, with one integer constant.
 */
package com.prividex.prog000.metrology.screen.liquids;

import com.prividex.fxcomponents.NamedContent;

public interface SpecialLiquidsContent extends NamedContent {
	int SUPERPROG_MET_LIQUID_SELECT = 1000;
}
