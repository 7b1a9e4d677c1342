/*
 * Task error carrying a remote MBSS command result code, reported under a fixed translation key;
 * it supplies neither an exception nor an error class.
 */
package com.prividex.tasks.mbss.api;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.SimpleTaskError;

public class MbssRemoteError extends SimpleTaskError {

	@TranslationKey(value = "Mbss remote error")
	private static final String MBSSREMOTEERRROR = "mbssremoteerrror";
	
	private int remoteRspCode;

	public MbssRemoteError(int cmdResultCode) {
		super(MBSSREMOTEERRROR);
		this.remoteRspCode = cmdResultCode;
	}

	public Exception getException() {
		return null;
	}

	@Override
	public Object getErrorClass() {
		return null;
	}

}
