/*
 * JavaFX pane, loaded from FXML, for editing both channels of a D/A module; each channel has a
 * range choice, a source choice, and min and max quantity fields. Each choice box is kept in step
 * with an integer property. Those integer properties and the min and max fields are exposed as
 * Property<Number> so that Sc5DAConfigurator can bind them bidirectionally. Choosing a source also
 * switches the physical unit shown by that channel's min and max fields.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.da;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.supercal5.Supercal5ModuleDaRange;
import com.prividex.tasks.supercal5.Supercal5ModuleDaSource;
import com.sun.javafx.collections.ImmutableObservableList;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/hwmodule/supercal5/da/views/Sc5StxDaModuleCfgUI.fxml")
public class Sc5StxDaModuleCfgUI extends AnchorPane {

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5StxDaModuleCfgUI.class);

	private Sc5DAConfigurator configurator;
	TranslatorFactoryService translatorFactory;

	@FXML
	ChoiceBox<Supercal5ModuleDaRange> range0;
	/**
	 * Integer code of the range shown in range0. The ChoiceBox holds the enum, while the
	 * configurator works with numbers.
	 */
	IntegerProperty ch0Range=new SimpleIntegerProperty();

	@FXML
	ChoiceBox<Supercal5ModuleDaSource> source0;
	IntegerProperty ch0Source=new SimpleIntegerProperty();

	@FXML
	QuantifiedDouble ch0Max;
	@FXML
	QuantifiedDouble ch0Min;

	@FXML
	ChoiceBox<Supercal5ModuleDaRange> range1;
	IntegerProperty ch1Range=new SimpleIntegerProperty();

	@FXML
	ChoiceBox<Supercal5ModuleDaSource> source1;
	IntegerProperty ch1Source=new SimpleIntegerProperty();

	@FXML
	QuantifiedDouble ch1Max;
	@FXML
	QuantifiedDouble ch1Min;

	private Translator translator;

	public Sc5StxDaModuleCfgUI(Configurator<Sc5HwModule> cfg, TranslatorFactoryService translatorFactory) {
		this.translatorFactory=translatorFactory;
		// initialize reads both configurator and translatorFactory, so both are set before the
		// FXML is loaded.
		this.translator=translatorFactory.getTranslator(Sc5StxDaModuleCfgUI.class);
		// Any other configurator type leaves configurator null. The pane then shows defaults and
		// is not linked to any configuration.
		if (cfg instanceof Sc5DAConfigurator) {
			LOG.debug("Sc5MbusModuleConfigurator configurator");
			this.configurator=(Sc5DAConfigurator) cfg;
		} else {
			LOG.debug("Unknown configurator");
		}
		FxUtils.loadFxml(this,this.translator.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		// Pairing comes first so that when setConfigUi pushes the configurator's values into the
		// integer properties, the property listeners move the choice boxes to match.
		pairRange(range0, ch0Range);
		pairRange(range1, ch1Range);
		pairSource(source0, ch0Source, ch0Min, ch0Max);
		pairSource(source1, ch1Source, ch1Min, ch1Max);

		if (configurator !=null) {
			configurator.setConfigUi(this);
		}
	}

	/**
	 * Keeps a range ChoiceBox and its integer property in step in both directions. The loop ends
	 * because a JavaFX property fires a change only when its value actually differs, so a value
	 * echoed back stops at the second step.
	 */
	protected void pairRange(ChoiceBox<Supercal5ModuleDaRange> range, IntegerProperty rangeProperty) {
		range.setItems(new ImmutableObservableList<>(Supercal5ModuleDaRange.values()));
		range.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5ModuleDaRange.class));
		range.setValue(Supercal5ModuleDaRange.fromIntegerValue(rangeProperty.intValue()));
		range.valueProperty().addListener(new ChangeListener<Supercal5ModuleDaRange>() {
			@Override
			public void changed(ObservableValue<? extends Supercal5ModuleDaRange> observable, Supercal5ModuleDaRange oldValue, Supercal5ModuleDaRange newValue) {
				rangeProperty.setValue(newValue.getIntegerValue());
			}
		});
		rangeProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				range.setValue(Supercal5ModuleDaRange.fromIntegerValue(newValue.intValue()));
			}
		});
	}

	protected void pairSource(ChoiceBox<Supercal5ModuleDaSource> source, IntegerProperty sourceProperty, QuantifiedDouble min, QuantifiedDouble max) {
		source.setItems(new ImmutableObservableList<>(Supercal5ModuleDaSource.values()));
		source.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5ModuleDaSource.class));
		// Units are applied at once for the starting source, not only on later changes.
		Supercal5ModuleDaSource sourceValue=Supercal5ModuleDaSource.fromIntegerValue(sourceProperty.intValue());
		source.setValue(sourceValue);
		updateUnits(min, max, sourceValue);
		source.valueProperty().addListener(new ChangeListener<Supercal5ModuleDaSource>() {
			@Override
			public void changed(ObservableValue<? extends Supercal5ModuleDaSource> observable, Supercal5ModuleDaSource oldValue, Supercal5ModuleDaSource newValue) {
				sourceProperty.setValue(newValue.getIntegerValue());
				LOG.debug("Source " + newValue);
				LOG.debug("Unit string " + newValue.getUnit());
				updateUnits(min, max, newValue);

			}
		});
		sourceProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				source.setValue(Supercal5ModuleDaSource.fromIntegerValue(newValue.intValue()));
			}
		});
	}

	/**
	 * The getters return the live properties, so the configurator binds to the very objects this
	 * pane shows.
	 */
	public Property<Number> getCh0Range() {
		return ch0Range;
	}

	public Property<Number> getCh0Source() {
		return ch0Source;
	}

	public Property<Number> getCh0Max() {
		return ch0Max;
	}

	public Property<Number> getCh0Min() {
		return ch0Min;
	}

	public Property<Number> getCh1Range() {
		return ch1Range;
	}

	public Property<Number> getCh1Source() {
		return ch1Source;
	}

	public Property<Number> getCh1Max() {
		return ch1Max;
	}

	public Property<Number> getCh1Min() {
		return ch1Min;
	}

	protected void updateUnits(QuantifiedDouble min, QuantifiedDouble max, Supercal5ModuleDaSource newValue) {
		// A null source, or a source without a unit, leaves the fields' current units in place.
		if (newValue != null && newValue.getUnit() != null) {
			min.setPhysicalUnit(newValue.getUnit());
			min.setUnit(newValue.getUnit().getUnit());
			max.setPhysicalUnit(newValue.getUnit());
			max.setUnit(newValue.getUnit().getUnit());
		}
	}
}
