/*
 * Checks that the FXML view of each listed controller loads against that controller and contains
 * every node the controller binds. The JavaFX toolkit is started once before the test. A single
 * FxmlViews.checkAll call then goes through every view/controller pair and appends one message per
 * problem to a shared list. The test passes only when that list stays empty, so one run reports
 * every broken view instead of stopping at the first.
 */
package com.prividex.fuji.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.FxmlViews;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Supercal 5 family's views: each loads onto its controller and holds every node the
 * controller binds (see FxmlViews). Needs the JavaFX toolkit (a display; the CI runs under Xvfb).
 */
class Supercal5ViewsTest {

    /**
     * Fully qualified controller names. Each view path is derived from the package and simple
     * name, so any controller added here needs its views/<SimpleName>.fxml in the same package.
     */
    private static final String[] CONTROLLERS = {
            "com.prividex.fuji.osgi.ui.info.supercal731.Supercal731Parameters",
            "com.prividex.fuji.osgi.ui.info.supercal731.Supercal731Data",
            "com.prividex.fuji.osgi.ui.info.supercal731.Supercal731MetParameters",
            "com.prividex.fuji.osgi.ui.info.supercal731.DeviceDetails",
            "com.prividex.fuji.osgi.ui.info.supercal731.Supercal731DisplayParameters",
            "com.prividex.fuji.osgi.ioline.supercal5.Sc5StateOutputCfgUI",
            "com.prividex.fuji.osgi.ioline.supercal5.Sc5StateCfgUI",
            "com.prividex.fuji.osgi.ioline.supercal5.Sc5TariffOutCfgUI",
            "com.prividex.fuji.osgi.ioline.supercal5.Sc5ImpulseCfgHeaderUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5MetCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5VdcPsCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.bacnet.Sc5StxBacNetModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.mbus.Sc5StxMbusModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5StxRadioModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.da.Sc5StxDaModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.lora.Sc5LoraParametersCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.lora.Sc5LoraModuleParameters",
            "com.prividex.fuji.osgi.hwmodule.supercal5.modbus.Sc5StxModbusModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.relay.Sc5RelayModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.input.Sc5InputModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5VacPsCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5InvalidHwModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5OmsRadioModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5EmptyHwModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5DCellPsCfgUI",
            "com.prividex.fuji.osgi.verify.impl.VerifyFlowmeterGrid",
            "com.prividex.fuji.osgi.pla.supercal5.Sc5EmptyStateOutputCfgUI",
            "com.prividex.fuji.osgi.pla.supercal5.Sc5PlaDateRangeCfgUI",
            "com.prividex.fuji.osgi.pla.supercal5.Sc5PlaListCfgUI",
            "com.prividex.fuji.osgi.pla.supercal5.Sc5PlaQuantifiedDoubleCfgUI",
            "com.prividex.fuji.osgi.pla.supercal5.Sc5PlaTimeRangeCfgUI",
    };

    @BeforeAll
    static void toolkit() throws Exception {
        // FXML that builds controls can only be loaded with the toolkit running, so it is started
        // once for the class before any view is loaded.
        FxToolkit.start();
    }

    /**
     * Each pair is {resource path, controller name}. For example,
     * com.prividex.fuji.osgi.pla.supercal5.Sc5PlaListCfgUI becomes
     * /com/prividex/fuji/osgi/pla/supercal5/views/Sc5PlaListCfgUI.fxml: the package with dots
     * turned into slashes, then views/, then the simple name.
     */
    @Test
    void everyViewHoldsTheNodesItsControllerBinds() throws Exception {
        // each controller's view is views/<its simple name>.fxml beside it
        String[][] views = Stream.of(CONTROLLERS).map(name -> new String[] {
                "/" + name.substring(0, name.lastIndexOf('.') + 1).replace('.', '/') + "views/"
                        + name.substring(name.lastIndexOf('.') + 1) + ".fxml", name }).toArray(String[][]::new);
        List<String> problems = new ArrayList<>();
        // checkAll reports through the list rather than by throwing, so every pair is checked even
        // after one fails.
        FxmlViews.checkAll(views, null, problems);
        // Comparing with an empty list makes a failure print all collected problems at once.
        assertEquals(List.of(), problems);
    }
}
