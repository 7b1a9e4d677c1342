/*
 * Contract the UI component drives: it supplies the root node, title and icon, receives screen and
 * menu additions and removals, and exposes properties and default-screen selection.
 */
package com.prividex.fuji.osgi.ui.main.api;

import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppScreen;

import java.util.Properties;

import javafx.scene.Parent;
import javafx.scene.image.Image;

public interface IMainFrameService {
	public Parent getParent();
	public String getWindowTitle();
	public Image getIconImage();
	public void onScreenAdded(AppScreen screen);
	public void onScreenRemoved(AppScreen screen);
	public void onMenuAdded(AppMenu menu);
	public void onMenuRemoved(AppMenu menu);
	public Properties getAppProperties();
	public void selectDefaultScreen();
}
