/*
 * Wraps the PLA input of one output, which is either an input reserved from the PLA service or
 * empty. While it is empty, the only choice offered is a single "none" configurator. Once an input
 * is set, its configurators are offered instead. apply is called with a details line: if the
 * wrapper is empty, it reserves an input using the line's parameter, then pushes the fresh
 * configurator list and selection back to the line. Choosing null or the none configurator outside
 * apply releases the input and returns the wrapper to empty.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaInput;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaInputConfigurator;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaNoneConfigurator;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaOutput;
import com.prividex.osgi.details.api.ConfigurableItem;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.ui.DetailsLine;
import com.prividex.osgi.ioline.api.PlaService;
import com.prividex.tasks.supercal5.Supercal5PlaInputSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PLA input of an output that is either a reserved input or empty. When empty, only the default
 * configurators are offered.
 */
public class Sc5PlaInputOrEmpty implements ConfigurableItem<Sc5PlaInput>, Function<DetailsLine<Sc5PlaInput>, Void> {
	private static final Logger LOG = LoggerFactory.getLogger(Sc5PlaInputOrEmpty.class);
	/**
	 * Null means empty; the previous input is released in setInput when it is replaced.
	 */
	private ConfigurableItem<Sc5PlaInput> myInput;
	/**
	 * Filled on first use by getDefaultConfigurators, and scanned by setInput to find a
	 * configurator with a matching selector.
	 */
	private Collection<Sc5PlaInputConfigurator> myConfigurators = new ArrayList<>();
	private PlaService<Sc5PlaInput> myPlaService;
	private Sc5PlaOutput myOutput;
	/**
	 * Cached selection; apply resets it to null so the next getCurrentConfigurator derives it
	 * again.
	 */
	private Configurator<Sc5PlaInput> currentConfigurator;

	public Sc5PlaInputOrEmpty(Sc5PlaOutput output, PlaService<Sc5PlaInput> plaService) {
		this(null, output, plaService);
	}

	public Sc5PlaInputOrEmpty(ConfigurableItem<Sc5PlaInput> in, Sc5PlaOutput output, PlaService<Sc5PlaInput> plaService) {
		myOutput = output;
		myPlaService = plaService;
		// At construction myInput is still null, so nothing is released here.
		setInput(in);
	}

	private void setInput(ConfigurableItem<Sc5PlaInput> in) {
		LOG.info("Setting input to " + in);
		// Releases the old reservation only when a different input replaces it; setting the same
		// instance again keeps it reserved.
		if (myInput != null && myInput != in) {
			//TODO: Move this inside plaService
			myPlaService.releaseInput(myInput, myOutput);
		}
		myInput = in;

		// When the new input's current configurator is a PLA input configurator, the local one
		// with an equal selector becomes current; if several match, the last one in iteration
		// order wins.
		if (myInput != null && myInput.getCurrentConfigurator() instanceof Sc5PlaInputConfigurator) {
			Supercal5PlaInputSelector inSelector = ((Sc5PlaInputConfigurator)myInput.getCurrentConfigurator()).getSelector();
			for (Sc5PlaInputConfigurator cf : myConfigurators) {
				if (cf.getSelector().equals(inSelector)) {
					setCurrentConfigurator(cf);
				}
			}
		}

	}

	@Override
	public String getName() {
		return null;
	}

	public Collection<Sc5PlaInputConfigurator> getDefaultConfigurators() {
		// Adds the none configurator only once, so the list always has at least one element and
		// getCurrentConfigurator can take its first item.
		if (myConfigurators.size() == 0) {
			myConfigurators.add(new Sc5PlaNoneConfigurator());
		}
		return myConfigurators;
	}

	@Override
	public Collection<Configurator<Sc5PlaInput>> getConfigurators() {
		// Builds a new list on each call from either the defaults or the wrapped input's
		// configurators.
		Collection<Configurator<Sc5PlaInput>> ret = new ArrayList<>();
		if (myInput == null) {
			ret.addAll(getDefaultConfigurators());
		} else {
			ret.addAll(myInput.getConfigurators());
		}
		return ret;
	}

	@Override
	public Configurator<Sc5PlaInput> getCurrentConfigurator() {
		// Derived lazily: the wrapped input's current configurator, or otherwise the first
		// default, which is the none configurator.
		if (currentConfigurator == null) {
			if (myInput != null) {
				currentConfigurator = myInput.getCurrentConfigurator();
			} else {
				currentConfigurator = getConfigurators().iterator().next();
			}
		}
		return currentConfigurator;
	}

	@Override
	public void setCurrentConfigurator(Configurator<Sc5PlaInput> configurator) {
		LOG.info("Setting configurator to " + (configurator==null?"null":configurator));
		// Outside apply, selecting null or none drops the input; inModifyList stops calls made
		// while apply runs from releasing the input that was just reserved.
		if (!inModifyList && (configurator == null || configurator instanceof Sc5PlaNoneConfigurator)) {
			//TODO: Also, if only one config, automatically set that one
			setInput(null);
		}
		currentConfigurator = configurator;
		if (myInput != null) {
			// Also forwards the selection to the wrapped input, so both keep the same choice.
			myInput.setCurrentConfigurator(configurator);
		}
	}

	/**
	 * Input seen by the previous apply; comparing it with myInput shows whether the line needs
	 * refreshing.
	 */
	ConfigurableItem<Sc5PlaInput> lastInput = null;
	boolean inModifyList = false;
	@Override
	public Void apply(DetailsLine<Sc5PlaInput> t) {
		inModifyList = true;
		// Runs when the input changed since the last call, or when it is still empty, so a
		// reservation is tried again on every apply while empty.
		if ((lastInput != myInput ) || ( lastInput==null && myInput == null)) {
			if (myInput == null) {
				// The line's parameter must be an Integer; if reserveInput returns null, the
				// wrapper stays empty and the line is not updated.
				setInput(myPlaService.reserveInput(myOutput, (Integer)t.getParameter()));
				if (myInput != null) {
					// Clearing the cache makes getCurrentConfigurator take the reserved input's
					// own current configurator.
					currentConfigurator = null;
					t.setConfigurators(getConfigurators(), getCurrentConfigurator());
				}
			} else {
				currentConfigurator = null;
				t.setConfigurators(getConfigurators(), getCurrentConfigurator());
			}
		}
		lastInput = myInput;
		inModifyList = false;
		return null;
	}
}
