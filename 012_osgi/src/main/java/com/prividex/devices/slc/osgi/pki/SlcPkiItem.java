/*
 * Wraps one shared PKI slot object as a details row, translating its name and exposing the
 * configurator that the configurator factory supplies for it. The constructor also passes the data
 * connection to slot objects that accept one, which is what lets the slot read device records
 * later.
 */
package com.prividex.devices.slc.osgi.pki;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.security.pki.api.PkiItem;
import com.prividex.osgi.security.pki.ui.PkiConfigurator;
import com.prividex.osgi.security.pki.ui.PkiItemConfiguratorFactory;

import java.util.ArrayList;
import java.util.Collection;

public class SlcPkiItem implements DetailsItem<PkiItem> {

	PkiConfigurator<PkiItem> myConfigurator = null;
	Collection<Configurator<PkiItem>> myConfigurators = new ArrayList<>(1);

	private SuperlinkCDataConnection myConn;
	private PkiItem myPkiItem;

	private FxUnitService unitService;

	private Translator translator;
	
	private PkiItemConfiguratorFactory slotConfiguratorFactory;

	private TranslatorFactoryService translatorFactory;

	public SlcPkiItem(PkiItem slot, SuperlinkCDataConnection myConn,
			TranslatorFactoryService tf, FxUnitService unitService,
			PkiItemConfiguratorFactory slotConfiguratorFactory) {
		this.myPkiItem = slot;
		this.translatorFactory = tf;
		// The translator is looked up by the slot object's class, so the slot's name key is
		// resolved in that class's translations.
		this.translator = tf.getTranslator(slot.getClass());

		this.myConn = myConn;
		this.unitService = unitService;
		this.slotConfiguratorFactory = slotConfiguratorFactory;
		
		// Slot objects are static singletons in SlcPkiItems, so this call sets the connection
		// shared by every wrapper of that slot.
		if (myPkiItem instanceof SlcPkiItems.SlcConnectionConsumer) {
			((SlcPkiItems.SlcConnectionConsumer) myPkiItem).accept(myConn);
		}
	}

	public String getName() {
		return translator.getString(myPkiItem.getName());
	}

	@Override
	public Collection<Configurator<PkiItem>> getConfigurators() {
		// Filled once with the configurator current at the first call; a later
		// setCurrentConfigurator does not change this collection.
		if (myConfigurators.size() == 0) {
			myConfigurators.add(getCurrentConfigurator());
		}
		return myConfigurators;
	}

	@Override
	public Configurator<PkiItem> getCurrentConfigurator() {

		// The factory is asked only once per row, and the result is cached until
		// setCurrentConfigurator replaces it.
		if (myConfigurator == null) {
			myConfigurator = slotConfiguratorFactory.getConfigurator(
					myPkiItem);
		}
		return myConfigurator;
	}

	public String getTypeName() {
		return getCurrentConfigurator().getName();
	}

	public String getConfiguration() {
		return getCurrentConfigurator().getConfigurationString();
	}


	@Override
	public void setCurrentConfigurator(Configurator<PkiItem> configurator) {
		// Throws ClassCastException if the given configurator is not a PkiConfigurator.
		myConfigurator = (PkiConfigurator<PkiItem>) configurator;
		
	}

}
