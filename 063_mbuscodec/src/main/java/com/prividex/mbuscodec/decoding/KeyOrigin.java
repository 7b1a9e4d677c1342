/*
 * The five origins an IMbusKey can report through getOrigin.
 */
package com.prividex.mbuscodec.decoding;

public enum KeyOrigin {
	Data_link,
	Header,
	Records,
	Idle_filler,
	Manufacturer_data_block;
}
