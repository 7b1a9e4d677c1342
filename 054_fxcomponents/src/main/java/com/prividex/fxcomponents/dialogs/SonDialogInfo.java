/*
 * Info dialog: an OK dialog that always shows the icon read from the classpath resource
 * ICONS_INFO_32X32_PNG beside the message, with every constructor ending in the darken variant.
 */
package com.prividex.fxcomponents.dialogs;

import java.util.ResourceBundle;

import javafx.scene.Node;
import javafx.scene.image.Image;

public final class SonDialogInfo extends SonDialogOk {

	public static final String ICONS_INFO_32X32_PNG = "/icons/info_32x32.png";

	/**
	 * Darkens the owner by default; the short form below passes a null additional message, which
	 * hides the extra text area.
	 */
	public SonDialogInfo(String strMessage, String additionalMessage, Node ownerWindow, ResourceBundle bundle) {
		this(strMessage, additionalMessage, ownerWindow, true, bundle);
	}

	public SonDialogInfo(String strMessage, String additionalMessage, Node ownerWindow, boolean darken,
			ResourceBundle bundle) {
		super(new Image(SonDialogInfo.class.getResourceAsStream(ICONS_INFO_32X32_PNG)), strMessage, additionalMessage,
				ownerWindow, darken, bundle);
	}

	public SonDialogInfo(String strMessage, Node ownerWindow, ResourceBundle bundle) {
		this(strMessage, null, ownerWindow, bundle);
	}

}
