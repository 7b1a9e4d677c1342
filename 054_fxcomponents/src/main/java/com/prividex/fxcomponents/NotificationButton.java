/*
 * Button that collects notification items in a pane shown inside a PopOver anchored to the button,
 * and recolours itself by the highest severity present. Items go through addNotification into the
 * NotificationPane. A listener on the pane's live child list swaps the button's style class and
 * hides the popover when the list empties. Clicking shows the popover. In auto-show mode each
 * added item also shows it, and items whose severity is in the auto-hide set start or restart a
 * Timer that hides it again on the JavaFX thread.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.INotificationItem.Severity;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.rules.MbusRecordRule;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationButton extends Button {
	private static final Logger LOG = LoggerFactory.getLogger(NotificationButton.class);
	private static final long DEFAULT_AUTOHIDE_DELAY = 2000;
	private static final int DEFAULT_NUM_ENTRIES = 4;
	PopOver poNotifications;
	NotificationPane tpNotifications;
	Timer closeTimer;
	private boolean autoShow;
	/**
	 * Severities whose arrival schedules the auto-hide; other severities show the popover without
	 * scheduling a hide.
	 */
	private Set<Severity> autoHideSeverity = new HashSet<>();
	/**
	 * Milliseconds before the popover is hidden again; a value of zero or less makes
	 * addNotification drop every item.
	 */
	private long autoHideDelay = DEFAULT_AUTOHIDE_DELAY;
	private int numEntries;
	private boolean userRemovable;

	/**
	 * Defaults are four entries, auto-show on, a 2000 ms delay, only INFO items auto-hiding, and
	 * items removable by the user.
	 */
	public NotificationButton() {
		this(DEFAULT_NUM_ENTRIES, true, DEFAULT_AUTOHIDE_DELAY, Severity.INFO);
	}

	public NotificationButton(boolean autoShow, long delay, Severity... severity) {
		this(DEFAULT_NUM_ENTRIES, autoShow, delay, severity);
	}

	public NotificationButton(int entries, boolean autoShow, long delay, Severity... severity) {
		this(true, entries, autoShow, delay, severity);
	}

	public NotificationButton(boolean allowRemoval, int entries, boolean autoShow, long delay, Severity... severity) {
		userRemovable = allowRemoval;
		numEntries = entries;
		this.autoShow = autoShow;
		this.autoHideDelay = delay;
		// A null varargs array leaves the auto-hide set empty, so no item starts the timer.
		if (severity != null) {
			autoHideSeverity.addAll(Arrays.asList(severity));
		}
		initialize();
	}

	private void initialize() {
		getStylesheets().add(NotificationButton.class.getResource("/com/prividex/fxcomponents/NotificationButton.css").toExternalForm());
		getStyleClass().add("notification-button-none");
		// The pane takes the entry cap and removal flag from fields the constructor assigned, so
		// initialize has to run after them.
		tpNotifications = new NotificationPane(numEntries, userRemovable);
		poNotifications = new PopOver(tpNotifications);
		poNotifications.setArrowLocation(PopOver.ArrowLocation.BOTTOM_RIGHT);
		poNotifications.setAutoFix(true);

		tpNotifications.getNotifications().addListener(new InvalidationListener() {
			@Override
			public void invalidated(Observable observable) {
				if (((ObservableList) observable).size() == 0) {
					// remove drops only the first match, so each loop repeats until no copy of
					// that style class is left in the list.
					while (getStyleClass().remove("notification-button-info"))
						;
					while (getStyleClass().remove("notification-button-error"))
						;
					while (getStyleClass().remove("notification-button-warning"))
						;
					getStyleClass().add("notification-button-none");
					poNotifications.hide();
				} else {
					// Starting from NONE, the severity with the greatest ordinal wins; with two
					// items of ordinals 1 and 3, the style of the ordinal-3 severity is applied.
					Severity highest = Severity.NONE;
					for (INotificationItem ni : (ObservableList<INotificationItem>) observable) {
						if (ni.getSeverity().ordinal() > highest.ordinal()) {
							highest = ni.getSeverity();
						}
					}
					while (getStyleClass().remove("notification-button-none"))
						;
					// Every other severity style is stripped before the winner's style is added,
					// so no other severity's style remains on the button.
					for (Severity s : Severity.values()) {
						if (!s.equals(highest)) {
							while (getStyleClass().remove(s.getStyle()))
								;
						}
					}
					getStyleClass().add(highest.getStyle());
				}
			}
		});

		setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				LOG.debug("handle called");
				poNotifications.show(NotificationButton.this);
			}
		});
	}

	public void clear() {
		tpNotifications.clearAll();
	}

	public void addNotification(INotificationItem tile) {
		// Items are only added while the delay is positive; otherwise the call returns without
		// touching the pane.
		if (getAutoHideDelay() > 0) {
			LOG.debug("addNotification called");
			tpNotifications.addNotification(tile);
			if (autoShow) {
				LOG.debug("in autoshow mode");
				// The hide is scheduled only for auto-hide severities and only when the popover is
				// closed, so an already open popover is not put on a timer.
				if ((tile.getSeverity() != null) && (this.autoHideSeverity.contains(tile.getSeverity())) && (!poNotifications.isShowing())) {
					if (closeTimer == null) {
						closeTimer = new Timer();
						closeTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								// TimerTask runs on the timer thread, so the hide and the reset are
								// passed to the JavaFX application thread.
								Platform.runLater(() -> {
									poNotifications.hide();
									// Reset on the FX thread so the next timed item creates a
									// fresh timer instead of cancelling a finished one.
									closeTimer = null;
								});
							}
						}, getAutoHideDelay());
					} else {
						// Reached when a timer is still pending although the popover is closed; it
						// is cancelled and replaced so the new item gets a full delay.
						closeTimer.cancel();
						closeTimer.purge();
						closeTimer = new Timer();
						closeTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								Platform.runLater(() -> {
									poNotifications.hide();
									closeTimer = null;
								});
							}
						}, getAutoHideDelay());

					}

				}
				// Shown for every item in auto-show mode, whether or not a hide was scheduled.
				poNotifications.show(this);
			}
			LOG.debug("addNotification() done");
		}
	}

	/**
	 * Rebuilds the list from scratch: it clears the pane and sets the cap to the item count so
	 * none is trimmed. A single placeholder item is added when no rule yields an error. Like any
	 * item, these are only added while the auto-hide delay is positive.
	 */
	public void updateErrorItems(Collection<IMbusRecord> rulesMbusRecordsList, List<MbusRecordRule<? extends TaskAlert>> rulesList, TranslatorFactoryService translatorFactory) {
		List<ErrorInfoItem> errorItems = NotificationUtils.getErrorInfoItems(rulesMbusRecordsList, rulesList, translatorFactory);
		this.clear();
		if (errorItems.isEmpty()) {
			this.setNumEntries(1);
			this.addNotification(NotificationUtils.constructEmptyErrorItem(translatorFactory));
		} else {
			this.setNumEntries(errorItems.size());
			for (ErrorInfoItem item : errorItems) {
				addNotification(item);
			}
		}

	}

	public void setArrowLocation(PopOver.ArrowLocation loc) {
		poNotifications.setArrowLocation(loc);
	}

	public long getAutoHideDelay() {
		return autoHideDelay;
	}

	public void setAutoHideDelay(long autoHideDelay) {
		this.autoHideDelay = autoHideDelay;
	}

	public int getNumEntries() {
		return numEntries;
	}

	/**
	 * Also passes the cap to the pane, which applies it on the next addNotification.
	 */
	public void setNumEntries(int numEntries) {
		this.numEntries = numEntries;
		tpNotifications.setNumEntries(numEntries);
	}

	public boolean isUserRemovable() {
		return userRemovable;
	}

	/**
	 * Only the pane's clear-all button and items added later follow this flag; items already shown
	 * keep their close-button state.
	 */
	public void setUserRemovable(boolean userRemovable) {
		this.userRemovable = userRemovable;
		tpNotifications.setAllowRemovalByUser(userRemovable);
	}

	public boolean isAutoShow() {
		return autoShow;
	}

	public void setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
	}

}
