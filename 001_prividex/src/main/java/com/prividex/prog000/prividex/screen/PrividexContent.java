package com.prividex.prog000.prividex.screen;

import com.prividex.fxcomponents.NamedContent;

/**
 * Content screens registered under the Prividex screen implement this; they are ordered by their
 * weight.
 */
public interface PrividexContent extends NamedContent {
}
