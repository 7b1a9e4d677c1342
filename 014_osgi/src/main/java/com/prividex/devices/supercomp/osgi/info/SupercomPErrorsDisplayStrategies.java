/*
 * Strategies for wiring the SupercomP error notification button and the error list to an M-Bus
 * data connection. Each default strategy registers a WarningRulesUtilty for the record keys of its
 * rule list, and that utility's callUpdate refreshes the component from the current records of
 * those keys. The custom subclasses override the alertRules and alertRulesKeys hooks to swap in
 * another rule list, whose keys are worked out once in their constructors. NoButtonStrategy leaves
 * the button untouched.
 */
package com.prividex.devices.supercomp.osgi.info;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.util.WarningRulesUtilty;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.rules.MbusRecordRule;

import java.util.List;
import java.util.Set;

import javafx.application.Platform;

public interface SupercomPErrorsDisplayStrategies {
    public interface NotificationButtonStrategy {
        void initialize(BufferedMBusDataConnection dataConnection, TranslatorFactoryService translatorFactoryService);
    }

    /**
     * A strategy for screens without a button: it registers nothing and leaves the button
     * unchanged.
     */
    static class NoButtonStrategy implements NotificationButtonStrategy {
        @Override
        public void initialize(BufferedMBusDataConnection dataConnection, TranslatorFactoryService translatorFactoryService) {
        }
    }

    static class DefaultNotificationButtonStrategy implements NotificationButtonStrategy {
        private final NotificationButton notificationButton;

        public DefaultNotificationButtonStrategy(NotificationButton notificationButton) {
            this.notificationButton = notificationButton;
        }

        @Override
        public void initialize(BufferedMBusDataConnection dataConnection, TranslatorFactoryService translatorFactoryService) {
            // The button neither opens on its own nor lets the user remove items. It changes only
            // through updateErrorItems.
            notificationButton.setAutoShow(false);
            notificationButton.setUserRemovable(false);

            // callUpdate re-reads the records for all rule keys on each call. The "this" passed to
            // register is the strategy, because the call sits outside the anonymous class body.
            new WarningRulesUtilty(dataConnection) {
                @Override
                public void callUpdate() {
                    notificationButton.updateErrorItems(dataConnection.getRecords(alertRulesKeys()).values(), alertRules(), translatorFactoryService);
                }
            }.register(alertRulesKeys(), this);
        }

        /**
         * An overridable hook. By default it returns the shared static list, so changes to that
         * list affect every default strategy.
         */
        protected List<MbusRecordRule<? extends TaskAlert>> alertRules() {
            return SupercomPErrorsDisplay.defaultRulesList;
        }

        protected Set<String> alertRulesKeys() {
            return SupercomPErrorsDisplay.defaultRulesListKeys;
        }

    }

    /**
     * Package-private, unlike NotificationButtonStrategy, so only this package can implement or
     * name it.
     */
    interface ErrorListStrategy {
        void initialize(BufferedMBusDataConnection dataConnection, TranslatorFactoryService translatorFactoryService, boolean showInactiveErrors);
    }

    static class DefaultErrorListStrategy implements ErrorListStrategy {
        private final SonErrorsListComponent errorsListComponent;

        public DefaultErrorListStrategy(SonErrorsListComponent errorsListComponent) {
            this.errorsListComponent = errorsListComponent;
        }

        @Override
        public void initialize(BufferedMBusDataConnection connection, TranslatorFactoryService translatorFactoryService, boolean showInactiveErrors) {
            // Built on the FX thread, as the Device page comes up on the SCR thread and the default
            // rules list that enableGenericMode sorts is shared with the main screen.
            Platform.runLater(() -> {
                // Fills the list once from the records now buffered, before the utility is
                // registered. Later changes come through callUpdate.
                errorsListComponent.initialize(connection.getRecords(alertRulesKeys()).values(), alertRules(), translatorFactoryService);
                // Enabled before the update listener is registered, so every later refresh runs in
                // generic mode.
                errorsListComponent.enableGenericMode(true);

                new WarningRulesUtilty(connection) {
                    @Override
                    public void callUpdate() {
                        // Each refresh passes showInactiveErrors as captured at initialize. The
                        // SupercomPDeviceDetails panel passes false.
                        errorsListComponent.updateErrorItems(connection.getRecords(alertRulesKeys()).values(), showInactiveErrors);
                    }
                }.register(alertRulesKeys(), this);
            });
        }

        protected List<MbusRecordRule<? extends TaskAlert>> alertRules() {
            return SupercomPErrorsDisplay.defaultRulesList;
        }

        protected Set<String> alertRulesKeys() {
            return SupercomPErrorsDisplay.defaultRulesListKeys;
        }
    }

    /**
     * The rule list is kept by reference, while its key set is computed once here. Rules added to
     * the list later are shown, but their keys are not registered.
     */
    static class CustomRulesListStrategy extends DefaultErrorListStrategy implements ErrorListStrategy {
        private final List<MbusRecordRule<? extends TaskAlert>> alertRules;
        private final Set<String> alertRulesKeys;

        public CustomRulesListStrategy(SonErrorsListComponent errorsListComponent, List<MbusRecordRule<? extends TaskAlert>> alertRules) {
            super(errorsListComponent);
            this.alertRules = alertRules;
            this.alertRulesKeys = SupercomPErrorsDisplay.extractRulesListKeys(alertRules);
        }

        /**
         * Overrides a protected hook with a public method, which Java allows because it widens
         * access.
         */
        @Override
        public List<MbusRecordRule<? extends TaskAlert>> alertRules() {
            return alertRules;
        }

        @Override
        public Set<String> alertRulesKeys() {
            return alertRulesKeys;
        }
    }

    /**
     * Like CustomRulesListStrategy, the keys are fixed at construction from rulesList, and the
     * button registers for those keys only.
     */
    static class CustomButtonRulesStrategy extends DefaultNotificationButtonStrategy implements NotificationButtonStrategy {
        private final List<MbusRecordRule<? extends TaskAlert>> rulesList;
        private final Set<String> rulesKeys;

        public CustomButtonRulesStrategy(NotificationButton notificationButton, List<MbusRecordRule<? extends TaskAlert>> rulesList) {
            super(notificationButton);
            this.rulesList = rulesList;
            this.rulesKeys = SupercomPErrorsDisplay.extractRulesListKeys(rulesList);
        }

        @Override
        public List<MbusRecordRule<? extends TaskAlert>> alertRules() {
            return rulesList;
        }

        @Override
        public Set<String> alertRulesKeys() {
            return rulesKeys;
        }
    }
}
