/*
 * A VBox that shows one component's current and latest version, changelog and update status, built
 * from FXML in the constructor. Its state lives in the inner UpdateComponentModel, whose
 * properties initialize binds to the controls, so callers drive the view by setting model
 * properties. withDownloadButton picks the mode: either a checkbox read through
 * checkboxValueProperty, or a button that fires a DownloadClickedEvent carrying this component.
 * Both controls are enabled only when the latest version compares higher than the current one and
 * the model is not disabled.
 */
package com.prividex.fxcomponents.dialogs;

import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.INotificationItem;
import com.prividex.fxcomponents.NotificationItem;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;

@TranslationKey("com/prividex/fxcomponents/dialogs/views/SonUpdateComponent.fxml")
public final class SonUpdateComponent<T> extends VBox {
	private final TranslatorFactoryService translatorFactoryService;

	public static final String IMAGE_OK = "/com/prividex/fxcomponents/images/ok.png";
	/**
	 * requireNonNull makes a missing icon fail while the class loads, instead of producing a
	 * broken image later.
	 */
	public static final Image OkImage = new Image(Objects.requireNonNull(NotificationItem.class.getResourceAsStream(IMAGE_OK)));

	@FXML
	GroupBox titleGroupBox;

	@FXML
	CheckBox updateCheckbox;

	@FXML
	Button downloadAndInstallButton;

	@FXML
	TextField currentVersionTextField;

	@FXML
	TextField latestVersionTextField;

	@FXML
	Label changelogLabel;

	@FXML
	TextArea changelogTextArea;

	@FXML
	Label statusText;

	@FXML
	AnchorPane statusImagePlaceHolder;

	Translator translator;

	private final boolean withDownloadButton;

	private final UpdateComponentModel model = new UpdateComponentModel();

	public static final EventType<DownloadClickedEvent> DOWNLOAD_CLICKED_EVENT_TYPE = new EventType<>(Event.ANY, "DownloadClicked");

	public SonUpdateComponent(TranslatorFactoryService tf, boolean withDownloadButton) {
		translatorFactoryService = tf;
		translator = translatorFactoryService.getTranslator(SonUpdateComponent.class);
		// Assigned before loadFxml because initialize runs during loading and reads this flag; the
		// model field is already set by its initializer at that point.
		this.withDownloadButton = withDownloadButton;
		FxUtils.loadFxml(this, "/com/prividex/fxcomponents/dialogs/views/SonUpdateComponent.fxml", translator.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		// Example: current "2.0" and latest "2.0" compare equal, so the box is disabled; latest
		// "2.1" enables it unless disabled is true.
		updateCheckbox
				.disableProperty()
				.bind(model.latestVersionHigher
						.not()
						.or(model().disabled));
		// Setting managed to false also removes the unused control from the layout.
		updateCheckbox.setVisible(!withDownloadButton);
		updateCheckbox.setManaged(!withDownloadButton);

		downloadAndInstallButton
				.disableProperty()
				.bind(model.latestVersionHigher
						.not()
						.or(model().disabled));
		downloadAndInstallButton.setVisible(withDownloadButton);
		downloadAndInstallButton.setManaged(withDownloadButton);
		downloadAndInstallButton.setOnMouseClicked(event -> this.fireEvent(new DownloadClickedEvent(SonUpdateComponent.this)));

		// The binding is bidirectional, so ticking the box and setting checkboxValueProperty in
		// code stay in step.
		model().downloadCheckboxValue.bindBidirectional(updateCheckbox.selectedProperty());
		// A listener, not a binding, updates the group box label, so only title changes made after
		// this point reach it.
		model().titleProperty().addListener((observable, oldValue, newValue) -> titleGroupBox.setLabel(newValue));
		currentVersionTextField.textProperty().bind(model().currentVersionProperty());
		latestVersionTextField.textProperty().bind(model().latestVersionProperty());
		// isNotEmpty treats null like an empty string, so an unset changelog hides both the label
		// and the text area.
		var hasChangelog = model().changelogProperty().isNotEmpty();
		changelogLabel.visibleProperty().bind(hasChangelog);
		changelogLabel.managedProperty().bind(hasChangelog);
		changelogTextArea.visibleProperty().bind(hasChangelog);
		changelogTextArea.managedProperty().bind(hasChangelog);
		changelogTextArea.textProperty().bind(model.changelogProperty());

		// The status text and image stay hidden while the status is NOT_STARTED.
		var updateHasStarted = model().updateStatus.isNotEqualTo(UpdateStatus.NOT_STARTED);
		statusText.visibleProperty().bind(updateHasStarted);
		statusImagePlaceHolder.visibleProperty().bind(updateHasStarted);

		var statusTranslator = translatorFactoryService.getTranslator(UpdateStatus.class);
		var updateStatusText = Bindings.createStringBinding(() -> statusTranslator.getString(model.updateStatus.get()), model.updateStatus);
		statusText.textProperty().bind(updateStatusText);

		// show the status image as a circle sized to the status text
		model.updateStatus.addListener((observable, oldValue, newValue) -> {
			var heightProperty = statusText.heightProperty();
			var radiusProperty = heightProperty.divide(2.0);
			var imageView = new ImageView(newValue.image);
			imageView.fitHeightProperty().bind(heightProperty);
			imageView.fitWidthProperty().bind(imageView.fitHeightProperty());
			var clip = new Circle();
			clip.radiusProperty().bind(radiusProperty);
			// A circle with radius half the text height, centred at (r, r), is inscribed in the
			// square image. For example, a height of 20 gives a 20x20 image clipped to radius 10
			// at (10, 10).
			clip.centerXProperty().bind(radiusProperty);
			clip.centerYProperty().bind(radiusProperty);

			imageView.setClip(clip);
			// setAll keeps exactly one image, replacing the previous status image.
			statusImagePlaceHolder.getChildren().setAll(imageView);
		});
	}

	public SonUpdateComponent<T>.UpdateComponentModel model() {
		return model;
	}

	public class UpdateComponentModel {
		private final BooleanProperty disabled = new SimpleBooleanProperty();
		private final BooleanProperty downloadCheckboxValue = new SimpleBooleanProperty();
		private final BooleanBinding latestVersionHigher;

		private final StringProperty title = new SimpleStringProperty();
		private final StringProperty currentVersion = new SimpleStringProperty();
		private final StringProperty latestVersion = new SimpleStringProperty();
		private final StringProperty changelog = new SimpleStringProperty();
		private final ObjectProperty<SonUpdateComponent.UpdateStatus> updateStatus = new SimpleObjectProperty<>(UpdateStatus.NOT_STARTED);
		/**
		 * Caller-owned payload of type T, stored as a plain field, so changing it notifies
		 * nothing.
		 */
		private T attachedObject;

		public UpdateComponentModel() {
			// Built in the constructor because currentVersion and latestVersion are declared after
			// this field and would still be null in a field initializer.
			latestVersionHigher = latestVersionHigherThanCurrent(currentVersion, latestVersion);
		}

		/**
		 * Compares version strings segment by segment, numeric segments by value, so "1.10" counts
		 * as higher than "1.9"; false when either is null.
		 */
		private BooleanBinding latestVersionHigherThanCurrent(StringProperty currentVersion, StringProperty latestVersion) {
			return Bindings.createBooleanBinding(() -> {
						if ((null != latestVersion.get()) && (null != currentVersion.get())) {
							return compareVersions(latestVersion.get(), currentVersion.get()) > 0;
						}

						return false;
					},
					currentVersion,
					latestVersion);
		}

		/**
		 * Compares dot-separated segments pairwise. When both segments are all digits, leading
		 * zeros are stripped and the longer one is the larger number, so no parsing can overflow.
		 * Otherwise, or at equal length, String.compareTo decides. If all shared segments match,
		 * more segments wins, so "1.2.0" beats "1.2". Example: "1.10" against "1.9" compares "10"
		 * with "9", and the longer "10" gives a positive result.
		 */
		private int compareVersions(String a, String b) {
			String[] x = a.split("\\.");
			String[] y = b.split("\\.");
			for (int i = 0; i < Math.min(x.length, y.length); i++) {
				String s = x[i];
				String t = y[i];
				if (s.matches("\\d+") && t.matches("\\d+")) {
					// The lookahead keeps the last character, so "007" becomes "7" and "000"
					// becomes "0".
					s = s.replaceFirst("^0+(?=.)", "");
					t = t.replaceFirst("^0+(?=.)", "");
					if (s.length() != t.length()) {
						return Integer.compare(s.length(), t.length());
					}
				}
				// For digit segments of equal length, character order matches numeric order. Mixed
				// segments such as "1a" and "2" compare as text, which gives a negative result
				// here.
				int c = s.compareTo(t);
				if (c != 0) {
					return c;
				}
			}
			return Integer.compare(x.length, y.length);
		}

		public StringProperty changelogProperty() {
			return changelog;
		}

		public BooleanProperty disabledProperty() {
			return disabled;
		}

		public BooleanProperty checkboxValueProperty() {
			return downloadCheckboxValue;
		}

		public StringProperty titleProperty() {
			return title;
		}

		public StringProperty currentVersionProperty() {
			return currentVersion;
		}

		public StringProperty latestVersionProperty() {
			return latestVersion;
		}

		public T attachedObject() {
			return attachedObject;
		}

		public void setAttachedObject(T attachedObject) {
			this.attachedObject = attachedObject;
		}

		public ObjectProperty<SonUpdateComponent.UpdateStatus> updateStatusProperty() {
			return updateStatus;
		}
	}

	/**
	 * Each status pairs a text key with the image shown by the status listener; toString returns
	 * the key.
	 */
	public enum UpdateStatus {
		@TranslationKey("Not started") NOT_STARTED("key.not_started", INotificationItem.NoneImage),
		@TranslationKey("In progress") IN_PROGRESS("key.in_progress", INotificationItem.InfoImage),
		@TranslationKey("Success") SUCCESS("key.success", SonUpdateComponent.OkImage),
		@TranslationKey("Failure") FAILURE("key.failure", INotificationItem.ErrorImage);

		private final String textKey;
		private final Image image;

		UpdateStatus(final String textKey, final Image image) {
			this.textKey = textKey;
			this.image = image;
		}

		@Override
		public String toString() {
			return this.textKey;
		}
	}

	public static class DownloadClickedEvent extends Event {
		/**
		 * Carries the clicked component, so a handler on a parent node can tell which entry the
		 * event came from.
		 */
		private final SonUpdateComponent<?> component;

		public DownloadClickedEvent(SonUpdateComponent<?> component) {
			super(DOWNLOAD_CLICKED_EVENT_TYPE);
			this.component = component;
		}

		public SonUpdateComponent<?> getComponent() {
			return component;
		}
	}
}
