/*
 * Unit-aware text field that starts empty; setPromptText forwards to the inner output field.
 */
package com.prividex.fxcomponents;

public class QuantifiedText extends QuantifiedFieldBaseComponent<String> {

	public QuantifiedText() {
		super(new StringPropertyWithUnit(""));
	}

	public void setPromptText(String p) {
		tfOutput.setPromptText(p);
	}

	
}
