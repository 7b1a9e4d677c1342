/*
 * Contract for a VIF table: byte test, bytes consumed, table name and manufacturer-id use.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib.table;

public interface Table {
	public boolean match(byte[] source);
	public int vifLength();
	public String name();
	public boolean useMfgId();
}
