/*
 * Contract for status views: the five status value fields and applying their label texts.
 */
package com.prividex.fxcomponents.lora.status;

import com.prividex.fxcomponents.QuantifiedText;

public interface LoraStatus {

	QuantifiedText getJoinStatus();

	QuantifiedText getUplinkStatus();

	QuantifiedText getLastDataRateStatus();

	QuantifiedText getLastTxPowerStatus();

	QuantifiedText getLoraWanPlatofrmState();

	void setLabels();
}
