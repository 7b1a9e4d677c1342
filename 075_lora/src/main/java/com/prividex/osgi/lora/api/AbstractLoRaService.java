package com.prividex.osgi.lora.api;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.lora.common.DeviceMenuBarItem;
import com.prividex.tasks.api.TaskStatus;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.concurrent.Task;

import org.osgi.service.component.ComponentContext;

/**
 * This is convenience service implementation that provides basic and common
 * features of all LoRa service implementations.
 * <p>
 * It should be considered the default base class of all concrete direct model
 * specific LoRa services
 *
 */
public abstract class AbstractLoRaService implements LoRaService {

    /**
     * Each service has its own set, filled by its subclass with the features of its platform.
     */
    protected Set<LoRaFeature> supportedFeatures = new HashSet<>();

    private IStatusService statusService;
    private TranslatorFactoryService translatorFactoryService;
    private StageService stageService;
    private ProgressService progressService;
    protected BufferedMBusDataConnection dataConn;

    public void activate(ComponentContext context) {

    }

    @Override
    public boolean isSupported(LoRaFeature feature) {
        return supportedFeatures.contains(feature);
    }

    @Override
    public ReadOnlyBooleanProperty enabledProperty(LoRaFeature feature) {
        // Returns one of the two shared constant properties, so enablement is fixed per feature
        // and listeners never see it change.
        return supportedFeatures.contains(feature) ? trueProperty : falseProperty;
    }

    @Override
    public boolean execute(LoRaCommandFeature cmd) {
        boolean ret = false;
        // Only enabled commands run; otherwise nothing is started and false is returned.
        if (enabledProperty(cmd).get()) {
            // Stays 0 only if the command matches no case; 0 is also what the code getters return
            // for a platform without that function, and it is still written to the device.
            int startProcessCmd = 0;// invalid value
            // Used as the status text and as the prefix of the result messages; stays "<unknown>"
            // only when no case matches.
            String name = "<unknown>";

            Translator translator = translatorFactoryService.getTranslator(DeviceMenuBarItem.class);
            switch (cmd) {
                case FORCE_UPLINK_COMMAND:
                    startProcessCmd = getForceUplinkStartProcessCode();
                    name = translator.getString("key.sendtelegram");
                    break;
                case DISABLE_RADIO_COMMAND:
                    startProcessCmd = getDisableRadioStartProcessCode();
                    name = translator.getString("key.disableradio");
                    break;
                case FORCE_REJOIN_COMMAND:
                    startProcessCmd = getForceRejoinStartProcessCode();
                    name = translator.getString("key.rejoin");
                    break;
            }
            // Runs asynchronously, so true below means the write was started, not that it
            // succeeded.
            executeCommand(name, startProcessCmd);

            ret = true;
        }
        return ret;
    }

    /**
     * The (platform specific) S/P file registry code that triggers the rejoin
     * for the platform.
     *
     * @return the code or 0 (zero) if no such code exists (no such platform
     * function)
     */
    protected abstract int getForceRejoinStartProcessCode();

    /**
     * The (platform specific) S/P file registry code that triggers the disable
     * radio for the platform.
     *
     * @return the code or 0 (zero) if no such code exists (no such platform
     * function)
     */
    protected abstract int getDisableRadioStartProcessCode();

    /**
     * The (platform specific) S/P file registry code that triggers the force
     * uplink for the platform.
     *
     * @return the code or 0 (zero) if no such code exists (no such platform
     * function)
     */
    protected abstract int getForceUplinkStartProcessCode();

    /**
     * Starts a background task that writes the given code to the StartProcess record and reports
     * the outcome through the status service.
     */
    private void executeCommand(String name, int cmd) {
        Task<TaskStatus> t = new Task<TaskStatus>() {
            @Override
            protected TaskStatus call() throws Exception {
                statusService.setTransientStatus(name);

                // The task label is chosen by comparing codes: the uplink code gives "Telegram",
                // the rejoin code gives "Rejoin", anything else, including the disable radio code,
                // gives "Storage". If two getters return the same code, the first match wins.
                final BaseMbusTask mainTask = new BaseMbusTask("Force " + (getForceUplinkStartProcessCode() == cmd
                        ? "Telegram"
                        : getForceRejoinStartProcessCode() == cmd
                                ? "Rejoin"
                                : "Storage"));
                mainTask.setEstimatedTasksNumber(4);
                progressService.registerMainTask(mainTask);

                // Writes a single record whose value is the command code; the returned status
                // decides which message follows.
                TaskStatus status;
                try {
                    status = dataConn.writeDirect(
                            Arrays.asList(new IMbusRecord[] { new MbusRecord(new MbusKey("StartProcess-0-0-0-0"), cmd) }));
                    // The cached data is refreshed only after a successful write.
                    if (TaskStatus.DONE.equals(status)) {
                        dataConn.refresh();
                        statusService.setNotification(name + " done");
                    }
                } catch (Exception e) {
                    statusService.setError(name + " failed");
                    progressService.unregisterTask(mainTask);
                    throw e;
                }
                if (TaskStatus.ERROR.equals(status)) {
                    statusService.setError(name + " failed");
                } else if (TaskStatus.TIMEOUT.equals(status)) {
                    statusService.setError(name + " timed out");
                } else if (TaskStatus.CANCELLED.equals(status)) {
                    statusService.setWarning(name + " cancelled");
                }

                // Reached when the write and refresh complete without throwing.
                progressService.unregisterTask(mainTask);
                return status;
            }

        };
        // A plain thread rather than the FX thread, so the device write does not block the UI.
        new Thread(t).start();
    }

    @Override
    public String getVersionString() {
        return LoRaService.super.getVersionString();
    }

    @Override
    public String getInstanceName() {
        return LoRaService.super.getInstanceName();
    }

    @Override
    public LoRaVersion getVersion() {
        return LoRaService.super.getVersion();
    }

    protected void setStatusService(IStatusService statusService) {
        this.statusService = statusService;
    }

    protected void setTranslatorFactoryService(TranslatorFactoryService translatorFactoryService) {
        this.translatorFactoryService = translatorFactoryService;
    }

    protected void setStageService(StageService stageService) {
        this.stageService = stageService;
    }

    protected void setProgressService(ProgressService progressService) {
        this.progressService = progressService;
    }

}
