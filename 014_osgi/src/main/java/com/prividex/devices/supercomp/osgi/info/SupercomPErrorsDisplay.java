/*
 * Defines the SupercomP warning rules shown by default and the set of M-Bus record keys those
 * rules read. It pairs one notification-button strategy with one error-list strategy. initialize
 * passes the data connection, and the translator factory, to the button strategy first and then to
 * the list strategy. The static rule list and key set are shared by every instance and by the
 * default strategies.
 */
package com.prividex.devices.supercomp.osgi.info;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter1InFraud;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter1Reversal;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter2InFraud;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter2Reversal;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPSlave1DecodeError;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPSlave1NoResponse;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPSlave2DecodeError;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPSlave2NoResponse;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPWiredMbusPower;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SupercomPErrorsDisplay {
    /**
     * Nine one-bit comparison rules, created once per class load and shared by every display and
     * by both default strategies.
     */
    static final List<MbusRecordRule<? extends TaskAlert>> defaultRulesList = Stream.<WarningRuleOneBitComparison>of(
        new WarningRuleSupercomPCounter1InFraud(), 
        new WarningRuleSupercomPCounter2InFraud(), 
        new WarningRuleSupercomPCounter1Reversal(), 
        new WarningRuleSupercomPCounter2Reversal(), 
        new WarningRuleSupercomPWiredMbusPower(), 
        new WarningRuleSupercomPSlave1NoResponse(), 
        new WarningRuleSupercomPSlave1DecodeError(), 
        new WarningRuleSupercomPSlave2NoResponse(), 
        new WarningRuleSupercomPSlave2DecodeError())
            .collect(Collectors.toList());

    /**
     * This depends on defaultRulesList being declared above it, because static fields initialize
     * in source order. Reversing the two would pass null here.
     */
    static final Set<String> defaultRulesListKeys = extractRulesListKeys(defaultRulesList);

    /**
     * Flattens each rule's key array into strings, and the Set removes duplicates. If two rules
     * both read key K, K appears once. An empty collection gives an empty set.
     */
    static Set<String> extractRulesListKeys(Collection<MbusRecordRule<? extends TaskAlert>> rulesList) {
        return rulesList.stream()
            .flatMap(r -> Arrays.stream(r.getRuleMbusKeys()))
            .map(Object::toString)
            .collect(Collectors.toSet());
    }

    private final SupercomPErrorsDisplayStrategies.NotificationButtonStrategy buttonStrategy;
    private final SupercomPErrorsDisplayStrategies.ErrorListStrategy listStrategy;
    private final TranslatorFactoryService translatorFactoryService;
    /**
     * Boxed from the constructor's boolean, so it is never null.
     */
    private final Boolean showInactiveErrors;

    public SupercomPErrorsDisplay(SupercomPErrorsDisplayStrategies.NotificationButtonStrategy buttonStrategy, SupercomPErrorsDisplayStrategies.ErrorListStrategy listStrategy, TranslatorFactoryService translatorFactoryService, boolean showInactiveErrors) {
        this.buttonStrategy = buttonStrategy;
        this.listStrategy = listStrategy;
        this.translatorFactoryService = translatorFactoryService;
        this.showInactiveErrors = showInactiveErrors;
    }

    /**
     * The button strategy is set up synchronously. The default list strategy defers its work to
     * the FX thread, so the list may fill in after this returns.
     */
    public void initialize(BufferedMBusDataConnection dataConnection) {
        buttonStrategy.initialize(dataConnection, translatorFactoryService);
        listStrategy.initialize(dataConnection, translatorFactoryService, showInactiveErrors);
    }


}
