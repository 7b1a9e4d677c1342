/*
 * Presents a plain SuperCal731 tariff with a given name and index as a details item. It lazily
 * creates one Sc5TariffConfigurator, which reads this tariff's index to pick its meter records,
 * and makes it the default current configurator. Its configuration and output texts are translated
 * fixed messages rather than values read from the meter.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.tariffs.api.Tariff;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.DetailsItem;

import java.util.ArrayList;
import java.util.Collection;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class SuperCal731Tariff extends Supercal5BaseTariff implements DetailsItem<Tariff> {

	@TranslationKey("N/A")
	private static final String KEY_N_A = "key.na";
	
	/**
	 * The %s placeholder receives the tariff name in getConfiguration.
	 */
	@TranslationKey("%s tariff has no configuration")
	private static final String KEY_TARIFF_HAS_NO_CONFIGURATION = "key.tariffhasnoconfiguration";
	
	

	private final String name;

	private final StringProperty configuration = new SimpleStringProperty(""); //$NON-NLS-1$

	private Configurator<Tariff> myConfigurator;

	private Collection<Configurator<Tariff>> myConfigurators = new ArrayList<>(2);

	private Supercal731DataConnection dataConn;

	private FxUnitService unitService;

	private TranslatorFactoryService tfs;

	private Translator translator;

	public SuperCal731Tariff(Supercal731DataConnection conn, FxUnitService unitService, String name, int index,
	    TranslatorFactoryService tfs) {
		super(index);
		this.name = name;
		dataConn = conn;
		this.unitService = unitService;
		this.tfs = tfs;
		// The translator is looked up for the runtime class, so a subclass uses its own
		// translations.
		this.translator = tfs.getTranslator(getClass());
	}

	@Override
	public String getName() {
		return name;
	}

	private void updateConfigurationValue() {
		StringBuilder sb = new StringBuilder();
		configuration.set(sb.toString());
	}

	@Override
	public Collection<Configurator<Tariff>> getConfigurators() {
		if (myConfigurators.size() == 0) {
			// The configurator is created once, and it reads this tariff's index and the data
			// connection's records in its constructor.
			myConfigurators.add(new Sc5TariffConfigurator(this, dataConn, unitService));
		}
		return myConfigurators;
	}

	@Override
	public Configurator<Tariff> getCurrentConfigurator() {
		if (myConfigurator == null) {
			setCurrentConfigurator(getConfigurators().iterator().next());
		}
		return myConfigurator;
	}

	@Override
	public void setCurrentConfigurator(Configurator<Tariff> configurator) {
		myConfigurator = configurator;
	}

	@Override
	public String getConfiguration() {

		// With the annotated text and the name T1, this gives "T1 tariff has no configuration".
		return String.format(translator.getString(KEY_TARIFF_HAS_NO_CONFIGURATION), getName());

	}
	public String getOutput() {
		// The output is always the translated N/A text.
		return translator.getString(KEY_N_A);
	}

}
