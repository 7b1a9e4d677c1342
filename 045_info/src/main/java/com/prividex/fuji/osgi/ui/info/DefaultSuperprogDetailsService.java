/*
 * Contract for supplying the default details service, the application name and the default
 * product, with two rankings where RANKING_OEM exceeds RANKING_DEFAULT.
 */
package com.prividex.fuji.osgi.ui.info;

import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonProductRelease;

public interface DefaultSuperprogDetailsService {

	public final static int RANKING_DEFAULT = 100;
	public final static int RANKING_OEM = 1000;
	
	public SuperprogDeviceDetailsService getDefaultSuperprogDetails(TranslatorFactoryService tsf);
	public String getAppName();
	public SonProductRelease getDefaultProduct();
}
