/*
 * Tracks whether the device is in normal mode and starts the commands that force it into normal or
 * storage mode. The mode comes from an integer property that the connection is pointed at through
 * the record key on its annotation; a binding decodes it into the boolean that callers observe.
 * Commands are sent as one direct write on a new thread, and the outcome goes to the status
 * service rather than to the caller. Subclasses must fill the static feature set and the protected
 * service fields before activate runs, because activate uses dataConn at once.
 */
package com.prividex.osgi.operatingmode.api;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.supercomw1.W1StartProcess;
import com.prividex.tasks.supercomw1.W1StateOfParameters;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.osgi.service.component.ComponentContext;

/**
 * Base of the operating mode services: the mode is read from the state of parameters record of the
 * connection, and the force commands are written to its start process record. Subclasses set the
 * services and the connection before calling {@link #activate(ComponentContext)}.
 */
public abstract class AbstractOperatingModeService implements OperatingModeService {

	/** Features supported by the implementation, filled by its static initializer. */
	protected static Set<CommandFeature> supportedFeatures = new HashSet<>();

	/**
	 * Must be set before activate; activate calls register on it, and execute writes through it.
	 */
	protected BufferedMBusDataConnection dataConn;
	protected ProgressService progressService;
	protected StageService stageService;
	protected IStatusService statusService;
	protected TranslatorFactoryService translatorFactoryService;

	/**
	 * Starts at 0 until the connection supplies the record named by the annotation's key; the
	 * binding in activate depends on it.
	 */
	@BoundMBusRecord("StateOfParameterActivation-0-0-0-0")
	private final IntegerProperty stateOfParameters = new SimpleIntegerProperty();

	/**
	 * Becomes bound in activate, so from then on it can only change through stateOfParameters;
	 * calling set on it would throw.
	 */
	private final BooleanProperty inNormalMode = new SimpleBooleanProperty(false);

	public void activate(ComponentContext context) {
		// The binding recomputes on every change of stateOfParameters. The value is cast to short
		// before decoding, so only its low 16 bits reach getOperatingMode.
		inNormalMode.bind(Bindings.createBooleanBinding(() -> W1StateOfParameters.OperatingMode.NORMAL
				.equals(W1StateOfParameters.getOperatingMode((short) stateOfParameters.get())), stateOfParameters));
		// Registering after the binding exists means that any value the connection delivers from
		// now on already updates inNormalMode.
		dataConn.register(this);
	}

	@Override
	public boolean isSupported(CommandFeature feature) {
		return supportedFeatures.contains(feature);
	}

	@Override
	public ReadOnlyBooleanProperty isInNormalModeProperty() {
		return inNormalMode;
	}

	@Override
	public boolean execute(CommandFeature cmd) {
		// Because of this check, unsupported commands are refused before any thread, status or
		// task is created.
		if (!isSupported(cmd)) {
			return false;
		}
		// Every supported command other than FORCE_NORMAL_MODE_COMMAND maps to storage mode; with
		// the two enum values, that is FORCE_STORAGE_MODE_COMMAND.
		final W1StartProcess process = CommandFeature.FORCE_NORMAL_MODE_COMMAND.equals(cmd)
				? W1StartProcess.FORCE_NORMAL_MODE
				: W1StartProcess.FORCE_STORAGE_MODE;
		final String name = process.name();
		// The write runs off the calling thread, so the true returned below only means that the
		// command was started.
		new Thread(() -> {
			statusService.setTransientStatus(name);
			BaseMbusTask mainTask = new BaseMbusTask(name);
			progressService.registerMainTask(mainTask);
			try {
				TaskStatus status = dataConn.writeDirect(Arrays.asList(
						new IMbusRecord[] { new MbusRecord(process.getKey(), process.getIntegerValue()) }));
				// Only DONE counts as success; any other status, including null, is reported as an
				// error together with its text.
				if (TaskStatus.DONE.equals(status)) {
					dataConn.refresh();
					statusService.setNotification(name + " done");
				} else {
					statusService.setError(name + " failed: " + status);
				}
			} finally {
				// Runs even when writeDirect throws, so the progress task never stays registered;
				// in that case no notification or error is set.
				progressService.unregisterTask(mainTask);
			}
		}).start();
		return true;
	}
}
