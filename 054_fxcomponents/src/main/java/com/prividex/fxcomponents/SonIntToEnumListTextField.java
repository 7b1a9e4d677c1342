/*
 * An integer-valued text field that shows the names of enum constants. Its converter looks typed
 * text up in a name-to-number map and looks numbers up in a reverse map, and setValidValues fills
 * both maps. Text with no entry converts to null, and so does a number with no entry.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TextFormatterUtils;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.NamedEnum;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Pos;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonIntToEnumListTextField extends SonTextFieldComponent<Number> implements SonField<Number> {
	private static final Logger LOG = LoggerFactory.getLogger(SonIntToEnumListTextField.class);
	private Map<String, Number> valueMap = new HashMap<>();
	private Map<Number, String> numTovalueMap = new HashMap<>();


	/**
	 * Creates a text field that shows integer values by the names of their enum constants
	 */
	public SonIntToEnumListTextField() {
		super(new SimpleIntegerProperty());
		setConverter(new StringConverter<Number>() {

			@Override
			public Number fromString(String object) {
				LOG.info("converting " + object);
				return valueMap.get(object);
			}

			@Override
			public String toString(Number object) {
				LOG.info("converting " + object);
				return numTovalueMap.get(object);
			}

		});

		setAlignment(Pos.CENTER_RIGHT);
		// The regex matches any character that is not a letter, a digit or a space.
		setTextFormatter(TextFormatterUtils.getTextFormatter(50, "[^0-9a-zA-Z ]"));
	}

	public void setValidValues(IntegerValueEnum... t) {
		setValidValues(Arrays.asList(t));
	}


	public void setValidValues(Collection<? extends IntegerValueEnum> t) {
		Function<IntegerValueEnum, String> nameGetter;
		// The first element alone decides how names are built for the whole collection, and an
		// empty collection makes next() throw NoSuchElementException.
		IntegerValueEnum obj = t.iterator().next();
		LOG.info(" namegetter for " + obj);
		// NamedEnum is tested before Enum, so an enum that implements NamedEnum shows getName()
		// rather than its constant name.
		if (obj instanceof NamedEnum) {
			nameGetter = e -> ((NamedEnum) e).getName();
		} else if (obj instanceof Enum<?>) {
			nameGetter = e -> ((Enum<?>) e).name();
		} else {
			nameGetter = e -> e.getIntegerValue().toString();
		}
		// Entries are added on top of earlier calls and never cleared. If two constants share an
		// integer value, the reverse map keeps the later name.
		for (IntegerValueEnum v : t) {
			LOG.info(" Name " + nameGetter.apply(v) + " has value " + v.getIntegerValue());
			valueMap.put(nameGetter.apply(v), v.getIntegerValue());
			numTovalueMap.put(v.getIntegerValue(), nameGetter.apply(v));
		}


	}

}
