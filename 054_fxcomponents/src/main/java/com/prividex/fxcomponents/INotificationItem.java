/*
 * Defines the contract for items a `NotificationPane` lists. `Severity` gives each level a button
 * style class, an outline and an image. The four images are loaded once from the classpath, when
 * the interface is initialised, and every item shares them. The pane hands itself to each item
 * through `addToList`.
 */
package com.prividex.fxcomponents;

import javafx.scene.Node;
import javafx.scene.image.Image;

/**
 * One entry of a NotificationPane: a node with a severity that the pane can list and remove.
 */
public interface INotificationItem {

	/**
	 * Absolute classpath paths, resolved against the root of the class loader that loaded this
	 * interface.
	 */
	String IMAGE_NONE = "/com/prividex/fxcomponents/images/none.png";
	String IMAGE_INFO = "/com/prividex/fxcomponents/images/info.png";
	String IMAGE_WARNING = "/com/prividex/fxcomponents/images/warning.png";
	String IMAGE_ERROR = "/com/prividex/fxcomponents/images/error.png";

	/**
	 * Interface fields are static and final, so these four Image instances are created once and
	 * shared by every item.
	 */
	Image NoneImage = new Image(INotificationItem.class.getResourceAsStream(IMAGE_NONE));
	Image InfoImage = new Image(INotificationItem.class.getResourceAsStream(IMAGE_INFO));
	Image WarningImage = new Image(INotificationItem.class.getResourceAsStream(IMAGE_WARNING));
	Image ErrorImage = new Image(INotificationItem.class.getResourceAsStream(IMAGE_ERROR));

	/**
	 * Ordered from lowest to highest: the notification button shows the highest listed one.
	 */
	enum Severity {
		/**
		 * NONE and INFO start from the same circle outline; INFO's extra subpaths draw its mark.
		 */
		NONE("notification-button-none", "M 0 12 A 12 12 0 1 1 24 12 A 12 12 0 1 1 0 12 Z"),
		INFO("notification-button-info", "M 0 12 A 12 12 0 1 1 24 12 A 12 12 0 1 1 0 12 Z M 10.5 10 L 10.5 19 L 13.5 19 L 13.5 10 Z M 10.5 5 L 10.5 8 L 13.5 8 L 13.5 5 Z"),
		WARNING("notification-button-warning", "M 12 0 L 24 22 L 0 22 Z M 10.5 7 L 10.5 14 L 13.5 14 L 13.5 7 Z M 10.5 16 L 10.5 19 L 13.5 19 L 13.5 16 Z"),
		ERROR("notification-button-error", "M 7 0 L 17 0 L 24 7 L 24 17 L 17 24 L 7 24 L 0 17 L 0 7 Z M 10.5 5 L 10.5 14 L 13.5 14 L 13.5 5 Z M 10.5 16 L 10.5 19 L 13.5 19 L 13.5 16 Z");

		/**
		 * The style class and outline are fixed per constant when the enum is initialised.
		 */
		private final String style;
		private final String svgPath;

		Severity(String style, String svgPath) {
			this.style = style;
			this.svgPath = svgPath;
		}

		/** Style class of the notification button while this is the highest severity listed. */
		public String getStyle() {
			return style;
		}

		/** Outline of the severity icon, usable as -fx-shape. */
		public String getSVGPath() {
			return svgPath;
		}

		public Image getImage() {
			// `default` covers NONE, so a constant added later without its own case would also
			// show the NONE image.
			switch (this) {
			case ERROR:
				return ErrorImage;
			case WARNING:
				return WarningImage;
			case INFO:
				return InfoImage;
			default:
				return NoneImage;
			}
		}
	}

	/** Called by the pane the item was added to, so the item can remove itself from it. */
	void addToList(NotificationPane list);

	Severity getSeverity();

	boolean isRemovable();

	void setRemovable(boolean removable);

	/**
	 * The node the pane shows for this entry.
	 */
	Node getNode();
}
