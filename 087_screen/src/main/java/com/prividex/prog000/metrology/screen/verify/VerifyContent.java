/*
 * Service type for tabs the verify screen binds, with three integer constants.
 */
package com.prividex.prog000.metrology.screen.verify;

import com.prividex.fxcomponents.NamedContent;

public interface VerifyContent extends NamedContent {
	int SUPERPROG_MET_VERIFY_CALCULATOR = 1000;

	int SUPERPROG_MET_VERIFY_FLOW = 2000;

	int SUPERPROG_MET_VERIFY_FLOWMETER = 3000;
}
