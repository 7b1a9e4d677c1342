/*
 * Adds a Totalizer Display menu under the device menu with Lock and Unlock items that write a
 * HiddenTotalizers record to a Supercal 731. activate() resolves the translator, builds the
 * top-level menu and creates both items with their shortcuts. Each item's action calls
 * executeCommand, which performs the write and a follow-up frame read on a new background thread
 * while a progress task and the status service report the outcome. The same object serves as both
 * the menu and its own single menu bar entry.
 */
package com.prividex.fuji.osgi.ui.info.supercal731;

import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.fxcomponents.utils.SonKeyCombination;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.supercal5.Supercal5ApplicationReset;

import java.util.Arrays;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * immediate = true makes the component activate as soon as its references are satisfied, so the
 * menu is built without waiting for a lookup.
 */
@Component(immediate = true)
public class LockUnlockDisplayMenuBarItem implements AppMenu, AppMenuBarContent {
  
  private static final Logger LOG = LoggerFactory.getLogger(LockUnlockDisplayMenuBarItem.class);

  /**
   * Static mandatory references are all bound before activate() runs, so the methods use them
   * without null checks.
   */
  @Reference(cardinality = ReferenceCardinality.MANDATORY, //
      policy = ReferencePolicy.STATIC)
  TranslatorFactoryService translatorFactory;
 
  @Reference(cardinality = ReferenceCardinality.MANDATORY, //
      policy = ReferencePolicy.STATIC)
  StageService stageService;
  
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private IStatusService statusService;

  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private Supercal731DataConnection dataConn;

  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private ProgressService progressService;
  
  //...........................................................................
  // Translation keys

  /** Lock Display Translation */
  @TranslationKey("Lock Display")
  public final String LOCK_DISPLAY = "key.lockdisplay";

  /** Unlock Display Translation */
  @TranslationKey("Unlock Display")
  public final String UNLOCK_DISPLAY = "key.unlockdisplay";

  /** Totalizer Display Translation */
  @TranslationKey("Totalizer Display")
  public final String TOTALIZER_DISPLAY = "key.totalizerdisplay";

  //...........................................................................
  // Fields
  /** Top level menu */
  private Menu toplevel;

  /** translated strings */
  private Translator translator;

  /** Set of menu bar content views */
  protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();

  /**
   * Within OSGi framework, called when component is activated.
   * 
   * @param context - component context
   */
  @Activate 
  public void activate (ComponentContext context) {
  
    // The translator is resolved only once, even if the component is activated again.
    if (translator == null) {
      translator = translatorFactory.getTranslator(LockUnlockDisplayMenuBarItem.class);
    }
  
    toplevel = new Menu(translator.getString(TOTALIZER_DISPLAY));
    // The menu's "weight" property carries the same value that getWeight() returns, 10000.
    toplevel.getProperties().put("weight", getWeight());
  
    // Lock writes 1 and uses Shift+F11, and Unlock writes 0 and uses plain F11; the translated
    // name serves as the shortcut's label and as the prefix of the status messages.
    addMenuItem(translator.getString(LOCK_DISPLAY),
        1,
        new SonKeyCombination(translator.getString(LOCK_DISPLAY), KeyCode.F11, KeyCombination.SHIFT_DOWN));
    addMenuItem(translator.getString(UNLOCK_DISPLAY),
        0,
        new SonKeyCombination(translator.getString(UNLOCK_DISPLAY), KeyCode.F11));    
  }

  /**
   * Called when component is deactivated. Removes all menu items.
   * 
   * @param context - component context
   */
  @Deactivate
  public void deactivate(ComponentContext context) {
    // Only the items are removed; the Menu itself stays and is still what getContent() returns.
    toplevel.getItems().clear();
  }

  //...........................................................................
  // Methods
  
  /**
   * 
   * Adds a menu item to the menu and registers its shortcut.
   * 
   * @param name - menu item text
   * @param cmd - value written to the device when the item is selected
   * @param kc - shortcut key combination
   */
  private void addMenuItem(String name, int cmd, KeyCombination kc) {
    MenuItem newMenuItem = new MenuItem(name);
    stageService.registerShortcut(kc, newMenuItem);
    // The action captures name and cmd, so each item writes its own value.
    newMenuItem.setOnAction(event -> executeCommand(name, cmd));
    toplevel.getItems().add(newMenuItem);
  }

  /**
   * Runs the device I/O on a new thread so the menu action returns at once. The write status sets
   * the status bar: DONE gives a notification, ERROR and TIMEOUT give an error and CANCELLED a
   * warning, while any other status sets no message. A frame read follows whatever the status, and
   * an exception inside call() skips these messages and reaches the onFailed handler instead.
   */
  private void executeCommand(final String name, final int value) {

    Task<TaskStatus> t = new Task<TaskStatus> () {

      @Override
      protected TaskStatus call() throws Exception {

        statusService.setTransientStatus(name);
        
        // The write and the read are the command's progress, which the progress dialog shows.
        BaseMbusTask mainTask = new BaseMbusTask(name);
        mainTask.setEstimatedTasksNumber(2);
        progressService.registerMainTask(mainTask);
        try {

        // A single record with the key HiddenTotalizers carries the value: 1 to lock or 0 to
        // unlock.
        TaskStatus status = dataConn.writeDirect(Arrays.<IMbusRecord>asList(
            new MbusRecord(new MbusKey("HiddenTotalizers", 0, 0, 0L, 0), Integer.valueOf(value))));

        if (TaskStatus.DONE.equals(status)) {
          statusService.setNotification(name + " done");
        }  
        
        if (TaskStatus.ERROR.equals(status)) {
          statusService.setError(name + " failed");
        } else if (TaskStatus.TIMEOUT.equals(status)) {
          statusService.setError(name + " timed out");
        } else if (TaskStatus.CANCELLED.equals(status)) {
          statusService.setWarning(name + " cancelled");
        }
        
        // Reads the device back after the write, whatever status the write returned.
        dataConn.readFrame(Supercal5ApplicationReset.CONFIGURAATION.getValue(), 4);

        return status;
        } finally {
          // The progress dialog closes when the command ends, even if anything above throws.
          progressService.unregisterTask(mainTask);
        }
      }
      
    };
    // JavaFX runs this on the FX thread when call() throws; it logs the exception and reports the
    // failure, since the status mapping inside call() did not complete.
    t.setOnFailed(event -> {
      LOG.error(name + " failed", t.getException());
      statusService.setError(name + " failed");
    });
    Thread th = new Thread(t);
    th.start();
  }

  
  @Override
  public String getName() {
    // Before activate() the translator is null, so the untranslated default name is returned.
    if (translator == null) {
      return "Totalizer Display";
    } else {
      return translator.getString(TOTALIZER_DISPLAY);      
    }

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
    return 10000;
  }

  /* (non-Javadoc)
   * @see com.prividex.fuji.osgi.ui.main.AppMenuBarContent#getMenuBarItems()
   */
  @Override
  public ObservableList<AppMenuBarContent> getMenuBarItems() {
    // The component adds itself on the first call only, so repeated calls return the same
    // one-element list.
    if (menuBarItems.isEmpty()) {
      menuBarItems.add(this);
    }
    LOG.info("Returned items count = " + menuBarItems.size());
    return menuBarItems;    
  }
}
