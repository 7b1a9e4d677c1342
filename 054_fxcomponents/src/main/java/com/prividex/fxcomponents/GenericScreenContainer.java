/*
 * Hosts child screens as non-closable tabs in one TabbedContainer, and is itself exposed as a
 * single named, weighted content whose node is that container. Screens arrive through setContent
 * and leave through unsetContent, and both defer their work to the JavaFX thread. There, createTab
 * builds a tab, records it in the screens map and inserts it at an index chosen from the weights
 * of the existing tabs. The screens map is the shared state that links each tab back to its
 * screen, so the adapted tab list and selection property present NamedContent instead of Tab. The
 * display name is resolved lazily and cached.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.ObjectPropertyAdapter;
import com.prividex.fxcomponents.utils.ObservableListAdapter;
import com.prividex.fxcomponents.utils.WeightedIndex;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.security.InvalidParameterException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;

public abstract class GenericScreenContainer<T extends NamedContent> implements NamedContent {

    /**
     * Keyed by screen, so a screen that already has an entry is never given a second tab.
     */
    protected final Map<NamedContent, Tab> screens = new ConcurrentHashMap<>();
    protected final TabbedContainer tabContainer = new TabbedContainer(new EmptyPane("Empty Placeholder"));

    // Tabs are exposed as the NamedContent they were created for
    protected final ObservableListAdapter<NamedContent> namedContentsList = new ObservableListAdapter<>(
            tabContainer.getTabs(), p -> lookupNamedContentOfTab(p));

    /**
     * The selected tab is mapped back to its screen through the same map lookup, and is empty when
     * the tab has no entry.
     */
    protected final ObjectPropertyAdapter<NamedContent> selectedNamedContent = new ObjectPropertyAdapter<>(
            tabContainer.getSelectionModel().selectedItemProperty(), p -> lookupNamedContentOfTab(p));

    protected Logger logs;

    private String myName;
    private String myNameKey;
    private String myTranslatedName = null;

    protected String myIcon;
    protected int myPosition;
    private Translator t = null;

    @Override
    public String getName() {
        return translate(myName);
    }

    // Resolves the display name once and caches it
    private String translate(String key) {
        // Computed once and cached. The key argument is ignored: with a name key the translator
        // resolves getNameKey(), otherwise the plain name is used.
        if (myTranslatedName == null) {
            if (myNameKey != null) {
                if (t == null) {
                    TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
                    t = translatorFactory.getTranslator(getClass());
                }
                myTranslatedName = t.getString(getNameKey());

            } else {
                myTranslatedName = myName;
            }
        }
        return myTranslatedName;
    }

    public String getNameKey() {
        return myNameKey;
    }

    @Override
    public Node getContent() {
        return tabContainer;
    }

    @Override
    public int getWeight() {
        return myPosition;
    }

    protected GenericScreenContainer(Logger logger, String name, String icon, int position) {
        this(logger, name, icon, position, null);
    }

    protected GenericScreenContainer(Logger logger, String name, String icon, int position, String nameKey) {
        // At least one of name and key is required. With a name only, getName returns it
        // untranslated.
        if (name == null && nameKey == null)
            throw new InvalidParameterException("name or key have to be specified");
        logs = logger;
        myName = name;
        myIcon = icon;
        myPosition = position;
        myNameKey = nameKey;

    }

    public void activate(ComponentContext ctx) {
        // Screens bound before activation get their tabs here on the FX thread, and createTab
        // skips any that already have one.
        Platform.runLater(() -> {
            VBox.setVgrow(tabContainer, Priority.ALWAYS);
            HBox.setHgrow(tabContainer, Priority.ALWAYS);
            screens.keySet().forEach(this::createTab);
        });
    }

    
    protected void selectTab(NamedContent screen) {
        // Screens without a tab are ignored, and the selection itself is queued for a later FX
        // pulse.
        if (screens.containsKey(screen)) {
            Platform.runLater(() -> {
                Tab tab = screens.get(screen);
                tabContainer.select(tab);
            });
        }
    }

    public void setContent(T screen) {
        logs.debug("In " + this + " setContent " + screen);
        if (tabContainer != null) {
            Platform.runLater(() -> createTab(screen));
        }
    }

    public void unsetContent(T screen) {
        logs.debug("In " + this + " unsetContent " + screen);
        Platform.runLater(() -> {
            // Only screens that received a tab are removed, which covers a setContent whose queued
            // creation failed.
            if (screens.get(screen) != null) {
                tabContainer.removeTab(screens.get(screen));
                screens.remove(screen);
            }
        });
    }

    /**
     * Linear scan that compares each entry's tab with equals, returning empty when no entry
     * matches.
     */
    private Optional<NamedContent> lookupNamedContentOfTab(Tab t) {
        for (Map.Entry<NamedContent, Tab> entry : screens.entrySet()) {
            if (entry.getValue().equals(t)) {
                return Optional.of(entry.getKey());
            }
        }
        return Optional.empty();
    }

    private static Integer getTabWeight(Tab t) {
        // Unboxes the weight that createTab stores on every tab it builds.
        return (int) t.getProperties().get("weight");
    }

    private void createTab(NamedContent s) {
        synchronized (screens) {
            if (screens.get(s) == null) {
                try {
                    logs.debug("In " + this + " createTab for " + s);
                    Tab t = new Tab(s.getName());
                    // Stored on the tab so WeightedIndex can compare existing tabs against the new
                    // screen's weight.
                    t.getProperties().put("weight", s.getWeight());
                    t.getProperties().put("screen", s);
                    t.setClosable(false);
                    t.setContent(s.getContent());
                    // Recorded before insertion so the list and selection adapters can resolve the
                    // tab as soon as the container holds it.
                    screens.put(s, t);
                    int index = WeightedIndex.get(tabContainer.getTabs(), GenericScreenContainer::getTabWeight,
                            s.getWeight());
                    tabContainer.addTab(index, t);
                    tabContainer.requestLayout();
                    // A screen placed first becomes the selected tab.
                    if (index == 0) {
                        selectTab(s);
                    }
                } catch (Exception e) {
                    // Exceptions from the screen's name or content are logged instead of
                    // propagated, so activate's loop continues with the remaining screens.
                    logs.error("screen threw exception", e);
                }
            }
        }
    }
}
