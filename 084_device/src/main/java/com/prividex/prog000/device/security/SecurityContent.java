/*
 * Service type for panels shown inside SecurityScreen, with constants for password, PKI and key
 * sections.
 */
package com.prividex.prog000.device.security;

import com.prividex.fxcomponents.NamedContent;

public interface SecurityContent extends NamedContent {
	int SUPERPROG_DEV_SECURITY_PASSWORD = 1000;	
	int SUPERPROG_DEV_SECURITY_PKI = 2000;	
	int SUPERPROG_DEV_SECURITY_KEYS = 3000;	
}
