/*
 * Configurator for the radio slot. The constructor copies three operating-time counters, a
 * hardware-configuration value and a version number from records the connection holds. It then
 * registers this object, whose fields name their record keys through @BoundMBusRecord. The
 * hardware-configuration value is a bit field: each of three masks is shown as one labelled
 * option, and the same bit tests feed both getConfigurationString and the UI check boxes.
 * setConfigUi fills the UI once and adds listeners, so later changes to the configuration value or
 * the wM-Bus module firmware text update it.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.superlinkc.SuperlinkCEncoderConstants;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlcRadioConfigurator implements SlcSlotConfigurator<SlcHwModule>, SuperlinkCEncoderConstants {

	protected static final Logger LOG = LoggerFactory.getLogger(SlcRadioConfigurator.class);
	/**
	 * This one constant serves as both the annotation key and the key for the initial read, so the
	 * two stay in step.
	 */
	private static final String HW_CONF_REC = "DeviceSpecificValue5-0-0-0-0";
	
	/**
	 * Masks over hwConfiguration. For a value of 5 (1 | 4), Radian and STM32WL are reported and
	 * Radiocraft is not.
	 */
	protected static final int RADIAN_BIT = 1;
	protected static final int WMBUS_RADIOCRAFT_BIT = 2;
	protected static final int WMBUS_STM32WL_BIT = 4;
	
	private SlcHwModule myInput;

	private SuperlinkCDataConnection myConn;

	private static List<IoLine> ioLines = new ArrayList<>(0);

	@BoundMBusRecord("OperatingTime-0-1-0-0")
	private QuantifiedInteger opHrRadTx = new QuantifiedInteger();
	@BoundMBusRecord("OperatingTime-0-2-0-0")
	private QuantifiedInteger opHrRadRx = new QuantifiedInteger();
	@BoundMBusRecord("OperatingTime-0-3-0-0")
	private QuantifiedInteger opHrOmsRx = new QuantifiedInteger();
    
	@BoundMBusRecord(HW_CONF_REC)
	private QuantifiedInteger hwConfiguration = new QuantifiedInteger();
    @BoundMBusRecord("Version-0-0-0-0")
    private QuantifiedInteger mbusVersion = new QuantifiedInteger();

    @BoundMBusRecord("OtherSoftwareVersion-3-0-0-0")
	private final QuantifiedText wmBusModuleFwVersion = new QuantifiedText();
    
    private Translator translator;
	private TranslatorFactoryService tfs;
	
	public SlcRadioConfigurator(SlcHwModule input, SuperlinkCDataConnection conn, TranslatorFactoryService translatorFactory) {
		this.myInput = input;
		this.myConn = conn;
		this.tfs = translatorFactory;
		// The translator comes from the SlcRadioCfgUI bundle, so the key.radian, key.wmbus and
		// key.wmbusstm32 texts come from the same translations as the UI.
		this.translator = tfs.getTranslator(SlcRadioCfgUI.class);
		
		setInitialValues();
		bindProperties();
	}

	@Override
	public String getName() {
			return "Radio";
	}
	
	@Override
	public String getConfigurationString() {
		// Joins the labels of the set bits in the fixed order Radian, Radiocraft, STM32WL. A
		// separator is added only when more than one character is already in the buffer. For
		// example, a value of 6 has bits 2 and 4 set and yields the wmbus text, a comma and a
		// space, then the wmbusstm32 text. A value of 0 yields an empty string.
		StringBuffer sb = new StringBuffer();
		if (hasRadianSpirit(hwConfiguration.getValue())){
			sb.append(translator.getString("key.radian"));
		}
		if (hasWMbusRadiocrafts(hwConfiguration.getValue())){
			if (sb.length()>1) sb.append(", ");
			sb.append(translator.getString("key.wmbus"));
		}
		if (hasWMbusSTM(hwConfiguration.getValue())){
			if (sb.length()>1) sb.append(", ");
			sb.append(translator.getString("key.wmbusstm32"));
		}
		return sb.toString();
	}

	@Override
	public FxNodeFactory<SlcHwModule> getNodeFactory() {
		return new SlcRadioCfgNodeFactory();
	}

	public String getId(){
		return "-";
	}

	public String getHwVersion(){
		return "-";
	}

	@Override
	public String getFwVersion(){
		return "-";
	}

	/**
	 * Registers this configurator with the connection so that the bound
	 * records are updated when the module delivers new values.
	 */
	private void bindProperties() {
		LOG.info("Bind properties");
		myConn.register(this);
	}

	/**
	 * Read value from connection at module start to initialize values
	 */
	private void setInitialValues() {
		LOG.debug("Set initial values");

        IMbusRecord radTxRec = myConn.getRecord("OperatingTime-0-1-0-0");
        if (radTxRec != null) {
			opHrRadTx.setValue(radTxRec.getValueAsInteger());
		}
        IMbusRecord radRxRec = myConn.getRecord("OperatingTime-0-2-0-0");
        if (radRxRec != null) {
			opHrRadRx.setValue(radRxRec.getValueAsInteger());
		}
        IMbusRecord omsRxRec = myConn.getRecord("OperatingTime-0-3-0-0");
        if (omsRxRec != null) {
			opHrOmsRx.setValue(omsRxRec.getValueAsInteger());
		}

        IMbusRecord hwConfRec = myConn.getRecord(HW_CONF_REC);
        if (hwConfRec != null) {
			hwConfiguration.setValue(hwConfRec.getValueAsInteger());
		}
        IMbusRecord versionRec = myConn.getRecord("Version-0-0-0-0");
        if (versionRec != null) {
        	mbusVersion.setValue(versionRec.getValueAsInteger());
		}
        
	}

	/**
	 * Set configuration gui to module values
	 * @param slcMainCfgUI the configuration gui to update
	 */
	public void setConfigUi(SlcRadioCfgUI slcMainCfgUI) {
		LOG.debug("Set ui to " + slcMainCfgUI);

		// The UI is set from the current value before the listener is added, so it is correct
		// straight away and not only after the next change. Each call adds new listeners that are
		// never removed, so a UI passed earlier keeps being updated.
		updateHwConfig(slcMainCfgUI, hwConfiguration.getValue());
		hwConfiguration.addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				updateHwConfig(slcMainCfgUI, newValue);
			}
		});

		updateWmBusSTM32VersionDisplay(slcMainCfgUI);
		
		wmBusModuleFwVersion.addListener((obs, oldValue, newValue) -> updateWmBusSTM32VersionDisplay(slcMainCfgUI));
	}

	private void updateWmBusSTM32VersionDisplay(SlcRadioCfgUI slcMainCfgUI) {
		// The label and value are shown only for non-null, non-empty text, and the value is copied
		// even when they are hidden.
		boolean versionIsPresent = wmBusModuleFwVersion.getText() != null && ! wmBusModuleFwVersion.getText().isEmpty();

		slcMainCfgUI.getWmBusSTM32VersionLabel().setVisible(versionIsPresent);
		slcMainCfgUI.getWmBusSTM32Version().setVisible(versionIsPresent);
		slcMainCfgUI.getWmBusSTM32Version().setValue(wmBusModuleFwVersion.getValue());
	}
	
	private boolean hasRadianSpirit(Number cfg){
		// Testing for > 0 works for these masks because each is a single low bit, so a set bit
		// always gives a positive result.
		return (cfg.intValue() & RADIAN_BIT) > 0;
	}
	
	private boolean hasWMbusSTM(Number cfg){
		return (cfg.intValue() & WMBUS_STM32WL_BIT) > 0;
	}

	private boolean hasWMbusRadiocrafts(Number cfg){
		return (cfg.intValue() & WMBUS_RADIOCRAFT_BIT) > 0;
	}
	
	/**
	 * Every call writes all three check boxes, so a cleared bit also unticks its box.
	 */
	private void updateHwConfig(SlcRadioCfgUI slcMainCfgUI, Number cfg){
		slcMainCfgUI.getRadian().setValue(hasRadianSpirit(cfg));
		slcMainCfgUI.getWmbus().setValue(hasWMbusRadiocrafts(cfg));
		slcMainCfgUI.getWmbusSTM32().setValue(hasWMbusSTM(cfg));
	}
	
	@Override
	public List<IoLine> getIoLines() {
		return ioLines;
	}

	@Override
	public String getError() {
		return null;
	}

}
