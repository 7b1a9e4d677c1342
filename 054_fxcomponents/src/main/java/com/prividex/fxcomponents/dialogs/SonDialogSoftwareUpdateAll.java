/*
 * Lists several update components in one dialog and offers a single download for all ticked ones.
 * The inner model holds the component list plus the isDownloading and hasSomethingToDownload
 * flags. initialize binds the buttons, progress indicator and label to those flags. Every change
 * to the list re-parents the components into the placeholder and rebuilds the "any ticked"
 * binding. The download button only fires a DownloadAllClickedEvent on the stage; isDownloading is
 * left to whoever holds isDownloadingProperty.
 */
package com.prividex.fxcomponents.dialogs;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.Pane;

@TranslationKey("com/prividex/fxcomponents/dialogs/views/SonDialogSoftwareUpdateAll.fxml")
public final class SonDialogSoftwareUpdateAll<T> extends SonADialog {

	@FXML
	Label downloadProgressLabel;

	@FXML
	ProgressIndicator progressIndicator;

	@FXML
	Button btnClose;

	@FXML
	Button btnDownload;

	@FXML
	Pane updateComponentsPlaceholder;

	Translator translator;

	private SoftwareUpdateModel model;

	public static final EventType<DownloadAllClickedEvent> DOWNLOAD_ALL_CLICKED_EVENT_TYPE = new EventType<>(Event.ANY, "DownloadAllClicked");

	public SonDialogSoftwareUpdateAll(Node n, TranslatorFactoryService tf) {
		super("/com/prividex/fxcomponents/dialogs/views/SonDialogSoftwareUpdateAll.fxml", n, tf.getTranslator(SonDialogSoftwareUpdateAll.class).getCurrentBundle());
		translator = tf.getTranslator(SonDialogSoftwareUpdateAll.class);
	}

	@FXML
	public void initialize() {
		// The model is created here, during FXML loading, because its list listener writes to the
		// injected placeholder; model() returns null until then.
		model = new SoftwareUpdateModel();

		// Only components in the list when the flag flips are disabled or re-enabled; a component
		// added mid-download keeps its own disabled value.
		model()
				.isDownloadingProperty()
				.addListener((observable, oldValue, newValue) -> model.updateComponents().forEach(updateComponent -> {
					updateComponent.model().disabledProperty().set(newValue);
				}));
		downloadProgressLabel.visibleProperty().bind(model.isDownloading);
		progressIndicator.visibleProperty().bind(model.isDownloading);
		// Download stays disabled while downloading or while no component is ticked, which
		// includes an empty list.
		btnDownload.disableProperty().bind(model.isDownloading.or(model.hasSomethingToDownload.not()));
		btnClose.disableProperty().bind(model.isDownloading);
	}

	@FXML
	public void install_OnAction(ActionEvent e) {
		// The event is fired on the stage, so a handler for DOWNLOAD_ALL_CLICKED_EVENT_TYPE
		// registered there receives it.
		super.getStage().fireEvent(new DownloadAllClickedEvent());
	}

	@FXML
	public void close_OnAction(ActionEvent e) {
		setResult(SonTDialogResult.CANCEL);
		close();
	}

	public SoftwareUpdateModel model() {
		return model;
	}

	/**
	 * Non-static, so it can reach the outer dialog's placeholder and its T type.
	 */
	public class SoftwareUpdateModel {
		ObservableList<SonUpdateComponent<T>> updateComponents = FXCollections.observableArrayList();

		private final BooleanProperty isDownloading = new SimpleBooleanProperty(false);
		private final BooleanProperty hasSomethingToDownload = new SimpleBooleanProperty(false);

		public SoftwareUpdateModel() {
			updateComponents.addListener((ListChangeListener<SonUpdateComponent<T>>) c -> {
				final ObservableList<? extends SonUpdateComponent<T>> updateComponents = c.getList();
				// Any change replaces all placeholder children with the whole list, so list order
				// is display order.
				updateComponentsPlaceholder.getChildren().setAll(updateComponents);
				// true while the checkbox of any component is selected
				final BooleanBinding hasSomethingToDownloadBinding = updateComponents.stream()
						.reduce(
								Bindings.createBooleanBinding(() -> {
									return false;
								}),
								(acc, sonUpdateComponent) -> acc.or(sonUpdateComponent.model().checkboxValueProperty()),
								BooleanExpression::or);
				// Dropping the old binding first lets the new one cover exactly the current
				// components. For example, two components with one ticked give true, and an empty
				// list leaves only the constant false seed.
				hasSomethingToDownload.unbind();
				hasSomethingToDownload.bind(hasSomethingToDownloadBinding);
			});
		}

		public BooleanProperty isDownloadingProperty() {
			return isDownloading;
		}

		public ObservableList<SonUpdateComponent<T>> updateComponents() {
			return updateComponents;
		}

	}

	public static class DownloadAllClickedEvent extends Event {

		public DownloadAllClickedEvent() {
			super(DOWNLOAD_ALL_CLICKED_EVENT_TYPE);
		}

	}

}
