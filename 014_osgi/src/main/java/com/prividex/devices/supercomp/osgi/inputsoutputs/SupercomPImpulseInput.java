/*
 * Models one Supercom P complementary counter as a read-only input line that can be observed. Its
 * configurator is created lazily on the first request from the stored connection and services, and
 * the name, type name and configuration string all come from that single configurator. The
 * configurator calls informChanged to notify observers, and isLastNonZeroCounterId scans the lines
 * held by the IoLineService to check the other counters' ids.
 */
package com.prividex.devices.supercomp.osgi.inputsoutputs;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.osgi.ioline.api.IoLineDetailsItem;
import com.prividex.osgi.ioline.api.IoLineService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;

/**
 * Class implements {@link IoLine} interface for Supercom P device.
 * Contains informations about single input
 * 
 */
public class SupercomPImpulseInput extends Observable implements IoLine, IoLineDetailsItem<SupercomPImpulseInput> {

	// Fields

	private int myIndex;
	/**
	 * Lazily created by getCurrentConfigurator and then reused for the life of this line.
	 */
	Configurator<SupercomPImpulseInput> myConfigurator;
	Collection<Configurator<SupercomPImpulseInput>> myConfigurators = new ArrayList<Configurator<SupercomPImpulseInput>>(1);

	private SupercomPDataConnection myConn;
	private TranslatorFactoryService translatorFactory;
	private FxUnitService unitService;
	private DatasetService customFrameService;
	private IoLineService ioLineService;

	// Constructors

	public SupercomPImpulseInput(int index, SupercomPDataConnection myConn, TranslatorFactoryService tfs, FxUnitService unitService,
			DatasetService customFrameService, IoLineService ioLineService) {
		this.myIndex = index;
		this.myConn = myConn;
		this.translatorFactory = tfs;
		this.unitService = unitService;
		this.customFrameService = customFrameService;
		this.ioLineService = ioLineService;
	}

	// Methods

	@Override
	public String getName() {
		return "Complementary Counter " + myIndex;
	}

	@Override
	public boolean isInput() {
		return true;
	}

	@Override
	public boolean isOutput() {
		return false;
	}

	/**
	 * Fills the one-element collection with the current configurator the first time it is asked,
	 * so later calls return the same single entry.
	 */
	public Collection<Configurator<SupercomPImpulseInput>> getConfigurators() {
		if (myConfigurators.size() == 0) {
			myConfigurators.add(getCurrentConfigurator());
		}
		return myConfigurators;
	}

	public Configurator<SupercomPImpulseInput> getCurrentConfigurator() {
		if (myConfigurator == null) {
			myConfigurator = new SupercomPImpulseConfigurator(this, myConn, translatorFactory, unitService, customFrameService);
		}
		return myConfigurator;
	}

	@Override
	public String getTypeName() {
		return getCurrentConfigurator().getName();
	}

	@Override
	public String getConfiguration() {
		return getCurrentConfigurator().getConfigurationString();
	}

	public int getIndex() {
		return myIndex;
	}

	@Override
	public void setCurrentConfigurator(Configurator<SupercomPImpulseInput> configurator) {
		// No configuration possible for the complementary counters
	}

	/**
	 * used by the Configurator to inform interested listeners about the changes
	 */
	public void informChanged() {
		// setChanged must come first, because without it Observable.notifyObservers does nothing.
		setChanged();
		notifyObservers();
	}

	/**
	 * Checks if we are the last non-zero complementary counter
	 * 
	 * @return true if another complementary counter has a zero counter id,
	 *         false otherwise
	 */
	public boolean isLastNonZeroCounterId() {
		// Every item from the service is cast to SupercomPImpulseInput through Object, so a line
		// of any other type would throw ClassCastException. Items are matched to this line by
		// index, not by identity.
		List<DetailsItem<SupercomPImpulseInput>> myIoLines = ioLineService.getItems();
		for (DetailsItem<SupercomPImpulseInput> io : myIoLines) {
			if (((SupercomPImpulseInput) (Object) io).getIndex() != this.myIndex) {
				// Returns true as soon as any other counter's configurator holds a counter id of
				// 0. For example, with counters 1 and 2 where counter 2 has id 0, counter 1 gets
				// true.
				if (((SupercomPImpulseConfigurator) ((SupercomPImpulseInput) (Object) io).getCurrentConfigurator()).getCounterId().getValue().longValue() == 0) {
					return true;
				}
			}
		}
		return false;
	}
}
