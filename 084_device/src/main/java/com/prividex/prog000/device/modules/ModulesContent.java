/*
 * Service type collected by ModulesScreen, carrying one shared integer constant.
 */
package com.prividex.prog000.device.modules;

import com.prividex.fxcomponents.NamedContent;

public interface ModulesContent extends NamedContent
{
    int SUPERPROG_HW_MODULE_LIST = 1000;
}
