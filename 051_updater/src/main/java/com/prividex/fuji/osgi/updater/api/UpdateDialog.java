/*
 * Builds a software-update dialog with one component per update spec, and runs updates in the
 * background when the user clicks download on a single item or download-all. Each component
 * carries its spec as its attached object, which is how clicks are mapped back to specs and how
 * results find their components. update starts a fresh FxUpdateService whose task calls
 * UpdateService.update off the FX thread. On success the returned statuses are written back to the
 * components, and the dialog's downloading flag follows the service's running state.
 */
package com.prividex.fuji.osgi.updater.api;

import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fxcomponents.dialogs.SonDialogSoftwareUpdateAll;
import com.prividex.fxcomponents.dialogs.SonUpdateComponent;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.Node;

public class UpdateDialog {

    private final UpdateService updateService;
    private final TranslatorFactoryService translatorFactoryService;

    public UpdateDialog(UpdateService updateService, TranslatorFactoryService translatorFactoryService) {
        this.updateService = updateService;
        this.translatorFactoryService = translatorFactoryService;
    }

    /**
     * The translatorFactoryService parameter, not the field, is handed to the dialog and to each
     * component, while titles in updateUpdateComponentFromSpec use the field. The dialog is
     * returned with its handlers registered but is not shown here.
     */
    public SonDialogSoftwareUpdateAll<UpdaterProvider.UpdateItemSpecification<?, ?>> createUpdateDialog(Node parent,
                                                                                                        TranslatorFactoryService translatorFactoryService,
                                                                                                        StageService stageService,
                                                                                                        Set<UpdaterProvider.UpdateItemSpecification> updates) {
        SonDialogSoftwareUpdateAll<UpdaterProvider.UpdateItemSpecification<?, ?>> dialog = new SonDialogSoftwareUpdateAll(parent, translatorFactoryService);
        // Copies the stage service's stylesheets onto the dialog scene so the dialog is styled
        // like the rest of the application.
        dialog.getScene().getStylesheets().addAll(stageService.getStylesheets());

        // The map is keyed by name key so results can find their component later, and two specs
        // with the same name key make Collectors.toMap throw IllegalStateException. The key is
        // read from the attached object, which updateUpdateComponentFromSpec has just set.
        Map<String, SonUpdateComponent<UpdaterProvider.UpdateItemSpecification<?, ?>>> updateComponents = updates.stream()
                .map(spec -> updateUpdateComponentFromSpec(
                        new SonUpdateComponent<>(translatorFactoryService, spec.requiresClosingApplication()), spec))
                .collect(Collectors.toMap(c -> ((UpdaterProvider.UpdateItemSpecification) c.model().attachedObject()).getNameKey(), Function.identity()));
        // Replaces the dialog's list with the new components, which come out of the map in no
        // fixed order.
        dialog.model().updateComponents().setAll(updateComponents.values());

        // The handlers sit on the stage, so they receive the click events fired from components
        // inside it.
        dialog.getStage().addEventHandler(SonUpdateComponent.DOWNLOAD_CLICKED_EVENT_TYPE, event -> {
            SonUpdateComponent.DownloadClickedEvent downloadClickedEvent = event;
            SonUpdateComponent<UpdaterProvider.UpdateItemSpecification<?, ?>> component = (SonUpdateComponent<UpdaterProvider.UpdateItemSpecification<?, ?>>) downloadClickedEvent.getComponent();
            // A single click updates just that component's spec, passed as a one-entry map.
            update(Collections.singletonMap(component.model().attachedObject(), component), updateComponents, dialog);
        });

        dialog.getStage().addEventHandler(SonDialogSoftwareUpdateAll.DOWNLOAD_ALL_CLICKED_EVENT_TYPE, event -> {
            SonDialogSoftwareUpdateAll.DownloadAllClickedEvent downloadAllClickedEvent = event;
            // Only checked components are sent, so if none is checked the map is empty and the
            // update service receives an empty set.
            Map<UpdaterProvider.UpdateItemSpecification, SonUpdateComponent<UpdaterProvider.UpdateItemSpecification<?, ?>>> selectedItems =
                    dialog.model().updateComponents().stream()
                            .filter(c -> c.model().checkboxValueProperty().get())
                            .collect(Collectors.toMap(c -> (UpdaterProvider.UpdateItemSpecification) c.model().attachedObject(), Function.identity()));
            update(selectedItems, updateComponents, dialog);
        });
        return dialog;
    }

    private void update(Map<UpdaterProvider.UpdateItemSpecification, SonUpdateComponent<UpdaterProvider.UpdateItemSpecification<?, ?>>> selectedItems, Map<String, SonUpdateComponent<UpdaterProvider.UpdateItemSpecification<?, ?>>> updateComponents, SonDialogSoftwareUpdateAll<UpdaterProvider.UpdateItemSpecification<?, ?>> dialog) {
        // Marks the selected components as in progress at once, before the background work starts.
        selectedItems.values().forEach(updateComponent -> updateComponent.model().updateStatusProperty().set(SonUpdateComponent.UpdateStatus.IN_PROGRESS));
        // Each call gets a new service holding its own item set, so overlapping calls run
        // independently.
        FxUpdateService fxUpdateService = new FxUpdateService(selectedItems.keySet());

        fxUpdateService.setOnSucceeded(succeedEvent -> {
            Map<UpdaterProvider.UpdateItemSpecification, UpdaterProvider.ItemStatus> updateFeedback = fxUpdateService.getValue();

                // Reads each returned spec back into its component, which also clears the checkbox
                // and recomputes whether the component is disabled.
                updateFeedback.keySet().forEach(spec -> updateUpdateComponentFromSpec(updateComponents.get(spec.getNameKey()), spec));
                // UpdateServiceImpl returns the spec objects it was given as keys, so
                // selectedItems.get finds each component. For example, UPDATE_FAILED is shown as
                // FAILURE.
                updateFeedback.forEach((spec, status) -> selectedItems.get(spec).model().updateStatusProperty().set(itemStatusToUpdateStatus(status)));
        });

        // The dialog's downloading flag follows this service's running state, and a later call
        // rebinds it to the newer service.
        dialog.model().isDownloadingProperty().bind(fxUpdateService.runningProperty());
        fxUpdateService.start();
    }

    /**
     * UNKNOWN, NO_UPDATES and UPDATE_AVAILABLE fall through to the default and show as
     * NOT_STARTED.
     */
    private static SonUpdateComponent.UpdateStatus itemStatusToUpdateStatus(UpdaterProvider.ItemStatus status) {
        switch (status) {
            case UPDATING:
                return SonUpdateComponent.UpdateStatus.IN_PROGRESS;
            case UPDATE_FAILED:
                return SonUpdateComponent.UpdateStatus.FAILURE;
            case UPDATE_SUCCESS:
                return SonUpdateComponent.UpdateStatus.SUCCESS;
            default:
                return SonUpdateComponent.UpdateStatus.NOT_STARTED;
        }
    }

    /**
     * Fills a component from a spec and returns that same component, so it can be used inside the
     * stream map.
     */
    private SonUpdateComponent<UpdaterProvider.UpdateItemSpecification<?, ?>> updateUpdateComponentFromSpec(SonUpdateComponent<UpdaterProvider.UpdateItemSpecification<?, ?>> sonUpdateComponent, UpdaterProvider.UpdateItemSpecification<?, ?> spec) {
        // The translator is looked up by the spec's concrete class, and the name key is used as
        // the lookup key.
        sonUpdateComponent.model().titleProperty().set(translatorFactoryService.getTranslator(spec.getClass()).getString(spec.getNameKey()));
        // Only the changelog lines above the first heading at or below the current version are
        // kept. With current version 1.2 and headings V1.3 then V1.2, only the V1.3 section shows.
        sonUpdateComponent.model().changelogProperty().set(spec.getTruncatedChangeLog());
        sonUpdateComponent.model().latestVersionProperty().set(spec.getLatestVersion().version());
        sonUpdateComponent.model().currentVersionProperty().set(spec.getCurrentVersion().version());
        // The attached spec is what the dialog's maps and click handlers read back.
        sonUpdateComponent.model().setAttachedObject(spec);
        // Items without updates are disabled, and every other status leaves them enabled.
        sonUpdateComponent.model().disabledProperty().set(UpdaterProvider.ItemStatus.NO_UPDATES.equals(spec.getStatus()));
        sonUpdateComponent.model().checkboxValueProperty().set(false);
        return sonUpdateComponent;
    }

    /**
     * Runs UpdateService.update on a background thread and delivers its status map as the service
     * value.
     */
    private class FxUpdateService extends Service<Map<UpdaterProvider.UpdateItemSpecification, UpdaterProvider.ItemStatus>> {
        private final Set<UpdaterProvider.UpdateItemSpecification> updateItems;

        private FxUpdateService(Set<UpdaterProvider.UpdateItemSpecification> updateItems) {
            this.updateItems = updateItems;
        }

        @Override
        protected Task<Map<UpdaterProvider.UpdateItemSpecification, UpdaterProvider.ItemStatus>> createTask() {
            return new Task<Map<UpdaterProvider.UpdateItemSpecification, UpdaterProvider.ItemStatus>>() {
                @Override
                protected Map<UpdaterProvider.UpdateItemSpecification, UpdaterProvider.ItemStatus> call() {
                    return updateService.update(updateItems);
                }
            };
        }
    }
}
