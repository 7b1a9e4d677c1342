/*
 * Builds the configuration dialog: every configuration from ConfigAdminSupport gets a panel of
 * editor rows, and a tree lists those panels grouped under the translated configuration
 * description. Selecting a tree entry puts that entry's panel in the centre, and the filter field
 * hides entries whose name and property names do not contain the typed text. Each panel keeps its
 * TypedConfiguration in its node properties, which is how Apply finds what to save. Cancel resets
 * every configuration and Apply-and-close saves, and both then close the owning stage.
 */
package com.prividex.fuji.osgi.ui.main;

import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.settings.PropertyAttributeTranslator;
import com.prividex.fuji.osgi.ui.main.settings.PropertyLabelExtractor;
import com.prividex.fuji.osgi.ui.main.settings.decorators.LabelDecorator;
import com.prividex.fuji.osgi.ui.main.settings.decorators.TooltipDecorator;
import com.prividex.fuji.osgi.ui.main.settings.factories.CheckboxConfigurationItemFactory;
import com.prividex.fuji.osgi.ui.main.settings.factories.ConfigurationItemFactory;
import com.prividex.fuji.osgi.ui.main.settings.factories.DateTimeConfigurationItemFactory;
import com.prividex.fuji.osgi.ui.main.settings.factories.DateTimeFormatConfigurationItemFactory;
import com.prividex.fuji.osgi.ui.main.settings.factories.FileConfigurationItemFactory;
import com.prividex.fuji.osgi.ui.main.settings.factories.InputFieldConfigurationItemFactory;
import com.prividex.fuji.osgi.ui.main.settings.factories.LocaleConfigurationItemFactory;
import com.prividex.fuji.osgi.ui.main.settings.factories.OptionsConfigurationItemFactory;
import com.prividex.fuji.osgi.ui.main.settings.factories.PasswordConfigurationItemFactory;
import com.prividex.fuji.osgi.util.ConfigAdminSupport;
import com.prividex.fuji.osgi.util.PropertyDescriptor;
import com.prividex.fuji.osgi.util.TypedConfiguration;
import com.prividex.fxcomponents.configuration.CustomAttributeDefinitionOption;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.SonKeyCombination;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/ui/main/views/ConfigurationSettings.fxml")
class ConfigurationSettings extends BorderPane {

  /**
   * Node-property key under which each panel stores the TypedConfiguration it edits; it is written
   * when the panel is built and read back by applyClicked and getConfiguration.
   */
  private static final String CONFIG_KEY = "configuration";

  @TranslationKey("Superprog Configuration")
  private static final String SettingsTitleKey = "key.settingstitle";
  /**
   * Translated title of the hidden tree root; the selection listener ignores an item with this
   * value.
   */
  private final String SettingsTitle;

  private static final Logger logs = LoggerFactory.getLogger(ConfigurationSettings.class);
  /**
   * Static, so every instance of this class shares it: panels keyed by configuration name, and
   * loading a configuration with the same name replaces the earlier panel.
   */
  private static final Map<String, Node> configurationParameters = new HashMap<>();
  /**
   * Group tree items, one per distinct translated description, rebuilt by each loadConfigurations
   * call.
   */
  private static List<FilterableTreeItem<String>> hierarchy;
  private ConfigAdminSupport configAdminSupport = null;
  private IStatusService status = null;

  @TranslationKey("Configuration Menu")
  public static final String KEY_TITLE = "key.title";

  @FXML
  private TreeView<String> settingsTree;

  @FXML
  private TextField filterField;

  @FXML
  private BorderPane settingsContent;


  @FXML
  private Button cancelButton;

  @FXML
  private Button applyButton;

  @FXML
  private Button applyAndSaveButton;

  /**
   * Apply button listener: saves every loaded configuration
   * 
   * @param action the triggering event
   */
  @FXML
  private void applyClicked(ActionEvent action) {

    Collection<TypedConfiguration> configurations = configAdminSupport.getConfigurations();
    // Saving goes by the panels in the map, so only configurations that have a panel are saved;
    // trySaveConfig skips a panel with no stored configuration.
    for (String key : configurationParameters.keySet()) {
      Node configPane = configurationParameters.get(key);
      TypedConfiguration config = (TypedConfiguration) configPane.getProperties().get(CONFIG_KEY);
      trySaveConfig(config);
    }
  }

  @FXML
  private void applyAndCloseClicked(ActionEvent action) {

    applyClicked(action);
    // Saving runs first, and the stage closes even if a save failed.
    parent.close();
  }

  @FXML
  private void cancelClicked(ActionEvent action) {
    // Cancel resets every configuration known to ConfigAdminSupport, not only those shown, and
    // reports each reset in the status bar.
    Collection<TypedConfiguration> configurations = configAdminSupport.getConfigurations();
    for (TypedConfiguration config : configurations) {
      config.reset();
      status.setTransientStatus(config.getName() + " reset");
    }

    parent.close();
  }

  /**
   * A failed save shows a generic status message and logs the cause; the calling loop goes on with
   * the other configurations.
   */
  private void trySaveConfig(TypedConfiguration config) {
    if (config != null) {
      try {
        config.save();
        status.setTransientStatus(config.getName() + " saved");
        logs.debug(config.getPid() + " saved");
      } catch (IOException e) {
        status.setTransientStatus("failed to save configuration to disk");
        logs.error("config.save() failed", e);
      }
    }
  }

  private Stage parent;
  private StageService stageService;
  /**
   * Static because the static createConfigurationSettingsPanel needs it; each new instance
   * replaces the value.
   */
  private static TranslatorFactoryService translatorFactorySrv;

  public ConfigurationSettings(Stage parent, IStatusService status, StageService stageService,
      ConfigAdminSupport configAdminSupport, TranslatorFactoryService tfs) {
    // initialize, which JavaFX calls once the @FXML fields are injected, reads these fields and
    // SettingsTitle, so they are set before the FXML is loaded.
    this.status = status;
    this.stageService = stageService;
    this.configAdminSupport = configAdminSupport;
    translatorFactorySrv = tfs;
    
    this.parent = parent;
    
    Translator t = translatorFactorySrv.getTranslator(getClass());
    SettingsTitle = t.getString(SettingsTitleKey);

    // The translator's current bundle is handed to the FXML load, together with this object.
    FxUtils.loadFxml(this, t.getCurrentBundle());
  }

  @FXML
  public void initialize() {

    loadConfigurations();

    settingsTree.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<String>>() {

      @Override
      public void changed(ObservableValue<? extends TreeItem<String>> observable, TreeItem<String> oldVal,
          TreeItem<String> newVal) {
        // Group items carry a description, not a configuration name, so the map lookup returns
        // null and setCenter(null) clears the centre.
        if (newVal != null && !newVal.getValue().equals(SettingsTitle)) {
          settingsContent.setCenter(configurationParameters.get(newVal.getValue()));
        }
      }
    });
    // Selecting the first row lets the listener above show a panel without the user clicking.
    settingsTree.getSelectionModel().selectFirst();

  }

  private void loadConfigurations() {


    Collection<TypedConfiguration> configurations = configAdminSupport.getConfigurations();
    // The root only holds the groups; it is hidden further down.
    FilterableTreeItem<String> treeRoot = new FilterableTreeItem<>(SettingsTitle);
    hierarchy = new ArrayList<>();

    // a tree entry matches the filter by its own name or by the name of one of its properties
    filterField.textProperty().addListener((observable, oldValue, searchString) -> {
        // Each text change installs a new predicate on the root, and FilterableTreeItem hands it
        // down to its children. Example: typing "Port" keeps a configuration named "Serial Port"
        // by its name, and one named "Network" if it has a property named "portNumber". Empty text
        // matches everything, because every string contains "".
        treeRoot.predicateProperty().set(configurationMenuName -> {
          String lowerCaseFilter = searchString.toLowerCase();
          String configMenu = configurationMenuName.toLowerCase();
          boolean isMatchingConfigMenu = configMenu.contains(lowerCaseFilter);
          if (isMatchingConfigMenu) {
            return true;
          } else if (configurationParameters.containsKey(configurationMenuName)) {
            for (PropertyDescriptor<?> property : getConfiguration(configurationMenuName).getProperties()) {
              String propertyName = property.getName().toLowerCase();
              boolean isMatchingProperty = propertyName.contains(lowerCaseFilter);
              if (isMatchingProperty) {
                return true;
              }
            }
            return false;
          }
          return false;
        });
    });

    // Descriptions are translated through the CustomAttributeDefinitionOption translator, and the
    // translated text is the group key, so configurations whose descriptions translate alike share
    // a group.
    Translator groupingTranslator = translatorFactorySrv.getTranslator(CustomAttributeDefinitionOption.class);
    for (TypedConfiguration config : configurations) {
      String configName = config.getName();
      String groupingKey = groupingTranslator.getString(config.getDescription());

      FilterableTreeItem<String> configurationNode = new FilterableTreeItem<>(configName);

      // Panels are built up front for every configuration, not when first selected.
      configurationParameters.put(configName, createConfigurationSettingsPanel(config));
      // A group is created the first time its key appears. Example: two configurations translating
      // to "Network" and one to "Display" give two groups, holding two entries and one.
      if (!hierarchy.stream().anyMatch(n -> n.getValue().equals(groupingKey))) {
        FilterableTreeItem<String> group = new FilterableTreeItem<String>(groupingKey);
        hierarchy.add(group);
        group.setExpanded(true);
        group.getChildren().sort(Comparator.comparing(t -> t.toString()));
        // addChild queues the group with Platform.runLater, so groups appear under the root only
        // after the current FX event has finished.
        treeRoot.addChild(group);
      }
      // Finds the group for this key, whether it was just created or already there, and adds the
      // configuration's entry to it directly.
      Optional<FilterableTreeItem<String>> optional = hierarchy.stream().filter(n -> n.getValue().equals(groupingKey)).findFirst();
      if (optional.isPresent()) {
        optional.get().getChildren().add(configurationNode);
      }
    }

    settingsTree.setRoot(treeRoot);
    settingsTree.setShowRoot(false);
    treeRoot.setExpanded(true);


    // Lists each registered shortcut at debug level; only a SonKeyCombination tells which
    // operation it is bound to.
    logs.debug("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
    for (KeyCombination m : stageService.getRegisteredShortcuts()) {
      if (m instanceof SonKeyCombination) {
        SonKeyCombination skm = (SonKeyCombination) m;
        logs.debug("mapped " + skm.getDisplayText() + " to " + skm.getBoundName());
      } else {
        logs.debug("mapped " + m.getDisplayText() + " to unknown operation");
      }

    }
    logs.debug("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

  }

  /**
   * Selected treeItem from settingsTree
   * 
   * @return the configuration of the selected tree item, or null
   */
  @SuppressWarnings("unused")
  private TypedConfiguration getConfiguration() {
    TreeItem<String> selectedItem = settingsTree.getSelectionModel().getSelectedItem();
    return getConfiguration(selectedItem.getValue());
  }

  /**
   * Passed treeItem name
   * 
   * @param configName name of the tree item
   * @return the configuration shown under that name, or null
   */
  private TypedConfiguration getConfiguration(String configName) {
    // Returns null for that exact literal name and for any name with no panel, such as a group
    // label.
    if (!configName.equals("System Confiugration")) {
      Node configPane = configurationParameters.get(configName);
      if (configPane != null) {
        return (TypedConfiguration) configPane.getProperties().get(CONFIG_KEY);
      }
    }
    return null;
  }

  private static VBox createConfigurationSettingsPanel(TypedConfiguration configuration) {

    VBox settingsBox = new VBox();

    // Stored here so the configuration can be recovered from the node alone; see CONFIG_KEY.
    settingsBox.getProperties().put(CONFIG_KEY, configuration);

    // Insets are top, right, bottom, left: 10 px vertically and 30 px horizontally, with 2 px
    // between rows.
    settingsBox.setPadding(new Insets(10, 30, 10, 30));
    settingsBox.setSpacing(2);
    Translator configurationTranslator = configuration.getTranslator();
    for (PropertyDescriptor<?> property : configuration.getProperties()) {

      // the keymap property is not edited in this dialog
      if (property.getName().equalsIgnoreCase("keymap")) {
        continue;
      }
      PropertyLabelExtractor labelExtractor = new PropertyLabelExtractor(property);

      // Properties labelled hidden get no editor row.
      if (labelExtractor.hasValueForLabel("access.type", "access.hidden")) {
        continue;
      }
      boolean isDirectoryInput = labelExtractor.hasValueForLabel("inputType", "editor.directory");
      boolean isFileInput = labelExtractor.hasValueForLabel("inputType", "editor.file");
      boolean isLocaleInput = labelExtractor.hasValueForLabel("inputType", "editor.locale");
      
      boolean isDateFormatInput = labelExtractor.hasValueForLabel("inputType", "editor.dateFormat");
      boolean isTimeFormatInput =  labelExtractor.hasValueForLabel("inputType", "editor.timeFormat");
      
      // 12: password type
      boolean isPasswordInput = property.getType() == 12;
      boolean isOptionsInput = labelExtractor.hasValueForLabel("inputType", "editor.options");
      // 11: boolean type
      boolean isCheckboxInput = 11 == property.getType();
      boolean isDateTime = labelExtractor.hasValueForLabel("inputType", "editor.datetime");

      PropertyAttributeTranslator nameTranslator = new PropertyAttributeTranslator(translatorFactorySrv, configurationTranslator, property,
          "labelKey",
          PropertyDescriptor::getName);
      PropertyAttributeTranslator descriptionTranslator = new PropertyAttributeTranslator(translatorFactorySrv, configurationTranslator, property,
          "hintKey", PropertyDescriptor::getDescription);

      LabelDecorator labelDecorator = new LabelDecorator(nameTranslator);
      TooltipDecorator tooltipDecorator = new TooltipDecorator(descriptionTranslator);

      // The first matching flag picks the factory, in this order: file or directory, locale, date
      // or time format, password, options, checkbox, date-time, else a plain input field. Example:
      // a property of type 11 that is also labelled editor.options gets the options factory,
      // because that test comes first.
      ConfigurationItemFactory itemFactory;
      if (isFileInput || isDirectoryInput) {
        // isFileInput tells the factory which kind of chooser to use: an editor.directory property
        // reaches this branch with it false.
        itemFactory = new FileConfigurationItemFactory(property, nameTranslator, tooltipDecorator, isFileInput,
            translatorFactorySrv.getTranslator(ConfigurationSettings.class).getCurrentBundle());
      } else if (isLocaleInput) {
        itemFactory = new LocaleConfigurationItemFactory(property, nameTranslator, tooltipDecorator);
      } else if (isDateFormatInput || isTimeFormatInput) {
    	  // isTimeFormatInput selects between a time format and a date format editor.
    	  itemFactory = new DateTimeFormatConfigurationItemFactory(property, nameTranslator, tooltipDecorator,isTimeFormatInput, translatorFactorySrv);
      } else if (isPasswordInput) {
        itemFactory = new PasswordConfigurationItemFactory(property, nameTranslator, tooltipDecorator);
      }
      else if(isOptionsInput) {
    	  itemFactory = new OptionsConfigurationItemFactory<>(property, labelDecorator,translatorFactorySrv, labelExtractor);
      }
      else if (isCheckboxInput) {
    	  itemFactory = new CheckboxConfigurationItemFactory(property,tooltipDecorator,labelDecorator, labelExtractor);
      }
      else if(isDateTime) {
    	  itemFactory = new DateTimeConfigurationItemFactory(property, tooltipDecorator,labelDecorator,labelExtractor);
      }
      else {
    	  itemFactory = new InputFieldConfigurationItemFactory(property, tooltipDecorator,labelDecorator,labelExtractor);
      }

  
      // Rows are appended in the order the configuration lists its properties.
      settingsBox.getChildren().add(itemFactory.createItem());

    }
    return settingsBox;
  }


}
