/*
 * Builds a text description of one PLA output's logic from records read over the given data
 * connection. The constructor reads the output-invert mask and then calls getOutputConfigString,
 * but only for hardware outputs or for values that fromIntegerValue cannot resolve.
 * getOutputConfigString drives processOutput with an anonymous PlaProcessor. processOutput walks
 * the OR-mask and AND-row bit fields and feeds each matching input to the processor, which appends
 * text to a buffer. The resulting string is stored once and returned unchanged by getConfigString,
 * while other output types keep the empty string.
 */
package com.prividex.fuji.osgi.installationProtocol.impl;

import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5ImpulseConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaInput;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaInputConfigurator;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.ConfigurableItem;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.supercal5.Supercal5InputMode;
import com.prividex.tasks.supercal5.Supercal5PlaInputSelector;
import com.prividex.tasks.supercal5.Supercal5PlaOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutputModel {
	
	/**
	 * Stays empty unless the constructor builds a description, and setConfigString is private and
	 * only called there, so later record changes are not reflected.
	 */
	private String configString = "";
	
	
	private TranslatorFactoryService translatorFactory;
	
	/**
	 * Bit mask read once in the constructor; processOutput tests bit n for the output whose
	 * integer value is n to choose between the inverted and the normal wording.
	 */
	private QuantifiedIntegerProperty plaOutputsInvert = new QuantifiedIntegerProperty(0);
	
	
	
	/**
	 * While this is null, getTypeName returns the state wording.
	 */
	Supercal5InputMode myMode;
	/**
	 * The constructor builds these sixteen inputs, and processOutput searches them first when it
	 * resolves an AND-row bit to an input.
	 */
	private List<ConfigurableItem<Sc5PlaInput>> freeInputLines = null;

	// Reserved inputs per output, 8 entries each
	private Map<IntegerValueEnum, List<ConfigurableItem<Sc5PlaInput>>> myReservedInputs = new HashMap<>();
	/**
	 * Zero-based, so output value 1 gives 0. It also keys the fallback source and pulse-factor
	 * records and the OUT name.
	 */
	private int index = 0;

	private Supercal731DataConnection myConn;

	/**
	 * Order matters here: plaOutputsInvert must be loaded and freeInputLines built before
	 * getOutputConfigString runs, because processOutput reads both.
	 */
	public OutputModel(Supercal5PlaOutput out, TranslatorFactoryService translatorFactory, Supercal731DataConnection myConn, FxUnitService unitService) {

		this.myConn = myConn;

		index = out.getIntegerValue() - 1;

		this.translatorFactory = translatorFactory;
		Translator translator = this.translatorFactory.getTranslator(Sc5ImpulseConfigurator.class);

		this.plaOutputsInvert.set(myConn.getConnectionRecord("DeviceSpecificValue24-0-5-0-0").getValueAsInteger());

		if (freeInputLines == null) {
			freeInputLines = new ArrayList<>();
			freeInputLines.add(new Sc5PlaInput(1, myConn, this.translatorFactory,unitService));
			freeInputLines.add(new Sc5PlaInput(2, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(3, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(4, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(5, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(6, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(7, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(8, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(9, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(10, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(11, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(12, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(13, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(14, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(15, myConn, this.translatorFactory,unitService)); 
			freeInputLines.add(new Sc5PlaInput(16, myConn, this.translatorFactory,unitService)); 
		}

		// Seeds eight null slots for this output; processOutput skips null entries when it
		// searches them.
		if (myReservedInputs.get(out) == null) {
			ArrayList<ConfigurableItem<Sc5PlaInput>> list = new ArrayList<>(8);
			for(int i=0;i< 8; i++) {
				list.add(null);
			}
			myReservedInputs.put(out, list);
		}

		// The description is built for hardware outputs, and also when the value does not map back
		// to a known output.
		Supercal5PlaOutput output = Supercal5PlaOutput.fromIntegerValue(out.getIntegerValue());
		if ((output == null) || Supercal5PlaOutput.Supercal5PlaOutputType.HARDWARE.equals(output.getType())) {
			this.setConfigString(this.getOutputConfigString(out, myConn, translator.getString("key.placonf_hwactive"), translator.getString("key.placonf_hwinactive")));
		} 
	}

	public int getIndex() {

		return this.index;
	}

	public String getName(String language) {

		TranslatorFactoryService translatorFactory = this.translatorFactory;
		Translator translator = translatorFactory.getTranslator(Supercal5PlaOutput.class);

		// The name comes from the zero-based index only, so output value 1 shows as OUT0; neither
		// the language argument nor the translator affects the result.
		return "OUT" + this.index;
	}

	/**
	 * With no mode, the state wording is returned. PULSE_INPUT_FAST and PULSE_INPUT_SLOW map to
	 * the fast and slow wording, and STATE_INPUT falls through to the state wording.
	 */
	public String getTypeName() {

		Translator translator = this.translatorFactory.getTranslator(Sc5ImpulseConfigurator.class);

		if (myMode != null) {
			if (translator == null) {
				// Untranslated path: any mode other than PULSE_INPUT_SLOW, STATE_INPUT included,
				// is labelled Fast here.
				return "Impulse (" + (Supercal5InputMode.PULSE_INPUT_SLOW.equals(myMode) ? "Slow" : "Fast") + ")";
			}

			switch (myMode) {
			case PULSE_INPUT_FAST:
				return translator.getString("key.impulse") + " (" + translator.getString("key.fast") + ")";
			case PULSE_INPUT_SLOW:
				return translator.getString("key.impulse") + " (" + translator.getString("key.slow") + ")";
			case STATE_INPUT: 
			default: break;
			}
		}
		return translator.getString("key.impulse") + " (" + translator.getString("key.state") + ")";
	}

	public String getConfigString() {

		return configString;
	}


	private void setConfigString(String configString) {
		this.configString = configString;
	}

	/**
	 * select and invSelect are the texts put in front for a normal or an inverted output. Example:
	 * input A in OR group 0 and inputs B and C in group 2 give select + "(A )" + orTxt + "B " + "
	 * " + andTxt + "C ", because only the first group gets parentheses.
	 */
	private String getOutputConfigString(IntegerValueEnum out, Supercal731DataConnection conn, String select, String invSelect) {
		StringBuffer buf = new StringBuffer(1024);
		StringBuffer suffix = new StringBuffer(1024);

		Translator translator = translatorFactory.getTranslator(Sc5ImpulseConfigurator.class);

		PlaServiceSc5.PlaProcessor processor = new PlaServiceSc5.PlaProcessor() {

			private StringBuffer buf;
			private StringBuffer suffix;
			// firstOr stays true until a group starts, and hasConfiguration reports exactly that.
			// firstAnd resets for each group, so only the second and later inputs of a group get
			// the AND text.
			private boolean firstOr = true;
			private boolean firstAnd = true;
			// Makes sure there is only one closing parenthesis, matching the single opening one
			// written for the first group.
			private boolean firstOrClosed = false;
			private String orTxt = translator.getString("key.placonf_or");
			private String andTxt = translator.getString("key.placonf_and");

			@Override
			public void setOutputInvert(boolean b) {
				buf.append(b ? invSelect : select);
			}

			// Called right after construction so that the anonymous processor writes into the same
			// buffers that the enclosing method reads back.
			public PlaServiceSc5.PlaProcessor setBuffers(StringBuffer buf, StringBuffer suffix) {
				this.buf = buf;
				this.suffix = suffix;
				return this;
			}

			public void startOr(int orBit) {

				buf.append((firstOr) ? "(" : (orTxt + ""));

				firstOr = false;
				firstAnd = true;
			}
			
			public void addInput(ConfigurableItem<Sc5PlaInput> input2add) {
				buf.append(((firstAnd) ? "" : (" " + andTxt + "")) + input2add.getCurrentConfigurator().getConfigurationString() + " ");
				firstAnd = false;
			}
			
			public void endOr(int orBit) {
				if (!firstOrClosed) {
					buf.append(")");
					firstOrClosed = true;
				}
			}

			public boolean hasConfiguration() {

				return !firstOr;
			}

		}.setBuffers(buf, suffix);

		processOutput(out, processor, conn);

		// When no OR bit was set for this output, a summary of the totalization source and pulse
		// factor is returned instead, read from records keyed by the zero-based index.
		if (processor.hasConfiguration()) {
			return buf.toString() + suffix.toString();
		} else {			
			Integer outSource = myConn.getConnectionRecord("TotalizationOutputSource-" + this.getIndex() + "-0-0-0").getValueAsInteger();
			Long outMultiplier = myConn.getConnectionRecord("DeviceSpecificValue6-" + this.getIndex() + "-0-0-0").getValueAsLong();
			String multiplplierUnit = myConn.getConnectionRecord("DeviceSpecificValue6-" + this.getIndex() + "-0-0-0").getUnit();

			return  "source = " + outSource.intValue() + " ; pulse factor = " + outMultiplier.doubleValue() + " " +  multiplplierUnit;
		}
	}

	/**
	 * Walks two levels of bit fields: each set bit in this output's OR mask selects an AND-row
	 * record, and each set bit in that row selects the input whose index equals the bit position.
	 * Example: OR mask 0x5 visits rows 0 and 2, and a row-2 value of 0x3 then adds inputs with
	 * index 0 and 1.
	 */
	private void processOutput(IntegerValueEnum out, PlaServiceSc5.PlaProcessor processor, Supercal731DataConnection conn) {
		Supercal5PlaOutput output = Supercal5PlaOutput.fromIntegerValue(out.getIntegerValue());

		// "DeviceSpecificValue24-0-5-0-0", plaConf.OutInvert
		// "DeviceSpecificValue24-0-4-%d-0", plaConf.outMask[%d]
		// "DeviceSpecificValue24-0-3-%d-0", plaConf.line[%d].outMask,
		// 0-15, 16 - times
		// "DeviceSpecificValue24-0-2-0-0", plaConf.invert
		// "DeviceSpecificValue24-0-1-%d-0", plaConf.line[%d].preselect, 16 -
		// times
		// "DeviceSpecificValue24-0-0-%d-0", plaConf.line[%d].inputSrc, 16 -
		// times

		processor.setOutputInvert((this.plaOutputsInvert.intValue() & (1 << output.getIntegerValue())) > 0);

		// The OR-mask record is named by the output's integer value, not by the zero-based index.
		String myOrBitsName = String.format("DeviceSpecificValue24-0-4-%d-0", out.getIntegerValue());
		IMbusRecord orBitsRecord = conn.getConnectionRecord(myOrBitsName);
		long orBits = 0;

		orBits = orBitsRecord.getValueAsLong();

		for (int orBit = 0; orBit < 16; orBit++) {

			if (((orBits >> orBit) & 1) == 1) {

				processor.startOr(orBit);

				String andRowName = String.format("DeviceSpecificValue24-0-3-%d-0", orBit);

				IMbusRecord andColRecord = conn.getConnectionRecord(andRowName);
				long andBits = 0;

				andBits = andColRecord.getValueAsLong();

				for (int andRow = 0; andRow < 16; andRow++) {
					if (((andBits >> andRow) & 1) == 1) {
						
						ConfigurableItem<Sc5PlaInput> input2add = null;

						for ( ConfigurableItem<Sc5PlaInput> item : freeInputLines) {
							Sc5PlaInput input = (Sc5PlaInput) item;
							if (input.getIndex() == andRow) {						
								input2add = item;
								break;
							}
						}

						// Reserved slots are searched only when no free input matched.
						if ((input2add == null) && (myReservedInputs.get(output) != null)) {
							for (  ConfigurableItem<Sc5PlaInput> item : myReservedInputs.get(output)) {
								Sc5PlaInput input = (Sc5PlaInput) item;
								if ((input != null) && (input.getIndex() == andRow)) {									
									input2add = item;
									break;
								}
							}
						}
						
						if (input2add != null) {
							
							String inSelectorRowName = String.format("DeviceSpecificValue24-0-0-%d-0", andRow);
							IMbusRecord inSelectorRecord = conn.getConnectionRecord(inSelectorRowName);
							
							// Picks the configurator whose selector value equals the row's
							// input-source record, then loads that row's preselect value and this
							// input's bit of the shared invert mask.
							for (Configurator<Sc5PlaInput> cfg : input2add.getConfigurators()) {
								if (cfg instanceof Sc5PlaInputConfigurator) {
									Supercal5PlaInputSelector selector = ((Sc5PlaInputConfigurator) cfg).getSelector();
									if (selector.getIntegerValue().intValue() == (int)inSelectorRecord.getValueAsLong()) {
										input2add.setCurrentConfigurator(cfg);
										
										String inValueRowName = String.format("DeviceSpecificValue24-0-1-%d-0", andRow);
										IMbusRecord inValueRecord = conn.getConnectionRecord(inValueRowName);
										if (inValueRecord != null) {
											((Sc5PlaInput)input2add).setCurrentValue(inValueRecord.getValueAsLong());
										}

										IMbusRecord inInvertRecord = conn.getConnectionRecord("DeviceSpecificValue24-0-2-0-0");
										if (inInvertRecord != null) {
											((Sc5PlaInput)input2add).isInvertedProperty().set(((inInvertRecord.getValueAsLong() & (1 << ((Sc5PlaInput)input2add).getIndex())) > 0));
										}
									}
								}
							}
							// Runs even when no configurator matched; in that case the item's
							// previously current configurator supplies the text.
							processor.addInput(input2add);
						}
					}
				}
				processor.endOr(orBit);
			}
		}
	}
	
}
