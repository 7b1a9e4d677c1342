package com.prividex.fuji.osgi.ui.launcher;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javafx.beans.property.StringProperty;

/**
 * Keeps one generated stylesheet in a stylesheet list: each new CSS text bound through bindCss
 * replaces the list's entry with a data URL holding that text.
 */
public class FXCSSUpdater {
	private final List<String> stylesheets;
	private String css = "";
	private String url;

	public FXCSSUpdater(List<String> stylesheets) {
		this.stylesheets = stylesheets;
	}

	public void bindCss(StringProperty cssProperty) {
		cssProperty.addListener((observable, oldCss, newCss) -> update(newCss));
		if (cssProperty.get() != null) {
			update(cssProperty.get());
		}
	}

	/**
	 * The CSS text currently in the list, before any new text was bound.
	 */
	public String getExistingPreproccesCSS() {
		return css;
	}

	private void update(String newCss) {
		if (url != null) {
			stylesheets.remove(url);
		}
		css = newCss == null ? "" : newCss;
		url = "data:text/css;base64," + Base64.getEncoder().encodeToString(css.getBytes(StandardCharsets.UTF_8));
		stylesheets.add(url);
	}
}
