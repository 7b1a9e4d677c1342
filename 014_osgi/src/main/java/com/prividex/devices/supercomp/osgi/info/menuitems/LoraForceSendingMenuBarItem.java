/*
 * Adds a Force Sending submenu to the device menu with three entries, labelled for a counters
 * telegram and for M-Bus slave 1 and 2 telegrams. Each entry is built in activate with its
 * translated label and a command number from 173 to 175. A click starts a JavaFX Task on a new
 * thread that writes one StartProcess record with that number. When the write returns DONE, the
 * data connection is refreshed before the success notification; other statuses become error or
 * warning messages. The progress main task is unregistered whether the call returns or throws.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.control.Menu;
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
public class LoraForceSendingMenuBarItem implements AppMenu, AppMenuBarContent {
    
    private static final Logger LOG = LoggerFactory.getLogger(LoraForceSendingMenuBarItem.class);
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SupercomPDataConnection dataConn;
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorFactoryService;
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private ProgressService progressService;
    
    private List<MenuItem> menusToRemove = new ArrayList<>();
    
    protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();

    @TranslationKey("Force Sending")
    private static final String KEY_FORCE_SENDING = "key.forcesending";

    @TranslationKey("Counters LoRaWAN Telegram")
    private static final String KEY_COUNTERS_TELEGRAM = "key.counterstelegram";
    @TranslationKey("Mbus slave 1 LoRaWAN telegram")
    private static final String KEY_MBS_SLAVE_1_TELEGRAM = "key.mbus1slavetelegram";
    @TranslationKey("Mbus slave 2 LoRaWAN telegram")
    private static final String KEY_MBS_SLAVE_2_TELEGRAM = "key.mbus2slavetelegram";

    private static final int CMD_SEND_COUNTER_TELEGRAM = 173;
    private static final int CMD_SEND_MBS_TELEGRAM_1 = 174;
    private static final int CMD_SEND_MBS_TELEGRAM_2 = 175;
    
    /**
     * Holds the three command entries added in activate, in counters, slave 1, slave 2 order.
     */
    final Menu toplevel = new Menu();

    
    private Translator t;

    @Activate
    public void activate(ComponentContext context) {
        translatorFactoryService = FxUtils.getTranslatorService(this);
        t = translatorFactoryService.getTranslator(getClass());
        

        toplevel.setText(t.getString(KEY_FORCE_SENDING));
        // Each label is translated once here. It is fixed into its menu item and captured by its
        // click handler, where it names the progress task and prefixes the status messages.
        addCommandMenu(t.getString(KEY_COUNTERS_TELEGRAM), CMD_SEND_COUNTER_TELEGRAM);
        addCommandMenu(t.getString(KEY_MBS_SLAVE_1_TELEGRAM), CMD_SEND_MBS_TELEGRAM_1);
        addCommandMenu(t.getString(KEY_MBS_SLAVE_2_TELEGRAM), CMD_SEND_MBS_TELEGRAM_2);
    }


    @Deactivate
    public void deactivate(ComponentContext context) {
        for(MenuItem mi: menusToRemove){
            toplevel.getItems().remove(mi);
        }
    }

    private void addCommandMenu(String name, int cmd) {
        MenuItem newMenuItem = new MenuItem(name);
        // The lambda captures this entry's name and cmd, so each item sends its own command
        // number.
        newMenuItem.setOnAction(actionEvent -> executeCommand(name, cmd));
        toplevel.getItems().add(newMenuItem);
    }
        
    private void executeCommand(String name, int cmd) {
        Task<TaskStatus> taskStatus = new Task<TaskStatus>() {
      
            @Override
            protected TaskStatus call() throws Exception {
                // The label is shown as a transient status while the command runs.
                statusService.setTransientStatus(name);  
                BaseMbusTask mainTask = new BaseMbusTask(name);
                // One step is estimated, matching the single write.
                mainTask.setEstimatedTasksNumber(1);
                progressService.registerMainTask(mainTask);
                
                TaskStatus status;
                try {
                // Sent under key StartProcess-0-0-0-0, the same record the disable item writes,
                // with value 173, 174 or 175.
                status = dataConn.writeDirect(Arrays.asList(new IMbusRecord[] {new MbusRecord(new MbusKey("StartProcess-0-0-0-0"), Integer.valueOf(cmd))}));
                
                if (TaskStatus.DONE.equals(status)) {
                    // refresh runs inside the try. If it throws after a DONE write, the user sees
                    // the failure message, no success notification appears, and the exception
                    // fails the Task.
                    dataConn.refresh();
                    statusService.setNotification(name + " " + t.getString("key.done"));
                }
                } catch (Exception e) {
                    statusService.setError(name + " " + t.getString("key.failed"));
                    progressService.unregisterTask(mainTask);
                    // The Task records the rethrown exception and ends in the failed state.
                    throw e;
                }
                
                // These checks follow the try, so they run only when writeDirect and refresh both
                // returned. DONE matches none of them.
                if (TaskStatus.ERROR.equals(status)) {
                    statusService.setError(name + " " + t.getString("key.failed"));
                } else if (TaskStatus.TIMEOUT.equals(status)) {
                    statusService.setError(name + " " + t.getString("key.timedout"));
                } else if(TaskStatus.CANCELLED.equals(status)) {
                    statusService.setWarning(name + " " + t.getString("key.cancelled"));
                }
                // Skipped if writeDirect or refresh throws; the catch above unregisters the task then.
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
        // Weight of this menu contribution; the disable item uses 12_200.
        return 12_300;
    }

    @Override
    public ObservableList<AppMenuBarContent> getMenuBarItems() {
        // The first call adds this object, and later calls return the same one-element list
        // unchanged.
        if (menuBarItems.isEmpty()) {
            menuBarItems.add(this);
        }
        LOG.info("Returned items count = " + menuBarItems.size());
        return menuBarItems;
    }
}
