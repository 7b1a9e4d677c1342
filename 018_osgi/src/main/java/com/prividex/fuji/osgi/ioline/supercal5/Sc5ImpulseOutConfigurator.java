/*
 * Configures one Supercal 5 output in impulse mode by keeping its pulse multiplier and output
 * source in step with the meter's M-Bus records and with an attached configuration UI. The
 * constructor first reads the current records, then binds both properties to the connection and
 * attaches listeners. A source change picks an energy or volume pulse-factor type. That type
 * reloads the matching unit record, posts the unit label to the UI on the FX thread and sets
 * pfMultiplier. Any change to pfMultiplier or outMultiplier then recomputes the displayed pulse
 * factor as pfMultiplier divided by outMultiplier. Until setImpulseInputConfigUi supplies a UI,
 * the energy and volume unit lookups and the pulse-factor display are skipped.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.units.impl.Sc5UnitService;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.ui.PulseOutMultiplierConfUI;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.supercal5.Supercal5EnergyUnit;
import com.prividex.tasks.supercal5.Supercal5InputMode;
import com.prividex.tasks.supercal5.Supercal5OutputSource;
import com.prividex.tasks.supercal5.Supercal5PulseFactorUnitType;
import com.prividex.tasks.supercal5.Supercal5VolumeUnit;
import com.prividex.units.conversion.DimensionlessPerPulseUnit;
import com.prividex.units.conversion.Energy;
import com.prividex.units.conversion.EnergyUnit;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Volume;
import com.prividex.units.conversion.Volumes;

import java.util.Arrays;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5ImpulseOutConfigurator implements Configurator<Sc5IoLine> {
	
	protected static final Logger LOG = LoggerFactory
			.getLogger(Sc5ImpulseOutConfigurator.class);

	
	/**
	 * Owning output line; it is told through informChanged whenever the UI edits the source or the
	 * multiplier.
	 */
	private Sc5Output myOutput;
	
	/**
	 * Output index taken from the owning output, used to build record keys such as
	 * "DeviceSpecificValue6-<index>-0-0-0".
	 */
	private int myIndex;
	
	private Supercal731DataConnection myConn;

	/**
	 * Integer code of a Supercal5OutputSource, bound to the TotalizationOutputSource record of
	 * this index.
	 */
	private QuantifiedIntegerProperty outSource = new QuantifiedIntegerProperty(0);
	
	/**
	 * Multiplier bound to the DeviceSpecificValue6 record; it is the divisor of the pulse factor,
	 * so the factor is only computed while it is above zero.
	 */
	private QuantifiedDoubleProperty outMultiplier = new QuantifiedDoubleProperty(0.0);
	/**
	 * Last computed pulse factor, copied into the UI when one is attached.
	 */
	private QuantifiedDoubleProperty outPulseFactor = new QuantifiedDoubleProperty(0.0);
	
	/**
	 * Stays null until setImpulseInputConfigUi is called.
	 */
	private PulseOutMultiplierConfUI<Supercal5OutputSource> myUi ;
	
	/**
	 * Derived from the output source; its listener reruns updatePfUnitType when the type actually
	 * changes.
	 */
	private ObjectProperty<Supercal5PulseFactorUnitType> pulseFactorType = new SimpleObjectProperty<>();
	
	private Supercal5InputMode myMode;
	
	public Supercal5InputMode getMode() {
		return myMode;
	}

	TranslatorFactoryService translatorFactory;
	
	
	/**
	 * Unit multiplier of the current energy or volume unit, or 1.0 for other types; numerator of
	 * the pulse factor.
	 */
	private QuantifiedDoubleProperty pfMultiplier = new QuantifiedDoubleProperty(0.0);
	
	private FxUnitService unitService;

	
	/**
	 * Unit quantities handed to the unit service; energyProperty is passed to getUnitBinding to
	 * obtain the energy unit binding.
	 */
	private ObjectProperty<PhysicalQuantity<Volume>> vProp = new SimpleObjectProperty<>();
	private ObjectProperty<PhysicalQuantity<Energy>> energyProperty = new SimpleObjectProperty<>();

	public Sc5ImpulseOutConfigurator(Sc5Output input, Supercal731DataConnection conn, Supercal5InputMode mode,
			TranslatorFactoryService tfs, FxUnitService us) {
		myOutput = input;
		myIndex = input.getIndex();
		myConn = conn;
		myMode = mode;
		translatorFactory = tfs;
		unitService = us;
		// setInitialValues runs before bindProperties, so the initial sets happen before any
		// listener exists and fire nothing.
		setInitialValues();
		bindProperties();
	}
	
	private void bindProperties() {
		try {
			// Keys carry the output index; if binding throws IllegalAccessException, the trace is
			// printed and the listeners below are still attached.
			myConn.bindProperty(outMultiplier, this, Arrays.asList(new String[]{"DeviceSpecificValue6-" + myIndex + "-0-0-0"}));
			myConn.bindProperty(outSource, this, Arrays.asList(new String[]{"TotalizationOutputSource-" + myIndex + "-0-0-0"}));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// Maps the three energy tariffs to joule per pulse and the three volume tariffs to m3 per
		// pulse; any other source leaves the type as it was.
		outSource.addListener(new ChangeListener<Number>() {
			
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				Supercal5OutputSource os = Supercal5OutputSource.fromIntegerValue(newValue.intValue());
				switch (os) {
				case ENERGY_TARIFF0: 
				case ENERGY_TARIFF1:
				case ENERGY_TARIFF2:
					pulseFactorType.set(Supercal5PulseFactorUnitType.SC5_PF_TYPE_JOULE_PER_PULSE);
					break;
				case VOLUME_TARIFF0: 
				case VOLUME_TARIFF1:
				case VOLUME_TARIFF2:
					pulseFactorType.set(Supercal5PulseFactorUnitType.SC5_PF_TYPE_M3_PER_PULSE);
					break;

				default: 
				}	
			}
		});
		
		// Setting the same type again fires no change, so unit changes are handled by the separate
		// unit listeners below.
		pulseFactorType.addListener(new ChangeListener<Supercal5PulseFactorUnitType>() {
			@Override
			public void changed(ObservableValue<? extends Supercal5PulseFactorUnitType> observable,
					Supercal5PulseFactorUnitType oldValue, Supercal5PulseFactorUnitType newValue) {
				updatePfUnitType(newValue);
			}
		});
		
		// Seeds the energy property with kilojoule so the unit binding has a start value; a later
		// non-null display unit re-derives the pulse-factor unit.
		energyProperty.set(unitService.getUnit(EnergyUnit.KILO_JOULE));
		LOG.debug("Energy unit set to " + energyProperty.get());
		unitService.getUnitBinding(energyProperty).addListener(new ChangeListener<PhysicalQuantity<Energy>>() {
			
			@Override
			public void changed(ObservableValue<? extends PhysicalQuantity<Energy>> observable,
					PhysicalQuantity<Energy> oldValue, PhysicalQuantity<Energy> newValue) {
				LOG.debug("Energy unit changed ");
				if (newValue != null) {
					LOG.debug("energy unit changed to {}", newValue.getUnit());
					updatePfUnitType(pulseFactorType.get());	
				}				
			}
		});
		
		vProp.set(unitService.getUnit(Volumes.CUBIC_METER));
		LOG.debug("Volume unit set to " + vProp.get());

		// The volume unit property may not exist yet; if so, retry on the FX thread
		if (((Sc5UnitService)unitService).getUnitProperty((PhysicalQuantity<Volume>) Volumes.CUBIC_METER) != null) {
			((Sc5UnitService)unitService).getUnitProperty((PhysicalQuantity<Volume>) Volumes.CUBIC_METER).addListener(new InvalidationListener() {
				
				@Override
				public void invalidated(Observable observable) {
					LOG.debug("Volume unit changed");
					updatePfUnitType(pulseFactorType.get());
				}
			});
		} else {
			// Retried once on the FX thread; if the property is still null then, no volume
			// listener is attached.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					if (((Sc5UnitService)unitService).getUnitProperty((PhysicalQuantity<Volume>) Volumes.CUBIC_METER) != null) {
						((Sc5UnitService)unitService).getUnitProperty((PhysicalQuantity<Volume>) Volumes.CUBIC_METER).addListener(new InvalidationListener() {
							
							@Override
							public void invalidated(Observable observable) {
								LOG.debug("Volume unit changed");
								updatePfUnitType(pulseFactorType.get());
							}
						});
					}
				}
			});
		}
		
			
		
		// Pulse factor is pfMultiplier divided by outMultiplier, for example 1000 / 4 = 250. The
		// check for a positive outMultiplier avoids dividing by zero, and the check for a UI is
		// needed because the result is written into it.
		ChangeListener<Number> pfUpdater = new ChangeListener<Number>() {
			
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (myUi != null && outMultiplier.get() > 0) {
					LOG.debug("Update pulse factor on display");
					outPulseFactor.setValue(pfMultiplier.get() / outMultiplier.get());
					myUi.getPulseFactor().setValue(pfMultiplier.get() / outMultiplier.get());	
				}
				
			}
		};
		
		pfMultiplier.addListener(pfUpdater);
		outMultiplier.addListener(pfUpdater);
		
		
	}
	
	/**
	 * Reads the unit record matching the type, parses its string as an integer code and turns it
	 * into a unit enum. A missing record or an unparsable value leaves the unit null, so neither
	 * the label nor pfMultiplier changes. Setting pfMultiplier fires pfUpdater, which refreshes
	 * the shown pulse factor.
	 */
	private void updatePfUnitType(Supercal5PulseFactorUnitType newValue) {
		LOG.debug("Pulse factor changed to " + newValue);
		if (newValue == null) return;
		
		switch (newValue) {
		case SC5_PF_TYPE_JOULE_PER_PULSE: 
			if (myUi != null) {
				Supercal5EnergyUnit energyUnit = null;
				try {
					// Energy unit record is not indexed, so all outputs read the same meter-wide
					// unit.
					IMbusRecord euRec = myConn.getRecord("DeviceSpecificValue0-0-0-0-0");
					if (euRec != null) {
						LOG.debug("New energy unit :" + euRec);
						energyUnit = Supercal5EnergyUnit.fromIntegerValue(Integer.parseInt(euRec.getValueAsString()));
					}
				} catch (NumberFormatException e) {
					// unparsable unit value: treated as not set
				}
				if (energyUnit != null) {
					// Label is the unit text plus "/pulse"; it is posted to the FX thread, while
					// pfMultiplier is set at once on the calling thread.
					final String eu = energyUnit.getUnit() + "/pulse";
					LOG.debug("New unit is {}, multiplier {} ", eu, energyUnit.getMultiplier());
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							myUi.setPulseFactorUnit(eu);
						}
					});
					pfMultiplier.set(energyUnit.getMultiplier());
				} else LOG.debug("Energy unit not set");
			}
			break;
		case SC5_PF_TYPE_M3_PER_PULSE: 
			if (myUi != null) {
				Supercal5VolumeUnit volumeUnit = null;
				try {
					// Volume unit record, also meter-wide, handled the same way as the energy
					// unit.
					IMbusRecord vuRec = myConn.getRecord("DeviceSpecificValue1-0-0-0-0");
					if (vuRec != null) {
						LOG.debug("New volume unit :" + vuRec);
						volumeUnit = Supercal5VolumeUnit.fromIntegerValue(Integer.parseInt(vuRec.getValueAsString()));
					}
				} catch (NumberFormatException e) {
					// unparsable unit value: treated as not set
				}
				if (volumeUnit != null) {
					final String vu = volumeUnit.getUnit() + "/pulse";	
					LOG.debug("New unit is {}, multiplier {} ", vu, volumeUnit.getMultiplier());
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							myUi.setPulseFactorUnit(vu);
						}
					});
					pfMultiplier.set(volumeUnit.getMultiplier());
				} else LOG.debug("Voluem unit not set");
			}
			break;
			
		// Any other type shows a dimensionless per-pulse unit with multiplier 1.0, so the pulse
		// factor becomes 1 / outMultiplier.
		default: 
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					myUi.setPulseFactorUnit(DimensionlessPerPulseUnit.UNIT_PER_PULSE.toString());
					
				}
			});
			pfMultiplier.set(1.0);
		}
		
	}

	/**
	 * Reads both records directly; a missing record leaves the property at its default of 0. The
	 * pulse-factor type is only derived when a source record exists.
	 */
	private void setInitialValues() {
		IMbusRecord pulseFactorRec = myConn.getRecord("DeviceSpecificValue6-" + myIndex + "-0-0-0");
		if (pulseFactorRec != null) {
			outMultiplier.set(pulseFactorRec.getValueAsDouble());
		}
		IMbusRecord sourceRec = myConn.getRecord("TotalizationOutputSource-" + myIndex + "-0-0-0");
		if (sourceRec != null) {
			outSource.set(sourceRec.getValueAsInteger());
			Supercal5OutputSource os = Supercal5OutputSource.fromIntegerValue(outSource.get());
			
			switch (os) {
			case ENERGY_TARIFF0: 
			case ENERGY_TARIFF1:
			case ENERGY_TARIFF2:
				pulseFactorType.set(Supercal5PulseFactorUnitType.SC5_PF_TYPE_JOULE_PER_PULSE);
				break;
			case VOLUME_TARIFF0: 
			case VOLUME_TARIFF1:
			case VOLUME_TARIFF2:
				pulseFactorType.set(Supercal5PulseFactorUnitType.SC5_PF_TYPE_M3_PER_PULSE);
				break;

			default: 
			}
			// Called explicitly because no listener is attached to pulseFactorType yet.
			updatePfUnitType(pulseFactorType.get());
		}
	}

	/* (non-Javadoc)
	 * @see com.prividex.osgi.details.api.Configurator#getName()
	 */
	@Override
	public String getName() {
		// Only PULSE_INPUT_SLOW gives "Impulse (Slow)"; any other mode, null included, gives
		// "Impulse (Fast)".
		return "Impulse (" + (Supercal5InputMode.PULSE_INPUT_SLOW.equals(myMode) ? "Slow" : "Fast") + ")";
	}

	/**
	 * Fetched lazily on the first getConfigurationString call.
	 */
	Translator translator = null;
	/* (non-Javadoc)
	 * @see com.prividex.osgi.details.api.Configurator#getConfigurationString()
	 */
	@Override
	public String getConfigurationString() {
		// Returns an empty string while no translator can be obtained; otherwise it gives, for
		// example, "source = 3 ; pulse factor = 2.5 " followed by the multiplier's unit.
		if (translator == null && translatorFactory != null) {
			translator = translatorFactory.getTranslator(Supercal5PulseFactorUnitType.class);			
		}
		if (translator == null) return "";
		return "source = " + outSource.intValue() + " ; " + "pulse factor = " + 
				outMultiplier.doubleValue() + " " + outMultiplier.getUnitProperty().getValue();
	}

	/**
	 * A new node factory is created on each call.
	 */
	public FxNodeFactory<Sc5IoLine> getNodeFactory() {
		return new Sc5ImpulseOutCfgNodeFactory(translatorFactory);
	}
	
	
	/**
	 * Pushes the current values into the UI before attaching listeners, so the initial push does
	 * not report a change. Afterwards, edits made in the UI write back to the bound properties and
	 * call informChanged, and the pulse-factor type and unit are derived again now that a UI
	 * exists.
	 */
	public void setImpulseInputConfigUi(PulseOutMultiplierConfUI<Supercal5OutputSource> cfgUi) {
		myUi = cfgUi;
		LOG.debug("Set pulsefactor to " + outMultiplier.getValue());
		cfgUi.getMultiplier().setValue(outMultiplier.getValue());
		
		cfgUi.getMultiplier().addListener(new ChangeListener<Number>() {
			
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// The cast requires the UI multiplier property to deliver Double values.
				outMultiplier.set((Double) newValue);
				LOG.debug("pfMultiplier {}, outMultiplier {}", pfMultiplier.getValue(), outMultiplier.getValue());
				myOutput.informChanged();
			}
		});
		
		
		
		cfgUi.getPulseFactor().setValue(outPulseFactor.getValue());

		LOG.debug("Set source to " + outSource.getValue());
		cfgUi.getSource().setValue(Supercal5OutputSource.fromIntegerValue(outSource.getValue()));
		
		cfgUi.getSource().addListener(new ChangeListener<IntegerValueEnum>() {
			@Override
			public void changed(ObservableValue<? extends IntegerValueEnum> observable, IntegerValueEnum oldValue,
					IntegerValueEnum newValue) {
				// Writing the source fires the outSource listener, which updates the pulse-factor
				// type.
				outSource.set(newValue.getIntegerValue());
				myOutput.informChanged();
			}
		});
		
		// Derived again and applied explicitly, because setting an unchanged type fires no
		// listener, yet the unit lookups were skipped while myUi was null.
		Supercal5OutputSource os = Supercal5OutputSource.fromIntegerValue(outSource.getValue());
		switch (os) {
		case ENERGY_TARIFF0: 
		case ENERGY_TARIFF1:
		case ENERGY_TARIFF2:
			pulseFactorType.set(Supercal5PulseFactorUnitType.SC5_PF_TYPE_JOULE_PER_PULSE);
			break;
		case VOLUME_TARIFF0: 
		case VOLUME_TARIFF1:
		case VOLUME_TARIFF2:
			pulseFactorType.set(Supercal5PulseFactorUnitType.SC5_PF_TYPE_M3_PER_PULSE);
			break;

		default: 
		}
		updatePfUnitType(pulseFactorType.get());
	
		
	}
	
}
