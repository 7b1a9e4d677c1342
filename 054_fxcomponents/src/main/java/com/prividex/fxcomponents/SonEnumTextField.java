/*
 * Text field that edits an enum value by its constant name. The enum class is read from the
 * generic superclass, and its constants fill a name lookup that feeds autocompletion and the
 * converter.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TextFormatterUtils;

import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.util.StringConverter;

import org.controlsfx.control.textfield.TextFields;

public class SonEnumTextField<T extends Enum<T>> extends SonTextFieldComponent<T> implements SonField<T> {

	private Class<T> persistentClass;
	private Map<String, T> valueMap = new HashMap<>();
	private Set<T> validValues = new HashSet<>();

	public SonEnumTextField() {
		super(new SimpleObjectProperty<T>());

		// Needs a subclass that names the enum, such as one extending SonEnumTextField<Color>; on
		// a direct instance the type argument is a type variable and the cast to Class throws.
		persistentClass = (Class<T>) ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments() [0];
		
		for (T v:persistentClass.getEnumConstants()) {
			valueMap.put(v.name(), v);
			validValues.add(v);
		}

		TextFields.bindAutoCompletion(this, valueMap.keySet());
		setConverter(new StringConverter<T>() {

			@Override
			public T fromString(String object) {
				// Unknown names, including empty text, map to null.
				return valueMap.get(object);
			}

			@Override
			public String toString(T object) {
				if (object!=null) {
					return object.name();
				}
				else {
					return "";
				}
			}
		});
		
		setAlignment(Pos.CENTER_RIGHT);
		setTextFormatter(TextFormatterUtils.getTextFormatter(50, "[^0-9a-zA-Z ]"));
		setPromptText("Device type");
	}

	public void setValidValues(Collection<T> newValidValues) {
		validValues.clear();
		validValues.addAll(newValidValues);
		TextFields.bindAutoCompletion(this, valueMap.keySet());
	}
	
}
