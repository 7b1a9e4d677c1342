/*
 * Keeps a PLA input's long value in step with the checked items of a list editor and formats the
 * setting as text. setInput and setListConfigUi may come in either order. Each reruns
 * setInitialValues and bindProperties, which do nothing until a UI and an input with a value
 * property are both present. Once both exist, the input's value is decoded into item checks and
 * the inverted flags are bound both ways. Every change to the checked items then recomputes the
 * value through getValue and writes it back through the bound longValue.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.supercal5.Supercal5PlaInputSelector;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleLongProperty;
import javafx.collections.ListChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Input setting defined by a single long value interpreted as BitMask
 */
public abstract class Sc5PlaListConfigurator<T> implements Sc5PlaInputConfigurator, ListChangeListener<String>{
    
	protected final static Logger LOG = LoggerFactory.getLogger(Sc5PlaListConfigurator.class);
	/**
	 * Marks a missing input in myIndex; when passed to isSet it turns off the bit-position
	 * fallback.
	 */
	private static final int INVALID_INDEX = -1;
    private Sc5PlaInput myInput;
    private int myIndex;
    private Supercal731DataConnection myConn; 
    /**
     * Intermediate value bound both ways to the input's current value; onChanged writes here to
     * update the input.
     */
    private Property<Number> longValue = new SimpleLongProperty(0);
    private Sc5PlaListCfgUI myUi;
    /**
     * Holds the input's inverted property so a later binding pass can unbind it from the UI first.
     */
    private BooleanProperty booleanBinding;
	private Supercal5PlaInputSelector mySelector;
	private String myName;
	private TranslatorFactoryService translatorFactoryService;

	public abstract String getSelectedValues();

	public Sc5PlaListConfigurator(Sc5PlaInput input, Supercal731DataConnection conn, Supercal5PlaInputSelector selector, TranslatorFactoryService translatorFactory, String keyInput) {
		myConn = conn;
		mySelector = selector;
		setInput(input);
		translatorFactoryService = translatorFactory;
		// The name is the translated keyInput, or keyInput itself when no translator service is
		// given.
		if (translatorFactory != null)
			myName = translatorFactory.getTranslator(this.getClass()).getString(keyInput);
		else
			myName = keyInput;
	}

	public void setInput(Sc5PlaInput input) {
		LOG.info("Setting input to " + input);
		// The previous input is unbound first, so it no longer follows longValue after the switch.
		if ((myInput != null) && (myInput.getCurrentValueProperty() != null))
			myInput.getCurrentValueProperty().unbindBidirectional(longValue);
		myInput = input;
		this.myIndex = input == null ? INVALID_INDEX : input.getIndex();
		setInitialValues();
		bindProperties();
	}

	public Sc5PlaInput getInput() {
		return myInput;
	}
	
	private void bindProperties() {
		if ((myUi == null) || (myInput == null) || (myInput.getCurrentValueProperty() == null))
			return ;
		if (booleanBinding != null) {
			myUi.isInvertedProperty().unbindBidirectional(booleanBinding);
			booleanBinding = null;
		}
		// setInitialValues has already copied the input's value and flag into longValue and the
		// UI, so when bindBidirectional copies those back onto the input, the input keeps its own
		// values.
		booleanBinding = myInput.isInvertedProperty();
		booleanBinding.bindBidirectional(myUi.isInvertedProperty());
		myInput.getCurrentValueProperty().bindBidirectional(longValue);
		// From here on, each check change reaches onChanged.
		myUi.getCfgValue().getCheckModel().getCheckedItems().addListener(this);
	}


	private void setInitialValues() {
		if ((myUi == null) || (myInput == null) || (myInput.getCurrentValueProperty() == null))
			return ;
		longValue.setValue(myInput.getCurrentValueProperty().getValue());
		// Each item's check follows the value. A BitMaskEnum decides for itself. An
		// IntegerValueEnum is checked when all its bits are set: value 7 with item value 6 gives 7
		// & 6 = 6, checked. Any other item is checked when bit ix is set: value 5 at ix 2 gives 5
		// & 4 = 4, checked.
		for (int ix=0; ix<myUi.getCfgValue().getItems().size(); ix++) {
			if (myUi.getCfgValue().getItems().get(ix) instanceof BitMaskEnum)
				myUi.getCfgValue().getItemBooleanProperty(ix).set(((BitMaskEnum)myUi.getCfgValue().getItems().get(ix)).isSet(longValue.getValue().intValue()));
			else if (myUi.getCfgValue().getItems().get(ix) instanceof IntegerValueEnum) {
				Integer cv = ((IntegerValueEnum)myUi.getCfgValue().getItems().get(ix)).getIntegerValue();
				myUi.getCfgValue().getItemBooleanProperty(ix).set((longValue.getValue().intValue() & cv) == cv);
			}
			else {
				myUi.getCfgValue().getItemBooleanProperty(ix).set((longValue.getValue().intValue() & (1<<ix))>0);
			}
		}
		if ((myUi.isInvertedProperty() != null) && (myInput.isInvertedProperty() != null))
			myUi.isInvertedProperty().set(myInput.isInvertedProperty().getValue());
	}
	
	/**
	 * With no position given, a plain item (neither BitMaskEnum nor IntegerValueEnum) always
	 * counts as unset.
	 */
	protected boolean isSet(final Object o) {
		return isSet(o,INVALID_INDEX,longValue.getValue().intValue());
	}
	
	protected boolean isSet(final Object o, int pos, int v) {
		if (o instanceof BitMaskEnum)
			return ((BitMaskEnum) o).isSet(v);
		if (o instanceof IntegerValueEnum) {
			Integer cv = ((IntegerValueEnum)o).getIntegerValue();
			return (v & cv) == cv;
		}
		if (pos >= 0)
			return  (v & (1<<pos))>0;
		return false;
	}
	
	/**
	 * Returns a new empty list here; the list editor builds its items from whatever this method
	 * returns.
	 */
	public List<T> getItems() {
		return new ArrayList<T>();
	}

	@Override
	public String getName() {
		return myName;
	}

	@Override
	public String getConfigurationString() {
		// Builds the name, then the translated IN or NOT IN comparator, then the selected values
		// in parentheses.
		return getName() + getComparator() + "(" + getSelectedValues() + ")";
	}
	
	public FxNodeFactory<Sc5PlaInput> getNodeFactory() {
		return new Sc5PlaListCfgNodeFactory();
	}

	public void setListConfigUi(Sc5PlaListCfgUI cfgUi) {
		myUi = cfgUi;
		setInitialValues();
		bindProperties();
	}
	
	@Override
	public Supercal5PlaInputSelector getSelector() {
		return mySelector;
	}

	@Override
	public Long getValue() {
		// Encodes the checks as the reverse of setInitialValues; e.g. plain enum items checked at
		// ix 0 and 2 give 1 | 4 = 5. With no UI attached the result is 0.
		long ret = 0;
		if (myUi != null) {
			for (int ix=0; ix<myUi.getCfgValue().getItems().size(); ix++) {
				if (myUi.getCfgValue().getItemBooleanProperty(ix).get()) {
					if (myUi.getCfgValue().getItems().get(ix) instanceof BitMaskEnum)
						ret = ((BitMaskEnum)myUi.getCfgValue().getItems().get(ix)).set(ret).longValue();
					else if (myUi.getCfgValue().getItems().get(ix) instanceof IntegerValueEnum) {
						ret |= ((IntegerValueEnum)myUi.getCfgValue().getItems().get(ix)).getIntegerValue();
					}
					else {
						ret |= (1<<ix);
					}
				}
			}
		}
		return ret;
	}

	@Override
	public void onChanged(ListChangeListener.Change<? extends String> c) {
		// Any change to the checked list recomputes the whole value rather than applying the
		// single change.
		final long val = getValue();
		LOG.debug("Set value to " + val);
		longValue.setValue(val);
	}

	protected String getComparator() {
		final Translator t = translatorFactoryService.getTranslator(Sc5PlaInputConfigurator.class);
		// The input's inverted flag picks NOT_IN instead of IN as the translation key.
		return " " + (myInput.isInvertedProperty().getValue().booleanValue()?
				t.getString(Sc5PlaInputConfigurator.NOT_IN)
		:		t.getString(Sc5PlaInputConfigurator.IN)
		) + " ";
	}

}
