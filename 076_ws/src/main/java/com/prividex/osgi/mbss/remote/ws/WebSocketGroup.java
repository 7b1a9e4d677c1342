/*
 * Eagerly created single DeviceGroup that lists remote websocket connections under the
 * WEB_SOCKET_KEY translation key, with its icon read from a classpath resource.
 */
package com.prividex.osgi.mbss.remote.ws;

import com.prividex.fuji.osgi.mbusdata.api.AbstractDeviceGroup;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.i18n.annotations.TranslationKey;

public final class WebSocketGroup extends AbstractDeviceGroup implements DeviceGroup {

	private static final String IMAGE_FILE = "/remoteconnection.png";
	public static final String WEB_SOCKET_NAME = "Remote connection";
	@TranslationKey(WEB_SOCKET_NAME)
	public static final String WEB_SOCKET_KEY = "key.websocket";

	private static WebSocketGroup instance = new WebSocketGroup();
	
	/**
	 * Private so that getInstance() hands out the only instance; the image stream is opened once,
	 * when the class loads.
	 */
	private WebSocketGroup(){
		super(WEB_SOCKET_KEY, WebSocketGroup.class.getResourceAsStream(IMAGE_FILE));
	}
	
	public static DeviceGroup getInstance() {
		return instance;
	}



}
