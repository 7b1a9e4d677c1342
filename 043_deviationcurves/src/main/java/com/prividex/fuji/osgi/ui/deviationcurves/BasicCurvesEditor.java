/*
 * Builds the pane for showing and editing a deviation curve around a DeviationGraph. The
 * constructor loads the FXML layout, which injects the graph, vbTop and vbCenter containers that
 * initialize() then wires up. Whenever the service reports a modified curve, selectCurve() moves
 * the work onto the JavaFX application thread and hands the service's data points to the graph.
 * The graph is disabled while the service's compensation binding is false. A showing flag follows
 * the scene and window this pane sits in, so that a single extra layout pass runs the first time
 * the window appears.
 */
package com.prividex.fuji.osgi.ui.deviationcurves;

import com.prividex.deviationcurves.api.IDeviationCurve;
import com.prividex.fuji.osgi.deviationcurves.api.BasicDeviationCurvesService;
import com.prividex.fuji.osgi.deviationcurves.api.DataPoint;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicenseStatus;
import com.prividex.superprog.license.SuperProgProfessionalLicense;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse ist der Hauptscreen für das Bearbeiten/Anzeigen von Deviation-
 * Curves.
 */

@TranslationKey("com/prividex/fuji/osgi/ui/deviationcurves/views/BasicCurvesEditor.fxml")
public class BasicCurvesEditor extends BorderPane {

    private static final Logger LOG = LoggerFactory.getLogger(BasicCurvesEditor.class);

    /**
     * If currently the part is updated, some actions should not be done
     * therefore this temporary variable
     */
    private boolean blockUpdate = false;

    private BooleanProperty updatePossible = new SimpleBooleanProperty(false);

    private final Translator translator;
    private final BasicDeviationCurvesService curveService;
    private final FxUnitService unitService;

    /**
     * May be null, because the screen component injects it as an optional reference; the bindings
     * in initialize() then treat a null license as false.
     */
    private SuperProgProfessionalLicense license;

    /**
     * Listener for updating content if the curve list changes.
     */
    private ListChangeListener<IDeviationCurve> updateListener;

    /**
     * List of curves to select from.
     */
    private ObservableList<IDeviationCurve> curves;

    /**
     * Created in initialize() rather than in the constructor, because its container only exists
     * after the FXML has been loaded.
     */
    private DeviationGraph gr;

    @FXML
    private HBox graph;

    @FXML
    private VBox vbCenter;

    @FXML
    private VBox vbTop;

    @TranslationKey("Flow [Rev/s]")
    private static final String DEVIATIONCURVE_FLOW_REV = "key.dcflowrev";

    private static final String DEVIATIONCURVE_DEVIATION = "key.dcdeviation";

    /**
     * Sets the services and loads the view from FXML.
     */
    public BasicCurvesEditor(BasicDeviationCurvesService curveService,
            SuperProgProfessionalLicense licenseService, TranslatorFactoryService translator,
            FxUnitService unitService) {
        this.curveService = curveService;
        this.unitService = unitService;

        license = licenseService;

        // ---- Load this GUI from FXML file

        this.translator = translator.getTranslator(getClass());
        // The translator has to be assigned before this line, because its current bundle is passed
        // to the load, and the @FXML fields can only be used once the load has injected them.
        FxUtils.loadFxml(this, this.translator.getCurrentBundle());
    }

    @FXML
    public void initialize() {

        BooleanBinding compensation = curveService.isCompensationOn();

        // No dependencies are passed here, so the binding is never invalidated: its value is
        // computed on the first get and stays fixed even if the license status changes later. It
        // is true only for a PRIVIDEX edition with VALID status.
        BooleanBinding standardLicense = Bindings.createBooleanBinding(
                () -> (license == null ? false
                        : (SonEdition.PRIVIDEX.equals(license.getEdition())
                                && (license.getStatus() == SonLicenseStatus.VALID))),
                new Observable[] {});

        // Like the binding above, except that any edition qualifies as long as the status is
        // VALID.
        BooleanBinding superpragLicense = Bindings.createBooleanBinding(
                () -> (license == null ? false : (license.getStatus() == SonLicenseStatus.VALID)),
                new Observable[] {});

        gr = new DeviationGraph(translator, DEVIATIONCURVE_FLOW_REV, DEVIATIONCURVE_DEVIATION);
        gr.prefWidthProperty().bind(graph.widthProperty());

        // enable compensation curve editing if compensation can be used and otherwise disable it.
        gr.disableProperty().bind(compensation.not());

        gr.setEditable(true);

        // The widths are chained: for example, a vbTop width of 800 makes the graph box 750 wide,
        // and gr prefers the same 750.
        graph.prefWidthProperty().bind(vbTop.widthProperty().subtract(50));
        graph.getChildren().add(gr);

        // Reselects the curve on any list change unless blockUpdate is set.
        updateListener = new ListChangeListener<IDeviationCurve>() {

            @Override
            public void onChanged(Change<? extends IDeviationCurve> c) {

                if (!blockUpdate) {
                    selectCurve();
                }
            }
        };

        // A ChangeListener fires only when the boolean actually flips, so every flip of the
        // service flag, true to false as well as false to true, triggers a refresh.
        curveService.curveModifiedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                    Boolean newValue) {

                selectCurve();
            }
        });

        // Mirrors the showing property of whatever window currently holds this pane, and is
        // rebound whenever the scene or the window is replaced.
        BooleanProperty showing = new SimpleBooleanProperty();
        ChangeListener<Window> windowListener = (obs, oldWindow, newWindow) -> {
            // Unbinding has to come first, because calling set on a bound property throws.
            showing.unbind();
            if (newWindow != null)
                showing.bind(newWindow.showingProperty());
            else
                showing.set(false);
        };
        ChangeListener<Scene> sceneListener = (obs, oldScene, newScene) -> {
            showing.unbind();
            // Detaches from the old scene's window property so that a scene this pane has left no
            // longer drives the flag.
            if (oldScene != null)
                oldScene.windowProperty().removeListener(windowListener);
            if (newScene == null)
                showing.set(false);
            else {
                newScene.windowProperty().addListener(windowListener);
                if (newScene.getWindow() == null)
                    showing.set(false);
                else
                    showing.bind(newScene.getWindow().showingProperty());
            }
        };
        sceneProperty().addListener(sceneListener);
        // Covers the case where the pane already sits in a scene when initialize() runs, using the
        // same logic as sceneListener.
        if (getScene() == null)
            showing.set(false);
        else {
            getScene().windowProperty().addListener(windowListener);
            if (getScene().getWindow() == null)
                showing.set(false);
            else
                showing.bind(getScene().getWindow().showingProperty());
        }

        showing.addListener(new ChangeListener<Boolean>() {
            // Per-listener flag, so a layout is forced only the first time the window becomes
            // visible and not on later hide and show cycles.
            boolean alreadyCalled = false;

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue && !alreadyCalled) {
                    LOG.debug("showing changed, redo layout");
                    BasicCurvesEditor.this.layout();
                    alreadyCalled = true;
                }
            }
        });
    }

    /**
     * Releases registered listeners; currently there is nothing to release.
     */
    public void unregisterAll() {
    }

    /**
     * Selects the curve identified by the service and refreshes the view.
     */
    private void selectCurve() {
        LOG.debug("Select curve with id {} ({})", curveService.identificationStringProperty().get(),
                curveService.identificationProperty().get());

        // The service may notify from another thread, while graph updates must happen on the
        // JavaFX application thread.
        if (Platform.isFxApplicationThread()) {
            selectCurveInUiThread();
        }
        else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    selectCurveInUiThread();
                }
            });
        }
    }

    private void selectCurveInUiThread() {
        if (!Platform.isFxApplicationThread()) {
            throw new RuntimeException("Can be called only form app thread");
        }
        long curveIdentification;
        // If there is no identification property, 0 is used, which matches any curve whose id and
        // version are both 0.
        if (curveService.identificationProperty() != null) {
            curveIdentification = curveService.identificationProperty().get();
        }
        else {
            curveIdentification = 0;
        }

        // Takes the first curve whose id and version match; the revision is ignored.
        IDeviationCurve selected = curves == null ? null : curves.stream()
                .filter(curve -> isSameCurve(curveIdentification, curve.getIdentification())).findFirst().orElse(null);

        ObservableList<DataPoint> dataPoints = curveService.getDataPoints();
        // When the data points are null or empty, the graph is left unchanged and keeps showing
        // its previous items.
        if (dataPoints != null && !dataPoints.isEmpty()) {
            gr.setDataItems(dataPoints);
        }
    }

    /**
     * Worked example: 12034005 gives id 12 and version 34 (12034005 / 1000 = 12034, and 12034 %
     * 1000 = 34). It therefore equals 12034009, whereas 12035005 differs in version.
     */
    private Boolean isSameCurve(long identification1, long identification2) {
        LOG.debug("compare curve {} with {} ", identification1, identification2);
        // identification = id * 1000000 + version * 1000 + revision
        int id1 = (int) (identification1 / 1000000);
        int version1 = (int) ((identification1 / 1000) % 1000);

        int id2 = (int) (identification2 / 1000000);
        int version2 = (int) ((identification2 / 1000) % 1000);

        // The revision digits (identification % 1000) are never compared.
        return ((id1 == id2) && (version1 == version2));
    }

    private Boolean isSameRevision(long identification1, long identification2) {
        return false;
    }

}
