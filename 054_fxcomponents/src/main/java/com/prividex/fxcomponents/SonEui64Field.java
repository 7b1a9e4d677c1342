package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TextFormatterUtils;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleLongProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Skin;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.util.StringConverter;

public class SonEui64Field extends SonTextFieldComponent<Number> implements SonField<Number> {

	private static final String ZERO_16_TIMES = "0000000000000000";
	public static final String EUI64_PATTERN = "XX:XX:XX:XX:XX:XX:XX:XX";
	public static final String EUI48_PATTERN = "XX:XX:XX:XX:XX:XX";
	final String pattern;
	static final String separatorChar = ":";
	static final String indicatorChar = "X";

	/**
	 * Converts between a long and a pattern in which each X is one hex digit. For example, 0x1A
	 * with the EUI48 pattern gives 00:00:00:00:00:1A.
	 */
	public static class EuiStringConverter extends StringConverter<Number> {
		private String pattern;

		/**
		 * EuiStringConverter for formatting numbers as MAC or EUI like strings.
		 *
		 * @param pattern Patterns for the Long values to be formatted as describe by the constants.
		 *            EUI64_PATTERN, EUI48_PATTERN.
		 */
		public EuiStringConverter(String pattern) {
			this.pattern = pattern;
		}

		public String toString(Number object) {
			StringBuffer ret = new StringBuffer(pattern);
			// A negative long gives 16 hex digits from toHexString, so the zero padding never gets
			// a negative index.
			String cleaned = Long.toHexString(object.longValue()).replace(separatorChar, "").replace(indicatorChar, "");
			// prepend with leading 0
			cleaned = ZERO_16_TIMES.substring(cleaned.length()).concat(cleaned);
			// keep only as many trailing digits as the pattern has placeholders
			int digits = pattern.length() - pattern.replace(indicatorChar, "").length();
			if (cleaned.length() > digits) {
				cleaned = cleaned.substring(cleaned.length() - digits);
			}
			for (int ix = 0; ix < cleaned.length(); ix++) {
				// Each pass fills the leftmost X that is still open.
				ret.replace(ret.indexOf(indicatorChar), ret.indexOf(indicatorChar) + 1, cleaned.substring(ix, ix + 1));
			}
			return ret.toString();
		}

		public Number fromString(String object) {
			String cleaned = object.replace(separatorChar, "").replace(indicatorChar, "");
			// Parsed as unsigned, so values up to ffffffffffffffff fit. An empty string or non-hex
			// text throws NumberFormatException.
			return Long.parseUnsignedLong(cleaned, 16);
		}

	}


	/**
	 * Special addition to copy EUI64 raw value without separators
	 */
	@SuppressWarnings("restriction")
	public void addSpecialCopyOption() {
		// Replaces the current skin. Call this after construction so the extra menu item appears.
		SonTextFieldSkin customContextSkin = new SonTextFieldSkin(this) {

			@Override
			public void populateContextMenu(ContextMenu contextMenu) {
				super.populateContextMenu(contextMenu);

				MenuItem rawCopyMenuItem = new MenuItem("Copy Raw Key");

				rawCopyMenuItem.setOnAction(new EventHandler<ActionEvent>() {

					@Override
					public void handle(final ActionEvent event) {
						String euiKey = SonEui64Field.this.textProperty().getValue().replace(separatorChar, "");
						final Clipboard clipboard = Clipboard.getSystemClipboard();
						final ClipboardContent content = new ClipboardContent();
						content.putString(euiKey);
						clipboard.setContent(content);
					}

				});

				// Index 3 assumes the default context menu already has at least three items.
				// Otherwise this throws.
				contextMenu.getItems().add(3, rawCopyMenuItem);
			}

		};
		setSkin(customContextSkin);
	}

	/**
	 * Creates a SonEui64Field with the EUI64 pattern
	 */
	public SonEui64Field() {
		this(EUI64_PATTERN);
	}

	/**
	 * Creates a SonEui64Field with the given EUI pattern
	 *
	 * @param pattern some pattern from the constants
	 */
	public SonEui64Field(String pattern) {

		// A long property is needed because EUI64 values use all 64 bits.
		super(new SimpleLongProperty());
		this.pattern = pattern;
		setConverter(new EuiStringConverter(pattern));
		setAlignment(Pos.CENTER);
		setTextFormatter(TextFormatterUtils.getEuiFormatter(pattern));
		setPromptText(pattern);

	}

}
