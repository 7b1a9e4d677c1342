/*
 * Placeholder configurator for an unused PLA input. It ignores any input given to it and reports
 * the NONE selector, a null value and a null input. It shows as "---" and "N/A" and uses an empty
 * label as its editor.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.supercal5.Supercal5PlaInputSelector;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5PlaNoneConfigurator implements Sc5PlaInputConfigurator {
	protected final static Logger LOG = LoggerFactory.getLogger(Sc5PlaNoneConfigurator.class);
	private Sc5PlaInput myInput;
    private int myIndex = 0;

    /**
     * Both setup helpers are empty, so construction sets nothing beyond the field defaults.
     */
    public Sc5PlaNoneConfigurator() {
		setInitialValues();
		bindProperties();
	}

	@Override
	public void setInput(Sc5PlaInput in) {
	}

	@Override
	public Sc5PlaInput getInput() {
		return null;
	}

	private void bindProperties() {
	}

	private void setInitialValues() {
	}
	
	public List<Object> getItems() {
		return new ArrayList<Object>();
	}

	@Override
	public String getName() {
		return "---";
	}

	@Override
	public String getConfigurationString() {
		return "N/A";
	}
	
	public FxNodeFactory<Sc5PlaInput> getNodeFactory() {
		return new Sc5PlaNoneCfgNodeFactory();
	}

	@Override
	public Supercal5PlaInputSelector getSelector() {
		return Supercal5PlaInputSelector.NONE;
	}

	@Override
	public Long getValue() {
		return null;
	}
}
