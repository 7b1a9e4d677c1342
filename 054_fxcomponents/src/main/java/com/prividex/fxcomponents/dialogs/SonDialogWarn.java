/*
 * A SonDialogOk variant that shows the warning icon. The shorter constructors default darken to
 * true and the additional message to null.
 */
package com.prividex.fxcomponents.dialogs;

import java.util.ResourceBundle;

import javafx.scene.Node;
import javafx.scene.image.Image;

public class SonDialogWarn extends SonDialogOk{

	
	public static final String ICONS_WARNING_32X32_PNG = "/icons/warning_32x32.png";

	public SonDialogWarn(String message, String additionalMessage , Node n, boolean darken,ResourceBundle b) {
		// The leading slash resolves the icon from the classpath root, so the lookup class does
		// not change the path.
		super(new Image(SonDialogInfo.class.getResourceAsStream(ICONS_WARNING_32X32_PNG)), message, additionalMessage, n,darken,b);
	}
	
	public SonDialogWarn(String message, String additionalMessage , Node n, ResourceBundle b) {
		this(message,additionalMessage,n,true,b);
	}
	
	public SonDialogWarn(String message, Node n, ResourceBundle b) {
		this(message,null,n,b);
	}



}
