/*
 * Configures one PLA output for the details view. It builds the output's name and configuration
 * text, builds its input rows (padded to at least eight), and pushes values from a
 * Sc5StateOutputCfgUI into the PLA service. Whether the output counts as a tariff output is
 * decided by asking the service for a similar output and checking that output's type. That
 * decision drives both getName and getConfigurationString. The input list is built on the first
 * getItems call and then reused.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaInput;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaOutput;
import com.prividex.osgi.details.api.ConfigurableItem;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.PlaOutput;
import com.prividex.osgi.ioline.api.PlaService;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.supercal5.Supercal5PlaOutput;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5StateOutputConfigurator implements Configurator<Sc5IoLine> {
	protected static final Logger LOG = LoggerFactory.getLogger(Sc5StateOutputConfigurator.class);
	
	/**
	 * The output this configurator edits; every call into the service here is keyed by it.
	 */
	private Sc5PlaOutput myOutput;
	private Sc5PlaOutput myTariffOutput;
	private Sc5StateOutputCfgUI myUi;
	/**
	 * Declared as the generic service but cast to PlaServiceSc5 in most tariff-related methods, so
	 * those calls need that implementation.
	 */
	private PlaService<Sc5PlaInput> myPlaService;
	/**
	 * Filled on the first getItems call and then reused, so later calls return the same list even
	 * if the service's inputs change.
	 */
	private List<ConfigurableItem<Sc5PlaInput>> myItems;

	
	public Sc5StateOutputConfigurator(Sc5PlaOutput output, Supercal731DataConnection conn,PlaService<Sc5PlaInput> plaService) {
		LOG.info("Create Sc5StateOutputConfigurator for " + output);
		myOutput = output;
		myPlaService = plaService;
	}
	
	Sc5PlaOutput getPlaOutput() {
		return myOutput;
	}
	
	@Override
	public String getName() {
		return isTariffOutput()?"Tariff":"State";
	}

	public Supercal5PlaOutput findTariffOutput() {
		IntegerValueEnum out = null;
		// Only hardware outputs are looked up; for any other output type the method returns null.
		if(Supercal5PlaOutput.Supercal5PlaOutputType.HARDWARE.equals(myOutput.getPlaOutput().getType())) {
		  out = ((PlaServiceSc5)myPlaService).findSimilarOutput(myOutput.getPlaOutput());
		}
		return (Supercal5PlaOutput) out;
	}

	public boolean isTariffOutput() {
		Supercal5PlaOutput out = findTariffOutput();
		// True only when a similar output exists and its type is TARIFF; otherwise the output is
		// named and described as a state output.
		return (out != null && Supercal5PlaOutput.Supercal5PlaOutputType.TARIFF.equals(out.getType()));
	}
	
	@Override
	public String getConfigurationString() {
		String config = "N/A";
		// Stays "N/A" when the service is not the PlaServiceSc5 implementation.
		if(myPlaService  instanceof PlaServiceSc5) {
			config = ((PlaServiceSc5)myPlaService).getOutputConfigString(myOutput.getPlaOutput());
		}
		Supercal5PlaOutput out = findTariffOutput();
		// A tariff output is described by the output it stands for, as "Output for " followed by
		// that output's text, not by the service's configuration string.
		return (isTariffOutput() && out != null) ? "Output for " + out : config;
	}

	public FxNodeFactory<Sc5IoLine> getNodeFactory() {
		return new Sc5StateOutputCfgNodeFactory();
	}

	public void setStateOutputConfigUi(Sc5StateOutputCfgUI cfgUi) {
		LOG.info("setStateOutputConfigUi to {}",cfgUi);
		myUi = cfgUi;
		// Passes the UI's inversion flag and its OR and AND matrix objects to the service for this
		// output; the tariff branch below tests myOutput's own flag, not isTariffOutput.
		myPlaService.setOutputInvertedProperty(myOutput, cfgUi.getIsOutputInverted());		
		myPlaService.setOrMatrix(myOutput, cfgUi.getOrMatrix());
		myPlaService.setAndMatrix(myOutput, cfgUi.getAndMatrix());	
		if(myOutput.isTariffOutput()) {
			LOG.info("Tariff output property for {} is {}",myOutput.getPlaOutput(), cfgUi.getTariffOutputProperty());
			((PlaServiceSc5)myPlaService).setTariffOutputProperty(myOutput, cfgUi.getTariffOutputProperty(),cfgUi.getIsTariffOutputInverted());
			LOG.info("Tariff output value is {}",((PlaServiceSc5)myPlaService).findSimilarPlaOutput(myOutput.getPlaOutput()));
			// The property is first registered with the service, then its value is overwritten
			// with the similar PLA output the service finds for this output.
			cfgUi.getTariffOutputProperty().setValue(((PlaServiceSc5)myPlaService).findSimilarPlaOutput(myOutput.getPlaOutput()));							
		}
	}

	public List<ConfigurableItem<Sc5PlaInput>> getItems() {
		if(myItems == null) {
			List<ConfigurableItem<Sc5PlaInput>>  ret = new ArrayList<>();
			
			// One row for each input the service already links to this output.
			for(ConfigurableItem<Sc5PlaInput> in: myPlaService.getInputs(myOutput)) {
				ret.add(new Sc5PlaInputOrEmpty(in,myOutput,myPlaService));
			}
			// pad with empty inputs up to 8 entries
			while(ret.size()<8) {
				// Placeholder rows carry only the output and the service; if there are more than
				// eight real inputs, all of them are kept.
				ret.add(new Sc5PlaInputOrEmpty(myOutput, myPlaService));
			}
			myItems = ret;
		}
		return myItems;
	}
	
	public ObservableList<Sc5IoLine> getTariffOutputs() {			
		// observableArrayList copies the service's collection into a new list on every call, so
		// edits to the returned list do not reach the service.
		return FXCollections.observableArrayList(((PlaServiceSc5)myPlaService).getTariffOutputs(myOutput));
	}
	
	public PlaOutput getPlaOutput(Sc5IoLine o) {
		LOG.info("look for {} ", o);
		// Linear scan over every io line of the service; only Sc5PlaOutput entries are compared,
		// by their PLA output.
		for(DetailsItem<Sc5IoLine> p: ((PlaServiceSc5)myPlaService).getIoLineService().getItems()) {
			LOG.info("check ioline {} ", p);
			if(p instanceof Sc5PlaOutput) {
				LOG.info("{} is  Sc5PlaOutput for {}",p,((Sc5PlaOutput)p).getPlaOutput());
				if(((Sc5PlaOutput)p).getPlaOutput().equals(o)) {
					LOG.info("getPlaOutput returns {} ", p);
					return (Sc5PlaOutput) p;
				}
			}
		}
		LOG.info("getPlaOutput returns null ");
		// Reached when no io line's PLA output equals the given line.
		return null;
	}
}
