/*
 * A wait overlay with a progress indicator and an optional title. The constructors chain to two
 * base forms that differ only in whether a ResourceBundle is passed, and darkenBackground defaults
 * to true.
 */
package com.prividex.fxcomponents.dialogs;

import java.util.ResourceBundle;

import javafx.beans.property.DoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

public final class SonDialogWait extends SonADialog{

	@FXML
	private ProgressIndicator progressIndicator;
	
	@FXML
	private Label lbTitle;
	
	
	public SonDialogWait(Node n, boolean darkenBackground,String title, ResourceBundle b) {
		super(n, darkenBackground,b);
		// A null title leaves the label as the FXML sets it.
		if(title!=null) {
			lbTitle.setText(title);
			lbTitle.setVisible(true);
		}
	}
	
	public SonDialogWait(Node n, boolean darkenBackground,String title) {
		super(n, darkenBackground);
		if(title!=null) {
			lbTitle.setText(title);
			lbTitle.setVisible(true);
		}
	}
	
	public SonDialogWait(Node n,String title) {
		this(n,true,title);
	}
	
	public SonDialogWait(Node n,ResourceBundle b) {
		this(n,true,null,b);
	}
	
	public SonDialogWait(Node n, boolean darkenBackground) {
		this(n,darkenBackground,null);
	}
	
	public SonDialogWait(Node n, ResourceBundle b,boolean darkenBackground) {
		this(n,darkenBackground,null,b);
	}
	
	public SonDialogWait(Node n) {
		this(n,true,null);
	}

	
	/**
	 * Exposes the indicator's own property so callers can bind task progress to it;
	 * ProgressIndicator treats a negative value as indeterminate.
	 */
	public DoubleProperty progressProperty() {
		return progressIndicator.progressProperty();
	}
	
	

}
