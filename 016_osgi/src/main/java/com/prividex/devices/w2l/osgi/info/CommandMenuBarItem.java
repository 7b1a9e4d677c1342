/*
 * Builds a "LoRa" device menu whose items each write a single command code to the device through
 * the data connection. The command runs on a background thread, and its outcome shows up in the
 * status and progress services. All items are disabled while bit 0x4000 of loraParameters is set.
 * That field is annotated as bound to a device record, and the component registers itself with the
 * data connection during activation. In activate the translator and the top-level menu must be
 * created before the items are added, because adding an item reads both.
 */
package com.prividex.devices.w2l.osgi.info;

import com.prividex.devices.w2l.osgi.mbusdata.SupercomWXLDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.tasks.api.TaskStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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
public class CommandMenuBarItem implements AppMenu, AppMenuBarContent {

    private static final Logger LOG = LoggerFactory.getLogger(CommandMenuBarItem.class);

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SupercomWXLDataConnection dataConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private ProgressService progressService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorFaactoryService;

    /**
     * Each constant is a lookup key passed to t.getString; its annotation carries the default text
     * for that key.
     */
    @TranslationKey("LoRa")
    public final String KEY_COMMANDS = "key.lora";

    @TranslationKey("Reinitialize LoRaWAN radio\n(force a new join at next uplink)")
    public final String KEY_REJOIN = "key.rejoin";

    @TranslationKey("Send telegram\n(force sending uplink)")
    public final String KEY_SEND_TELEGRAM = "key.sendtelegram";

    @TranslationKey("Disable LoRaWAN radio")
    public final String KEY_STORAGE_MODE = "key.disableloraradio";

    @TranslationKey("failed")
    public final String KEY_FAILED = "key.failed";

    @TranslationKey("timed out")
    public final String KEY_TIMED_OUT = "key.timedout";

    @TranslationKey("cancelled")
    public final String KEY_CANCELLED = "key.cancelled";

    @TranslationKey("done")
    public final String KEY_DONE = "key.done";

    /**
     * Starts at 0, so storageMode is false and every item is enabled until a different value is
     * set.
     */
    @BoundMBusRecord("DeviceSpecificValue8-0-0-0-0")
    private IntegerProperty loraParameters = new SimpleIntegerProperty();
    
    /**
     * deactivate removes each item listed here from the top-level menu.
     */
    private List<MenuItem> menusToRemove = new ArrayList<>();
    
    /**
     * Filled lazily by getMenuBarItems with this component as its only entry.
     */
    protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();

    private Menu toplevel;
    private Translator t;

    /**
     * Single-bit mask. For example, 0x4001 & 0x4000 == 0x4000 gives true, and 0x0001 & 0x4000 == 0
     * gives false.
     */
    private static final int STORAGE_MODE = 0x4000;

    @SuppressWarnings({"unused", "unchecked"})
    private ObservableValue<Boolean> storageMode = (ObservableValue<Boolean>)Bindings.createBooleanBinding(() -> {
        return (loraParameters.intValue() & STORAGE_MODE) == STORAGE_MODE;
    }, loraParameters);

    @Activate
    public void activate(ComponentContext context) {
        
        // t is also used later by executeCommand for the result messages, so it must be set here
        // first.
        t = translatorFaactoryService.getTranslator(CommandMenuBarItem.class);
        toplevel = new Menu(t.getString(KEY_COMMANDS));
        
        // Each label is paired with the code that executeCommand writes as the value of the
        // StartProcess record.
        addCommandMenu(t.getString(KEY_REJOIN), 0xCC);
        addCommandMenu(t.getString(KEY_SEND_TELEGRAM), 0xAE);
        addCommandMenu(t.getString(KEY_STORAGE_MODE), 0xAD);

        dataConn.register(this);

        // The listener only logs changes; disabling the menu items is done by the bindings made in
        // addCommandMenu.
        storageMode.addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(
                    ObservableValue<? extends Boolean> observable,
                    Boolean oldValue,
                    Boolean newValue) {
                
                LOG.info("Storage mode changed to " + (newValue ? "true" : "false"));
            }

        });

    }
    
    @Deactivate
    public void deactivate(ComponentContext context) {
        // Removes only the items listed in menusToRemove.
        for(MenuItem mi : menusToRemove)
            toplevel.getItems().remove(mi);
    }
    
    private void addCommandMenu(String name, int cmd) {
        MenuItem newMenuItem = new MenuItem(name);
        // While storageMode is true the item cannot be chosen; it re-enables automatically when
        // the bit clears.
        newMenuItem.disableProperty().bind(storageMode);
        // The lambda captures this item's own name and code, so each item sends its own command
        // and uses its own label in messages.
        newMenuItem.setOnAction(event -> executeCommand(name, cmd));
        toplevel.getItems().add(newMenuItem);
    }

    private void executeCommand(String name, int cmd) {
        // The body runs on the plain thread started at the end of this method, not on the JavaFX
        // thread.
        Task<TaskStatus> taskStatus = new Task<TaskStatus>() {
            @Override
            protected TaskStatus call() throws Exception {
                // Each message below is the item label plus a translated suffix, for example the
                // send-telegram label followed by " " and the text for key.done.
                statusService.setTransientStatus(name);
                
                // Create a task so the progressService has a reference
                BaseMbusTask mainTask = new BaseMbusTask(name);
                // One subtask is announced because exactly one write is performed.
                mainTask.setEstimatedTasksNumber(1);
                progressService.registerMainTask(mainTask);
                
                // Send the command to the device
                TaskStatus status;
                try {
                    // Sends a one-record list keyed StartProcess-0-0-0-0, with the command code as
                    // the value.
                    status = dataConn.writeDirect(Arrays.asList(new MbusRecord(new MbusKey("StartProcess-0-0-0-0"), cmd)));
                } catch (Exception e) {
                    statusService.setError(name + " " + t.getString(KEY_FAILED));
                    progressService.unregisterTask(mainTask);
                    // Rethrowing makes the Task fail and skips the status checks and the
                    // unregister call below; the task was already unregistered just above.
                    throw e;
                }
                // Only a DONE result triggers a data refresh and a notification; DONE sits outside
                // the following else-if chain, so it gets no error or warning.
                if (TaskStatus.DONE.equals(status)) {
                    dataConn.refresh();
                    statusService.setNotification(name + " " + t.getString(KEY_DONE));
                }
                // Statuses other than DONE, ERROR, TIMEOUT and CANCELLED produce no message but
                // still unregister the task.
                if (TaskStatus.ERROR.equals(status)) {
                    statusService.setError(name + " " + t.getString(KEY_FAILED));
                } else if (TaskStatus.TIMEOUT.equals(status)) {
                    statusService.setError(name + " " + t.getString(KEY_TIMED_OUT));
                } else if (TaskStatus.CANCELLED.equals(status)) {
                    statusService.setWarning(name + " " + t.getString(KEY_CANCELLED));
                }
                
                // Reached after a normal return; an exception from the write unregisters the task
                // and sets an error message above.
                progressService.unregisterTask(mainTask);
                return status;
            }
        };
        // Each click starts its own thread, so repeated clicks can run writes at the same time.
        new Thread(taskStatus).start();
    }

    @Override
    public String getName() {
        return "Command"; // This doesn't need translations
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
        return 12000;
    }

    @Override
    public ObservableList<AppMenuBarContent> getMenuBarItems() {
        // On the first call this component is added once; every later call returns the same
        // one-element list.
        if (menuBarItems.isEmpty()) {
            menuBarItems.add(this);
        }
        LOG.info("Returned items count = " + menuBarItems.size());
        return menuBarItems;
    }

}
