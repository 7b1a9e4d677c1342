/*
 * A text field that also acts as a Property of type T by passing every Property call on to a
 * wrapped value property, so callers can bind to or listen on the field as if it were its value.
 * Text and value stay in step only through the bidirectional converter binding that setConverter
 * installs, so a subclass calls setConverter once it is built. A validity flag starts true, and
 * setValid changes the inner background colour together with that flag.
 */
package com.prividex.fxcomponents;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

public abstract class SonFieldBase<T> extends TextField implements SonField<T> {

	@FXML
	protected final BooleanProperty isValid = new SimpleBooleanProperty();
	/**
	 * All bind, listener and get or set calls below act on this property, so listeners see
	 * converted values rather than raw text changes.
	 */
	protected final Property <T> valueProperty;

	protected SonFieldBase(Property <T> p){
		this.valueProperty = p;
		isValid.set(true);
	}

	public ReadOnlyBooleanProperty fieldFocusedProperty(){
		// Reports the focus of the first child node, not the focus of the field itself.
		return this.getChildren().get(0).focusedProperty();
	}

	public ReadOnlyBooleanProperty isValidProperty() {
		return isValid;
	}

	public boolean isValid() {
		return isValid.getValue();
	}

	public boolean getValid() {
		return isValid();
	}

	/**
	 * setStyle replaces the whole inline style, so any other inline style set on the field is lost
	 * on each call.
	 */
	public void setValid(boolean isValidInput) {
		if (isValidInput) {
			this.setStyle("-fx-control-inner-background: #FFFFFF");
		} else {
			this.setStyle("-fx-control-inner-background: #FFB6C1");
		}
		isValid.set(isValidInput);
	}

	public void setConverter(StringConverter<T> newConverter) {
		// Unbinding first removes the binding made with the previous converter; without it, both
		// the old and the new converter would keep writing the text.
		Bindings.unbindBidirectional(textProperty(), valueProperty);
		Bindings.bindBidirectional(textProperty(), valueProperty, newConverter);
	}

	@Override
	public boolean getEditable() {
		return isEditable();
	}
	
	
	//inherited from Property<T>
	@Override
	public void bind(ObservableValue<? extends T> observable) {
		// A one-way bind locks the value; the text then follows only through the converter
		// binding.
		this.valueProperty.bind(observable);
	}

	@Override
	public void unbind() {
		this.valueProperty.unbind();
	}

	@Override
	public boolean isBound() {
		return this.valueProperty.isBound();
	}

	@Override
	public void bindBidirectional(Property<T> other) {
		this.valueProperty.bindBidirectional(other);
	}

	@Override
	public void unbindBidirectional(Property<T> other) {
		this.valueProperty.unbindBidirectional(other);
	}

	@Override
	public Object getBean() {
		return this.valueProperty.getBean();
	}

	@Override
	public String getName() {
		return this.valueProperty.getName();
	}

	@Override
	public void addListener(ChangeListener<? super T> listener) {
		this.valueProperty.addListener(listener);
	}

	@Override
	public void removeListener(ChangeListener<? super T> listener) {
		this.valueProperty.removeListener(listener);
	}

	@Override
	public T getValue() {
		return this.valueProperty.getValue();
	}

	@Override
	public void addListener(InvalidationListener listener) {
		this.valueProperty.addListener(listener);
	}

	@Override
	public void removeListener(InvalidationListener listener) {
		this.valueProperty.removeListener(listener);
	}

	@Override
	public void setValue(T value) {
		// The text changes to match only after setConverter has linked it to the value.
		this.valueProperty.setValue(value);
	}
	
	@Override
	public Property<T> valueProperty() {
		return this.valueProperty;
	}

}
