/*
 * Two menu categories, Default and Expert; the enum has no fields or methods.
 */
package com.prividex.fuji.osgi.ui.main;

public enum MenuCategory {
    Default, Expert
}
