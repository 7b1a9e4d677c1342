/*
 * Builds and keeps the tariff list for one meter connection, choosing which tariff objects exist
 * from the meter's device type and the license edition and features. getItems fills the shared
 * list on its first call or after the list was cleared. propertyChange clears the list on an
 * "Identification" event and fires "Tariffs" when "Records" arrive while it is empty, so listeners
 * read getItems again. activate must run first: it gets the translator, registers with the data
 * connection, creates the change support and adds a device type listener that swaps the tariff at
 * position 1. Column descriptors are built once and cached.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.tariffs.api.AbstractTariffsService;
import com.prividex.fuji.osgi.tariffs.api.Tariff;
import com.prividex.fuji.osgi.tariffs.api.TariffsService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonFeature;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.details.api.IColumnDescriptor;
import com.prividex.osgi.details.api.SimpleColumnDescriptor;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.supercal5.SUPERCAL_5;
import com.prividex.tasks.supercal5.Supercal5PlaOutput;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.osgi.service.component.ComponentConstants;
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
 * Starts disabled; the guard component enables or disables it by the name given here, so the two
 * names must match.
 */
@Component(service = TariffsService.class, immediate = true, enabled = false, name = "Supercal731TariffsService")
public class SuperCal731TariffsService extends AbstractTariffsService<SUPERCAL_5>
		implements TariffsService, PropertyChangeListener {
	//@formatter:off
	private static final SonEdition[] MINIMUM_EDITION_PLA = { 
			SonEdition.PROFESSIONAL, 
			SonEdition.PRIVIDEX 
	};

	//@formatter:on
	private static final Set<SonEdition> PLA_EDITIONS = new HashSet<SonEdition>(Arrays.asList(MINIMUM_EDITION_PLA));

	/**
	 * Only this edition gets the freeze tariff without also having the freeze feature.
	 */
	private static final SonEdition MINIMUM_EDITION_FREEZE = SonEdition.PRIVIDEX;
	private static final Logger LOG = LoggerFactory.getLogger(SuperCal731TariffsService.class);

	
	/**
	 * Shared by getItems, the device type listener and propertyChange; position 0 holds the heat
	 * tariff and position 1 holds the cooling tariff or the configurable tariff 1, when present.
	 */
	private final List<DetailsItem<Tariff>> list = new ArrayList<>();
	private Collection<IColumnDescriptor> myColumnDesctiptors = null;
	/**
	 * Created in activate, so adding or removing listeners needs activate to have run.
	 */
	private PropertyChangeSupport pcs;
	/**
	 * Starts at 0 until a device type value arrives; the listener added in activate reacts to its
	 * changes.
	 */
	@BoundMBusRecord("DeviceType-0-0-0-0")
	private IntegerProperty deviceType = new SimpleIntegerProperty(0);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	Supercal731DataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	PlaServiceSc5 plaService;

	@TranslationKey("Name")
	public final String KEY_NAME = "key.tariffname";

	@TranslationKey("Cooling")
	public final String KEY_COOLING_NAME = "key.coolingtariffname";

	@TranslationKey("Heat")
	public final String KEY_HEAT_NAME = "key.heattariffname";

	@TranslationKey("Output")
	public final String KEY_OUTPUT = "key.tariffoutput";

	@TranslationKey("Configuration")
	public final String KEY_CONFIGURATION = "key.tariffconfiguration";

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	FxUnitService unitService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	SuperProgLicense license;

	Translator translator;

	@Activate
	public void activate(ComponentContext ctx) {
		LOG.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
		translator = translatorFactory.getTranslator(SuperCal731TariffsService.class);

		// Registering this object and listening to the connection come before any list is built,
		// so identification and record events reach propertyChange.
		dataConn.register(this);
		dataConn.addPropertyChangeListener(this);
		pcs = new PropertyChangeSupport(this);

		// When the device type changes, replace tariff 1 with the matching kind
		deviceType.addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				translatorFactory.getTranslator(Supercal5PlaOutput.class);
				EN13757_DeviceType meterType = EN13757_DeviceType.fromValue(newValue.intValue());
				DetailsItem<Tariff> toRemove = null;
				DetailsItem<Tariff> toAdd = null;
				// Calling getItems instead of reading the list builds it first when it is empty,
				// and then from the new device type, so the checks below find the matching kind
				// already in place.
				for (DetailsItem<Tariff> tariff : getItems()) {
					LOG.info("rescan tariffs");
					if (((Supercal5BaseTariff) tariff).getIndex() == 1) {
						toRemove = tariff;
						break;
					}
				}
				// With no item of index 1 nothing changes; for example a non-cooling meter on an
				// edition outside the configurable set never has one.
				if (toRemove != null) {
					// Example: the type changes to heat/cooling while a configurable tariff sits
					// at position 1, so it is removed and a simple cooling tariff is put back at
					// position 1.
					if (meterType == EN13757_DeviceType.HEAT_COOLING) {
						if (toRemove instanceof SuperCal731Tariff) {

						} else {
							LOG.info("remove tariff " + toRemove);
							list.remove(toRemove);
							list.add(1, createSimpleTariff(translator.getString(KEY_COOLING_NAME), 1));

						}

					} else {
						// For other meter types the configurable tariff 1 replaces the item only
						// if the edition allows it; otherwise the existing item stays.
						if (PLA_EDITIONS.contains(license.getEdition())) {
							if (toRemove instanceof SuperCal731PlaTariff) {

							} else {
								LOG.info("remove tariff " + toRemove);
								list.remove(toRemove);
								list.add(1, addConfigurableTariff(Supercal5PlaOutput.TARIFF_1));
							}

						}
					}
					LOG.info("tariff 1 is " + list.get(1));
				}

			}
		});

	}

	@Deactivate
	public void deactivation() {
		LOG.info("Deactivating component ");
	}

	/**
	 * Creates a fixed tariff that shows one index of the data connection under the given
	 * translated name.
	 */
	private SuperCal731Tariff createSimpleTariff(String name, int index) {
		return new SuperCal731Tariff(dataConn, unitService, name, index, translatorFactory);
	}

	/**
	 * Creates but does not add the configurable tariff; the callers place it in the list.
	 */
	private SuperCal731PlaTariff addConfigurableTariff(Supercal5PlaOutput tariffOutput) {
		SuperCal731PlaTariff newTariff = new SuperCal731PlaTariff(dataConn, plaService, tariffOutput, unitService,
				translatorFactory);
		// Hiding counters is allowed for the PRIVIDEX edition or when the hide-control feature is
		// present and true.
		newTariff.setAllowHideCounters(SonEdition.PRIVIDEX.equals(license.getEdition())
				|| (license.getFeature(SonFeature.SP_TARIFF_HIDE_CONTROL) != null
						&& Boolean.TRUE.equals(license.getFeature(SonFeature.SP_TARIFF_HIDE_CONTROL).getValue())));
		return newTariff;
	}

	/**
	 * Creates the freeze tariff for the given output; getItems decides whether it is added.
	 */
	private SuperCal731PlaFreezeTariff addFreezeTariff(Supercal5PlaOutput tariff) {
		return new SuperCal731PlaFreezeTariff(dataConn, plaService, tariff, unitService, translatorFactory);
	}

	@TranslationKey("Tariff 0")
	public final String KEY_TARIFF_0 = "key.tariff0";

	/**
	 * Builds the list only when it is empty. Example: PROFESSIONAL edition, non-cooling meter, no
	 * freeze feature gives heat, tariff 1 and tariff 2, three items. PRIVIDEX with a heat/cooling
	 * meter gives heat, cooling, tariff 2 and freeze, four items.
	 */
	@Override
	public List<DetailsItem<Tariff>> getItems() {
		if (list.isEmpty()) {
			LOG.debug("Create tariff list");
			list.add(createSimpleTariff(translator.getString(KEY_HEAT_NAME), 0));
			// The device type is read at build time; later changes are handled by the listener
			// added in activate.
			EN13757_DeviceType meterType = EN13757_DeviceType.fromValue(deviceType.getValue());
			if (meterType == EN13757_DeviceType.HEAT_COOLING) {
				list.add(createSimpleTariff(translator.getString(KEY_COOLING_NAME), 1));
			} else {
				if (PLA_EDITIONS.contains(license.getEdition())) {
					list.add(addConfigurableTariff(Supercal5PlaOutput.TARIFF_1));
				}
			}
			// Tariff 2 depends only on the edition, not on the meter type.
			if (PLA_EDITIONS.contains(license.getEdition())) {
				list.add(addConfigurableTariff(Supercal5PlaOutput.TARIFF_2));
			}

			// The freeze tariff needs the PRIVIDEX edition or the freeze feature present and true.
			if (MINIMUM_EDITION_FREEZE.equals(license.getEdition()) || (license.getFeature(
					SonFeature.SP_FREEZE_T0_CONTROL) != null
					&& Boolean.TRUE.equals(license.getFeature(SonFeature.SP_FREEZE_T0_CONTROL).getValue()))) {
				list.add(addFreezeTariff(Supercal5PlaOutput.FREEZE_IN0));
			}
			LOG.debug("Tariff list has {} items", list.size());
		}

		// Returns the live list, so callers see later swaps and clears.
		return list;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		pcs.addPropertyChangeListener(pcl);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		pcs.removePropertyChangeListener(pcl);
	}

	@Override
	public Collection<IColumnDescriptor> getColumnDescriptors() {
		// Built on first call with labels translated then; each column names the item property it
		// shows.
		if (myColumnDesctiptors == null) {
			myColumnDesctiptors = new ArrayList<>();

			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_NAME), "name"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_OUTPUT), "output"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_CONFIGURATION), "configuration"));
		}
		return myColumnDesctiptors;

	}

	/**
	 * Clears the tariff list when a new identification arrives and notifies
	 * listeners that the tariffs changed once records are available while the
	 * list is still empty.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		LOG.debug("Got event {}", evt.getPropertyName());
		// Clearing makes the next getItems rebuild from the current license and device type.
		if (evt.getPropertyName().equals("Identification")) {
			LOG.debug("Clear tariff list");
			list.clear();
		}
		if (evt.getPropertyName().equals("Records") && list.isEmpty()) {
			// Old and new values are both null, so PropertyChangeSupport never treats them as
			// equal and always delivers the event.
			pcs.firePropertyChange(new PropertyChangeEvent(this, "Tariffs", null, null));
		}

	}

}
