/*
 * Configures one pulse input channel of the device behind a data connection. The constructor first
 * loads the channel's pulse factor, unit code, totalizer, identification number, pulse factor
 * display unit and device type from connection records into quantified properties, then binds
 * those properties to the connection under the same record keys. Once a UI is attached through
 * setImpulseInputConfigUi, each property seeds its control and UI edits flow back into the
 * properties and call informChanged on the input. A unit code change drives the pulse factor unit
 * type, which limits the display units the UI offers. A header UI replaces the configuration UI
 * while the channel's bit in a shared visibility record is cleared, and fixConfigurationClicked
 * writes that record.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.tariffs.impl.VisibleDataSupport;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.utils.TextFormatterUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.ui.ImpulseInputConfiguratorUI;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.supercal5.Supercal5ApplicationReset;
import com.prividex.tasks.supercal5.Supercal5InputMode;
import com.prividex.tasks.supercal5.Supercal5InputPulseFactorDisplayUnit;
import com.prividex.tasks.supercal5.Supercal5InputUnit;
import com.prividex.tasks.supercal5.Supercal5PulseFactorUnitType;
import com.prividex.tasks.supercal5.Supercal5UnitEnum;
import com.prividex.units.conversion.Dimensionless;
import com.prividex.units.conversion.DimensionlessPerPulseUnit;
import com.prividex.units.conversion.DimensionlessPulseFactor;
import com.prividex.units.conversion.Energy;
import com.prividex.units.conversion.EnergyPerPulseUnit;
import com.prividex.units.conversion.EnergyPulseFactor;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Volume;
import com.prividex.units.conversion.VolumePerPulseUnit;
import com.prividex.units.conversion.VolumePulseFactor;

import java.util.Arrays;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.util.StringConverter;
import javafx.util.converter.NumberStringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves one input channel; every channel-specific record key has the form
 * Name-index-0-0-0, with myIndex as the second segment.
 */
public class Sc5ImpulseConfigurator implements Configurator<Sc5IoLine>
{
	protected static final Logger LOG = LoggerFactory.getLogger(Sc5ImpulseConfigurator.class);

	// Data
	private Sc5ImpulseInput myInput;
	/**
	 * Copied from the input at construction. It forms the key segment for all channel records, and
	 * 1 + myIndex is both the bit tested in getHeaderVisible and the offset given to
	 * VisibleDataSupport.
	 */
	private int myIndex;
	/**
	 * Supplies initial records, receives the property bindings and is the target of the write in
	 * fixConfigurationClicked.
	 */
	private Supercal731DataConnection myConn;

	// Properties linked to sc5
	private QuantifiedIntegerProperty inId = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty inDeviceType = new QuantifiedIntegerProperty(0);
	/**
	 * Raw integer unit code; Supercal5InputUnit.fromIntegerValue decodes it, and unknown codes
	 * decode to null and are ignored by the listener.
	 */
	private QuantifiedIntegerProperty inUnit = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty inPulseFactorDisplayUnit = new QuantifiedIntegerProperty(0);
	/**
	 * Pulse factor and totalizer are each bound to three alternative keys (volume, energy,
	 * dimensionless), so one property covers whichever dimension the device reports.
	 */
	private QuantifiedDoubleProperty inPulseFactor = new QuantifiedDoubleProperty(0.0);
	private QuantifiedDoubleProperty inTotalizer = new QuantifiedDoubleProperty(0.0);

	// Local
	private ImpulseInputConfiguratorUI<Supercal5UnitEnum, Supercal5InputPulseFactorDisplayUnit> myUi;
	/**
	 * Only PULSE_INPUT_SLOW is told apart in getName; any other mode, null included, is named
	 * Fast.
	 */
	private Supercal5InputMode myMode;

	TranslatorFactoryService translatorFactory;
	
	/**
	 * Derived from the decoded unit code; its listener, added in bindProperties, calls
	 * updatePfUnitType.
	 */
	private ObjectProperty<Supercal5PulseFactorUnitType> pulseFactorType = new SimpleObjectProperty<Supercal5PulseFactorUnitType>();
	private FxUnitService unitService;

	/**
	 * Local flag set to true by fixConfigurationClicked; the listener added in setHeaderUi
	 * recomputes which of the two UIs is shown.
	 */
	private BooleanProperty visible = new SimpleBooleanProperty(false);
	private BooleanProperty disabled = new SimpleBooleanProperty(false);

	private VisibleDataSupport vds;

	private StageService stageService;

	/**
	 * setInitialValues runs before bindProperties, so no listeners exist yet while initial values
	 * are set; the pulse factor unit list is therefore applied later, when a UI is attached.
	 */
	public Sc5ImpulseConfigurator(Sc5ImpulseInput pmi, Supercal731DataConnection scon, Supercal5InputMode mode,
			TranslatorFactoryService translatorFactory, FxUnitService unitService)
	{
		this.myInput = pmi;
		this.myIndex = pmi.getIndex();
		this.myConn = scon;
		this.myMode = mode;
		this.translatorFactory = translatorFactory;
		this.unitService = unitService;
		setInitialValues();
		bindProperties();
		// Created last, after the properties hold their initial values and are bound.
		vds = new VisibleDataSupport(myConn, visible, 1 + myIndex);
	}

	/**
	 * Only this constructor sets stageService; with the other one it stays null and is passed as
	 * null to the node factory.
	 */
	public Sc5ImpulseConfigurator(Sc5ImpulseInput pmi, Supercal731DataConnection scon, Supercal5InputMode mode,
			TranslatorFactoryService translatorFactory, FxUnitService unitService, StageService stageService)
	{
		this(pmi, scon, mode, translatorFactory, unitService);
		this.stageService = stageService;
	}


	public Supercal5InputMode getMode()
	{
		return myMode;
	}

	/**
	 * Binds each property to its candidate record keys and then adds the unit and pulse factor
	 * type listeners. On IllegalAccessException the stack trace is printed, the remaining bindings
	 * are skipped and the listeners are still added.
	 */
	private void bindProperties()
	{
		try
		{
			myConn.bindProperty(inPulseFactor, this, Arrays.asList(
					"Volume_PerInputPulseOnChannel0-" + myIndex + "-0-0-0",
					"Energy_PerInputPulseOnChannel0-" + myIndex + "-0-0-0",
					"Dimensionless_PerInputPulseOnChannel0-" + myIndex + "-0-0-0"));
			myConn.bindProperty(inTotalizer, this, Arrays.asList(
					"Volume-" + myIndex + "-0-0-0",
					"Energy-" + myIndex + "-0-0-0",
					"Dimensionless-" + myIndex + "-0-0-0"));
			myConn.bindProperty(inUnit, this, Arrays.asList(
					"DeviceSpecificValue0-" + myIndex + "-0-0-0"));
			myConn.bindProperty(inPulseFactorDisplayUnit, this, Arrays.asList(
					"DeviceSpecificValue36-" + myIndex + "-0-0-0"));
			myConn.bindProperty(inId, this, Arrays.asList(
					"IdentificationNumber-" + myIndex + "-0-0-0"));
			myConn.bindProperty(inDeviceType, this, Arrays.asList(
					"DeviceType-" + myIndex + "-0-0-0"));
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		// Reacts to unit code changes whether they come from the connection or from the UI.
		// Without an attached UI only the pulse factor type and the totalizer unit label change.
		inUnit.addListener(new ChangeListener<Number>()
		{
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
			{
				Supercal5InputUnit nu = Supercal5InputUnit.fromIntegerValue(newValue.intValue());
				Supercal5InputUnit ou = Supercal5InputUnit.fromIntegerValue(oldValue.intValue());
				// An unknown new code leaves every dependent value as it was.
				if (nu != null)
				{
					pulseFactorType.set(nu.getPulseFactorUnit());

					inTotalizer.setUnit(nu.get().getUnit());
					if (myUi != null)
					{
						// Switching between two energy units converts the stored totalizer number;
						// switching from a volume unit to an energy unit keeps the number and only
						// changes its label.
						myUi.getTotalizerUnit().setValue(myUi.convertUnit(newValue.intValue()));
						// Only convert the totalizer when old and new unit have the same dimension
						if (ou != null && (nu.get() instanceof Energy && ou.get() instanceof Energy
								|| nu.get() instanceof Volume && ou.get() instanceof Volume
								|| nu.get() instanceof Dimensionless && ou.get() instanceof Dimensionless))
						{
							// The converted value is computed while the totalizer still carries
							// the old physical unit; replacing the unit first would make this a
							// no-op conversion.
							Double tmpVal = unitService.getValue(inTotalizer.get(), inTotalizer.getPhysicalUnit(),
									nu.get());
							LOG.debug("Convert from {} {} to {} {}", unitService.getValue(inTotalizer.get(),
									inTotalizer.getPhysicalUnit(), ou.get()), ou.get(), tmpVal, nu.get());
							// The unit is replaced before the value so that the stored number and
							// its unit agree when listeners see the new value.
							inTotalizer.setPhysicalUnit(nu.get());
							inTotalizer.setValue(tmpVal);
							myUi.getTotalizer().setValue(inTotalizer.getValue());
						}
					}
				}
			}
		});
		pulseFactorType.addListener(new ChangeListener<Supercal5PulseFactorUnitType>()
		{
			@Override
			public void changed(ObservableValue<? extends Supercal5PulseFactorUnitType> observable,
					Supercal5PulseFactorUnitType oldValue, Supercal5PulseFactorUnitType newValue)
			{
				updatePfUnitType(newValue);
			}
		});
	}

	/**
	 * Maps a pulse factor type to its native per-pulse unit. With a UI it also narrows the offered
	 * display units to the matching pulse factor class and selects a default one. Without a UI the
	 * method has no effect, which is why setImpulseInputConfigUi calls it again. A null type
	 * returns at once.
	 */
	private void updatePfUnitType(Supercal5PulseFactorUnitType newValue)
	{
		LOG.debug("Pulse factor changed to " + newValue);
		if (newValue == null)
			return;
		PhysicalQuantity<? extends PhysicalQuantity<?>> pq = null;
		switch (newValue)
		{
		case SC5_PF_TYPE_JOULE_PER_PULSE:
			pq = EnergyPerPulseUnit.KJ_PER_PULSE;
			if (myUi != null)
			{
				updatePFUnit(p -> {
					return p.get() instanceof EnergyPulseFactor;
				});
				myUi.setPulseFactorUnit(Supercal5InputPulseFactorDisplayUnit.MEGA_JOULE_PER_PULSE);
			}
			break;
		case SC5_PF_TYPE_M3_PER_PULSE:
			pq = VolumePerPulseUnit.M3_PER_PULSE;
			if (myUi != null)
			{
				updatePFUnit(p -> {
					return p.get() instanceof VolumePulseFactor;
				});
				myUi.setPulseFactorUnit(Supercal5InputPulseFactorDisplayUnit.M3_PER_PULSE);
			}
			break;
		case SC5_PF_TYPE_UNIT_PER_PULSE:
			pq = DimensionlessPerPulseUnit.UNIT_PER_PULSE;
			if (myUi != null)
			{
				updatePFUnit(p -> {
					return p.get() instanceof DimensionlessPulseFactor;
				});
				myUi.setPulseFactorUnit(Supercal5InputPulseFactorDisplayUnit.UNIT_PER_PULSE);
			}
			break;
		// Unmatched types fall back to the dimensionless native unit but leave the UI's list of
		// valid display units untouched.
		default:
			pq = DimensionlessPerPulseUnit.UNIT_PER_PULSE;
		}
		if (myUi != null)
		{
			myUi.setNativePulseFactorUnit((PhysicalQuantity) pq);
		}
	}

	/**
	 * Pulse factor takes the first existing record among volume, energy and dimensionless for this
	 * channel, or 0.0 if none exists.
	 */
	private void setInitialValues()
	{
		// Pulse factor
		inPulseFactor.set((myConn.getRecord("Volume_PerInputPulseOnChannel0-" + myIndex
				+ "-0-0-0") != null)
						? (myConn.getRecord("Volume_PerInputPulseOnChannel0-" + myIndex
								+ "-0-0-0").getValueAsDouble())
						: ((myConn
								.getRecord("Energy_PerInputPulseOnChannel0-" + myIndex
										+ "-0-0-0") != null)
												? (myConn.getRecord("Energy_PerInputPulseOnChannel0-"
														+ myIndex + "-0-0-0")
														.getValueAsDouble())
												: (myConn.getRecord(
														"Dimensionless_PerInputPulseOnChannel0-"
																+ myIndex + "-0-0-0") != null)
																		? (myConn.getRecord(
																				"Dimensionless_PerInputPulseOnChannel0-"
																						+ myIndex + "-0-0-0")
																				.getValueAsDouble())
																		: 0.0));

		// Unit
		IMbusRecord unitRec = myConn.getRecord("DeviceSpecificValue0-" + myIndex + "-0-0-0");
		// Stays null when the unit record is missing or its code is unknown; the totalizer is then
		// taken unconverted.
		Supercal5InputUnit iu = null;
		if (unitRec != null)
		{
			inUnit.set(unitRec.getValueAsInteger());
			iu = Supercal5InputUnit.fromIntegerValue(unitRec.getValueAsInteger());
			if (iu != null)
			{
				inTotalizer.setUnit(iu.get().getUnit());
				pulseFactorType.set(iu.getPulseFactorUnit());
			}
		}

		// Totalizer
		IMbusRecord totRec = (myConn.getRecord("Volume-" + myIndex + "-0-0-0") != null)
				? (myConn.getRecord("Volume-" + myIndex + "-0-0-0"))
				: (myConn.getRecord("Energy-" + myIndex + "-0-0-0") != null)
						? (myConn.getRecord("Energy-" + myIndex + "-0-0-0"))
						: (myConn.getRecord("Dimensionless-" + myIndex
								+ "-0-0-0") != null)
										? (myConn.getRecord(
												"Dimensionless-" + myIndex + "-0-0-0"))
										: null;
		// The totalizer record is converted from its own unit into the configured unit only when
		// both share a dimension, e.g. an energy record with an energy unit code; any mismatch, or
		// an unknown unit, stores the raw record value.
		if (totRec != null)
		{
			if (iu != null && iu.get() instanceof Energy && totRec instanceof Energy)
			{
				Double tmpVal = unitService.getValue(totRec.getValueAsDouble(), (PhysicalQuantity) totRec, iu.get());
				LOG.debug("Convert from {} {} to {} {}", inTotalizer.get(), (PhysicalQuantity) totRec, tmpVal, iu.get());
				inTotalizer.set(tmpVal);
			}
			else if (iu != null && iu.get() instanceof Volume && totRec instanceof Volume)
			{
				Double tmpVal = unitService.getValue(totRec.getValueAsDouble(), (PhysicalQuantity) totRec, iu.get());
				LOG.debug("Convert from {} {} to {} {}", inTotalizer.get(), (PhysicalQuantity) totRec, tmpVal, iu.get());
				inTotalizer.set(tmpVal);
			}
			else if (iu != null && iu.get() instanceof Dimensionless && totRec instanceof Dimensionless)
			{
				Double tmpVal = unitService.getValue(totRec.getValueAsDouble(), (PhysicalQuantity) totRec, iu.get());
				LOG.debug("Convert from {} {} to {} {}", inTotalizer.get(), (PhysicalQuantity) totRec, tmpVal, iu.get());
				inTotalizer.set(tmpVal);
			}
			else
			{
				LOG.debug("Set to {} {}", totRec.getValueAsDouble(), iu != null ? iu.get() : null);
				inTotalizer.set(totRec.getValueAsDouble());
			}
		}

		// ID
		IMbusRecord idRec = myConn.getRecord("IdentificationNumber-" + myIndex + "-0-0-0");
		// Missing ID, display unit or device type records leave those properties at their initial
		// 0.
		if (idRec != null)
		{
			inId.set(idRec.getValueAsInteger());
		}

		// Pulse factor display unit
		IMbusRecord pfdUnitRec = myConn.getRecord("DeviceSpecificValue36-" + myIndex + "-0-0-0");
		if (pfdUnitRec != null)
		{
			inPulseFactorDisplayUnit.set(pfdUnitRec.getValueAsInteger());
		}

		LOG.debug("Identification number initialized to " + inId.getValue());

		// Device type
		IMbusRecord devTypeRec = myConn.getRecord("DeviceType-" + myIndex + "-0-0-0");
		if (devTypeRec != null)
		{
			inDeviceType.set(devTypeRec.getValueAsInteger());
		}
	}

	/**
	 * Each constant is a translation key; the annotation gives its default text.
	 */
	@TranslationKey("Impulse")
	public final String KEY_IMPULSE = "key.impulse";
	@TranslationKey("Slow")
	public final String KEY_SLOW = "key.slow";
	@TranslationKey("Fast")
	public final String KEY_FAST = "key.fast";
	@TranslationKey("Identification")
	public final String KEY_IDENTIFICATION = "key.identification";
	@TranslationKey("pulse factor")
	public final String KEY_PULSE_FACTOR = "key.pulsefactor";
	@TranslationKey("total")
	public final String KEY_TOTAL = "key.total";
	
	/**
	 * Obtains the translator lazily on first use. When no translator can be had, it returns
	 * English text such as "Impulse (Slow)".
	 */
	@Override
	public String getName()
	{
		if (translator == null && translatorFactory != null)
		{
			translator = translatorFactory.getTranslator(Sc5ImpulseConfigurator.class);
		}
		if (translator == null)
		{
			return "Impulse (" + ((Supercal5InputMode.PULSE_INPUT_SLOW.equals(myMode)) ? "Slow" : "Fast") + ")";
		}
		return translator.getString(KEY_IMPULSE) + " ("
				+ ((Supercal5InputMode.PULSE_INPUT_SLOW.equals(myMode)) ? translator.getString(KEY_SLOW)
						: translator.getString(KEY_FAST))
				+ ")";
	}

	/**
	 * Created lazily and shared by getName and getConfigurationString; it stays null while
	 * translatorFactory is null.
	 */
	Translator translator = null;
	private Sc5ImpulseCfgHeaderUI headerUi;

	
	/**
	 * Yields an empty string without a translator; otherwise a single line listing the
	 * identification number, then pulse factor and totalizer each followed by its unit, with the
	 * parts separated by " ; ".
	 */
	@Override
	public String getConfigurationString()
	{
		if (translator == null && translatorFactory != null)
		{
			translator = translatorFactory.getTranslator(Sc5ImpulseConfigurator.class);
		}
		if (translator == null)
		{
			return "";
		}
		return " " + translator.getString(KEY_IDENTIFICATION) + " = " + inId.getValue() + " ; "
				+ translator.getString(KEY_PULSE_FACTOR) + " = " + inPulseFactor.doubleValue() + " "
				+ inPulseFactor.getUnitProperty().getValue() + " ; " + translator.getString(KEY_TOTAL) + " = "
				+ inTotalizer.doubleValue() + " " + inTotalizer.getUnitProperty().getValue();
	}

	/**
	 * Builds a new factory on each call, passing the channel index and the possibly null stage
	 * service.
	 */
	public FxNodeFactory<Sc5IoLine> getNodeFactory()
	{
		return new Sc5ImpulseCfgNodeFactory(translatorFactory, unitService, myIndex, stageService);
	}

	/**
	 * myUi is set first so that the unit listener and updatePfUnitType act on this UI from now on.
	 * Each control is given its value before its listener is added, so seeding does not write back
	 * or call informChanged.
	 */
	public void setImpulseInputConfigUi(
			ImpulseInputConfiguratorUI<Supercal5UnitEnum, Supercal5InputPulseFactorDisplayUnit> cfgUi)
	{
		myUi = cfgUi;
		LOG.debug("Set pulsefactor to " + inPulseFactor.getValue());
		cfgUi.getPulseFactor().setValue(inPulseFactor.getValue());
		cfgUi.getPulseFactor().addListener(new ChangeListener<Number>()
		{
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
			{
				inPulseFactor.set(newValue.doubleValue());
				myInput.informChanged();
			}
		});

		LOG.debug("Set id number to " + inId.getValue());
		((QuantifiedInteger) cfgUi.getIdentificationNumber()).setTextFormatter(
				TextFormatterUtils.getIntegerFormatter(8, (StringConverter) new NumberStringConverter("0")));
		cfgUi.getIdentificationNumber().setValue(inId.getValue());
		cfgUi.getIdentificationNumber().addListener(new ChangeListener<Number>()
		{
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
			{
				inId.set(newValue.intValue());
				myInput.informChanged();
			}
		});

		LOG.debug("Set unit to " + inUnit.getValue());
		cfgUi.getTotalizerUnit().setValue(cfgUi.convertUnit(inUnit.getValue()));
		cfgUi.getTotalizerUnit().addListener(new ChangeListener<Supercal5UnitEnum>()
		{
			@Override
			public void changed(ObservableValue<? extends Supercal5UnitEnum> observable, Supercal5UnitEnum oldValue,
					Supercal5UnitEnum newValue)
			{
				inUnit.set(newValue.getIntegerValue());
				myInput.informChanged();
			}
		});

		// Applies the pulse factor type now that a UI exists; it runs before the display unit is
		// selected, so the selection is made from the already filtered list.
		updatePfUnitType(pulseFactorType.get());
		LOG.debug("Set pulse factor display unit to " + inPulseFactorDisplayUnit.getValue() + " : "
				+ cfgUi.convertPulseFactorUnit(inPulseFactorDisplayUnit.getValue()));
		cfgUi.getPulseFactorUnit()
				.setValue(cfgUi.convertPulseFactorUnit(inPulseFactorDisplayUnit.getValue()));
		cfgUi.getPulseFactorUnit().addListener(new ChangeListener<Supercal5InputPulseFactorDisplayUnit>()
		{
			@Override
			public void changed(ObservableValue<? extends Supercal5InputPulseFactorDisplayUnit> observable,
					Supercal5InputPulseFactorDisplayUnit oldValue, Supercal5InputPulseFactorDisplayUnit newValue)
			{
				// A null selection is not stored, yet the input is still told about a change.
				if (newValue != null)
				{
					LOG.debug("Set pulse factor display unit to " + newValue.getIntegerValue());
					inPulseFactorDisplayUnit.set(newValue.getIntegerValue());
				}
				myInput.informChanged();
			}
		});

		LOG.debug("Set device type to " + inDeviceType.getValue());
		cfgUi.setValidDeviceTypes(EN13757_DeviceType.getStandardValues());
		// A device type code with no standard value is passed to the control as whatever fromValue
		// returns.
		cfgUi.getDeviceType().setValue(EN13757_DeviceType.fromValue(inDeviceType.getValue()));
		cfgUi.getDeviceType().addListener(new ChangeListener<EN13757_DeviceType>()
		{
			@Override
			public void changed(ObservableValue<? extends EN13757_DeviceType> observable,
					EN13757_DeviceType oldValue, EN13757_DeviceType newValue)
			{
				inDeviceType.set(newValue.getValue());
				myInput.informChanged();
			}
		});

		// The totalizer is converted by the unit service from its physical unit before display,
		// and the totalizer unit is set on the UI before the value.
		Double newValue = unitService.getValue(inTotalizer.getValue(), inTotalizer.getPhysicalUnit());
		LOG.debug("Set totalizer to {}, based on {}, phyUnit {}", newValue, inTotalizer, inTotalizer.getPhysicalUnit());
		cfgUi.setTotalizerUnit(Supercal5InputUnit.fromIntegerValue(inUnit.get()));
		cfgUi.getTotalizer().setValue(newValue);
		cfgUi.getTotalizer().addListener(new ChangeListener<Number>()
		{
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
			{
				// UI edits are taken as being in the current unit code's unit; an unknown code
				// gives a null physical unit.
				inTotalizer.set(newValue.doubleValue());
				inTotalizer.setPhysicalUnit(Supercal5InputUnit.fromIntegerValue(inUnit.get()));
				myInput.informChanged();
			}
		});
	}

	/**
	 * Filters all display unit constants with the predicate, e.g. keeping only energy pulse factor
	 * units, and hands the result to the UI. Callers make sure myUi is not null.
	 */
	private void updatePFUnit(Predicate<Supercal5InputPulseFactorDisplayUnit> p)
	{
		Supercal5InputPulseFactorDisplayUnit[] newValues = Arrays.asList(Supercal5InputPulseFactorDisplayUnit.values())
				.stream().filter(p).collect(Collectors.toList())
				.toArray(new Supercal5InputPulseFactorDisplayUnit[0]);
		LOG.debug("New list size is " + newValues.length);
		myUi.setValidPulseFactorUnits(newValues);
	}

	/**
	 * Setting visible first notifies the header listener. The write and the queued data use the
	 * device-wide record with index 0, not this channel's key, followed by two reset tuples for
	 * that same key.
	 */
	public void fixConfigurationClicked(ActionEvent event)
	{
		LOG.debug("Fix visible bits based on event {}", event);
		visible.set(true);
		LOG.debug("Writing to device {}", myConn.getRecord("DeviceSpecificValue39-0-0-0-0"));
		myConn.writeDirect(Arrays.asList(myConn.getRecord("DeviceSpecificValue39-0-0-0-0")));
		LOG.debug("visible fix write done");
		myConn.addNewData(
				Arrays.asList(new Tuple(Supercal5ApplicationReset.BILLING.getValue(), 4),
						new Tuple(Supercal5ApplicationReset.CONFIGURAATION.getValue(), 2)),
				Arrays.asList("DeviceSpecificValue39-0-0-0-0"));
		LOG.debug("visible fix done");
	}

	/**
	 * Header and configuration UI are shown as opposites, initially and on every later change of
	 * the visible flag.
	 */
	public void setHeaderUi(Sc5ImpulseCfgHeaderUI headerUI)
	{
		LOG.debug("Set header ui to {}", (headerUI != null ? headerUI : "null"));
		this.headerUi = headerUI;
		headerUi.setVisible(getHeaderVisible());
		if (myUi != null && myUi instanceof Sc5ImpulseCfgUI)
		{
			((Sc5ImpulseCfgUI) myUi).setVisible(!getHeaderVisible());
		}
		visible.addListener(new ChangeListener<Boolean>()
		{
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
			{
				boolean vis = getHeaderVisible();
				headerUi.setVisible(vis);
				if (myUi != null && myUi instanceof Sc5ImpulseCfgUI)
				{
					((Sc5ImpulseCfgUI) myUi).setVisible(!vis);
				}
			}
		});
	}

	/**
	 * Starts from the local visible flag. When the shared record exists, a state input hides the
	 * header and otherwise the channel's bit decides. Present device type, identification and unit
	 * records hide the header in every case.
	 */
	private boolean getHeaderVisible()
	{
		String postFix = "-" + myIndex + "-0-0-0";
		boolean vis = visible.get();
		IMbusRecord rec = myConn.getDeviceRecords().get("DeviceSpecificValue39" + "-0-0-0-0");
		if (rec != null)
		{
			IMbusRecord typeRec = myConn.getDeviceRecords().get("InputType" + postFix);
			if (typeRec != null)
			{
				LOG.debug("Input type record : {}, value : {}", typeRec,
						Supercal5InputMode.fromIntegerValue(typeRec.getValueAsInteger()));
			}
			else
			{
				LOG.debug("Input type not found");
			}
			if (typeRec != null && Supercal5InputMode.STATE_INPUT
					.equals(Supercal5InputMode.fromIntegerValue(typeRec.getValueAsInteger())))
			{
				LOG.debug("Input was state input, return false");
				vis = false;
			}
			else
			{
				// The header is shown while this input's visible bit is cleared
				LOG.debug("Visible bits are {}, mask is {}, result {}", rec.getValueAsInteger(), (1 << (1 + myIndex)),
						(rec.getValueAsInteger() & (1 << (1 + myIndex))));
				// For myIndex 0 the mask is 2: a record value of 6 gives 6 & 2 = 2, so the header
				// is hidden, and a value of 4 gives 0, so it is shown.
				vis = ((rec.getValueAsInteger() & (1 << (1 + myIndex))) == 0);
			}
		}
		if (myConn.getDeviceRecords().containsKey("DeviceType" + postFix)
				&& myConn.getDeviceRecords().containsKey("IdentificationNumber" + postFix)
				&& myConn.getDeviceRecords().containsKey("DeviceSpecificValue0" + postFix))
		{
			LOG.debug("My records are visible");
			vis = false;
		}
		LOG.debug("Header ui is {}", (vis ? "visible" : "not visible"));
		return vis;
	}

}
