/*
 * Presents a PLA output tariff as a details item built on Supercal5BaseTariff, with the base index
 * derived from the output number. It translates its name from the output and lazily creates one
 * Sc5PlaTariffConfigurator, which becomes the default current configurator. The PLA service
 * supplies the configuration string and the similar output. It also carries an allowHideCounters
 * flag that starts false and is only stored and returned here.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.tariffs.api.Tariff;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.supercal5.Supercal5PlaOutput;

import java.util.ArrayList;
import java.util.Collection;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class SuperCal731PlaTariff extends Supercal5BaseTariff implements DetailsItem<Tariff> {

	private final String name;

	private final StringProperty configuration = new SimpleStringProperty(""); //$NON-NLS-1$

	private Configurator<Tariff> myConfigurator;

	private final Collection<Configurator<Tariff>> myConfigurators = new ArrayList<>(2);

	private final PlaServiceSc5 myPlaService;

	private final Supercal5PlaOutput myPlaOutput;

	private final Supercal731DataConnection dataConn;

	private final Translator translator;

	private final FxUnitService unitService;

	private final TranslatorFactoryService translatorFactory;

	private boolean allowHideCounters = false;

	public SuperCal731PlaTariff(Supercal731DataConnection conn, PlaServiceSc5 plaService,
			Supercal5PlaOutput plaOutput, FxUnitService unitService, TranslatorFactoryService translatorFactory) {
		// The base index is the output's integer value plus one, so value 0 gives index 1, and a
		// null output gives 0.
		super(plaOutput==null?0:plaOutput.getIntegerValue()+1);

		this.unitService = unitService;
		this.translatorFactory = translatorFactory;
		this.translator = translatorFactory.getTranslator(SuperCal731PlaTariff.class);
		final Translator tr = translatorFactory.getTranslator(Supercal5PlaOutput.class);
		// Translated with the Supercal5PlaOutput translator, so the name follows the output.
		name = tr.getString(plaOutput);
		dataConn = conn;
		myPlaService = plaService;
		myPlaOutput = plaOutput;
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
		// Only the first call adds the configurator, and each later call returns the same
		// one-element collection.
		if (myConfigurators.size() == 0) {
			myConfigurators
					.add(new Sc5PlaTariffConfigurator(this, dataConn, myPlaService, unitService, translatorFactory));
		}
		return myConfigurators;
	}

	@Override
	public Configurator<Tariff> getCurrentConfigurator() {
		if (myConfigurator == null) {
			// The first configurator becomes current when none was chosen.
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

		String config = "N/A";

		// With a null service the result stays N/A instead of asking the service.
		PlaServiceSc5 plaService = myPlaService;
		if (plaService != null)
			config = plaService.getOutputConfigString(myPlaOutput);

		return config;

	}

	public Supercal5PlaOutput getPlaOutput() {
		return myPlaOutput;
	}
	public String getOutput() {
		final IntegerValueEnum tariffOutput = myPlaService.findSimilarOutput(myPlaOutput);

		// A found output is turned back into its Supercal5PlaOutput constant name by integer
		// value; otherwise the result is "---".
		return tariffOutput == null ? "---" //$NON-NLS-1$
				: Supercal5PlaOutput.fromIntegerValue(tariffOutput.getIntegerValue()).name();

	}

	public boolean getAllowHideCounters() {
		return allowHideCounters;
	}

	public void setAllowHideCounters(boolean allow) {
		allowHideCounters = allow;
	}

}
