/*
 * Base for modal JavaFX dialogs: a subclass's FXML is loaded with a combined resource bundle into
 * a new Stage, which is re-centred on a fixed point whenever its size changes. With
 * darkenBackground the stage is window-modal, transparent and owned by the parent's window. A
 * static stack of shown dialogs then darkens the parent's root once and clears it only when the
 * last darkening dialog closes. Without darkenBackground the stage is application-modal with no
 * owner. Shortcuts registered on the dialog run from a stage-wide key handler, showAndWait returns
 * the result a subclass set, and close is deferred to the FX thread.
 */
package com.prividex.fxcomponents.dialogs;

import com.prividex.fxcomponents.CombinedResourceBundle;
import com.prividex.fxcomponents.UiEffects;
import com.prividex.fxcomponents.utils.FxUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SonADialog implements ChangeListener<Object> {

	private Logger LOG = LoggerFactory.getLogger(SonADialog.class);

	/**
	 * Shared by all dialogs; only dialogs with an owner window are pushed, so application-modal
	 * ones never appear here.
	 */
	private static final Stack<SonADialog> dialogStack = new Stack<>();

	/**
	 * A concurrent map, so shortcuts may be registered while the key handler iterates; its
	 * iteration order is unspecified.
	 */
	private final AbstractMap<KeyCombination, Runnable> handlers = new ConcurrentHashMap<>();

	private final Stage dialog;
	private final boolean darkenBackground;

	/**
	 * Screen point the stage is centred on, fixed at construction.
	 */
	private final double xCenter;
	private final double yCenter;

	/**
	 * Null until a subclass calls setResult, so showAndWait returns null for a dialog closed by
	 * the window's close button with no result set.
	 */
	private SonTDialogResult result;

	@FXML
	private Parent root;

	private Window parentWindow;

	protected Scene scene;

	protected CombinedResourceBundle cBundle;

	public SonADialog(Node parent, double xCenter, double yCenter, boolean darkenBackground) {
		this(parent, xCenter, yCenter, darkenBackground, null);
	}

	public SonADialog(Node parent, double xCenter, double yCenter, boolean darkenBackground, ResourceBundle bndl) {
		this((String)null, parent, xCenter, yCenter, darkenBackground, bndl);

	}

	public SonADialog(String resourceName, Node parent, double xCenter, double yCenter, boolean darkenBackground, ResourceBundle bndl) {
		ResourceBundle rb = bndl;
		LOG.info("Constructor called with center {},{}", xCenter, yCenter);
		this.darkenBackground = darkenBackground;
		LOG.info("Start load");
		// Created before the FXML load, which receives it.
		this.cBundle = new CombinedResourceBundle(rb);

		if(resourceName == null) {
			FxUtils.loadFxml(this, root, cBundle);
		} else {
			FxUtils.loadFxml(this, resourceName, root, cBundle);
		}


		// prepare the dialog GUI

		dialog = new Stage();
		// The transparent style drops window decorations, so only the dialog's own content shows
		// over the darkened parent.
		if (darkenBackground) {
			LOG.info("WINDOW_MODAL");
			dialog.initModality(Modality.WINDOW_MODAL);
			dialog.initStyle(StageStyle.TRANSPARENT);
		} else {
			LOG.info("APPLICATION_MODAL");
			dialog.initModality(Modality.APPLICATION_MODAL);
		}

		// An owner is set only when darkening and parent is already in a scene with a window;
		// otherwise the dialog has no owner.
		if (parent != null && darkenBackground && parent.getScene() != null && parent.getScene().getWindow() != null) {
			LOG.info("Has parent");
			// parentWindow also gates pushSelf and popSelf, so a dialog without an owner never
			// touches the stack or the darkening effect.
			parentWindow = parent.getScene().getWindow();
			dialog.initOwner(parentWindow);
		} else {
			LOG.info("Null parent");
			parentWindow = null;
			dialog.initOwner(null);
		}

		this.xCenter = xCenter;
		this.yCenter = yCenter;

		// Centring runs on each size change rather than once, because the stage's size is only
		// known after it is laid out.
		dialog.widthProperty().addListener(this);
		dialog.heightProperty().addListener(this);

		// If the load left root null, this block is skipped and the stage gets no scene, close
		// handler or key handler.
		if (root != null) {
			scene = new javafx.scene.Scene(root);
			scene.setFill(Color.TRANSPARENT);
			dialog.setScene(scene);

			dialog.setOnCloseRequest(new EventHandler<WindowEvent>() {

				@Override
				public void handle(WindowEvent windowEvent) {
					// Routed through close so the stack and darkening effect are updated; the
					// stage close itself then runs later on the FX thread.
					close();
				}
			});

			dialog.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
				@Override
				public void handle(KeyEvent event) {
					// Handle global shortcuts
					boolean handled = invokeGlobalShortcut(event);
					if (handled) {
						// This condition should prevent double event handling.
						event.consume();
					}
				}
			});

			LOG.info("Constructor exit");
		}


	}

	public Scene getScene() {
		return scene;
	}

	public SonADialog(Node parent, boolean darkenBackground) {
		this(parent, darkenBackground, null);
	}

	public SonADialog(ResourceBundle bndl) {
		// Centres on the primary screen's visual bounds, with no parent, no darkening and
		// application modality.
		this(null, Screen.getPrimary().getVisualBounds().getWidth() / 2, Screen.getPrimary().getVisualBounds().getHeight() / 2, false, bndl);
	}

	public SonADialog(Node parent, boolean darkenBackground, ResourceBundle bndl) {
		this(null, parent, darkenBackground, bndl);
	}

	public SonADialog(String resourceName, Node parent, boolean darkenBackground, ResourceBundle bndl) {
		// The centre is the middle of the parent's window, e.g. a window at x 100 with width 1000
		// gives xCenter 600; without a window it is half the primary screen's visual width and
		// height.
		this(resourceName, parent,
				parent != null && parent.getScene() != null && parent.getScene().getWindow() != null
						? parent.getScene().getWindow().getX() + parent.getScene().getWindow().getWidth() / 2
						: Screen.getPrimary().getVisualBounds().getWidth() / 2,
						parent != null && parent.getScene() != null && parent.getScene().getWindow() != null
						? parent.getScene().getWindow().getY() + parent.getScene().getWindow().getHeight() / 2
								: Screen.getPrimary().getVisualBounds().getHeight() / 2,
								darkenBackground, bndl);
	}

	public SonADialog(Node parent){
		// The single-argument forms darken the background by default.
		this(parent, true);
	}

	public SonADialog(Node parent, ResourceBundle bndl){
		this((String)null, parent, bndl);
	}

	public SonADialog(String resourceName, Node parent, ResourceBundle bndl){
		this(resourceName, parent, true, bndl);
	}

	@Override
	public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
		if (observable == dialog.widthProperty() || observable == dialog.heightProperty()) {
			// E.g. xCenter 600 and width 400 put the stage's left edge at x 400.
			dialog.setX(xCenter - dialog.getWidth() / 2);
			dialog.setY(yCenter - dialog.getHeight() / 2);
		}
	}

	private void pushSelf() {
		if (parentWindow == null) {
			return;
		}

		// Checked before this dialog is pushed, so only the first darkening dialog sets the
		// effect; a second one stacked over it leaves the effect as it is.
		boolean alreadyDarkened = dialogStack.stream().anyMatch(d -> d.darkenBackground);

		dialogStack.push(this);

		if (darkenBackground && !alreadyDarkened) {
			parentWindow.getScene().getRoot().setEffect(UiEffects.DARKEN_BACKGROUND);
		}
	}

	private void popSelf() {
		if (parentWindow == null) {
			return;
		}

		// remove rather than pop, since dialogs may close out of order; the effect is cleared only
		// when no remaining dialog darkens.
		dialogStack.remove(this);

		boolean stillDarkened = dialogStack.stream().anyMatch(d -> d.darkenBackground);

		if (darkenBackground && !stillDarkened) {
			parentWindow.getScene().getRoot().setEffect(null);
		}
	}

	public SonTDialogResult showAndWait() {
		// Pushed before showing so the parent is darkened while the dialog is up; the call blocks
		// until the stage closes.
		pushSelf();
		dialog.showAndWait();
		return getResult();
	}

	public void show() {
		LOG.info("show called");
		pushSelf();
		dialog.show();
	}

	public void close() {
		// Deferred to the FX thread so close may be called from any thread; popSelf and the stage
		// close run together there.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				popSelf();
				dialog.close();
			}
		});
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public final ReadOnlyBooleanProperty focusedProperty() {
		return dialog.focusedProperty();
	}

	public final void sizeToScene() {
		dialog.sizeToScene();
	}

	/**
	 * JavaFX allows this only before the stage is first shown; it replaces the modality chosen in
	 * the constructor.
	 */
	public final void initModality(Modality modality) {
		dialog.initModality(modality);
	}

	protected final void setResult(SonTDialogResult result) {
		this.result = result;
	}

	public final SonTDialogResult getResult() {
		return result;
	}

	public static final SonADialog getLastDialog() {
		// Throws EmptyStackException when no owned dialog is showing, since only dialogs with an
		// owner window are pushed.
		return dialogStack.peek();
	}

	public final Stage getStage() {
		return dialog;
	}

	public void registerShortcut(final KeyCombination shortcut, final Runnable handler) {
		// An existing combination, whether a scene accelerator, a mnemonic or an earlier handler,
		// wins, and the new handler is dropped silently.
		if (isRegistered(shortcut)) {
			return;
		}
		handlers.put(shortcut, handler);
	}

	/**
	 * Invoke the first registered shortcut matching the event.
	 *
	 * @return true if a shortcut was invoked
	 */
	public boolean invokeGlobalShortcut(KeyEvent event) {
		// Only the first match runs; when several combinations match, which one runs depends on
		// the map's iteration order.
		for (Iterator<KeyCombination> iterator = handlers.keySet().iterator(); iterator.hasNext();) {
			KeyCombination combination = iterator.next();
			if (combination.match(event)) {
				Runnable handler = handlers.get(combination);
				handler.run();
				return true;
			}

		}
		return false;
	}

	/**
	 * Check if shortcut is registered
	 *
	 * @param shortcut
	 * @return boolean
	 */
	private boolean isRegistered(KeyCombination shortcut) {
		return getRegisteredShortcuts().contains(shortcut);
	}

	/**
	 * @return all registered shortcuts
	 */
	public List<KeyCombination> getRegisteredShortcuts() {
		// A fresh list on every call, so changing it does not affect the registrations; without a
		// scene only the dialog's own handlers are listed.
		List<KeyCombination> shortcuts = new ArrayList<>();
		if (scene != null) {
			shortcuts.addAll(scene.getAccelerators().keySet());
			shortcuts.addAll(scene.getMnemonics().keySet());
		}
		shortcuts.addAll(handlers.keySet());
		return shortcuts;
	}

}
