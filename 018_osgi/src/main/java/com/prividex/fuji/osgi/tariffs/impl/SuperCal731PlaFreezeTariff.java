/*
 * Presents a PLA output freeze tariff as a details item. It takes its display name from the
 * translated output, derives an index from the output number, and lazily creates a single
 * Sc5FreezeTariffConfigurator that also becomes the default current configurator. The
 * configuration text and the output label both come from the PLA service, which is asked for the
 * configuration string and for the output most similar to this tariff's own.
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

public class SuperCal731PlaFreezeTariff implements DetailsItem<Tariff> {

	private final String name;

	private final StringProperty configuration = new SimpleStringProperty(""); //$NON-NLS-1$

	private Configurator<Tariff> myConfigurator;

	private final Collection<Configurator<Tariff>> myConfigurators = new ArrayList<>(2);

	private final PlaServiceSc5 myPlaService;

	private final Supercal5PlaOutput myPlaOutput;

	private final int myIndex;

	private final Supercal731DataConnection dataConn;

	private final Translator translator;

	private final FxUnitService unitService;

	private final TranslatorFactoryService translatorFactory;

	public SuperCal731PlaFreezeTariff(Supercal731DataConnection conn, PlaServiceSc5 plaService,
			Supercal5PlaOutput plaOutput, FxUnitService unitService, TranslatorFactoryService translatorFactory) {
		super();

		this.unitService = unitService;
		this.translatorFactory = translatorFactory;
		this.translator = translatorFactory.getTranslator(SuperCal731PlaFreezeTariff.class);
		final Translator tr = translatorFactory.getTranslator(Supercal5PlaOutput.class);
		// The name is translated with the translator for Supercal5PlaOutput, not the one for this
		// class.
		name = tr.getString(plaOutput);
		dataConn = conn;
		myPlaService = plaService;
		myPlaOutput = plaOutput;
		// The index is the output's integer value plus one, so an output with value 3 gives index
		// 4, and a null output gives 0.
		if (myPlaOutput == null) {
			myIndex = 0;
		} else {
			myIndex = myPlaOutput.getIntegerValue() + 1;
		}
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
		// The configurator is created on the first call only, and later calls return the same
		// collection with its one configurator.
		if (myConfigurators.size() == 0) {
			myConfigurators.add(
					new Sc5FreezeTariffConfigurator(this, dataConn, myPlaService, unitService, translatorFactory));
		}
		return myConfigurators;
	}

	@Override
	public Configurator<Tariff> getCurrentConfigurator() {
		if (myConfigurator == null) {
			// Without an explicit choice, the first configurator becomes current and stays so.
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
		// instanceof is false for null, so a missing service leaves the result as N/A.
		if (myPlaService instanceof PlaServiceSc5)
			config = myPlaService.getOutputConfigString(myPlaOutput);

		return config;

	}

	public int getIndex() {
		return myIndex;
	}

	public Supercal5PlaOutput getPlaOutput() {
		return myPlaOutput;
	}
	public String getOutput() {
		final IntegerValueEnum tariffOutput = myPlaService.findSimilarOutput(myPlaOutput);

		// The similar output is mapped back to a Supercal5PlaOutput constant by its integer value,
		// and "---" is returned when none is found.
		return tariffOutput == null ? "---" //$NON-NLS-1$
				: Supercal5PlaOutput.fromIntegerValue(tariffOutput.getIntegerValue()).name();

	}

}
