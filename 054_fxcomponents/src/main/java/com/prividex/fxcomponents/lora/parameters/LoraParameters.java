/*
 * Contract for parameter views: the confirm-mode choice box and label refresh.
 */
package com.prividex.fxcomponents.lora.parameters;

import javafx.scene.control.ChoiceBox;

public interface LoraParameters {                                            
    @SuppressWarnings("rawtypes")
	ChoiceBox getCbConfirmMode();

	void setLabels();
}
