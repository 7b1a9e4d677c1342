/*
 * Builds and drives a JavaFX editor for a flow meter's deviation curve. Every editable field is
 * bound to a property of DeviationCurvesService, and the curve list comes from
 * CurveStorageService. Picking a curve or an article sends a select call to the service. When the
 * service reports a modified curve, or the stored curve list changes, selectCurve writes the
 * service's state back into the choice boxes and the graph. The blockUpdate flag stops those
 * programmatic writes from echoing back as new select calls. Which controls are enabled depends on
 * the license, whether the device is sealed, whether the curve is selectable, and whether
 * compensation is on.
 */
package com.prividex.fuji.osgi.ui.deviationcurves;

import com.prividex.deviationcurves.api.IDeviationCurve;
import com.prividex.deviationcurves.api.IFlowMeterInfo;
import com.prividex.fuji.osgi.deviationcurves.api.DataPoint;
import com.prividex.fuji.osgi.deviationcurves.api.DeviationCurvesService;
import com.prividex.fuji.osgi.storage.api.CurveStorageService;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicenseStatus;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.api.IntegerValueEnum;

import java.io.File;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Window;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value="com/prividex/fuji/osgi/ui/deviationcurves/views/CurvesEditor.fxml")
public class CurvesEditor extends BorderPane {
    
	private static final Logger LOG = LoggerFactory.getLogger(CurvesEditor.class);
    
    @TranslationKey(value = "load custom curve definition")
    private static final String DEVIATIONCURVE_LOAD_CURVE = "key.loadcustomcurve";

    @TranslationKey(value = "save custom curve definition")
    private static final String DEVIATIONCURVE_SAVE_CURVE = "key.savecustomcurve";

    @TranslationKey(value = "Curve default is")
    private static final String CURVE_DEFAULT="key.curvedefault";
    
    @TranslationKey(value = "Stainless")
    private static final String FR_INOX_KEY="key.fr.inox";
    /**
     * Regex found in curve names and replaced by the translation of FR_INOX_KEY. The bracket lets
     * the first letter be in either case, so both "inox" and "Inox" match. The three patterns
     * below work the same way.
     */
    private static final String FR_INOX_TEXT="[Ii]nox";
    
    @TranslationKey(value = "Painted steel")
    private static final String FR_ACIER_KEY="key.fr.acier";
    private static final String FR_ACIER_TEXT="[Aa]cier";

    @TranslationKey(value = "Cast iron")
    private static final String FR_FONTE_KEY="key.fr.fonte";
    private static final String FR_FONTE_TEXT="[Ff]onte";

    @TranslationKey(value = "Brass")
    private static final String FR_LAITON_KEY="key.fr.laiton";
    private static final String FR_LAITON_TEXT="[Ll]aiton";

    /**
     * True while selectCurveInUiThread changes the choice boxes or the storage list. While it is
     * set, the selection and list listeners do not call back into the service.
     */
    private boolean blockUpdate = false;

    /**
     * Starts false, and with proLicense decides whether cbUpdateRevision is enabled.
     */
    private BooleanProperty updatePossible = new SimpleBooleanProperty(false);
    private final Translator translator;
    private final DeviationCurvesService curveService;
    private final FxUnitService unitService;

    @FXML
    private ChoiceBox<IDeviationCurve> cbDeviationCurve;

    @FXML
    private ChoiceBox<String> cbArticle;

    @FXML
    private TextField tfCurveId;

    @FXML
    private ChoiceBox<IntegerValueEnum> cbCompensationMethod;

    @FXML
    private QuantifiedDouble qtCurveTemperature;

    @FXML
    private QuantifiedDouble qtPulseFactor;

    @FXML
    private QuantifiedDouble qtFlowmeterCutOff;

    @FXML
    private QuantifiedDouble qtFlowmeterSaturation;

    @FXML
    private ChoiceBox<IntegerValueEnum> cbFlowMeterFrequency;

    @FXML
    private CheckBox cbUpdateRevision;

    @FXML
    private Pane pnUpdate;

    @FXML
    private Label lbHint;

    @FXML
    private HBox graph;
    
    @FXML
    private GridPane gpParams;

    @FXML
    private VBox vbCenter;

    @FXML
    private VBox vbTop;

    @FXML
    private Button btnSaveCurve;

    @FXML
    private Button btnLoadCurve;

    //Catched services
    private SuperProgProfessionalLicense license;
    /**
     * Cached when the object is built. initialize reads it to fill cbDeviationCurve and to attach
     * updateListener.
     */
    private CurveStorageService storageService;

    //some tmp Variables
    private ListChangeListener<IDeviationCurve> updateListener;
    /**
     * Kept from storageService.getDeviationCurves() during initialize.
     */
    private ObservableList<IDeviationCurve> curves;
    /**
     * Created in initialize. selectCurveInUiThread fills it with the service's data points.
     */
    private DeviationGraph gr;

    @FXML
    private void loadCustomCurveClicked(final ActionEvent event) {
        // The dialog has no owner window. If the user cancels, path is null and nothing is loaded.
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(translator.getString(DEVIATIONCURVE_LOAD_CURVE));
        fileChooser.setSelectedExtensionFilter(new FileChooser.ExtensionFilter("XML - eXtendable Markup Language (.xml)", "*.xml"));

        final File path = fileChooser.showOpenDialog(null);
        if (path != null) {
            curveService.loadCustomCurveFrom(path);
            // Selecting the newly loaded custom curve with a null article makes the service pick
            // the article. The service's modification events then refresh this view.
            curveService.select(curveService.getCustomCurve(), null);
        }
    }

    @FXML
    private void saveCustomCurveClicked(final ActionEvent event) {
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(translator.getString(DEVIATIONCURVE_SAVE_CURVE));
        fileChooser.setSelectedExtensionFilter(new FileChooser.ExtensionFilter("XML - eXtendable Markup Language (.xml)", "*.xml"));

        // Cancelling leaves path null, so nothing is written.
        final File path = fileChooser.showSaveDialog(null);
        if (path != null) {
            curveService.saveCustomCurveTo(path);
        }
    }

    /**
     * Receives the services that initialize needs. license may be null, and the license bindings
     * treat null as no valid license.
     */
    public CurvesEditor(final DeviationCurvesService curveService, final CurveStorageService curveStorageSrv,
            final SuperProgProfessionalLicense license, final TranslatorFactoryService translatorFactory,
            final FxUnitService unitService) {
        super();
        this.curveService = curveService;
        this.unitService = unitService;
        this.license = license;
        this.storageService = curveStorageSrv;
        this.translator = translatorFactory.getTranslator(getClass());
        // Must stay after the field assignments, because initialize reads curveService,
        // unitService, license, storageService and translator.
        FxUtils.loadFxml(this, translator.getCurrentBundle());
    }

    @FXML
    public void initialize() {

        //======================= First: Formattings ==========================
        qtPulseFactor.setFormat("0.000000");
        // '#' digits drop trailing zeros, so cut-off and saturation show up to six decimals. The
        // pulse factor always shows exactly six.
        qtFlowmeterCutOff.setFormat("0.######");
        qtFlowmeterSaturation.setFormat("0.######");

        qtCurveTemperature.setUnitService(unitService);
        qtPulseFactor.setUnitService(unitService);
        qtFlowmeterCutOff.setUnitService(unitService);
        qtFlowmeterSaturation.setUnitService(unitService);

        // Created with no dependencies, so it is evaluated once and does not follow later changes
        // to the license. proLicense behaves the same way.
        final BooleanBinding prividexLicense = Bindings
                .createBooleanBinding(() -> license != null && SonEdition.PRIVIDEX.equals(license.getEdition())
                        && license.getStatus() == SonLicenseStatus.VALID);

        final BooleanBinding proLicense = Bindings.createBooleanBinding(
                () -> license != null && license.getStatus() == SonLicenseStatus.VALID);

        final BooleanBinding compensation = curveService.isCompensationOn();

        // Is editable when DeviceNOTSealed or Prividex-Edition
        final BooleanBinding prividexOrNotSealed = prividexLicense.or(curveService.isDeviceSealed().not());

        // Is Editable when Curve is selectable or Prividex
        final BooleanBinding curveSelectable = prividexLicense.or(curveService.isCurveSelectable());
        // The compensation method can be changed only when the curve is selectable or the license
        // is a valid PRIVIDEX edition.
        cbCompensationMethod.disableProperty().bind(curveSelectable.not());
        
        cbUpdateRevision.disableProperty().bind(proLicense.and(updatePossible).not());
        pnUpdate.setVisible(false);

        qtPulseFactor.editableProperty().bind(curveSelectable);

        qtFlowmeterCutOff.editableProperty().bind(prividexOrNotSealed);
        qtFlowmeterSaturation.editableProperty().bind(prividexOrNotSealed);
        cbFlowMeterFrequency.disableProperty().bind(curveSelectable.not());
        // These copy the service's current values into the fields before the bindings below
        // attach.
        qtCurveTemperature.valueProperty().setValue(curveService.temperatureProperty().get());
        qtPulseFactor.valueProperty().setValue(curveService.pulseFactorProperty().get());
        qtFlowmeterCutOff.valueProperty().setValue(curveService.flowCutoffProperty().get());
        qtFlowmeterSaturation.valueProperty().setValue(curveService.flowSaturationProperty().get());
        qtFlowmeterSaturation.addInfinity();
        
        gr = new DeviationGraph(translator);
        gr.prefWidthProperty().bind(graph.widthProperty());
        gr.disableProperty().bind(compensation.not());
        // setEditable is not a property binding, so the current value is applied now and the
        // listener follows later changes.
        gr.setEditable(curveSelectable.get());
        curveSelectable.addListener((observable, oldValue, newValue) -> gr.setEditable(newValue));
        graph.prefWidthProperty().bind(vbTop.widthProperty().subtract(50));
        graph.getChildren().add(gr);
        graph.visibleProperty().bind(compensation);

        // The curve choice, article choice, and load and save buttons are usable only when
        // compensation is on and the curve is selectable.
        cbDeviationCurve.disableProperty().bind(compensation.and(curveSelectable).not());
        cbArticle.disableProperty().bind(compensation.and(curveSelectable).not());
        btnLoadCurve.disableProperty().bind(compensation.and(curveSelectable).not());
        btnSaveCurve.disableProperty().bind(compensation.and(curveSelectable).not());
        qtCurveTemperature.setEditable(curveSelectable.get());
        qtCurveTemperature.editableProperty().bind(curveSelectable);

        curveService.bindCompensationMethod(cbCompensationMethod);
        curveService.bindFlowMeterFrequency(cbFlowMeterFrequency);

        tfCurveId.textProperty().bind(curveService.identificationStringProperty());
        qtCurveTemperature.valueProperty().bindBidirectional(curveService.temperatureProperty());
        qtCurveTemperature.getPhysicalUnitProperty().bindBidirectional(curveService.temperatureProperty().getPhysicalUnitProperty());

        qtPulseFactor.valueProperty().bindBidirectional(curveService.pulseFactorProperty());
        qtPulseFactor.getPhysicalUnitProperty().bindBidirectional(curveService.pulseFactorProperty().getPhysicalUnitProperty());

        qtFlowmeterCutOff.valueProperty().bindBidirectional(curveService.flowCutoffProperty());
        // The cut-off and saturation units are bound one way, so the service decides them.
        // Temperature and pulse factor units are bound both ways.
        qtFlowmeterCutOff.getPhysicalUnitProperty().bind(curveService.flowCutoffProperty().getPhysicalUnitProperty());

        qtFlowmeterSaturation.valueProperty().bindBidirectional(curveService.flowSaturationProperty());
        qtFlowmeterSaturation.getPhysicalUnitProperty().bind(curveService.flowSaturationProperty().getPhysicalUnitProperty());

        // When Curve-Field changes, select the curve with its first article
        cbDeviationCurve.getSelectionModel().selectedItemProperty().addListener((observable, oldCurve, newCurve) -> {
            if (newCurve != null) {
                String article = null;
                if (newCurve.getArticles().size() > 0) {
                    article = newCurve.getArticles().iterator().next();
                }
                if (!blockUpdate) {
                    curveService.select(newCurve, article);
                }
            }
        });

        // When Article-Field changes, select the right Article
        cbArticle.getSelectionModel().selectedItemProperty().addListener((observable, oldArticle, newArticle) -> {
            // An article alone is not enough: a curve must also be selected, and that curve is
            // sent together with the new article.
            if (newArticle != null && !blockUpdate && cbDeviationCurve.getSelectionModel().getSelectedItem() != null) {
                curveService.select(cbDeviationCurve.getSelectionModel().getSelectedItem(), newArticle);
            }
        });       

        final String FR_INOX_TRANSLATED = translator.getString(FR_INOX_KEY);
        final String FR_ACIER_TRANSLATED = translator.getString(FR_ACIER_KEY);
        final String FR_FONTE_TRANSLATED = translator.getString(FR_FONTE_KEY);
        final String FR_LAITON_TRANSLATED = translator.getString(FR_LAITON_KEY);

        // Only the displayed text changes. The name replacements run in the order inox, acier,
        // fonte, laiton on the curve's own name.
        cbDeviationCurve.setConverter(new StringConverter<IDeviationCurve>() {

            @Override
            public String toString(final IDeviationCurve c) {
                return c.getName().replaceAll(FR_INOX_TEXT, FR_INOX_TRANSLATED)
                        .replaceAll(FR_ACIER_TEXT, FR_ACIER_TRANSLATED).replaceAll(FR_FONTE_TEXT, FR_FONTE_TRANSLATED)
                        .replaceAll(FR_LAITON_TEXT, FR_LAITON_TRANSLATED);
            }

            @Override
            public IDeviationCurve fromString(final String string) {
                return null;
            }

        });
        // Organize the width of the parameter-part
        gpParams.prefWidthProperty().bind(widthProperty().subtract(pnUpdate.widthProperty()).subtract(40));
        // Binding a prefWidth alone does not re-layout the grid right away, so each change asks
        // the parent for a layout pass.
        gpParams.prefWidthProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {
                LOG.debug("New gpParams is {}", newValue.doubleValue()); //$NON-NLS-1$
                LOG.debug("New pnUpdate is {}", pnUpdate.widthProperty().get()); //$NON-NLS-1$
                LOG.debug("New width is {}", widthProperty().get()); //$NON-NLS-1$
                gpParams.getParent().layout();
            }
        });

        // The choice box shows the storage list itself. Removing or adding items in
        // selectCurveInUiThread therefore changes that list.
        cbDeviationCurve.setItems(storageService.getDeviationCurves());
        curves = storageService.getDeviationCurves();

        // Shows the service's current curve once at start. Afterwards, only the listeners below
        // refresh the view.
        selectCurve();

        // when curve is modified, reselect it
        curveService.curveModifiedProperty().addListener((observable, oldValue, modified) -> {
            if (modified) {
                selectCurve();
            }
        });

        // Kept in a field so unregisterAll can detach it. Without unregisterAll, the storage list
        // keeps this editor alive and keeps calling it.
        updateListener = new ListChangeListener<IDeviationCurve>() {
            @Override
            public void onChanged(final Change<? extends IDeviationCurve> c) {
                if (!blockUpdate) {
                    selectCurve();
                }
            }
        };
        storageService.getDeviationCurves().addListener(updateListener);

        // Follows whether the window holding this node is showing, and rebinds when the scene or
        // the window is replaced. A node gets its scene after it is built, so both listeners are
        // needed.
        final BooleanProperty showing = new SimpleBooleanProperty();
        final ChangeListener<Window> windowListener = (observable, oldWindow, newWindow) -> {
            showing.unbind();
            if (newWindow != null) {
                showing.bind(newWindow.showingProperty());
            } else {
                showing.set(false);
            }
        };
        final ChangeListener<Scene> sceneListener = (observable, oldScene, newScene) -> {
            showing.unbind();
            if (oldScene != null) {
                oldScene.windowProperty().removeListener(windowListener);
            }
            if (newScene == null) {
                showing.set(false);
            } else {
                newScene.windowProperty().addListener(windowListener);
                if (newScene.getWindow() == null) {
                    showing.set(false);
                } else {
                    showing.bind(newScene.getWindow().showingProperty());
                }

            }
        };
        sceneProperty().addListener(sceneListener);
        // Listeners fire only on changes, so the state at this moment is applied here by hand.
        if (getScene() == null) {
            showing.set(false);
        } else {
            getScene().windowProperty().addListener(windowListener);
            if (getScene().getWindow() == null) {
                showing.set(false);
            } else {
                showing.bind(getScene().getWindow().showingProperty());
            }
        }

        // Runs once, the first time the window is shown. It re-lays out the editor and puts focus
        // on the curve id field. alreadyCalled prevents it from running again when the window is
        // hidden and shown again.
        showing.addListener(new ChangeListener<Boolean>() {
            boolean alreadyCalled = false;

            @Override
            public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue,
                    final Boolean newValue) {
                if (newValue && !alreadyCalled) {
                    LOG.debug("showing changed, redo layout"); //$NON-NLS-1$
                    layout();
                    tfCurveId.requestFocus();
                    this.alreadyCalled = true;
                }
            }
        });

    }

    /**
     * Detaches only the storage list listener. The bindings and listeners on curveService stay.
     */
    public void unregisterAll() {
        storageService.getDeviationCurves().removeListener(updateListener);
    }

    /**
     * this method can be called in every thread
     */
    private void selectCurve() {
        // Off the FX thread the work is queued with runLater, so the caller returns before the
        // view changes.
        LOG.debug("Select curve with id {} ({})", curveService.identificationStringProperty().get(),
                curveService.identificationProperty().get()); //$NON-NLS-1$
        if (Platform.isFxApplicationThread()) {
            selectCurveInUiThread();
        } else {
            Platform.runLater(new Runnable() {

                @Override
                public void run() {
                    selectCurveInUiThread();
                }
            });
        }
    }

    /**
     * Only to be called from the ui thread !!!
     */
    private void selectCurveInUiThread() {
        // The method changes controls and blockUpdate, and both are meant to be used only on the
        // FX application thread.
        if (!Platform.isFxApplicationThread()) {
            throw new RuntimeException("Can be called only form app thread");
        }
        // Looks for a list entry with the same id and version as the service's curve. If none
        // matches, it falls back to the service's custom curve, which may be null.
        final long curveIdentification = curveService.identificationProperty().get();
        final IDeviationCurve selected = cbDeviationCurve.getItems().stream()
                .filter(curve -> isSameCurve(curveIdentification, curve.getIdentification())).findFirst()
                .orElse(curveService.getCustomCurve());

        // Set before the boxes are touched, so their listeners do not send these programmatic
        // selections back to the service.
        blockUpdate = true;
        // The label lets the article search end both the loop and this if block as soon as one
        // article is selected.
        loop: if (selected != null && selected.getArticles() != null) {
            cbArticle.setItems(FXCollections.observableArrayList(selected.getArticles()));

            for (final String article : selected.getArticles()) {
                final IFlowMeterInfo fm = selected.getFlowMeterInformation(article);
                if (fm == null) {
                    continue;
                }
                LOG.debug("Looking FM: {}, pn {}", fm.getArticle(), fm.getPN()); //$NON-NLS-1$
                LOG.debug("I have FM: {}, pn {}", curveService.flowmeterTypeProperty().get(), curveService.flowmeterPnProperty().get()); //$NON-NLS-1$
                // An article matches when its flow meter type equals the service's flowmeterType
                // and its PN equals flowmeterPn. Entries with no flow meter information or no type
                // are skipped.
                if (fm.getArticle() == null || !fm.getArticle().equals(curveService.flowmeterTypeProperty().get())
                        || fm.getPN() != curveService.flowmeterPnProperty().get()) {
                    continue;
                }
                cbArticle.getSelectionModel().select(article);
                LOG.debug("Select: {}", article); //$NON-NLS-1$
                break loop;
            }
        }

        // Compared with 0, isSameCurve is true when the id part and the version part are both 0,
        // for example for 0 to 999. In that case every entry whose name contains "CUSTOM" is
        // removed, and the selected curve is added back, so the list holds a single custom entry.
        if (isSameCurve(curveIdentification, 0L)) {
            cbDeviationCurve.getItems().removeIf(c -> c.getName().contains("CUSTOM")); //$NON-NLS-1$

            if (selected != null) {
                cbDeviationCurve.getItems().add(selected);
            }
        }

        // With no match and no custom curve, the choice box shows nothing.
        if (selected == null) {
            cbDeviationCurve.getSelectionModel().clearSelection();
        } else {
            cbDeviationCurve.getSelectionModel().select(selected);
        }

        // Cleared only after both boxes are set. From here on, user changes reach the service
        // again.
        blockUpdate = false;

        final ObservableList<DataPoint> dataPoints = curveService.getDataPoints();

        // When the service has no points, the graph keeps the points it showed before.
        if (dataPoints == null || dataPoints.isEmpty()) {
            // do nothing
        } else {
            gr.setDataItems(dataPoints);
        }
    }

    /**
     * Compares the curve id (above 10^6) and version (thousands digits) of two identifications.
     */
    private Boolean isSameCurve(final long identification1, final long identification2) {
    	LOG.debug("compare curve {} with {} ",identification1,identification2); //$NON-NLS-1$
    	// Integer division splits the identification into parts. For 12345678, the id is
    	// 12345678/1000000 = 12 and the version is 12345678/1000 % 1000 = 345. The last three
    	// digits, 678, are not compared.
    	int id1 = (int) (identification1 / 1000000);
        final int version1 = (int) (identification1 / 1000 % 1000);
        int id2 = (int) (identification2 / 1000000);
        final int version2 = (int) (identification2 / 1000 % 1000);
        return id1 == id2 && version1 == version2;
    }

    private Boolean isSameRevision(final long identification1, final long identification2) {
    	//TODO missing implementation
       return false;
    }

}
