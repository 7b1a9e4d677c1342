/*
 * OSGi metatype definition of the configuration that WebsocketConfigurator reads and writes under
 * the same PID: a single string attribute, url, whose name is a translation key built from
 * BASENAME, as is the definition's own name.
 */
package com.prividex.osgi.mbss.remote.ws;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(id = "com.prividex.osgi.mbss.remote.ws.WebsocketConfiguration", name=WebsocketConfiguration.NAME_KEY, description = "grouping.connections")
public @interface WebsocketConfiguration {
	
	final String BASENAME = "websocketconfiguration.";
	@TranslationKey("Websocket")
	final String NAME_KEY = BASENAME+"websocket";
	
	@TranslationKey("Websocket Url")
	String WEBSOCKET_URL_KEY = BASENAME+"websocketurl";
	
	@AttributeDefinition(name = WEBSOCKET_URL_KEY, type = AttributeType.STRING)
	String url() default "http://localhost:8080/ws/remote-mbss-srv";
	
	public Class<?> getInterface() default WebsocketConfiguration.class;
}
