/*
 * Builds a JavaFX panel for configuring one impulse input counter. The constructor resolves a
 * translator and picks the fraud and reversal warning rules by counter index. It then hands the
 * configurator to the subclass, loads the FXML and binds the saved-value checkboxes. Callers drive
 * the panel through the interface getters and setters: setValidUnits and setValidPulseFactorUnits
 * fill the choice boxes and the integer-to-enum maps that convertUnit and convertPulseFactorUnit
 * read. updateUiComponents locks or unlocks the editable controls as a group and can add a warning
 * icon.
 */
package com.prividex.devices.supercomp.osgi.inputsoutputs;

import com.prividex.devices.supercomp.osgi.info.SupercomPErrorsDisplay;
import com.prividex.devices.supercomp.osgi.info.SupercomPErrorsDisplayStrategies;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.INotificationItem;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbusutils.MbusDate;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.NamedEnum;
import com.prividex.tasks.api.PulseFactorProvider;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.supercomp.SupercomPActiveState;
import com.prividex.tasks.supercomp.SupercomPCounterMode;
import com.prividex.tasks.supercomp.SupercomPInputPulseFactorDisplayUnit;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter1InFraud;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter1Reversal;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter2InFraud;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter2Reversal;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.PulseFactor;
import com.sun.javafx.collections.ImmutableObservableList;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FX implementation of the {@link ImpulseInputConfiguratorUI}
 * <p>
 * The loading of the FXML is done inside the constructor. <b>Never use this class with FXML-Loader</b>
 */
@TranslationKey("com/prividex/devices/supercomp/osgi/inputsoutputs/views/ImpulseInputConfigUiImpl.fxml")
public abstract class ImpulseInputConfigUiImpl<T extends IntegerValueEnum & NamedEnum & PulseFactorProvider<? extends Enum<?>>, V extends Enum<V> & IntegerValueEnum & ITranslateableEnum & PhysicalQuantity<PulseFactor>> extends AnchorPane
		implements ImpulseInputConfiguratorUI<T, V>
{
	protected final static Logger LOG = LoggerFactory.getLogger(ImpulseInputConfigUiImpl.class);

	@FXML
	private QuantifiedInteger qiIdentification;

	@FXML
	private ChoiceBox<T> cbxTotalizerUnit;

	@FXML
	private ChoiceBox<V> cbxPulseFactorDisplayUnit;

	@FXML
	private QuantifiedDouble qdPulseFactor;

	@FXML
	private QuantifiedDouble qdTotalizer;

	@FXML
	private QuantifiedDouble qdReversalTotalizer;

	@FXML
	private ChoiceBox<EN13757_DeviceType> cbxDeviceType;

	@FXML
	private CheckBox resetValues;

	@FXML
	private QuantifiedDate qtDateOfLastFraud;

	@FXML
	private QuantifiedInteger qdFraudDuration;

	@FXML
	private CheckBox cbResetFraud;
	
	@FXML
	private ChoiceBox<SupercomPActiveState> cbxReversalMode;
	@FXML
	private ChoiceBox<SupercomPActiveState> cbxFraudMode;
	@FXML
	private ChoiceBox<SupercomPCounterMode> cbxReversalCountertype;

	

	@FXML
	private CheckBox cbSetSavedReversalTotalizerValues;
		

	@FXML
	private CheckBox cbSetSavedTotalizerValues;


	@FXML
	SonErrorsListComponent errorsComponent;
	
	@FXML
	private AnchorPane warningAnchorPane;
	
	/**
	 * Starts true, so the saved-totalizer checkbox stays disabled until a caller clears this flag
	 * through getSavedTotalizerValuesDisabled.
	 */
	private BooleanProperty savedTotalizerValuesDisabled= new SimpleBooleanProperty(true);

	private BooleanProperty savedReversalTotalizerValuesDisabled= new SimpleBooleanProperty(true);

	/**
	 * Bound one way to the reset-fraud checkbox in intitialUISetUP, so it mirrors the selection;
	 * as a bound JavaFX property it cannot be set directly.
	 */
	private BooleanProperty cbResetFraudProperty = new SimpleBooleanProperty();


	


	TranslatorFactoryService translatorFactory;
	/**
	 * Keyed by getIntegerValue of each unit passed to setValidUnits; if two units share a code,
	 * the later one wins.
	 */
	private HashMap<Integer, T> valueToUnitMap = new HashMap<Integer, T>();
	private HashMap<Integer, V> valueToPFUnitMap = new HashMap<Integer, V>();
	private FxUnitService unitService;
	private int myIndex = 0;
	private SimpleDateFormat dateOfLastFraudformat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Passed to the errors display in initialize, which needs it at FXML load time.
	 */
	private BufferedMBusDataConnection myConn;
	
	/**
	 * Translated text for the warning icon that updateUiComponents shows; the annotation holds the
	 * default wording.
	 */
	@TranslationKey("This counter is used inside the lora payload!")
	private final static String KEY_COUNTER_USED = "key.counter_used";
	
	/**
	 * Holds exactly two rules, fixed in the constructor before the FXML load so that initialize
	 * can hand them to the errors display.
	 */
	private final List<MbusRecordRule<? extends TaskAlert>> rulesList;
	

	/**
	 * Passes nulls and index 0: the translator is looked up through FxUtils, no unit services are
	 * set, and index 0 selects the counter-2 rules.
	 */
	public ImpulseInputConfigUiImpl()
	{
		this(null, null, null, null, 0);
	}

	public abstract void setConfigurator(Configurator<? extends IoLine> c);

	/**
	 * @param c
	 * @param myConn
	 * @param translatorFactory
	 *            Maybe null will be replaced with a service dynamically
	 * @param unitService
	 *            Maybe null
	 * @param index The index
	 */
	public ImpulseInputConfigUiImpl(Configurator<? extends IoLine> c, BufferedMBusDataConnection myConn,
			TranslatorFactoryService translatorFactory, FxUnitService unitService, int index)
	{
		// A null factory falls back to the service FxUtils finds for this node, so later calls on
		// translatorFactory need no null check.
		this.translatorFactory = translatorFactory == null ? FxUtils.getTranslatorService(this) : translatorFactory;
		// The translator's current bundle is handed to the FXML load for text lookup.
		Translator t=this.translatorFactory.getTranslator(ImpulseInputConfigUiImpl.class);
		this.unitService = unitService;
		myIndex = index;
		this.myConn=myConn;
		
		
		// Only index 1 selects the counter-1 rules; any other value, including 0 from the no-arg
		// constructor, selects the counter-2 rules.
		if (myIndex == 1)
		{
			rulesList = Stream.of(new WarningRuleSupercomPCounter1InFraud(),
					new WarningRuleSupercomPCounter1Reversal())
					.collect(Collectors.toList());
		}
		else
		{
			rulesList = Stream.of(new WarningRuleSupercomPCounter2InFraud(),
					new WarningRuleSupercomPCounter2Reversal())
					.collect(Collectors.toList());
		}

		// Order matters: the configurator is set before the load, and intitialUISetUP runs after
		// it because it binds controls that exist only once the FXML is loaded.
		setConfigurator(c);
		FxUtils.loadFxml(this, ImpulseInputConfigUiImpl.class, this, t.getCurrentBundle());
		intitialUISetUP();
	}

	@FXML
	public void initialize()
	{
		// A totalizer unit is pushed to both totalizer fields only when it also implements
		// PhysicalQuantity. A null or non-physical selection leaves their previous unit in place.
		cbxTotalizerUnit.valueProperty().addListener(new ChangeListener<T>() {
			@Override
			public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue)
			{
				if (newValue instanceof PhysicalQuantity)
				{
					qdTotalizer.setPhysicalUnit((PhysicalQuantity) newValue);
					qdReversalTotalizer.setPhysicalUnit((PhysicalQuantity) newValue);
				}
			}
		});
		qdTotalizer.setNumDigits(8);
		qdReversalTotalizer.setNumDigits(8);

		qdPulseFactor.setDebugActive(true);
		qdPulseFactor.setDebugName("qdPulseFactor-" + myIndex);
		// Six decimals, so the smallest step shown is 0.000001.
		qdPulseFactor.setFormat("0.000000");

		if (unitService != null)
		{
			// The key is built from the counter index, so index 2 asks for "Volume-2-0-0-0". The
			// same key is used for the pulse factor below, so all three fields get services from
			// one lookup key.
			FxUnitService tmpUs = unitService.getUnitService("Volume-" + myIndex + "-0-0-0");
			LOG.debug("Set unit service for " + qdTotalizer + " to " + tmpUs);
			qdTotalizer.setUnitService(tmpUs);
			qdReversalTotalizer.setUnitService(tmpUs);
		}
		else
		{
			LOG.debug("Set unit service for " + qdTotalizer + " to null");
			qdTotalizer.setUnitService(null);
			qdReversalTotalizer.setUnitService(null);
		}

		if (unitService != null)
		{
			FxUnitService tmpUs = unitService.getUnitService("Volume-" + myIndex + "-0-0-0");
			LOG.debug("Set unit service for " + qdPulseFactor + " to " + tmpUs);
			qdPulseFactor.setUnitService(tmpUs);
		}
		else
		{
			LOG.debug("Set unit service for " + qdPulseFactor + " to null");
			qdPulseFactor.setUnitService(null);
		}
		
		// Both mode boxes offer every SupercomPActiveState, in declaration order and with
		// translated labels; the lists are immutable.
		cbxFraudMode.setItems(new ImmutableObservableList<>(SupercomPActiveState.values()));
		cbxFraudMode.setConverter(EnumUtils.getConverter(translatorFactory, Arrays.asList(SupercomPActiveState.values())));
		cbxReversalMode.setItems(new ImmutableObservableList<>(SupercomPActiveState.values()));
		cbxReversalMode.setConverter(EnumUtils.getConverter(translatorFactory, Arrays.asList(SupercomPActiveState.values())));
		
		cbxReversalCountertype.setItems(new ImmutableObservableList<>(SupercomPCounterMode.values()));
		cbxReversalCountertype.setConverter(EnumUtils.getConverter(translatorFactory, Arrays.asList(SupercomPCounterMode.values())));
		
		updateErros();
		
		// Connects errorsComponent to this counter's two rules through myConn, with no button
		// strategy. The display object is not kept in a field.
		new SupercomPErrorsDisplay(new SupercomPErrorsDisplayStrategies.NoButtonStrategy(),
				new SupercomPErrorsDisplayStrategies.CustomRulesListStrategy(errorsComponent,this.rulesList),
				translatorFactory, true).initialize(myConn);
		
		
	}

	/**
	 * Each saved-value checkbox is disabled whenever its totalizer field is disabled or the
	 * matching flag is true. The fraud date and duration fields are display-only.
	 */
	private void intitialUISetUP()
	{

		cbSetSavedTotalizerValues.disableProperty().bind(qdTotalizer.disabledProperty().or(savedTotalizerValuesDisabled));
		cbSetSavedReversalTotalizerValues.disableProperty().bind(qdReversalTotalizer.disabledProperty().or(savedReversalTotalizerValuesDisabled));
		cbResetFraudProperty.bind(cbResetFraud.selectedProperty());
		
		qtDateOfLastFraud.setEditable(false);
		qdFraudDuration.setEditable(false);
	}
	
	@Override
	public void updateErros()
	{		
	}

	@Override
	public QuantifiedInteger getIdentificationNumber()
	{
		return qiIdentification;
	}

	@Override
	public void setValidDeviceTypes(Collection<EN13757_DeviceType> deviceTypes)
	{

		// Items are exactly the given collection in its iteration order. A null collection throws
		// here.
		cbxDeviceType.setItems(new ImmutableObservableList<>(deviceTypes.toArray(new EN13757_DeviceType[0])));
		cbxDeviceType.setConverter(EnumUtils.getConverter(translatorFactory, deviceTypes));
	}

	@Override
	public QuantifiedDouble getPulseFactor()
	{
		return qdPulseFactor;
	}

	@Override
	public QuantifiedDouble getTotalizer()
	{
		return qdTotalizer;
	}

	@Override
	public Property<EN13757_DeviceType> getDeviceType()
	{
		return cbxDeviceType.valueProperty();
	}

	/**
	 * Returns null for a code that was never registered, or for any code before setValidUnits has
	 * run.
	 */
	@Override
	public T convertUnit(Integer val)
	{
		return valueToUnitMap.get(val);
	}

	@Override
	public V convertPulseFactorUnit(Integer val)
	{
		return valueToPFUnitMap.get(val);
	}

	@Override
	public void setValidPulseFactorUnits(V[] units)
	{
		// A null or empty array, or one whose first element is null, leaves the previous items and
		// map untouched. Otherwise the map is cleared, so new units replace the old ones rather
		// than merge with them.
		if (units != null && units.length > 0 && units[0] != null)
		{
			valueToPFUnitMap.clear();
			for (V unit : units)
			{
				valueToPFUnitMap.put(unit.getIntegerValue(), unit);
			}
			cbxPulseFactorDisplayUnit.setItems(new ImmutableObservableList<>(units));
			cbxPulseFactorDisplayUnit.setConverter(EnumUtils.getConverter(translatorFactory, Arrays.asList(units)));
		}
	}

	@Override
	public void setValidUnits(T[] units)
	{
		if (units != null && units.length > 0 && units[0] != null)
		{
			valueToUnitMap.clear();
			for (T unit : units)
			{
				valueToUnitMap.put(unit.getIntegerValue(), unit);
			}
			cbxTotalizerUnit.setItems(new ImmutableObservableList<>(units));
			// Unlike the pulse-factor box, this converter is built from the units alone, without
			// the translator factory.
			cbxTotalizerUnit.setConverter(EnumUtils.getConverter(units));
		}
	}

	@Override
	public QuantifiedInteger getDurationOfLastFraud()
	{
		return qdFraudDuration;
	}

	@Override
	public Property<T> getTotalizerUnit()
	{
		return cbxTotalizerUnit.valueProperty();
	}

	@Override
	public Property<V> getPulseFactorUnit()
	{
		return cbxPulseFactorDisplayUnit.valueProperty();
	}

	@Override
	public void setPulseFactorUnit(V unit)
	{
		// Only a SupercomPInputPulseFactorDisplayUnit also sets the pulse factor field's physical
		// unit; any other V just changes the selection.
		if (unit instanceof SupercomPInputPulseFactorDisplayUnit)
			qdPulseFactor.getPhysicalUnitProperty().set(((SupercomPInputPulseFactorDisplayUnit) unit).get());

		cbxPulseFactorDisplayUnit.getSelectionModel().select(unit);
	}

	@Override
	public void setTotalizerUnit(T unit)
	{
		cbxTotalizerUnit.getSelectionModel().select(unit);
	}

	@Override
	public Property<Boolean> getResetValues()
	{
		return resetValues.selectedProperty();
	}

	@Override
	public QuantifiedDouble getReversalTotalizer()
	{
		return qdReversalTotalizer;
	}

	@Override
	public Property<Date> getDateOfLastFraud()
	{
		return qtDateOfLastFraud.valueProperty();
	}

	@Override
	public void setDateOfLastFraud(MbusDate date)
	{
		qtDateOfLastFraud.valueProperty().setValue(date);
	}

	@Override
	public Property<SupercomPActiveState> getCbxReversalMode()
	{
		return  cbxReversalMode.valueProperty();
	}

	@Override
	public Property<SupercomPActiveState> getCbxFraudMode()
	{
		return cbxFraudMode.valueProperty();
	}

	@Override
	public Property<SupercomPCounterMode> getReversalCbxCounterType()
	{
		return cbxReversalCountertype.valueProperty();
	}

	@Override
	public BooleanProperty getSavedTotalizerValuesDisabled()
	{	
		return savedTotalizerValuesDisabled;
	}

	@Override
	public BooleanProperty getSavedReversalTotalizerValuesDisabled()
	{
		return savedReversalTotalizerValuesDisabled;
	}

	@Override
	public CheckBox getCbSetSavedReversalTotalizerValues()
	{
		return cbSetSavedReversalTotalizerValues;
	}

	@Override
	public CheckBox getCbSetSavedTotalizerValues()
	{
		return cbSetSavedTotalizerValues;
	}

	@Override
	public BooleanProperty getCbResetFraudProperty()
	{
		return cbResetFraudProperty;
	}

	/**
	 * Toggles nine controls together. Identification, the reset checkboxes and the fraud fields
	 * are not touched.
	 */
	@Override
	public void updateUiComponents(boolean disable, boolean showWarning)
	{
		cbxDeviceType.setDisable(disable);
		cbxPulseFactorDisplayUnit.setDisable(disable);
		cbxTotalizerUnit.setDisable(disable);
		qdPulseFactor.setDisable(disable);
		qdTotalizer.setDisable(disable);
		qdReversalTotalizer.setDisable(disable);
		cbxReversalMode.setDisable(disable);
		cbxFraudMode.setDisable(disable);
		cbxReversalCountertype.setDisable(disable);
		
		// Cleared on every call, so repeated calls never stack icons and enabling the controls
		// removes any warning.
		warningAnchorPane.getChildren().clear();
		
		// The icon appears only when both flags are true; showWarning alone has no effect.
		if (disable&&showWarning)
		{
			Translator t = translatorFactory.getTranslator(ImpulseInputConfigUiImpl.class);

			warningAnchorPane.getChildren()
					.add(NotificationUtils.getGenericIcon(INotificationItem.Severity.WARNING, t.getString(KEY_COUNTER_USED)));
		}

	}

}
