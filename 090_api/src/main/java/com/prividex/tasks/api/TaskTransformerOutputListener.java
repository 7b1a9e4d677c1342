/*
 * Receives transformer output as keyed input streams to be concatenated.
 */
package com.prividex.tasks.api;

import java.io.InputStream;

public interface TaskTransformerOutputListener {

	void concatenate(String key, InputStream inputStream);
}
