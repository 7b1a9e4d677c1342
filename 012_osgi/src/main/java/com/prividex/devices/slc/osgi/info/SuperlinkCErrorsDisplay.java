/*
 * Builds the Superlink C error list and error notification button from six fixed one-bit warning
 * rules, and keeps both filled from a buffered M-Bus data connection. The rule list and the set of
 * record keys derived from it are static, so every instance shares them. The constructor only
 * stores the widgets, the translator service and the inactive-errors flag. Nothing is filled until
 * initialize runs: it gives the records currently held for the rule keys to the list component,
 * then registers an updater for the same keys whose callUpdate refreshes both widgets.
 */
package com.prividex.devices.slc.osgi.info;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.util.WarningRulesUtilty;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.superlinkc.WarningRuleSuperlinkCIncompatiblePowerSupply;
import com.prividex.tasks.superlinkc.WarningRuleSuperlinkCInsufficentSupport;
import com.prividex.tasks.superlinkc.WarningRuleSuperlinkCInvalidTime;
import com.prividex.tasks.superlinkc.WarningRuleSuperlinkCPowerCut;
import com.prividex.tasks.superlinkc.WarningRuleSuperlinkCSimCardDefective;
import com.prividex.tasks.superlinkc.WarningRuleSuperlinkCSimCardMissing;
import javafx.application.Platform;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Error list and error button of the Superlink C, driven by its warning rules
 */
public class SuperlinkCErrorsDisplay {

    /**
     * Built once when the class loads. The array type is WarningRuleOneBitComparison, so only
     * rules of that kind can sit in this list. Both the list component and the button evaluate
     * records against it.
     */
    private static final List<MbusRecordRule<? extends TaskAlert>> rulesList =
            Stream.of(new WarningRuleOneBitComparison[]{
                    new WarningRuleSuperlinkCIncompatiblePowerSupply(),
                    new WarningRuleSuperlinkCInsufficentSupport(),
                    new WarningRuleSuperlinkCInvalidTime(),
                    new WarningRuleSuperlinkCPowerCut(),
                    new WarningRuleSuperlinkCSimCardDefective(),
                    new WarningRuleSuperlinkCSimCardMissing()}).collect(Collectors.toList());
    /**
     * Union of every rule's M-Bus keys as strings. Because it is a Set, a key named by two rules
     * is requested only once. It filters both getRecords calls and the update registration.
     */
    private static final Set<String> rulesListKeys =
            rulesList.stream()
                    .flatMap(r -> Arrays.stream(r.getRuleMbusKeys()))
                    .map(Object::toString)
                    .collect(Collectors.toSet());


    private final NotificationButton errorsButton;
    private final SonErrorsListComponent errorsListComponent;
    private final TranslatorFactoryService translatorFactoryService;
    /**
     * Used only on refreshes inside callUpdate; the first fill in initialize does not take it.
     */
    private final Boolean showInactiveErrors;

    public SuperlinkCErrorsDisplay(
            NotificationButton errorsButton,
            SonErrorsListComponent errorsListComponent,
            TranslatorFactoryService translatorFactoryService,
            Boolean showInactiveErrors) {
        this.errorsButton = errorsButton;
        this.errorsListComponent = errorsListComponent;
        this.translatorFactoryService = translatorFactoryService;
        this.showInactiveErrors = showInactiveErrors;
    }
    
    /**
     * The connection must already serve records for rulesListKeys. The first fill and the
     * registration both happen inside the same deferred block, so the FX thread runs them in that
     * order.
     */
    public void initialize(BufferedMBusDataConnection dataConnection) {
        // Deferred to the FX thread, as the Device page builds on the SCR thread and the rules
        // list that enableGenericMode sorts is shared with the main screen.
        Platform.runLater(() -> {
            errorsButton.setAutoShow(false);
            errorsButton.setUserRemovable(false);

            // This is the initial fill from a snapshot of the records held now. Later changes
            // arrive only through callUpdate.
            errorsListComponent.initialize(
                    dataConnection.getRecords(rulesListKeys).values(),
                    rulesList,
                    translatorFactoryService);
            errorsListComponent.enableGenericMode(true);

            // An anonymous updater bound to the same keys. The display itself is passed to
            // register alongside them.
            new WarningRulesUtilty(dataConnection) {
                @Override
                public void callUpdate() {
                    // The records are read once per update, so the list and the button are given
                    // the same snapshot.
                    Collection<IMbusRecord> localRecords = dataConnection.getRecords(rulesListKeys).values();
                    errorsListComponent.updateErrorItems(localRecords, showInactiveErrors);
                    errorsButton.updateErrorItems(localRecords, rulesList, translatorFactoryService);
                }
            }.register(rulesListKeys, this);
        });
    }
}
