/*
 * Service type collected by RadioScreen, carrying one shared integer constant.
 */
package com.prividex.prog000.device.radio;

import com.prividex.fxcomponents.NamedContent;

public interface RadioContent extends NamedContent
{
    public static final int SUPERPROG_DEV_RADIO_CUSTOM_MENU = 1000;
}
