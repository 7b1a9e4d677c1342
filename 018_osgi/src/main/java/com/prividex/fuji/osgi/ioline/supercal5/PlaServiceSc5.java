/*
 * Mirrors a meter connection's programmable logic array settings into JavaFX properties and hands
 * out input slots to outputs. activate registers with the connection and calls reInit. reInit
 * builds the input objects, reads every selector, limit, invert mask, AND row and OR row record
 * into a property, and binds each property back to its record. Outputs reserve and release inputs
 * from a shared free pool, and each output keeps an 8-slot list that getInputs can rebuild from
 * the OR and AND bits. The UI attaches checkboxes through setAndMatrix, setOrMatrix and
 * setOutputInvertedProperty, whose listeners set or clear single bits in those properties.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaInput;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaInputConfigurator;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaOutput;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.QuantifiedLongProperty;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.ConfigurableItem;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.osgi.ioline.api.IoLineService;
import com.prividex.osgi.ioline.api.PlaOutput;
import com.prividex.osgi.ioline.api.PlaService;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.ParametrizedSupplier;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.supercal5.Supercal5PlaInputSelector;
import com.prividex.tasks.supercal5.Supercal5PlaOutput;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.LongBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an OSGi component under its own class. It also listens to the connection for
 * property changes and to tariff output properties for value changes.
 */
@Component(service=PlaServiceSc5.class)
public class PlaServiceSc5 implements PlaService<Sc5PlaInput>, PropertyChangeListener, ChangeListener<PlaOutput>
{
    private static final Logger LOG = LoggerFactory.getLogger(PlaServiceSc5.class);
    /**
     * Selector record for one input; %d is the input's index, and the record's integer value is
     * turned into a Supercal5PlaInputSelector.
     */
    private static final String INPUT_SELECTOR_RECORD_FORMAT = "DeviceSpecificValue24-0-0-%d-0";
    /**
     * Limit or value record for one input, read as a long; %d is the input's index.
     */
    private static final String INPUT_LIMIT_RECORD_FORMAT = "DeviceSpecificValue24-0-1-%d-0";
    /**
     * A single record holding the input invert bitmask: bit n is set when the input with index n
     * is inverted.
     */
    private static final String INPUT_INVERT_RECORD_NAME = "DeviceSpecificValue24-0-2-0-0";
    /**
     * AND row record; %d is the row number 0..15, and the value is a bitmask whose bit n refers to
     * input index n.
     */
    private static final String AND_MATRIX_RECORD_FORMAT = "DeviceSpecificValue24-0-3-%d-0";
    /**
     * OR row record; %d is the output's integer value, and bit n selects AND row n.
     */
    private static final String OR_MATRIX_RECORD_FORMAT = "DeviceSpecificValue24-0-4-%d-0";
    /**
     * A single record holding the output invert bitmask, with one bit per output integer value.
     */
    private static final String OUTPUT_INVERT_RECORD_NAME = "DeviceSpecificValue24-0-5-0-0";
    
    /**
     * Source of every record read here and target of every bindProperty call; it also sends this
     * service "Identification" and "Records" events.
     */
    @Reference(cardinality=ReferenceCardinality.MANDATORY,policy=ReferencePolicy.STATIC)
    Supercal731DataConnection myConn;
    /**
     * Passed on to each Sc5PlaInput that reInit creates.
     */
    @Reference(cardinality=ReferenceCardinality.MANDATORY,policy=ReferencePolicy.STATIC)
    FxUnitService unitService;
    /**
     * Created in activate, so listeners can only be added or removed after activation.
     */
    private PropertyChangeSupport support;
    /**
     * Used in activate to get the translator and passed to each Sc5PlaInput.
     */
    @Reference(cardinality=ReferenceCardinality.MANDATORY,policy=ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;
    /**
     * Set only through setIoLineService; getTariffOutputs returns an empty list while it is null.
     */
    private IoLineService<Sc5IoLine> ioLineService;

    
    /**
     * Obtained in activate and used by every getOutputConfigString overload for the wording.
     */
    Translator translator;
    /**
     * Reservations per output: a list of slots where null marks a free slot. reserveInput creates
     * 8 slots, and getInputs pads its list to at least 8.
     */
    private Map<IntegerValueEnum, List<ConfigurableItem<Sc5PlaInput>>> myReservedInputs = new HashMap<>();
    /**
     * Pool of inputs not reserved by any output. It is null until the first reInit and set back to
     * null on "Identification" so that reInit rebuilds it.
     */
    private List<ConfigurableItem<Sc5PlaInput>> freeInputLines = null;
    /**
     * One property per AND row. Each holds a bitmask over input indices and is bound to its AND
     * row record.
     */
    private QuantifiedIntegerProperty plaAndMatrix[] = new QuantifiedIntegerProperty[16];
    /**
     * Output invert bitmask bound to the output invert record; bit n belongs to the output whose
     * integer value is n.
     */
    private QuantifiedIntegerProperty plaOutputsInvert = new QuantifiedIntegerProperty(0);
    /**
     * Input invert bitmask bound to the input invert record and kept current by each input's
     * invert listener.
     */
    private QuantifiedIntegerProperty plaInputsInvert = new QuantifiedIntegerProperty(0);
    /**
     * Selector per input index. It is bound to the selector record and mirrored both ways with the
     * input's current type.
     */
    private QuantifiedIntegerProperty plaInputSelector[] = new QuantifiedIntegerProperty[16];
    /**
     * Limit value per input index, bound to the limit record and bidirectionally to the input's
     * current value.
     */
    private QuantifiedLongProperty plaInputSelectorValue[] = new QuantifiedLongProperty[16];
    /**
     * OR row per output integer value. changed() may bind one row to another so that an output
     * follows its tariff's row.
     */
    private QuantifiedIntegerProperty plaOrMatrixRow[] = new QuantifiedIntegerProperty[16];
    /**
     * Maps each tariff to the property holding the output assigned to it; this service listens to
     * every such property.
     */
    private Map<PlaOutput,Property<PlaOutput>> tariffOutputMap = new HashMap<>();
    /**
     * OR of the limit values of all inputs whose selector is the state input type; reInit creates
     * it.
     */
    private LongBinding usedInputs;
    /**
     * Remembers, per output, the property and listener added by setOutputInvertedProperty so that
     * clearOutputInvertedProperty can remove them.
     */
    private Map<PlaOutput, Tuple<Property<Boolean>,ChangeListener<? super Boolean>>> invListenerMap = new HashMap<>();
    
    /**
     * reInit replaces this binding with a new one over freshly created properties, so the object
     * returned depends on when it is called.
     */
    public LongBinding getUsedStateInputs()
    {
        return this.usedInputs;
    }
    

    /**
     * Translation keys whose annotation holds the default wording. getOutputConfigString picks the
     * active/inactive pair that matches the output type.
     */
    @TranslationKey("Close when")private static final String HW_ACTIVE="key.placonf_hwactive";
    @TranslationKey("Open when")private static final String HW_INACTIVE="key.placonf_hwinactive";
    @TranslationKey("Enabled when")private static final String TARIFF_ACTIVE="key.placonf_tariffactive";
    @TranslationKey("Disabled when")private static final String TARIFF_INACTIVE="key.placonf_tariffinactive";
    @TranslationKey("Not counting when")private static final String FREEZE_ACTIVE="key.placonf_freezeactive";
    @TranslationKey("Counting when")private static final String FREEZE_INACTIVE="key.placonf_freezeinactive";
    /**
     * Joiners placed between OR groups and between AND terms in the configuration string.
     */
    @TranslationKey("OR")private static final String OR="key.placonf_or";
    @TranslationKey("AND")private static final String AND="key.placonf_and";
    /**
     * Returned by getOutputConfigString when no OR bit is set for the output.
     */
    @TranslationKey("Not configured")private static final String NOT_CONFIGURED="key.placonf_notconfigured";
    
    /**
     * The order matters. support must exist before the connection can deliver an event that fires
     * "IoLines", and the translator must be set before any configuration string is built.
     */
    @Activate
    public void activate(ComponentContext context)
    {
	this.support = new PropertyChangeSupport(this);
	this.myConn.addPropertyChangeListener(this);
        this.translator  = translatorFactory.getTranslator(PlaServiceSc5.class);
        
        reInit();
        

    }

    /**
     * Rebuilds every bound property from the connection's current records. Only inputs still in
     * the pool get new selector and value properties, so after "Identification" all inputs are
     * covered because the pool is recreated first.
     */
    public void reInit()
    {
	// The pool is filled only when it is null, that is on first activation or after
	// "Identification". Otherwise the existing input objects are reused and only their properties
	// are rebuilt.
	if(this.freeInputLines == null)
	{
	    this.freeInputLines = new ArrayList<>();
	    this.freeInputLines.add(new Sc5PlaInput(1,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(2,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(3,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(4,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(5,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(6,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(7,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(8,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(9,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(10,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(11,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(12,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(13,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(14,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(15,this.myConn, translatorFactory, unitService));
	    this.freeInputLines.add(new Sc5PlaInput(16,this.myConn, translatorFactory, unitService));
	}
	// Bind input type and current value
	for(ConfigurableItem<Sc5PlaInput> in : this.freeInputLines)
	{
	    // The pool only ever holds Sc5PlaInput objects, so the cast holds.
	    Sc5PlaInput input = (Sc5PlaInput)in;
            // A new property starts at 0, so an input whose selector record is missing keeps
            // selector value 0.
            this.plaInputSelector[input.getIndex()] = new QuantifiedIntegerProperty(0);
            String rowRecordName = String.format(INPUT_SELECTOR_RECORD_FORMAT, input.getIndex());
            // When the record exists, its value seeds both the property and the input's
            // configurator, so the UI starts with the device's setting.
            IMbusRecord rec = this.myConn.getRecord(rowRecordName);
            if(rec != null)
            {
        	this.plaInputSelector[input.getIndex()].set(rec.getValueAsInteger().intValue());
        	input.setCurrentConfigurator(Supercal5PlaInputSelector.fromIntegerValue(this.plaInputSelector[input.getIndex()].get()));
            }
            try
            {
        	// A failed binding is only printed. The property then stays unbound while the loop
        	// goes on with the next input.
        	this.myConn.bindProperty(this.plaInputSelector[input.getIndex()], this, Arrays.asList(rowRecordName));
            }
            catch (IllegalAccessException e)
            {
        	e.printStackTrace();
            }
            // UI to property direction: a new input type writes its integer value into the
            // selector property, and null writes 0. The index is passed through setParams because
            // the anonymous class needs its own copy per input.
            input.getCurrentTypeProperty().addListener(new ChangeListener<Supercal5PlaInputSelector>()
            {
                private int index;

                @Override
                public void changed(ObservableValue<? extends Supercal5PlaInputSelector> observable,
                                    Supercal5PlaInputSelector oldValue,
                                    Supercal5PlaInputSelector newValue)
                {
                    LOG.debug("Value changed to {}",newValue);
                    PlaServiceSc5.this.plaInputSelector[this.index].set(newValue == null? 0:newValue.getIntegerValue().intValue());
                }
                public ChangeListener<? super Supercal5PlaInputSelector> setParams(int index)
                {
                    this.index = index;
                    return this;
                }
                
            }.setParams(input.getIndex()));
            // Property to UI direction: a selector value read from the device becomes the input's
            // type, and a null value becomes NONE.
            PlaServiceSc5.this.plaInputSelector[input.getIndex()].addListener(new ChangeListener<Number>()
            {

		private Sc5PlaInput input;

		@Override
		public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
                {
			this.input.getCurrentTypeProperty().set(newValue==null?Supercal5PlaInputSelector.NONE:Supercal5PlaInputSelector.fromIntegerValue(newValue.intValue()));
                }

		public ChangeListener<? super Number> setParams(Sc5PlaInput input)
                {
			this.input = input;
			return this;
                }
            }.setParams(input));
            // Limit value for this input, defaulting to 0 when no limit record exists.
            PlaServiceSc5.this.plaInputSelectorValue[input.getIndex()] = new QuantifiedLongProperty(0L);
            rowRecordName = String.format(INPUT_LIMIT_RECORD_FORMAT, input.getIndex());
            rec = this.myConn.getRecord(rowRecordName);
            if(rec != null)
            {
        	this.plaInputSelectorValue[input.getIndex()].set(rec.getValueAsLong());
        	input.setCurrentValue(this.plaInputSelectorValue[input.getIndex()].get());
            }
            try
            {
        	this.myConn.bindProperty(this.plaInputSelectorValue[input.getIndex()], this, Arrays.asList(rowRecordName));
        	// The raw Property cast allows the input's value property and this long property to be
        	// bound bidirectionally despite their generic types.
        	input.getCurrentValueProperty().bindBidirectional((Property)this.plaInputSelectorValue[input.getIndex()]);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            // Bind invert
            input.isInvertedProperty().addListener(new ChangeListener<Boolean>()
            {
                private int index;

		@Override
		public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
                {
                    LOG.debug("Value of inputInvert({}) changed to {}",this.index,newValue);
                    if(newValue)
                    {
                        PlaServiceSc5.this.plaInputsInvert.set(PlaServiceSc5.this.plaInputsInvert.get() | (1<<this.index)); 
                    }
                    else
                    {
                        PlaServiceSc5.this.plaInputsInvert.set(PlaServiceSc5.this.plaInputsInvert.get() & ~(1<<this.index)); 
                    }
                }
                public ChangeListener<? super Boolean> setParams(int index)
                {
                    this.index = index;
                    return this;
                }
                
            }.setParams(input.getIndex()));
	}
	
        // Recomputed whenever any of the 32 listed properties changes. For example, if inputs 0
        // and 2 are state inputs with values 0x1 and 0x4 and the rest are other types, the binding
        // yields 0x5.
        this.usedInputs = Bindings.createLongBinding(() -> 
        {
            long ret = 0L;
            for(int ix = 0; ix < 16;++ix)
            {
        	if(this.plaInputSelector[ix].getValue() != null && this.plaInputSelectorValue[ix].getValue() != null
        		&& Supercal5PlaInputSelector.STATE_INPUT.getIntegerValue().equals(this.plaInputSelector[ix].getValue()))
        	    ret |= this.plaInputSelectorValue[ix].get();
            }
            LOG.debug("Used inputs changed to {}",ret);
            return new Long(ret);
            }, this.plaInputSelector[0],this.plaInputSelector[1],this.plaInputSelector[2],this.plaInputSelector[3],
                                this.plaInputSelector[4],this.plaInputSelector[5],this.plaInputSelector[6],this.plaInputSelector[7],
                                this.plaInputSelector[8],this.plaInputSelector[9],this.plaInputSelector[10],this.plaInputSelector[11],
                                this.plaInputSelector[12],this.plaInputSelector[13],this.plaInputSelector[14],this.plaInputSelector[15],
                                this.plaInputSelectorValue[0],this.plaInputSelectorValue[1],this.plaInputSelectorValue[2],this.plaInputSelectorValue[3],
                                this.plaInputSelectorValue[4],this.plaInputSelectorValue[5],this.plaInputSelectorValue[6],this.plaInputSelectorValue[7],
                                this.plaInputSelectorValue[8],this.plaInputSelectorValue[9],this.plaInputSelectorValue[10],this.plaInputSelectorValue[11],
                                this.plaInputSelectorValue[12],this.plaInputSelectorValue[13],this.plaInputSelectorValue[14],this.plaInputSelectorValue[15]);
        // Output invert mask: seeded from its record when present and then bound, so later edits
        // reach the device.
        IMbusRecord idRec = this.myConn.getRecord(OUTPUT_INVERT_RECORD_NAME);
        if(idRec != null)
        {
            this.plaOutputsInvert.set(this.myConn.getRecord(OUTPUT_INVERT_RECORD_NAME).getValueAsInteger());
        }
        try
        {
            this.myConn.bindProperty(this.plaOutputsInvert, this, Arrays.asList(OUTPUT_INVERT_RECORD_NAME));
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        // Input invert mask: seeded and bound in the same way, and updated by the per-input invert
        // listeners added above.
        IMbusRecord inInvertRec = this.myConn.getRecord(INPUT_INVERT_RECORD_NAME);
        if(inInvertRec != null)
        {
            this.plaInputsInvert.set(this.myConn.getRecord(INPUT_INVERT_RECORD_NAME).getValueAsInteger());
        }
        try
        {
            this.myConn.bindProperty(this.plaInputsInvert, this, Arrays.asList(INPUT_INVERT_RECORD_NAME));
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
	// Creates and seeds one AND row and one OR row per index, then binds both to their records.
	// The OR row also gets a listener.
	for(int ix = 0; ix < this.plaAndMatrix.length;++ix)
	{
	    this.plaAndMatrix[ix] = new QuantifiedIntegerProperty(0);
	    this.plaOrMatrixRow[ix] = new QuantifiedIntegerProperty(0);
	    String rowRecordName = String.format(AND_MATRIX_RECORD_FORMAT, ix);
	    IMbusRecord rec = this.myConn.getRecord(rowRecordName);
	    if(rec != null)
	    {
		this.plaAndMatrix[ix].set(rec.getValueAsInteger());
	    }
	    try
	    {
		this.myConn.bindProperty(this.plaAndMatrix[ix], this, Arrays.asList(rowRecordName));
	    }
	    catch (IllegalAccessException e)
	    {
		e.printStackTrace();
	    }
	    rowRecordName = String.format(OR_MATRIX_RECORD_FORMAT, ix);
	    rec = this.myConn.getRecord(rowRecordName);
	    if(rec != null)
	    {
		this.plaOrMatrixRow[ix].set(rec.getValueAsInteger());
	    }
	    try
	    {
		this.myConn.bindProperty(this.plaOrMatrixRow[ix],this, Arrays.asList(rowRecordName));
		// When an OR row changes, the matching output's reservation list is fetched again.
		// getInputs returns the cached list if any slot is filled, so the device's bits are
		// decoded again only when the list is empty. The call's result is discarded.
		this.plaOrMatrixRow[ix].addListener(new ChangeListener<Number>()
		{

			private int index;
			
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue,
				Number newValue)
				{
				PlaServiceSc5.this.getInputs(Supercal5PlaOutput.fromIntegerValue(this.index));
				}
		    
			public ChangeListener<Number> setIndex(int ix)
			{
			    this.index = ix;
			    return this;
			}
		}.setIndex(ix));

	    }
	    catch (IllegalAccessException e)
	    {
		e.printStackTrace();
	    }

	}
    }

    /**
     * Returns 0 before the first reInit, when the pool does not exist yet.
     */
    public int getFreeInputsCount()
    {
	if(this.freeInputLines == null)
	{
	    return 0;
	}
	return this.freeInputLines.size();
    }
    
    /**
     * Delegates with the output's underlying enum, which is also the key in myReservedInputs.
     */
    public ConfigurableItem<Sc5PlaInput> reserveInput(PlaOutput output)
    {
	return reserveInput(output.getPlaOutput());
    }
    
    @Override
    public ConfigurableItem<Sc5PlaInput> reserveInput(PlaOutput output, int index)
    {
        return reserveInput(output.getPlaOutput(),index);
    }
    
    /**
     * Creates the output's 8 null slots on first use, then reserves into the first null slot. For
     * example, slots [A, null, ...] lead to reserveInput(output, 1). It returns null when all
     * slots are taken.
     */
    public ConfigurableItem<Sc5PlaInput> reserveInput(IntegerValueEnum output)
    {
        if(this.myReservedInputs.get(output) == null)
        {
            ArrayList<ConfigurableItem<Sc5PlaInput>> list = new ArrayList<>(8);
            for(int ix = 0; ix < 8; ++ix)
            {
        	list.add(null);
            }
            this.myReservedInputs.put(output, list);
            LOG.info("Added list with size {}", list.size());
        }
        LOG.info("Using list {} with size {}", this.myReservedInputs.get(output),this.myReservedInputs.get(output) != null? this.myReservedInputs.get(output).size():"--");
        int ix = 0; 
        for(ConfigurableItem<Sc5PlaInput> in : this.myReservedInputs.get(output))
        {
            LOG.info("Looking {}", in);
            if(in == null)
        	return reserveInput(output, ix);
            ix++;
        }
        LOG.info("Free input count {}", getFreeInputsCount());
        return null;
    }
    /**
     * Moves the head of the pool into slot index of the output's list. The list must already
     * exist, as created by the one-argument overload or by getInputs, and index must lie inside
     * it. With an empty pool it returns null and changes nothing.
     */
    public ConfigurableItem<Sc5PlaInput> reserveInput(IntegerValueEnum output, int index)
    {
	LOG.info("Reserve input for output {}", output.getIntegerValue());
	LOG.info("Free input count {}", getFreeInputsCount());
	ConfigurableItem<Sc5PlaInput> ret = null;
    	if(getFreeInputsCount() > 0)
    	{
    	    ret = this.freeInputLines.remove(0);
    	    this.myReservedInputs.get(output).set(index,ret);
            LOG.info("New list {} with size {}", this.myReservedInputs.get(output), this.myReservedInputs.get(output) != null? this.myReservedInputs.get(output).size():"--");
    	    LOG.info("Reserve input for output {}", ret.getName());
            LOG.info("Free input count {}", getFreeInputsCount());
    	    return ret;
    	}
        LOG.info("Free input count {}", getFreeInputsCount());
	return null;
    }
 
    @Override
    public boolean releaseInput(ConfigurableItem<Sc5PlaInput> input, PlaOutput output)
    {
        return releaseInput(input,output.getPlaOutput());
    }
    
    /**
     * Frees the first slot holding the input; the slot becomes null so the list keeps its size.
     * The input goes back to the end of the pool. It returns false when this output does not hold
     * the input.
     */
    public boolean releaseInput(ConfigurableItem<Sc5PlaInput> input, IntegerValueEnum output)
    {
	LOG.info("Release input {} from output {}", input.getName(), output.getIntegerValue());
	LOG.info("Free input count {}", getFreeInputsCount());
	if(this.myReservedInputs.get(output) != null && this.myReservedInputs.get(output).contains(input))
	{
	    this.myReservedInputs.get(output).set(this.myReservedInputs.get(output).indexOf(input),null);
	    this.freeInputLines.add(input);
            LOG.info("Success, free input count {}", getFreeInputsCount());
            return true;
	}
	LOG.info("Fail, free input count {}", getFreeInputsCount());
	return false;
    }

    /**
     * The configuration string is built as a log argument, so it is computed on every call
     * whatever the log level. Building it also updates the configurators of the inputs it finds.
     */
    @Override
    public List<ConfigurableItem<Sc5PlaInput>> getInputs(PlaOutput myOutput)
    {
        // Read connected inputs from connection
        // Return list of inputs
        // [...AND...] OR [...AND...] OR
        // Get inputs connected to outputs
        Supercal5PlaOutput output = Supercal5PlaOutput.fromIntegerValue(myOutput.getPlaOutput().getIntegerValue());
        LOG.debug("PLA Configuration string for {} is {}", output.name(), getOutputConfigString(myOutput.getPlaOutput(),this.myConn));
        return getInputs(myOutput.getPlaOutput());
    }
    /**
     * Any IoLine that is not a PlaOutput has no inputs and gets a new empty list.
     */
    public List<ConfigurableItem<Sc5PlaInput>> getInputs(IoLine output)
    {
	if(output instanceof PlaOutput)
	    return getInputs((PlaOutput)output);
	return new ArrayList<>();
    }
    /**
     * Returns the output's cached list when any slot is filled. Otherwise it decodes the device's
     * OR bits and AND rows, moves every input found from the pool into a new list, pads that list
     * with nulls to 8 and caches it. The list returned is the stored one, so changes to it change
     * the reservation.
     */
    private List<ConfigurableItem<Sc5PlaInput>> getInputs(IntegerValueEnum out)
    {
        Supercal5PlaOutput output = Supercal5PlaOutput.fromIntegerValue(out.getIntegerValue());
        // A list made only of nulls counts as empty, so the device records are read again.
        if(this.myReservedInputs.get(output) != null && this.myReservedInputs.get(output).stream().filter(x -> x != null).count() > 0)
        {
            LOG.debug("getInputs returning {}",this.myReservedInputs.get(output));
            return this.myReservedInputs.get(output);
        }
        List<ConfigurableItem<Sc5PlaInput>> retList = new ArrayList<>();
        String myOrBitsName = String.format(OR_MATRIX_RECORD_FORMAT, out.getIntegerValue());
        IMbusRecord orBitsRecord = this.myConn.getConnectionRecord(myOrBitsName);
        LOG.debug("OR bit record : {}",orBitsRecord);
        long orBits = 0;
        orBits = orBitsRecord.getValueAsLong();
        // Each set OR bit names an AND row. For example, OR bits 0b0101 select AND rows 0 and 2,
        // and each set bit in those rows names an input index.
        for(int orBit = 0; orBit < 16;++orBit)
        {
            if((orBits >> orBit & 1) == 1l)
            {
                String andRowName = String.format(AND_MATRIX_RECORD_FORMAT, orBit);
                IMbusRecord andColRecord = this.myConn.getConnectionRecord(andRowName);
                long andBits = 0;
                andBits = andColRecord.getValueAsLong();
                LOG.debug("AND bit record : {}",andColRecord);
                for(int andRow = 0; andRow < 16;++andRow)
                {
                    if((andBits >> andRow & 1) == 1l)
                    {
                        // Get input definition ...
                        LOG.debug("Connected to PLA input : {}",andRow+1);
                        ConfigurableItem<Sc5PlaInput> input2add = null;
                        // Only pool inputs are searched. An input already taken, by this output's
                        // earlier AND row or by another output, leaves input2add null, and that
                        // case reaches the error branch.
                        for(ConfigurableItem<Sc5PlaInput> in : this.freeInputLines)
                        {
                            Sc5PlaInput input = (Sc5PlaInput)in;
                            if(input.getIndex() == andRow)
                            {
                                input2add = in;
                                break;
                            }
                        }
                        LOG.debug("Add PLA input : {}",input2add);
                        if(this.freeInputLines.contains(input2add))
                        {
                            String inSelectorRowName = String.format(INPUT_SELECTOR_RECORD_FORMAT, andRow);
                            IMbusRecord inSelectorRecord = this.myConn.getConnectionRecord(inSelectorRowName);
                            LOG.debug("Input selector record : {}",inSelectorRecord);
                            // Picks the configurator whose selector equals the selector record's
                            // value, then loads the limit and the invert bit for that input.
                            for(Configurator<Sc5PlaInput> cfg : input2add.getConfigurators())
                            {
                                if(cfg instanceof Sc5PlaInputConfigurator)
                                {
                                    Supercal5PlaInputSelector selector = ((Sc5PlaInputConfigurator)cfg).getSelector();
                                    if(selector.getIntegerValue().intValue() == (int)inSelectorRecord.getValueAsLong())
                                    {
                                        input2add.setCurrentConfigurator(cfg);
                                        String inValueRowName = String.format(INPUT_LIMIT_RECORD_FORMAT, andRow);
                                        IMbusRecord inValueRecord = this.myConn.getConnectionRecord(inValueRowName);
                                        if(inValueRecord != null)
                                        {
                                            ((Sc5PlaInput)input2add).setCurrentValue(inValueRecord.getValueAsLong());
                                        }
                                        IMbusRecord inInvertRecord = this.myConn.getConnectionRecord(INPUT_INVERT_RECORD_NAME);
                                        if(inInvertRecord != null)
                                        {
                                            ((Sc5PlaInput)input2add).isInvertedProperty().set((inInvertRecord.getValueAsLong() & (1<<((Sc5PlaInput)input2add).getIndex())) > 0);
                                        }
                                    }
                                }
                            }
                            // The input leaves the pool right after it is added, so a second AND
                            // row naming it cannot take it again.
                            retList.add(input2add);
                            this.freeInputLines.remove(input2add);
                        }
                        else
                        {
                            LOG.error("PLA input {} is not free",input2add);
                        }
                    }
                    
                }
            }
        }
        // Pads the list to 8 slots so that slot-based lookups in the matrix listeners stay in
        // range. A list with more than 8 inputs is left as it is.
        for(int ix = retList.size();ix < 8;++ix)
        {
            retList.add(null);
        }
        this.myReservedInputs.put(output, retList);
        return retList;
    }

    /**
     * Chooses the wording by output type. Tariff and freeze outputs get their own pair, and
     * hardware outputs, unknown outputs or any other type get the hardware pair.
     */
    public String getOutputConfigString(IntegerValueEnum out)
    {
	Supercal5PlaOutput output = Supercal5PlaOutput.fromIntegerValue(out.getIntegerValue());
	if(output == null || Supercal5PlaOutput.Supercal5PlaOutputType.HARDWARE.equals(output.getType()))
	    return getOutputConfigString(out, this.myConn, this.translator.getString(HW_ACTIVE), this.translator.getString(HW_INACTIVE));
	else if(Supercal5PlaOutput.Supercal5PlaOutputType.TARIFF.equals(output.getType()))
	    return getOutputConfigString(out, this.myConn, this.translator.getString(TARIFF_ACTIVE), this.translator.getString(TARIFF_INACTIVE));
	else if(Supercal5PlaOutput.Supercal5PlaOutputType.FREEZE.equals(output.getType()))
	    return getOutputConfigString(out, this.myConn, this.translator.getString(FREEZE_ACTIVE), this.translator.getString(FREEZE_INACTIVE));
	return getOutputConfigString(out, this.myConn, this.translator.getString(HW_ACTIVE), this.translator.getString(HW_INACTIVE));
    }
    /**
     * Uses the hardware wording with a caller-supplied record source in place of the connection.
     */
    public String getOutputConfigString(IntegerValueEnum out, ParametrizedSupplier<IMbusRecord, String> conn)
    {
	return getOutputConfigString(out, conn, this.translator.getString(HW_ACTIVE), this.translator.getString(HW_INACTIVE));
    }
    /**
     * Walks the output's logic through a PlaProcessor that writes text. For a non-inverted output
     * with OR rows holding inputs A,B and C, the result is "Close when (((A) AND (B)) OR ((C)))",
     * where each letter is that input's configuration string.
     */
    public String getOutputConfigString(IntegerValueEnum out, ParametrizedSupplier<IMbusRecord, String> conn, String select, String invSelect)
    {
	StringBuffer buf = new StringBuffer(1024);
	StringBuffer suffix = new StringBuffer(1024);
	PlaProcessor p = new PlaProcessor()
	{

		private StringBuffer buf;
		private StringBuffer suffix;
		private boolean firstOr = true;
		private boolean firstAnd = true;
		// The OR and AND words are translated once, when the processor is created.
		private String orTxt = PlaServiceSc5.this.translator.getString(OR);
		private String andTxt = PlaServiceSc5.this.translator.getString(AND);
		
		@Override
		public void setOutputInvert(boolean inverted)
		{
			if(inverted)
			{
				// The prefix opens one parenthesis and the suffix holds its match, which is
				// appended after all OR groups.
				this.buf.append(invSelect+" (");
				this.suffix.insert(0, ")");
			}
			else
			{
				this.buf.append(select+" (");
				this.suffix.insert(0, ")");
			}
		}

		public PlaProcessor setBuffers(StringBuffer buf, StringBuffer suffix)
		{
			this.buf = buf;
			this.suffix = suffix;
			return this;
		}

		@Override
		public void startOr(int orBit)
		{
			// The first group opens with "(" alone and later groups with " OR (". Each group
			// resets firstAnd so that its first input gets no AND joiner.
			this.buf.append(this.firstOr?"("	:" "+orTxt+" (");
			this.firstOr = false;
			this.firstAnd = true;
		}

		@Override
		public void addInput(ConfigurableItem<Sc5PlaInput> input2add)
		{
			// Each input is wrapped in its own parentheses and rendered from the configurator that
			// processOutput has just selected.
			this.buf.append((this.firstAnd? "(":" "+andTxt+	" (")+input2add.getCurrentConfigurator().getConfigurationString()+")");
			this.firstAnd = false;
		}

		@Override
		public void endOr(int orBit)
		{
			this.buf.append(")");			
		}

		@Override
		public boolean hasConfiguration()
		{
			// True once any OR group has started, even when that group found no inputs.
			return !this.firstOr;
		}
	    }.setBuffers(buf, suffix);
	    
	processOutput(out, p, conn);
	// An output with no OR bit set yields the translated "Not configured" text instead of an empty
	// pair of parentheses.
	return (p.hasConfiguration()?buf.toString()+suffix.toString():this.translator.getString(NOT_CONFIGURED));
    }

    /**
     * Decodes the same OR and AND bits as getInputs and reports them to the processor in order,
     * without moving inputs between the pool and the reservations. It does set each found input's
     * configurator, value and invert flag from the records.
     */
    private void processOutput(IntegerValueEnum out,PlaProcessor p,ParametrizedSupplier<IMbusRecord, String> conn)
    {
        Supercal5PlaOutput output = Supercal5PlaOutput.fromIntegerValue(out.getIntegerValue());
        // The invert flag comes from the in-memory mask, not from conn. For example, output 2 with
        // mask 0b100 is reported as inverted.
        p.setOutputInvert((this.plaOutputsInvert.intValue() & 1<<output.getIntegerValue()) > 0);
	
        String myOrBitsName = String.format(OR_MATRIX_RECORD_FORMAT, out.getIntegerValue());
        IMbusRecord orBitsRecord = conn.get(myOrBitsName);
        if(LOG.isTraceEnabled())
        {
        	LOG.trace("OR bit record : "+orBitsRecord);
        }
        long orBits = 0;
        orBits = orBitsRecord.getValueAsLong();
        for(int orBit = 0; orBit < 16;++orBit)
        {
            if((orBits >> orBit & 1) == 1l)
            {
                p.startOr(orBit);
                String andRowName = String.format(AND_MATRIX_RECORD_FORMAT, orBit);
                IMbusRecord andColRecord = conn.get(andRowName);
                long andBits = 0;
                andBits = andColRecord.getValueAsLong();
                LOG.trace("AND bit record : {}",andColRecord);
                for(int andRow = 0; andRow < 16;++andRow)
                {
                    if((andBits >> andRow & 1) == 1l)
                    {
                        LOG.trace("Connected to PLA input : {}",andRow+1);
                        ConfigurableItem<Sc5PlaInput> input2add = null;
                        for(ConfigurableItem<Sc5PlaInput> in : this.freeInputLines)
                        {
                            Sc5PlaInput input = (Sc5PlaInput)in;
                            if(input.getIndex() == andRow)
                            {
                                input2add = in;
                                break;
                            }
                        }
                        // An input that is not in the pool is searched for in this output's own
                        // reservations. An input held by another output stays null and is left out
                        // of the text.
                        if(input2add == null)
			{
                            if(this.myReservedInputs.get(output) != null)
                            {
                        	for(ConfigurableItem<Sc5PlaInput> in : this.myReservedInputs.get(output))
                        	{
                        	    Sc5PlaInput input = (Sc5PlaInput)in;
                        	    if(input != null && input.getIndex() == andRow)
                        	    {
                        		input2add = in;
                        		break;
                        	    }
                        	}
                            }
                            else
                            {
                        	LOG.error("Input is not free and not connected to this output: {}",output);
                            }
			}
                        LOG.trace("Add PLA input : {}",input2add);
                        if(input2add != null)
                        {
                            String inSelectorRowName = String.format(INPUT_SELECTOR_RECORD_FORMAT, andRow);
                            IMbusRecord inSelectorRecord = conn.get(inSelectorRowName);
                            LOG.trace("Input selector record : {}",inSelectorRecord);
                            for(Configurator<Sc5PlaInput> cfg : input2add.getConfigurators())
                            {
                                if(cfg instanceof Sc5PlaInputConfigurator)
                                {
                                    Supercal5PlaInputSelector selector = ((Sc5PlaInputConfigurator)cfg).getSelector();
                                    if(selector.getIntegerValue().intValue() == (int)inSelectorRecord.getValueAsLong())
                                    {
                                        input2add.setCurrentConfigurator(cfg);
                                        String inValueRowName = String.format(INPUT_LIMIT_RECORD_FORMAT, andRow);
                                        IMbusRecord inValueRecord = conn.get(inValueRowName);
                                        if(inValueRecord != null)
                                        {
                                            ((Sc5PlaInput)input2add).setCurrentValue(inValueRecord.getValueAsLong());
                                        }
                                        IMbusRecord inInvertRecord = conn.get(INPUT_INVERT_RECORD_NAME);
                                        if(inInvertRecord != null)
                                        {
                                            ((Sc5PlaInput)input2add).isInvertedProperty().set((inInvertRecord.getValueAsLong() & (1<<((Sc5PlaInput)input2add).getIndex())) > 0);
                                        }
                                    }
                                }
                            }
                            p.addInput(input2add);
                        }
                    }
                    
                }
                p.endOr(orBit);
            }
        }
    }


    /**
     * Listeners receive "IoLines" events with null old and new values.
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        this.support.addPropertyChangeListener(pcl);
    }

    
    public void removePropertyChangeListener(PropertyChangeListener pcl)
    {
        this.support.removePropertyChangeListener(pcl);
    }


    /**
     * "Identification" discards the pool and every reservation and then rebuilds everything from
     * the records. "Records" is forwarded as "IoLines". PropertyChangeSupport fires when both
     * values are null, so the forwarded event always reaches listeners.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
	if(evt.getPropertyName().equals("Identification"))
	{
	    this.freeInputLines = null;
	    this.myReservedInputs = new HashMap<>();
	    reInit();
	}
        if(evt.getPropertyName().equals("Records"))
        {
            this.support.firePropertyChange("IoLines", null, null);
        }
    }

    /**
     * Decodes the reservation list of every output by calling getInputs for each one.
     */
    private void setIoLines()
    {
	for(Supercal5PlaOutput out : Supercal5PlaOutput.values())
	{
	    getInputs(out);
	}
    }


    /**
     * Seeds the checkbox from the output's bit in the invert mask before adding the listener, so
     * the initial value is not written back. A null output is ignored.
     */
    @Override
    public void setOutputInvertedProperty(PlaOutput myOutput,Property<Boolean> isOutputInverted)
    {
	if(myOutput == null)
	    return;
        isOutputInverted.setValue((this.plaOutputsInvert.intValue() & 1<<myOutput.getPlaOutput().getIntegerValue()) > 0);
        // Sets or clears this output's bit in the invert mask, which is bound to the device
        // record.
        ChangeListener<? super Boolean> invListener = new ChangeListener<Boolean>()
        {
    	    private PlaOutput myOut;
    	    @Override
    	    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
    	    {
    	        if(newValue)
    		{
    		    PlaServiceSc5.this.plaOutputsInvert.set(PlaServiceSc5.this.plaOutputsInvert.get() | (1<<this.myOut.getPlaOutput().getIntegerValue())); 
    		}
    	        else
    		{
    		    PlaServiceSc5.this.plaOutputsInvert.set(PlaServiceSc5.this.plaOutputsInvert.get() & ~(1<<this.myOut.getPlaOutput().getIntegerValue())); 
    		}
    	    }
    	    public ChangeListener<? super Boolean> setParams(PlaOutput myOutput)
    	    {
    		this.myOut = myOutput;
    		return this;
    	    }
        }.setParams(myOutput);
        // Drops this output's earlier map entry and removes that listener from the property passed
        // in, so the map keeps one listener per output.
        clearOutputInvertedProperty(myOutput,isOutputInverted);
        this.invListenerMap.put(myOutput, new Tuple(isOutputInverted,invListener));
        isOutputInverted.addListener(invListener);
    }
    

    /**
     * Does nothing when no listener was recorded for the output.
     */
    public void clearOutputInvertedProperty(PlaOutput myOutput,Property<Boolean> isOutputInverted)
    {
        if(this.invListenerMap.get(myOutput) != null)
        {
            isOutputInverted.removeListener(this.invListenerMap.get(myOutput).getRight());
            this.invListenerMap.remove(myOutput);
        }
    }
    
    /**
     * Indexed by the output's integer value, the same index used for the OR row records.
     */
    public QuantifiedIntegerProperty getOrMatrixRowProperty(PlaOutput myOutput)
    {
	return this.plaOrMatrixRow[myOutput.getPlaOutput().getIntegerValue()];
    }
    
    /**
     * Links one checkbox per reservation slot to this output's OR row. Each checkbox stands for
     * the bit at its slot's input index. orMatrix must not have more entries than the output's
     * slot list.
     */
    @Override
    public void setOrMatrix(PlaOutput myOutput, List<Property<Boolean>> orMatrix)
    {
        LOG.debug("setOrMatrix");
        int row = myOutput.getPlaOutput().getIntegerValue();
        int inputMap[] = new int[getInputs(myOutput).size()];
        int bit = 0;
        for(ConfigurableItem<Sc5PlaInput> inp : getInputs(myOutput))
        {
            inputMap[bit++] = inp == null?-1:((Sc5PlaInput)inp).getIndex();
        }
        bit = 0;
        for(Property<Boolean> p : orMatrix)
        {
            // An empty slot shows false. For example, slot 0 holding input index 3 with OR row
            // 0b1000 shows true.
            p.setValue(inputMap[bit] < 0?false:(this.plaOrMatrixRow[row].get() & (1<<inputMap[bit])) > 0);
            ChangeListener<? super Boolean> li = new ChangeListener<Boolean>()
            {
                private int bit;
                private PlaOutput output;

                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
                {
                    int index = this.output.getPlaOutput().getIntegerValue();
                    // Find corresponding input
                    Sc5PlaInput inputCol = (Sc5PlaInput)PlaServiceSc5.this.getInputs(this.output).get(this.bit);
                    if(inputCol == null)
                    {
                	IntegerValueEnum similar = PlaServiceSc5.this.findSimilarOutput(this.output.getPlaOutput());
                	if(similar == null)
                	    return;
                	inputCol = (Sc5PlaInput)PlaServiceSc5.this.getInputs(similar).get(this.bit);
                    }
                    // Clicks on an empty slot change nothing.
                    if(inputCol == null)
                	return;
                    int indexCol = inputCol.getIndex();
                    LOG.info("Value of OR({}, {}) changed to {}",index,indexCol,newValue);
                    if(newValue)
                    {
                        PlaServiceSc5.this.plaOrMatrixRow[index].set(PlaServiceSc5.this.plaOrMatrixRow[index].get() | (1<<indexCol)); 
                    }
                    else
                    {
                        PlaServiceSc5.this.plaOrMatrixRow[index].set(PlaServiceSc5.this.plaOrMatrixRow[index].get() & ~(1<<indexCol)); 
                    }
                }
                public ChangeListener<? super Boolean> setParams(PlaOutput myOutput, int bit)
                {
                    this.bit = bit;
                    this.output = myOutput;
                    return this;
                }
            }.setParams(myOutput,bit);
            p.addListener(li);
            Tuple<Integer,Integer> index = new Tuple<>(row,bit);
            // Keyed by output row and slot. The listener left by a previous call for the same cell
            // is removed from its property, so only the newest checkbox writes that bit.
            Tuple<Property<Boolean>, ChangeListener<? super Boolean>> currentListener = this.orListeners.get(index);            
            if(currentListener != null)
            {
        	LOG.debug("Remove listener {} from {}",currentListener.getRight(),currentListener.getLeft());
        	currentListener.getLeft().removeListener(currentListener.getRight());
            }
            this.orListeners.put(index, new Tuple<Property<Boolean>, ChangeListener<? super Boolean>>(p,li));
            bit++;
        }
    }

    /**
     * Listeners from setOrMatrix, keyed by (output row, slot).
     */
    private Map<Tuple<Integer,Integer>,Tuple<Property<Boolean>, ChangeListener<? super Boolean>>> orListeners = new HashMap<>();
    /**
     * Listeners from addAndMatrixRow, keyed by (output integer value, (row slot, column slot)).
     */
    private Map<Tuple<Integer,Tuple<Integer,Integer>>,Tuple<Property<Boolean>, ChangeListener<? super Boolean>>> andListeners = new HashMap<>();
    
    /**
     * Maps each reservation slot to its input index, with -1 for empty slots, then wires one row
     * of checkboxes per slot.
     */
    @Override
    public void setAndMatrix(PlaOutput myOutput, List<List<BooleanProperty>> andMatrix)
    {
        LOG.debug("setAndMatrix");
        // Get inputs
        int inputMap[] = new int[getInputs(myOutput).size()];
        int row = 0;
        for(ConfigurableItem<Sc5PlaInput> inp : getInputs(myOutput))
        {
            inputMap[row++] = inp == null?-1:((Sc5PlaInput)inp).getIndex();
        }
        row = 0;
        for(List<BooleanProperty> l : andMatrix)
        {
            // Rows beyond the slot list, or with an empty slot, get index -1, so their checkboxes
            // are cleared and never seeded from the device.
            Sc5PlaInput currentInput = getInputs(myOutput).size() > row?(Sc5PlaInput)getInputs(myOutput).get(row):null;
            addAndMatrixRow(myOutput, row, l, currentInput != null?currentInput.getIndex():-1, inputMap);
            row++;
        }
    }
    /**
     * Seeds and wires one row of AND checkboxes. A cell is true when the row input's AND row has
     * the column input's bit. For example, row input 2, column input 5 and AND[2]=0b100000 give
     * true. l must not be longer than inputMap.
     */
    protected void addAndMatrixRow(PlaOutput myOutput, int row, List<BooleanProperty> l, int inputIndex, int[] inputMap)
    {
	LOG.trace("addAndMatrixRow {} row {} length {}",myOutput,row,l.size());
        int col = 0;
        for(BooleanProperty p : l)
        {
            if(inputIndex >= 0)
            {
                p.setValue(inputMap[col] < 0?false:(this.plaAndMatrix[inputIndex].get() & (1<<inputMap[col])) > 0);
            }
            else
            {
        	p.setValue(false);
            }
            LOG.trace("Add listener for property {} @{}", p,Integer.toHexString(p.hashCode()));
            // On a click the row input's AND row gets the column input's bit set or cleared. Both
            // slots are looked up again at click time, and clicks involving an empty slot are
            // ignored.
            ChangeListener<? super Boolean> li = new ChangeListener<Boolean>()
            {
                private int row;
                private int col;
                private PlaOutput output;

                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
                {
                    // Find corresponding input
                    Sc5PlaInput inputRow = (Sc5PlaInput)PlaServiceSc5.this.getInputs(this.output).get(this.row);
                    Sc5PlaInput inputCol = (Sc5PlaInput)PlaServiceSc5.this.getInputs(this.output).get(this.col);
                    LOG.trace("event for ("+inputRow+", "+inputCol+")");
                    if(inputRow != null && inputCol != null)
                    {
                	int indexRow = inputRow.getIndex();
                	int indexCol = inputCol.getIndex();
                	LOG.debug("Value of AND({}, {}) changed to {}",indexRow,indexCol,newValue);
                	if(newValue)
                	{
                	    PlaServiceSc5.this.plaAndMatrix[indexRow].set(PlaServiceSc5.this.plaAndMatrix[indexRow].get() | (1<<indexCol)); 
                	}
                	else
                	{
                	    PlaServiceSc5.this.plaAndMatrix[indexRow].set(PlaServiceSc5.this.plaAndMatrix[indexRow].get() & ~(1<<indexCol)); 
                	}
                    }
                }
                public ChangeListener<? super Boolean> setParams(PlaOutput myOutput, int row, int col)
                {
                    this.output = myOutput;
                    this.row = row;
                    this.col = col;
                    return this;
                }
            }.setParams(myOutput,row,col);
            LOG.trace("Add listener for ({}, {})", row, col);
            p.addListener(li);
            
            Tuple<Integer,Integer> index = new Tuple<>(row,col);
            Tuple<Integer,Tuple<Integer, Integer>> index2 = new Tuple<>(myOutput.getPlaOutput().getIntegerValue(),index);
            // Replaces the listener left by an earlier call for the same output and cell, as
            // setOrMatrix does.
            Tuple<Property<Boolean>, ChangeListener<? super Boolean>> currentListener = this.andListeners.get(index2);            
            if(currentListener != null)
            {
        	LOG.trace("Remove listener {} from {}",currentListener.getRight(),currentListener.getLeft());
        	currentListener.getLeft().removeListener(currentListener.getRight());
            }
            this.andListeners.put(index2, new Tuple<Property<Boolean>, ChangeListener<? super Boolean>>(p,li));

            col++;
            
        }
    }
    /**
     * Returns the first other output whose OR row equals this one's. For example, if rows 3 and 7
     * both hold 0b11, asking for output 7 gives output 3. A zero row or an input that is not a
     * Supercal5PlaOutput gives null.
     */
    public IntegerValueEnum findSimilarOutput(IntegerValueEnum myPlaOutput)
    {
	if (myPlaOutput instanceof Supercal5PlaOutput
		&& this.plaOrMatrixRow[myPlaOutput.getIntegerValue()].intValue() != 0)
	{
	    for (int row = 0; row < this.plaOrMatrixRow.length; row++)
	    {
		LOG.trace("compare rows {} and {}", row, myPlaOutput.getIntegerValue());
		LOG.trace("compare {} and {}", this.plaOrMatrixRow[row],
			this.plaOrMatrixRow[myPlaOutput.getIntegerValue()]);
		if (row != myPlaOutput.getIntegerValue()
			&& this.plaOrMatrixRow[row].intValue() == this.plaOrMatrixRow[myPlaOutput.getIntegerValue()]
				.intValue())
		{
		    return Supercal5PlaOutput.fromIntegerValue(row);
		}
	    }
	} else {
		LOG.info("not Supercal5PlaOutput : " +  myPlaOutput);
	}
	    
	return null;
    }
    /**
     * Same search as findSimilarOutput, but the matching row is mapped to the Sc5PlaOutput item
     * that the IoLine service lists for it. A row with no such item is passed over and the search
     * goes on.
     */
    public PlaOutput findSimilarPlaOutput(IntegerValueEnum myPlaOutput) 
    {
    LOG.info("findSimilarPlaOutput called for {}", myPlaOutput);
	if (myPlaOutput != null && this.plaOrMatrixRow[myPlaOutput.getIntegerValue()].intValue() != 0)
	{
	    for (int row = 0; row < this.plaOrMatrixRow.length; row++)
	    {
		LOG.trace("compare rows {} and {}", row, myPlaOutput.getIntegerValue());
		LOG.trace("compare {} and {}", this.plaOrMatrixRow[row],
			this.plaOrMatrixRow[myPlaOutput.getIntegerValue()]);
		if (row != myPlaOutput.getIntegerValue()
			&& this.plaOrMatrixRow[row].intValue() == this.plaOrMatrixRow[myPlaOutput.getIntegerValue()].intValue())
		{
		    
		    
		    final int currentRow = row;
		    
		    List<DetailsItem<Sc5IoLine>> list = (List) getIoLineService().getItems().stream().filter(l -> l instanceof Sc5PlaOutput && ((Sc5PlaOutput)l).getPlaOutput().equals(Supercal5PlaOutput.fromIntegerValue(currentRow))).collect(Collectors.toList());
		    if(!list.isEmpty())		    
		    return (Sc5PlaOutput) list.get(0);

		}
	    }
	}
	    
	return null;
    }

    /**
     * Logs every AND row and OR row value in index order.
     */
    private void printConfiguration()
    {
        LOG.info("Current PLA confguration: ");
        int ix = 0;
        for(QuantifiedIntegerProperty i : this.plaAndMatrix)
        {
            LOG.info("And[{}]={}",ix++,i.longValue());
        }
        ix = 0;
        for(QuantifiedIntegerProperty i : this.plaOrMatrixRow)
        {
            LOG.info("Or[{}]={}",ix++,i.longValue());
        }
    }

    /**
     * Callback set for processOutput. setOutputInvert is called once, then startOr, any number of
     * addInput calls and endOr for each set OR bit, and hasConfiguration is asked afterwards.
     */
    public interface PlaProcessor
    {
    
    	void setOutputInvert(boolean inverted);
    
    	void startOr(int orBit);
    
    	void addInput(ConfigurableItem<Sc5PlaInput> input2add);
    
    	void endOr(int orBit);
    
    	boolean hasConfiguration();
    
    }

    public IoLineService<Sc5IoLine> getIoLineService()
    {
	return ioLineService;
    }

    public void setIoLineService(IoLineService<Sc5IoLine> ioLineService)
    {
	this.ioLineService = ioLineService;
    }
    /**
     * Lists outputs a tariff may drive. These are state outputs whose OR row is empty or equals
     * the tariff's row and that no tariff holds yet, plus the output this tariff already holds.
     * Since the first test leaves out every assigned output, the held one is added only once.
     * tariff must be an Sc5PlaOutput.
     */
    public List<Sc5IoLine> getTariffOutputs(PlaOutput tariff)
    {
	List<Sc5IoLine> ret = new ArrayList<>();
	if(getIoLineService() != null)
	{
	    for(DetailsItem<Sc5IoLine> o : (List<DetailsItem<Sc5IoLine>>) (List) getIoLineService().getItems().stream().filter(a -> ((Sc5IoLine)a).isOutput()).collect(Collectors.toList()))
	    {
		if(o instanceof Sc5PlaOutput)
		{
		    if(((Sc5PlaOutput)o).isStateOutput() && 
		            (this.plaOrMatrixRow[((Sc5PlaOutput)o).getPlaOutput().getIntegerValue()].get() == 0 ||
		            this.plaOrMatrixRow[((Sc5PlaOutput)o).getPlaOutput().getIntegerValue()].get() == this.plaOrMatrixRow[((Sc5PlaOutput)tariff).getPlaOutput().getIntegerValue()].get()) && 
		            !this.tariffOutputMap.values().stream().anyMatch(p -> o.equals(p.getValue())))
			ret.add((Sc5IoLine)o);
		}
		if(this.tariffOutputMap.containsKey(tariff))
		{
        	    if(o.equals(this.tariffOutputMap.get(tariff).getValue()))
        		ret.add((Sc5IoLine)o);
		}
	    }
	}
	return ret;
    }
    
    /**
     * Ties the invert checkbox to whichever output is chosen for the tariff. On a change, the old
     * output's listener is dropped and its invert bit is restored from the record's old value.
     * This service is also moved from any earlier property for the tariff to the new one, so
     * changed() sees later choices.
     */
    public void setTariffOutputProperty(PlaOutput tariff, Property<PlaOutput> out,Property<Boolean> invProp)
    {
	LOG.info("Set output for tariff {} to value {}", tariff, out);
        setOutputInvertedProperty(out.getValue(),invProp);
        out.addListener(new ChangeListener<PlaOutput>()
        {
            @Override
            public void changed(ObservableValue<? extends PlaOutput> observable, PlaOutput oldValue,
                PlaOutput newValue)
            {
                if(oldValue != null)
                    clearOutputInvertedProperty(oldValue, invProp);
                setOutputInvertedProperty(newValue, invProp);
                if(oldValue != null)
        	resetInvert(oldValue);
            }
        });
	if(this.tariffOutputMap.get(tariff) != null)
	    this.tariffOutputMap.get(tariff).removeListener(this);
	out.addListener(this);
	this.tariffOutputMap.put(tariff, out);
    }
    /**
     * Restores one output's bit in the invert mask from the record's old value, leaving the other
     * bits alone. With no old record nothing changes.
     */
    private void resetInvert(PlaOutput out)
    {
	IMbusRecord rec = this.myConn.getOldValue(OUTPUT_INVERT_RECORD_NAME);
	LOG.debug("Reset {}, rec is {}", out,rec==null?"null":rec);
	if(rec != null)
	{
	    if((rec.getValueAsInteger() & 1<<out.getPlaOutput().getIntegerValue()) > 0)
	    {
		PlaServiceSc5.this.plaOutputsInvert.set(PlaServiceSc5.this.plaOutputsInvert.get() | (1<<out.getPlaOutput().getIntegerValue())); 
	    }
	    else
	    {
		PlaServiceSc5.this.plaOutputsInvert.set(PlaServiceSc5.this.plaOutputsInvert.get() & ~(1<<out.getPlaOutput().getIntegerValue())); 
	    }
	    LOG.debug("Reset {}, from {} to value {}", out,rec.getValueAsInteger(),this.plaOutputsInvert.get());
	}
    }

    /**
     * Reacts only to tariff output properties in tariffOutputMap. The old output's OR row is
     * unbound and cleared. The new output's OR row is bound to the tariff's row, so if the tariff
     * is row 10 and the new output is row 2, row 2 then tracks row 10. Listeners are then told
     * "IoLines".
     */
    @Override
    public void changed(ObservableValue<? extends PlaOutput> observable, PlaOutput oldValue, PlaOutput newValue)
    {
	LOG.info("Value of {} changed from {} to {}", observable,oldValue,newValue );
	for(Map.Entry<PlaOutput, Property<PlaOutput>> e : this.tariffOutputMap.entrySet())
	{
	    if(e.getValue() == observable)
	    {
		if(oldValue != null)
		{
    		    // Unbinding first releases the row from the tariff it followed before it is set to
    		    // 0.
    		    this.plaOrMatrixRow[oldValue.getPlaOutput().getIntegerValue()].unbind();
    		    this.plaOrMatrixRow[oldValue.getPlaOutput().getIntegerValue()].set(0);
		}
		if(newValue != null)
		    this.plaOrMatrixRow[newValue.getPlaOutput().getIntegerValue()].bind((ObservableValue)this.plaOrMatrixRow[e.getKey().getPlaOutput().getIntegerValue()]);
		this.support.firePropertyChange("IoLines", null, null);
	    }
	}
	
    }



}
