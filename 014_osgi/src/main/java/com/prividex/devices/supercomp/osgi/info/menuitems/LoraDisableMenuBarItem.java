/*
 * Adds a device menu entry that writes the command labelled "disable radio LoRaWAN" and reports
 * the outcome through the status and progress services. Activation sets the translated label and
 * the click handler. A click starts a JavaFX Task on a new thread, which writes one StartProcess
 * record holding command 172 through the data connection. The returned TaskStatus becomes a
 * notification, error or warning. The progress main task registered before the write is
 * unregistered whether the write returns or throws.
 */
package com.prividex.devices.supercomp.osgi.info.menuitems;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.tasks.api.TaskStatus;

import java.util.Arrays;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.control.MenuItem;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class LoraDisableMenuBarItem implements AppMenu, AppMenuBarContent {
    
    private static final Logger LOG = LoggerFactory.getLogger(LoraDisableMenuBarItem.class);
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SupercomPDataConnection dataConn;
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorFactoryService;
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private ProgressService progressService;
    
    /**
     * Filled lazily by getMenuBarItems, with this object as the only entry.
     */
    protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();

    @TranslationKey("Disable radio LoRaWAN")
    private final static String KEY_DISABLE_LORA = "key.disablelora";

    private static final int CMD_DISABLE_LORA = 172;
    
    final MenuItem toplevel = new MenuItem();

    
    private Translator t;

    @Activate
    public void activate(ComponentContext context) {
        // Replaces the injected translator factory with the one FxUtils returns. t is assigned
        // here, before the click handler that reads it is installed.
        translatorFactoryService = FxUtils.getTranslatorService(this);
        t = translatorFactoryService.getTranslator(getClass());
        

        toplevel.setText(t.getString(KEY_DISABLE_LORA));
        // The label is looked up again at click time and serves as the progress task name and the
        // prefix of every status message.
        toplevel.setOnAction(actionEvent -> executeCommand(t.getString(KEY_DISABLE_LORA), CMD_DISABLE_LORA));
    }

    @Deactivate
    public void deactivate(ComponentContext context) {
    }

    private void executeCommand(String name, int cmd) {
        // The write runs in a Task on a new thread, not on the thread that delivers the click
        // event.
        Task<TaskStatus> taskStatus = new Task<TaskStatus>() {
      
            @Override
            protected TaskStatus call() throws Exception {
                statusService.setTransientStatus(name);  
                BaseMbusTask mainTask = new BaseMbusTask(name);
                mainTask.setEstimatedTasksNumber(1);
                progressService.registerMainTask(mainTask);
                
                TaskStatus status;
                try {
                    // Writes a single record under key StartProcess-0-0-0-0 carrying the command
                    // number, here 172.
                    status = dataConn.writeDirect(Arrays.asList(new IMbusRecord[] {new MbusRecord(new MbusKey("StartProcess-0-0-0-0"), Integer.valueOf(cmd))}));
                } catch (Exception e) {
                    progressService.unregisterTask(mainTask);
                    statusService.setError(name + " " + t.getString("key.failed"));
                    // Rethrowing lets the Task record the exception and end in the failed state,
                    // after the status bar has shown the failure.
                    throw e;
                }

                // DONE gives a notification, while ERROR, TIMEOUT and CANCELLED get their own
                // messages below. Any other status gives no message.
                if (TaskStatus.DONE.equals(status)) {
                    statusService.setNotification(name + " " + t.getString("key.done"));
                }
                
                if (TaskStatus.ERROR.equals(status)) {
                    statusService.setError(name + " " + t.getString("key.failed"));
                } else if (TaskStatus.TIMEOUT.equals(status)) {
                    statusService.setError(name + " " + t.getString("key.timedout"));
                } else if(TaskStatus.CANCELLED.equals(status)) {
                    statusService.setWarning(name + " " + t.getString("key.cancelled"));
                }
                // Reached only if writeDirect returns; an exception unregisters the task in the
                // catch above.
                progressService.unregisterTask(mainTask);
                return status;
            }
        };
        
        new Thread(taskStatus).start();
    }    


    @Override
    public String getName() {
        return "Command";
    }

    @Override
    public MenuLocation getLocation() {
        return MenuLocation.Device;
    }

    @Override
    public MenuItem getContent() {
        return toplevel;
    }

    @Override
    public int getWeight() {
        // Position of this entry among Device menu contributions; the force-sending menu uses
        // 12_300.
        return 12_200;
    }

    @Override
    public ObservableList<AppMenuBarContent> getMenuBarItems() {
        // Adds this object only on the first call, so repeated calls return the same one-element
        // list.
        if (menuBarItems.isEmpty()) {
            menuBarItems.add(this);
        }
        LOG.info("Returned items count = " + menuBarItems.size());
        return menuBarItems;
    }
}
