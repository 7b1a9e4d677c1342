/*
 * Declares the launcher's window service: the primary Stage, the processed stylesheet list, and a
 * shortcut registry whose key combinations can target a labeled control, a menu item or a
 * Runnable, plus methods to invoke, remove and list them.
 */
package com.prividex.fuji.osgi.ui.launcher;

import java.util.Collection;
import java.util.List;

import javafx.scene.control.Labeled;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

public interface StageService {
	public Stage getStage();
	public Collection<String> getStylesheets();
	public Collection<String> getStylesheets(String appName);
	public void registerShortcut(KeyCombination shortcut, Labeled target);
	public void registerShortcut( KeyCombination shortcut, MenuItem target);
	public void registerShortcut(KeyCombination shortcut, Runnable handler);
	public boolean invokeGlobalShortcut(KeyEvent event);
	public void deregisterShortcut( KeyCombination shortcut);
	public List<KeyCombination> getRegisteredShortcuts();
}
