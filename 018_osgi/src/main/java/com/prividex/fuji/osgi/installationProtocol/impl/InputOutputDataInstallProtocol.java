/*
 * Builds a flat string map describing the impulse inputs and PLA outputs that are present on the
 * device's hardware modules, for use in an installation protocol. getInputOutputValueMap first
 * gathers the names of the I/O lines found on the modules from hwModuleService. It then walks
 * every Supercal5Input and Supercal5PlaOutput constant and keeps only those whose name matches a
 * gathered line. For each kept line it reads the mode from the data connection through the
 * overloaded setInitialValues helpers and writes Name, Type and Configuration entries, plus a
 * running count for inputs and for outputs.
 */
package com.prividex.fuji.osgi.installationProtocol.impl;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5ImpulseInput;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaOutput;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.ioline.api.HwModuleDetailsItem;
import com.prividex.osgi.ioline.api.HwModuleService;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.supercal5.Supercal5Input;
import com.prividex.tasks.supercal5.Supercal5InputMode;
import com.prividex.tasks.supercal5.Supercal5PlaOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputOutputDataInstallProtocol {

	private Supercal731DataConnection myConn;
	private FxUnitService unitService;
	private TranslatorFactoryService translatorFactory;
	private Translator translator;

	/**
	 * The annotation holds the source text; the field holds the key that translator resolves at
	 * runtime.
	 */
	@TranslationKey("State inputs have no configuration")
	private final static String noConfigStateString = "key.noConfigState";

	private HwModuleService<Sc5HwModule> hwModuleService;
	
	public InputOutputDataInstallProtocol(Supercal731DataConnection myConn, TranslatorFactoryService translatorFactory, 
			FxUnitService unitService, HwModuleService<Sc5HwModule> hwModuleService) {
		
		this.hwModuleService = hwModuleService;
		this.translatorFactory = translatorFactory;
		// The translator is bound to this class and resolves the shared type and no-configuration
		// texts; translatorFactory is kept so each InputModel and OutputModel can build its own.
		this.translator = translatorFactory.getTranslator(InputOutputDataInstallProtocol.class);
		this.myConn = myConn;
		this.unitService = unitService;
		
	}

	public Map<String, String> getInputOutputValueMap() {

		List<String> inputNames = new ArrayList<String>();
		List<String> outputNames = new ArrayList<String>();
		Map<String, String> map = new HashMap<String, String>();
		int count = 0;
		
		for (DetailsItem<Sc5HwModule> module : hwModuleService.getItems()) {
			// Null modules and modules without I/O lines are skipped; every item is expected to be
			// a HwModuleDetailsItem.
			if (module != null && ((HwModuleDetailsItem) module).getIoLines() != null) {

				for (IoLine ioLine : ((HwModuleDetailsItem<?>) module).getIoLines()) {
					// Input lines are expected to be Sc5ImpulseInput and output lines
					// Sc5PlaOutput; only their names are kept, for matching against enum constants
					// below.
					if (ioLine.isInput()) {
						inputNames.add(((Sc5ImpulseInput) ioLine).getName());
					} else {
						outputNames.add(((Sc5PlaOutput) ioLine).getPlaOutput().name());
					}
				}
			}
		}			

		for (Supercal5Input input : Supercal5Input.values()) {

			// The model is built for every constant, even one not on the hardware, so each
			// iteration reads a record from the connection.
			InputModel inputModel = setInitialValues(input);

			// Entries are keyed by Mbus index, not by count: matched inputs with indices 1 and 3
			// give InputLine-Name-1 and InputLine-Name-3, with InputLine-Count 2.
			if (inputNames.contains(input.getName())) {
				count++;
				map.put("InputLine-Name-" + input.getMbusIndex(), input.getName());
				// Any type name containing "State" is replaced by translated texts, since state
				// inputs have no configuration to show.
				if(inputModel.getTypeName().contains("State")){
					map.put("InputLine-Type-" + input.getMbusIndex(), translator.getString("key.state"));
					map.put("InputLine-Configuration-" + input.getMbusIndex(), translator.getString(noConfigStateString));	
				}
				else {
					map.put("InputLine-Type-" + input.getMbusIndex(), inputModel.getTypeName());
					map.put("InputLine-Configuration-" + input.getMbusIndex(), inputModel.getConfigurationString());
				}
				// Rewritten on each match, so the last write is the total; the key is absent when
				// no input matched.
				map.put("InputLine-Count", count + "");
			}
		}
		
		// Reset so outputs are counted separately from inputs.
		count = 0;
		
		for (Supercal5PlaOutput output : Supercal5PlaOutput.values()) {
			// Only hardware-type outputs that were also found on a module are considered.
			if(output.getType().equals(Supercal5PlaOutput.Supercal5PlaOutputType.HARDWARE) && outputNames.contains(output.name())){
				OutputModel outputModel = setInitialValues(output);
				String configString = outputModel.getConfigString();
                // An output with an empty configuration string gets no entries and is not counted.
                if (!configString.isEmpty()) {
                	count++;
                	map.put("OutputLine-Name-" + outputModel.getIndex(), outputModel.getName(output.getId()));
                	if(outputModel.getTypeName().contains("State")){
                		map.put("OutputLine-Type-" + outputModel.getIndex(), translator.getString("key.state"));
					}
                	else {
                		map.put("OutputLine-Type-" + outputModel.getIndex(), outputModel.getTypeName());
					}
                	map.put("OutputLine-Configuration-" + outputModel.getIndex(), configString);
                	map.put("OutputLine-Count", count + "");
                }
			}
		}
				
		return map;
	}

	/**
	 * Reads the record "InputType-<mbusIndex>-0-0-0"; when it is missing, the model keeps its
	 * defaults and setUpInput is not called.
	 */
	private InputModel setInitialValues(Supercal5Input input) {
		
		InputModel inputModel = new InputModel(translatorFactory);
		IMbusRecord rec = myConn.getRecord("InputType-" + input.getMbusIndex() + "-0-0-0");

		if (rec != null) {
			inputModel.myMode = Supercal5InputMode.fromIntegerValue(rec.getValueAsInteger());
			inputModel.setUpInput(myConn, input, unitService);
		}
		return inputModel;
	}

    /**
     * Reads the mode through getConnectionRecord, keyed by the model's index, and decodes it with
     * the same Supercal5InputMode mapping used for inputs.
     */
    private OutputModel setInitialValues(Supercal5PlaOutput myOutput) {

        OutputModel model = new OutputModel(myOutput, translatorFactory, myConn, unitService);
        IMbusRecord rec = myConn.getConnectionRecord("OutputType-" + model.getIndex() + "-0-0-0");
        if (rec != null) {
            model.myMode = Supercal5InputMode.fromIntegerValue(rec.getValueAsInteger());
        }
        return model;
    }
}
