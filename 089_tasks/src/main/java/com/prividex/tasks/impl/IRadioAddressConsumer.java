/*
 * Callback that receives a device's new radio address as text.
 */
package com.prividex.tasks.impl;

public interface IRadioAddressConsumer {

	void radioAddressChanged(String newAddress);

}
