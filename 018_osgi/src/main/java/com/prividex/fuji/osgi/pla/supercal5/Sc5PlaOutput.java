/*
 * Represents one PLA output of the device as an Sc5Output, adding its PLA output type, a
 * translated name and a set of configurators built on demand. getConfigurators first creates a
 * state configurator. It adds slow and fast pulse configurators only while the state configurator
 * does not report a tariff output. Later calls add or drop the pulse configurators as that report
 * changes. The type checks read the wrapped Supercal5PlaOutput.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5ImpulseOutConfigurator;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5IoLine;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5Output;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5StateOutputConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.PlaOutput;
import com.prividex.tasks.supercal5.Supercal5InputMode;
import com.prividex.tasks.supercal5.Supercal5PlaOutput;

import java.util.Collection;
import java.util.List;

public class Sc5PlaOutput extends Sc5Output implements PlaOutput {
	protected PlaServiceSc5 myPlaService;
	private Supercal5PlaOutput myPlaOutput;
	private TranslatorFactoryService translatorFactory;
	private Sc5StateOutputConfigurator stateConfigurator;
	private FxUnitService myUnitService;

	public Sc5PlaOutput(int i, Supercal731DataConnection myConn, PlaServiceSc5 plaService, Supercal5PlaOutput outputB1, TranslatorFactoryService translatorFactory, FxUnitService us) {
		super(i, myConn);
		myPlaService = plaService;
		myPlaOutput = outputB1;
		myUnitService = us;
		this.translatorFactory = translatorFactory;
	}

	public boolean inUse() {
		return false;
	}

	public boolean isTariffOutput() {
		return Supercal5PlaOutput.Supercal5PlaOutputType.TARIFF.equals(myPlaOutput.getType());
	}

	public boolean isHwOutput() {
		return Supercal5PlaOutput.Supercal5PlaOutputType.HARDWARE.equals(myPlaOutput.getType());
	}

	public boolean isStateOutput() {
		// A state output is a hardware output whose current configurator is the state
		// configurator.
		return Supercal5PlaOutput.Supercal5PlaOutputType.HARDWARE.equals(myPlaOutput.getType()) && getCurrentConfigurator() instanceof Sc5StateOutputConfigurator;
	}

	public List<Sc5PlaOutput> getLinkedOutput() {
		return null;
	}

	@Override
	public Supercal5PlaOutput getPlaOutput() {
		return myPlaOutput;
	}

	@Override
	public String getName() {
		// The display name is the translation of the wrapped PLA output value itself.
		return translatorFactory.getTranslator(Supercal5PlaOutput.class).getString(myPlaOutput);
	}

	public Collection<Configurator<Sc5IoLine>> getConfigurators() {
		// On the first call, builds the state configurator and, for a non-tariff output, the two
		// pulse configurators.
		if (myConfigurators.size() == 0) {
			stateConfigurator = new Sc5StateOutputConfigurator(this, myConn, myPlaService);
			myConfigurators.add(stateConfigurator);
			if (!stateConfigurator.isTariffOutput()) {
				myConfigurators.add(new Sc5ImpulseOutConfigurator(this, myConn, Supercal5InputMode.PULSE_INPUT_SLOW, translatorFactory, myUnitService));
				myConfigurators.add(new Sc5ImpulseOutConfigurator(this, myConn, Supercal5InputMode.PULSE_INPUT_FAST, translatorFactory, myUnitService));
			}
		} else if (myConfigurators.size() == 1 && getCurrentConfigurator() == stateConfigurator) {
			if (!stateConfigurator.isTariffOutput()) {
				myConfigurators.add(new Sc5ImpulseOutConfigurator(this, myConn, Supercal5InputMode.PULSE_INPUT_SLOW, translatorFactory, myUnitService));
				myConfigurators.add(new Sc5ImpulseOutConfigurator(this, myConn, Supercal5InputMode.PULSE_INPUT_FAST, translatorFactory, myUnitService));
			}
		} else if (myConfigurators.size() == 3 && stateConfigurator.isTariffOutput()) {
			myConfigurators.remove(2);
			myConfigurators.remove(1);
			setCurrentConfigurator(stateConfigurator);
		}
		return myConfigurators;
	}

}
