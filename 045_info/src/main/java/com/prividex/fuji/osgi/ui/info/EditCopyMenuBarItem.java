/*
 * An OSGi declarative-services component that contributes one "Copy" entry to the application's
 * Edit menu. On activation it gets a translator for its own class and builds the JavaFX MenuItem
 * once, with the translated label and its weight stored in the item's properties. It then routes
 * the item's action to the main screen service. The menu framework reads the item through
 * getContent, getLocation and getWeight, and getMenuBarItems offers this object as the single
 * entry of its list.
 */
package com.prividex.fuji.osgi.ui.info;

import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuItem;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * immediate=true makes the runtime activate the component as soon as both mandatory references are
 * bound, not on first service lookup.
 */
@Component(immediate=true)
public class EditCopyMenuBarItem implements AppMenu,AppMenuBarContent {

	private static final Logger LOG = LoggerFactory
			.getLogger(EditCopyMenuBarItem.class);

	/**
	 * Null until activate runs, so getContent returns null before activation.
	 */
	MenuItem toplevel;

	/**
	 * Filled with this object on the first getMenuBarItems call.
	 */
	protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();

    private Translator translator;

    @Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    @Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
    MainScreen mainScreenService;

    /**
     * Key passed to the translator to get the item's label; the annotation carries the text "Copy"
     * for it.
     */
    @TranslationKey("Copy")
    public final String EDIT_COPY_KEY = "key.editcopy";


    @Activate
	public void activate(ComponentContext context) {

		LOG.info("Activate DetectDeviceMenuBarItem");

        // The null checks let a second activate on the same instance reuse the translator and the
        // item.
        if ( translator == null ) {
            translator = translatorFactory.getTranslator( EditCopyMenuBarItem.class );
        }

		if( toplevel == null ){
			LOG.info("Add menu");
			toplevel = new MenuItem(translator.getString(EDIT_COPY_KEY));
			// The weight is copied into the item's properties map under "weight", so code holding
			// only the MenuItem can read it.
			toplevel.getProperties().put("weight", getWeight());
			LOG.info("Added menu " + toplevel);
		}
		// Set outside the null check, so every activation points the handler at the currently
		// injected mainScreenService.
		toplevel.setOnAction( e -> mainScreenService.editCopy(e));
	}

	@Deactivate
	public void deactivate(ComponentContext context) {
	}

	@Override
	public String getName() {
		return "EditCopy";
	}

	@Override
	public MenuLocation getLocation() {
		return MenuLocation.Edit;
	}

	@Override
	public MenuItem getContent() {
		return toplevel;
	}

	@Override
	public int getWeight() {
		// Paste uses 12000, so the two items carry different weights.
		return 11000;
	}

	@Override
	public ObservableList<AppMenuBarContent> getMenuBarItems() {
		// The check keeps repeated calls from adding this object again, so the list holds exactly
		// one element.
		if (menuBarItems.isEmpty()) {
			menuBarItems.add(this);
		}
		LOG.info("Returned items count = " + menuBarItems.size());
		return menuBarItems;
	}

}
