/*
 * A numbered I/O line that reports whether it is an input or an output.
 */
package com.prividex.osgi.ioline.api;

public interface IoLine {
	boolean isInput();
	boolean isOutput();
	int getIndex();
}
