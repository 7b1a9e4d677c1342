/*
 * Builds the JavaFX editor for one state output's logic matrix: eight matrix columns, one row of
 * buttons per configurable input line, an OR row, an optional tariff row and an AND row, all in a
 * single GridPane. The constructor creates the boolean models `orMatrix` (one per column) and
 * `andMatrix` (8×8), then loads the FXML; `initialize` builds the grid and wires listeners between
 * buttons and models. Selection changes on an input button are written into `andMatrix` and passed
 * to that column's shared listener, which sets the column's OR-row button and `orMatrix` bit.
 * `orMatrix` changes are mirrored onto the OR-row buttons and onto the tariff-row buttons. Picking
 * a none-configurator for an input line disables that line's matrix row and the matrix column with
 * the same index. The constructor accepts only a `Sc5StateOutputConfigurator`, and `initialize`
 * ends by registering this pane with it.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fuji.osgi.pla.PlaAndButton;
import com.prividex.fuji.osgi.pla.PlaMatrixButton;
import com.prividex.fuji.osgi.pla.PlaOrButton;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaInput;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaNoneConfigurator;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.ConfigurableItem;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.ui.DetailsLine;
import com.prividex.osgi.ioline.api.PlaOutput;
import com.prividex.tasks.api.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Grid layout: column 0 holds each input's `DetailsLine`, columns 2 to 9 the eight matrix columns,
 * column 11 the OR buttons and column 12 the output name or tariff selector; row 0 and column 1
 * carry the OR and AND captions.
 */
@TranslationKey("com/prividex/fuji/osgi/ioline/supercal5/views/Sc5StateOutputCfgUI.fxml")
public class Sc5StateOutputCfgUI extends AnchorPane {
  private static final int INPUT_SELECTOR_COL = 0;
  private static final int OUT_SYMBOL_COL = 11;
  private static final int OUT_LABEL_COL = 12;
  private static final int MATRIX_NUM_COL = 8;
  /**
   * Number of input lines `andMatrix` holds per column; the item rows bound in `initialize` index
   * into lists of this size.
   */
  private static final int MATRIX_NUM_ROWS = 8;
  private static final int MATRIX_START_COL = 2;
  /**
   * Not final: `initialize` overwrites it with the first input row, 3 without a tariff row and 4
   * with one, and `updateMatrixEnabledStates` uses it to turn grid rows into input indices.
   */
  private int MATRIX_START_ROW = 2;

  protected static final Logger LOG = LoggerFactory.getLogger(Sc5StateOutputCfgUI.class);
  /**
   * Set only in the constructor, before the FXML load, because `initialize` reads it.
   */
  private Sc5StateOutputConfigurator configurator;
  @SuppressWarnings("unused")
  private boolean initialized = false;

  private TranslatorFactoryService translatorFactory;

  @FXML
  private GridPane gpMainGrid;

  /**
   * One listener per matrix column, created in the OR-row loop and shared by every input button of
   * that column, so the OR row must be built before the input rows.
   */
  @SuppressWarnings("unchecked")
  private ChangeListener<Boolean>[] columnListeners = new ChangeListener[MATRIX_NUM_COL];
  /**
   * Alias of the main OR button's selected property; null until `initialize` has run.
   */
  private Property<Boolean> outputsInverted;
  /**
   * Copied once from the configurator in the constructor; it decides whether `initialize` builds
   * the tariff row.
   */
  private Property<Boolean> tariffOutputEnabled = new SimpleBooleanProperty(false);
  /**
   * Kept in step with the tariff selector in both directions; null means the "---" entry.
   */
  private Property<PlaOutput> tariffOutputProperty = new SimpleObjectProperty<>();
  /**
   * Stays null when the tariff row is not built.
   */
  private Property<Boolean> tariffOutputInverted;

  private PlaOrButton mainOrButton = null;

  @TranslationKey("OR")
  private static final String OR = "key.or";
  @TranslationKey("AND")
  private static final String AND = "key.and";

  /**
   * One property per matrix column, written by the column listeners and read by the OR and tariff
   * rows.
   */
  private List<Property<Boolean>> orMatrix = new ArrayList<>(MATRIX_NUM_COL);
  /**
   * Outer index is the matrix column and inner index the input line, as the input-row listeners in
   * `initialize` bind them.
   */
  private List<List<BooleanProperty>> andMatrix;

  private Translator translator;

  /**
   * Builds all models first so `initialize` can attach listeners to them, then resolves the
   * translator used for FXML strings and captions; any other configurator type raises a
   * `RuntimeException`.
   */
  public Sc5StateOutputCfgUI(Configurator<Sc5IoLine> cfg) {
    /*
     * Initialize models
     */
    for (int i = 0; i < MATRIX_NUM_COL; i++) {
      orMatrix.add(new SimpleBooleanProperty());
    }

    // Eight columns of eight properties, all false at the start.
    andMatrix = new ArrayList<>(MATRIX_NUM_ROWS);
    for (int r = 0; r < MATRIX_NUM_ROWS; r++) {
      List<BooleanProperty> newRow = new ArrayList<>(MATRIX_NUM_COL);
      for (int c = 0; c < MATRIX_NUM_COL; c++) {
        newRow.add(new SimpleBooleanProperty());
      }
      andMatrix.add(newRow);
    }

    /*
     * Obtain resources
     */
    translatorFactory = FxUtils.getTranslatorService(this);
    translator = translatorFactory.getTranslator(Sc5StateOutputCfgUI.class);

    LOG.info("create new Sc5StateOutputCfgUI");
    if (cfg instanceof Sc5StateOutputConfigurator) {
      this.configurator = (Sc5StateOutputConfigurator)cfg;

      // Read before loading the FXML so `initialize` knows whether to add the tariff row.
      tariffOutputEnabled.setValue(configurator.getPlaOutput().isTariffOutput());

      FxUtils.loadFxml(this, translator.getCurrentBundle());
    } else {
      throw new RuntimeException(
          "Argument is not Sc5StateOutputConfigurator but " + cfg.getClass());
    }
  }

  /**
   * Lays the grid out top to bottom, incrementing `row` as each band is added: OR row at 1,
   * optional tariff row at 2, then the AND row, then one row per configurator item. Without a
   * tariff row the AND row is row 2 and inputs start at row 3.
   */
  @FXML
  public void initialize() {
    LOG.debug("Initialize " + this);
    // Starts from an empty grid; every node shown is created below.
    gpMainGrid.getChildren().clear();

    createMatrixArrows();

    // Loop for OR line
    int row = 1;

    ChoiceBox<Tuple<String, Object>> outSelector;
    Label outName;

    for (int col = MATRIX_START_COL; col < MATRIX_START_COL + MATRIX_NUM_COL; col++) {

      PlaMatrixButton mb;

      mb = new PlaMatrixButton();
      // OR-row buttons only display the column result, so they are never enabled.
      mb.setDisable(true);
      gpMainGrid.add(mb, col, row);

      // The consumer sets both this column's OR button and its `orMatrix` bit; `setParams` hands
      // the loop's values to the anonymous class, since `col` is not effectively final.
      columnListeners[col - MATRIX_START_COL] = new AnyTrueListener(new Consumer<Boolean>() {
        private PlaMatrixButton myButton;
        private int myBit;

        @Override
        public void accept(Boolean t) {
          myButton.selectedProperty().set(t);
          orMatrix.get(myBit).setValue(t);
        }

        public Consumer<Boolean> setParams(PlaMatrixButton mb, int bit) {
          myButton = mb;
          myBit = bit;
          return this;
        }
      }.setParams(mb, col - MATRIX_START_COL));

      // Mirrors writes made to `orMatrix` from outside, for example through `getOrMatrix`, back
      // onto the OR-row button.
      orMatrix.get(col - MATRIX_START_COL).addListener(new ChangeListener<Boolean>() {
        private PlaMatrixButton myButton;

        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
            Boolean newValue) {
          myButton.setSelected(newValue);
        }

        public ChangeListener<? super Boolean> setParams(PlaMatrixButton mb) {
          myButton = mb;
          return this;
        }

      }.setParams(mb));
    }

    mainOrButton = new PlaOrButton();
    outputsInverted = mainOrButton.selectedProperty();
    gpMainGrid.add(mainOrButton, OUT_SYMBOL_COL, row);

    outName = new Label(configurator.getPlaOutput().getName());
    gpMainGrid.add(outName, OUT_LABEL_COL, row);

    // The tariff row is added only when the output was configured as a tariff output in the
    // constructor.
    if (tariffOutputEnabled.getValue()) {
      row++;
      outSelector = new ChoiceBox<>();
      // Index 0 is the "---" entry whose right value is null, meaning no tariff output selected.
      outSelector.getItems().add(0, new Tuple<String, Object>("---", null));
      for (Sc5IoLine out : configurator.getTariffOutputs()) {
        outSelector.getItems().add(new Tuple<String, Object>(((Sc5Output)out).getName(), out));
      }
      outSelector.setConverter(new StringConverter<Tuple<String, Object>>() {

        @Override
        public String toString(Tuple<String, Object> object) {
          return object.getLeft();
        }

        @Override
        public Tuple<String, Object> fromString(String string) {
          return null;
        }

      });

      // Starts on "---", so `tariffOutputProperty` stays null until a choice or a model change.
      outSelector.getSelectionModel().select(0);

      outSelector.setMinWidth(100);
      outSelector.setPrefWidth(100);
      gpMainGrid.add(outSelector, OUT_LABEL_COL, row);

      // A `TRUE` user data value marks a rebuild in progress; while it is set, the transient
      // values caused by clearing and refilling the list are not pushed into
      // `tariffOutputProperty`.
      outSelector.valueProperty().addListener(new ChangeListener<Tuple<String, Object>>() {

        @Override
        public void changed(ObservableValue<? extends Tuple<String, Object>> observable,
            Tuple<String, Object> oldValue, Tuple<String, Object> newValue) {
          if (!Boolean.TRUE.equals(outSelector.getUserData())) {
            if (newValue == null) {
              LOG.info("Set tariff out property {} to null", tariffOutputProperty);
              tariffOutputProperty.setValue(null);
            } else {
              LOG.info("Set tariff out property {} to {} / {}", tariffOutputProperty,
                  newValue.getRight(), (PlaOutput)newValue.getRight());
              tariffOutputProperty.setValue((PlaOutput)newValue.getRight());
            }
          }
        }
      });

      // Refills the list from the configurator on every focus change, gaining or losing, so newly
      // available tariff outputs appear. The old choice is kept by equality; for example, if the
      // chosen output is no longer offered, selection falls back to "---".
      outSelector.focusedProperty().addListener(new ChangeListener<Boolean>() {

        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
            Boolean newValue) {
          outSelector.setUserData(Boolean.TRUE);
          Object sel = null;
          if (outSelector.getSelectionModel().getSelectedItem() != null) {
            sel = ((Tuple<?, ?>)outSelector.getSelectionModel().getSelectedItem()).getRight();
          }
          Tuple<String, Object> newSel = null;

          outSelector.getItems().clear();
          outSelector.getItems().add(0, new Tuple<String, Object>("---", null));
          for (Sc5IoLine out : configurator.getTariffOutputs()) {
            Tuple<String, Object> t = new Tuple<String, Object>(((Sc5Output)out).getName(), out);
            outSelector.getItems().add(t);
            if (out.equals(sel)) {
              newSel = t;
            }
          }
          // The flag is cleared before reselecting, so the select call below does push the
          // restored output, or null, into `tariffOutputProperty`.
          outSelector.setUserData(null);

          if (newSel != null) {
            outSelector.getSelectionModel().select(newSel);
          } else {
            outSelector.getSelectionModel().select(0);
          }
        }
      });

      // Model-to-view direction: a value that matches no list entry leaves the current selection
      // unchanged.
      tariffOutputProperty.addListener(new ChangeListener<PlaOutput>() {

        @Override
        public void changed(ObservableValue<? extends PlaOutput> observable, PlaOutput oldValue,
            PlaOutput newValue) {
          if (newValue != null) {
            LOG.info("Set tariff out control to " + newValue.getPlaOutput());
            for (Tuple<String, Object> val : outSelector.getItems()) {
              LOG.info("Compare {} to {}", newValue, val.getRight());
              if (newValue.equals(val.getRight())) {
                LOG.info("Set tariff out control to " + val);
                outSelector.getSelectionModel().select(val);
                break;
              }
            }
          } else {
            LOG.info("Set tariff out control to null");
            outSelector.getSelectionModel().select(0);
          }
        }
      });

      // Tariff-row buttons show the `orMatrix` bits only while a real tariff output is selected,
      // and show false under "---".
      for (int col = MATRIX_START_COL; col < MATRIX_START_COL + MATRIX_NUM_COL; col++) {
        PlaMatrixButton mb = new PlaMatrixButton();
        mb.setDisable(true);
        gpMainGrid.add(mb, col, row);

        orMatrix.get(col - MATRIX_START_COL).addListener(new ChangeListener<Boolean>() {
          private PlaMatrixButton myButton;

          @Override
          public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
              Boolean newValue) {
            myButton.setSelected(
                outSelector.getSelectionModel().getSelectedItem()
                    .getRight() != null ? newValue : false);
          }

          public ChangeListener<? super Boolean> setParams(PlaMatrixButton mb) {
            myButton = mb;
            return this;
          }

        }.setParams(mb));

        // Refreshes the same button when the selection changes, using the current `orMatrix` bit.
        outSelector.getSelectionModel().selectedItemProperty()
            .addListener(new ChangeListener<Tuple<String, Object>>() {
              private PlaMatrixButton myButton;
              private Property<Boolean> myValue;

              @Override
              public void changed(ObservableValue<? extends Tuple<String, Object>> observable,
                  Tuple<String, Object> oldValue, Tuple<String, Object> newValue) {
                myButton.setSelected(
                    newValue != null && newValue.getRight() != null ? myValue.getValue() : false);
              }

              public ChangeListener<? super Tuple<String, Object>> setParams(PlaMatrixButton mb,
                  Property<Boolean> property) {
                myButton = mb;
                myValue = property;
                return this;
              }

            }.setParams(mb, orMatrix.get(col - MATRIX_START_COL)));
      }

      PlaOrButton tfob = new PlaOrButton();
      // The tariff OR button's selected state is exposed as the tariff-inverted flag.
      tariffOutputInverted = tfob.selectedProperty();

      gpMainGrid.add(tfob, OUT_SYMBOL_COL, row);

      // Disabled while nothing or "---" is selected.
      tfob.disableProperty()
          .bind(Bindings.createBooleanBinding(
              () -> outSelector.getSelectionModel()
                  .getSelectedItem() == null
                      || outSelector.getSelectionModel()
                          .getSelectedItem().getRight() == null,
              outSelector.getSelectionModel().selectedItemProperty()));
    }

    row++;

    // AND-row buttons are display only, like the OR row.
    for (int col = MATRIX_START_COL; col < MATRIX_START_COL + MATRIX_NUM_COL; col++) {
      PlaAndButton ab = new PlaAndButton();
      ab.setDisable(true);

      gpMainGrid.add(ab, col, row);
    }

    row++;

    // From here on, grid row minus `MATRIX_START_ROW` gives the input line index.
    MATRIX_START_ROW = row;

    int lineIndex = 0;
    // Add Elements
    LOG.debug("Add items : " + this.configurator.getItems().size());
    // One grid row per configurable item, in the configurator's list order.
    for (ConfigurableItem<Sc5PlaInput> item : this.configurator.getItems()) {

      Configurator<Sc5PlaInput> initialConfigurator = item.getCurrentConfigurator();
      LOG.debug("Add item " + item + "with configurator " + initialConfigurator);

      // The item is passed as the line's list updater only if it implements Function. Otherwise
      // the line gets null.
      DetailsLine<Sc5PlaInput> newLine = new DetailsLine<>(
          item instanceof Function<?, ?> ? (Function<DetailsLine<Sc5PlaInput>, Void>)item : null,
          new Integer(lineIndex++));
      // Fills the line's configurator choices and preselects the item's current one.
      newLine.setConfigurators(item.getConfigurators(), initialConfigurator);

      gpMainGrid.add(newLine, INPUT_SELECTOR_COL, row);

      // `setParams` captures this line's grid row, which the listener needs after the loop has
      // moved on.
      newLine.getConfiguratorProperty().addListener(new ChangeListener<Configurator<Sc5PlaInput>>() {

        private int myRow;
        private DetailsLine<Sc5PlaInput> myLine;

        @Override
        public void changed(ObservableValue<? extends Configurator<Sc5PlaInput>> observable,
            Configurator<Sc5PlaInput> oldValue, Configurator<Sc5PlaInput> newValue) {
          // A none-configurator switches the input off; for example, choosing it on the line at
          // grid row 3 disables matrix row 0 and matrix column 0.
          boolean newEnabledValue = !(newValue instanceof Sc5PlaNoneConfigurator);
          updateMatrixEnabledStates(myRow, newEnabledValue);

          LOG.info("Set config for " + item);
          // Writes the choice back to the item, so the model follows the UI.
          item.setCurrentConfigurator(newValue);
        }

        public ChangeListener<? super Configurator<Sc5PlaInput>> setParams(int row,
            DetailsLine<Sc5PlaInput> line) {
          myRow = row;
          myLine = line;
          return this;
        }
      }.setParams(row, newLine));

      PlaMatrixButton mb;
      for (int col = MATRIX_START_COL; col < MATRIX_START_COL + MATRIX_NUM_COL; col++) {

        mb = new PlaMatrixButton();
        mb.setDisable(true);

        // The shared column listener makes every input button of column c feed OR-row bit c.
        mb.selectedProperty().addListener(columnListeners[col - MATRIX_START_COL]);

        // Arguments are (button, column index, input index), so the listener writes
        // `andMatrix[column][input]`.
        mb.selectedProperty().addListener(new ChangeListener<Boolean>() {
          private int myBit;
          private PlaMatrixButton myButton;
          private int myRow;

          @Override
          public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
              Boolean newValue) {
            LOG.trace("Change andMatrix({},{}) to {}", myRow, myBit, newValue);
            LOG.trace("Button is {}", myButton);
            LOG.trace("Matrix property is {} @{}", andMatrix.get(myRow).get(myBit),
                Integer.toHexString(andMatrix.get(myRow).get(myBit).hashCode()));

            andMatrix.get(myRow).get(myBit).set(newValue);
          }

          public ChangeListener<? super Boolean> setParams(PlaMatrixButton mb, int row, int bit) {
            myButton = mb;
            myRow = row;
            myBit = bit;
            return this;
          }
        }.setParams(mb, col - MATRIX_START_COL, row - MATRIX_START_ROW));

        LOG.debug("Size andMatrix : {}, current row : {}", andMatrix.size(),
            andMatrix.get(row - MATRIX_START_ROW));
        LOG.debug("Add listener for andMatrix({},{})", col - MATRIX_START_COL,
            row - MATRIX_START_ROW);

        // Reverse binding on the same cell, so model writes show on the button.
        andMatrix.get(col - MATRIX_START_COL).get(row - MATRIX_START_ROW)
            .addListener(new ChangeListener<Boolean>() {
              private PlaMatrixButton myButton;

              @Override
              public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                  Boolean newValue) {
                myButton.setSelected(newValue);
              }

              public ChangeListener<? super Boolean> setParams(PlaMatrixButton mb) {
                myButton = mb;
                return this;
              }
            }.setParams(mb));

        // Added before the update below, because `updateMatrixEnabledStates` scans the grid's
        // children.
        gpMainGrid.add(mb, col, row);

        // Runs once per added button, so each call sees the row filled up to the current column.
        updateMatrixEnabledStates(row,
            item != null && !(item.getCurrentConfigurator() instanceof Sc5PlaNoneConfigurator));
      }

      row++;
    }

    gpMainGrid.requestLayout();
    if (configurator != null) {
      // Hands this pane to the configurator only after the whole grid and all listeners exist.
      configurator.setStateOutputConfigUi(this);
      initialized = true;
    }
  }

  /**
   * Places the OR caption with a right arrow across row 0 and the AND caption with a down arrow
   * down column 1, framing the matrix.
   */
  private void createMatrixArrows() {
    HBox or = new HBox();
    VBox and = new VBox();

    Label orLabel = new Label(translator.getString(OR));
    Label andLabel = new Label(translator.getString(AND));

    StackPane arrowRight = new StackPane();
    arrowRight.getStylesheets().add(Sc5StateOutputCfgUI.class
        .getResource("/com/prividex/fuji/osgi/pla/views/PlaMatrixArrows.css").toExternalForm());
    arrowRight.getStyleClass().add("arrowRight");
    StackPane arrowDown = new StackPane();
    arrowDown.getStylesheets().add(Sc5StateOutputCfgUI.class
        .getResource("/com/prividex/fuji/osgi/pla/views/PlaMatrixArrows.css").toExternalForm());
    arrowDown.getStyleClass().add("arrowDown");

    or.setSpacing(3);
    or.setAlignment(Pos.CENTER_LEFT);

    and.setSpacing(3);
    and.setAlignment(Pos.TOP_CENTER);

    // A one-pixel width with wrapping and a monospaced font stacks the AND text into a narrow
    // vertical column beside the matrix.
    andLabel.setFont(Font.font("Monospaced"));
    andLabel.setWrapText(true);
    andLabel.setMinWidth(1);
    andLabel.setPrefWidth(1);
    andLabel.setMaxWidth(1);

    or.getChildren().addAll(orLabel, arrowRight);
    and.getChildren().addAll(andLabel, arrowDown);

    VBox.setMargin(arrowDown, new Insets(0, 0, 0, 7));

    // Each caption spans seven cells along its matrix edge, starting at column 2 and at row 1.
    GridPane.setColumnSpan(or, 7);
    GridPane.setRowSpan(and, 7);

    gpMainGrid.add(or, 2, 0);
    gpMainGrid.add(and, 1, 1);
  }

  /**
   * Null until `initialize` has created the main OR button.
   */
  public Property<Boolean> getIsOutputInverted() {
    return outputsInverted;
  }

  /**
   * Returns the live property, so a caller reading it sees the value copied from the configurator.
   */
  Property<Boolean> getIsTariffOutputEnabled() {
    return tariffOutputEnabled;
  }

  /**
   * Null when the tariff row was not built.
   */
  Property<Boolean> getIsTariffOutputInverted() {
    return tariffOutputInverted;
  }

  /**
   * Returns the live list; the OR and tariff rows follow writes made through it.
   */
  public List<Property<Boolean>> getOrMatrix() {
    return orMatrix;
  }

  /**
   * Returns the live lists, indexed `[column][input]`.
   */
  public List<List<BooleanProperty>> getAndMatrix() {
    return andMatrix;
  }

  public ToggleButton getMainOrButton() {
    return mainOrButton;
  }

  /**
   * Input line k counts as enabled while the diagonal button at (column k, input k) is enabled.
   * After overriding the entry for `myRow`, the button at column c and input r stays enabled only
   * when both line c and line r are enabled.
   */
  private void updateMatrixEnabledStates(int myRow, boolean newEnabledValue) {
    boolean[] enabled = new boolean[MATRIX_NUM_COL];
    for (boolean e : enabled) {
      e = false;
    }

    // First pass reads each line's state from the enabled state of the diagonal button; lines
    // without a diagonal button in the grid yet stay false.
    for (Node node : gpMainGrid.getChildren()) {
      if (GridPane.getColumnIndex(node) >= MATRIX_START_COL
          && GridPane.getColumnIndex(node) < MATRIX_START_COL + MATRIX_NUM_ROWS &&
          GridPane.getRowIndex(node) - MATRIX_START_ROW == GridPane.getColumnIndex(node)
              - MATRIX_START_COL) {
        enabled[GridPane.getColumnIndex(node) - MATRIX_START_COL] = !node.isDisable();
      }
    }

    // Applies the requested state for the changed line.
    enabled[myRow - MATRIX_START_ROW] = newEnabledValue;

    // Second pass covers every node in the matrix columns at or below the first input row; the
    // DetailsLines in column 0 and the captions fall outside this range.
    for (Node node : gpMainGrid.getChildren()) {
      if (GridPane.getColumnIndex(node) >= MATRIX_START_COL
          && GridPane.getColumnIndex(node) < MATRIX_START_COL + MATRIX_NUM_ROWS &&
          GridPane.getRowIndex(node) >= MATRIX_START_ROW) {
        node.setDisable(
            !enabled[GridPane.getColumnIndex(node) - MATRIX_START_COL]
                || !enabled[GridPane.getRowIndex(node) - MATRIX_START_ROW]);

        // Deselecting a disabled button also clears its `andMatrix` cell and updates its column's
        // OR result through the listeners.
        if (node instanceof PlaMatrixButton && node.isDisable()) {
          ((PlaMatrixButton)node).setSelected(false);
        }

      }
    }
  }

  /**
   * Live property kept in step with the tariff selector in both directions; it stays null when no
   * tariff row exists.
   */
  public Property<PlaOutput> getTariffOutputProperty() {
    return tariffOutputProperty;
  }

}
