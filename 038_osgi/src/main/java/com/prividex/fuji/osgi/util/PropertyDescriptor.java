/*
 * Wraps one metatype attribute of one stored configuration together with a JavaFX property that
 * holds its edited value and an optional string converter. create picks the property type and
 * converter from the attribute type. The constructor seeds the property from the stored
 * configuration. The bind methods link an editor's property to it both ways, and reset reloads the
 * stored value. Writing happens only to the JavaFX property, because no method here updates the
 * Configuration.
 */
package com.prividex.fuji.osgi.util;

import com.prividex.fxcomponents.configuration.CustomAttributeDefinitionOption;
import com.prividex.fxcomponents.utils.SonKeyCombinationStringConverter;
import com.prividex.i18n.translate.Translator;

import java.text.NumberFormat;
import java.util.Arrays;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.util.StringConverter;
import javafx.util.converter.BooleanStringConverter;
import javafx.util.converter.CharacterStringConverter;
import javafx.util.converter.NumberStringConverter;

import org.osgi.service.cm.Configuration;
import org.osgi.service.metatype.AttributeDefinition;

public class PropertyDescriptor<T> {

    /**
     * translator may be null and is used only for text-key string attributes.
     */
    public static PropertyDescriptor<?> create(final Configuration cfg, final AttributeDefinition ad, final Translator translator) {
        switch (ad.getType()) {
        case AttributeDefinition.BOOLEAN:
            return new PropertyDescriptor<>(cfg,ad,new SimpleBooleanProperty(), new BooleanStringConverter());
        case AttributeDefinition.CHARACTER:
            return new PropertyDescriptor<>(cfg,ad,new SimpleObjectProperty<Character>(), new CharacterStringConverter());
        case AttributeDefinition.INTEGER:
        case AttributeDefinition.SHORT:
        case AttributeDefinition.BYTE:
            // Grouping is turned off so that, for example, 12000 shows as "12000" rather than
            // "12,000" and parses back the same way. INTEGER, SHORT and BYTE all share an integer
            // property.
            NumberFormat format = NumberFormat.getIntegerInstance();
            format.setGroupingUsed(false);
            return new PropertyDescriptor<>(cfg,ad,new SimpleIntegerProperty(), new NumberStringConverter(format));
        case AttributeDefinition.DOUBLE:
            // The default converter uses the locale's number format, which groups digits and keeps
            // at most three fraction digits, so 1.23456 shows as "1.235".
            return new PropertyDescriptor<>(cfg,ad,new SimpleDoubleProperty(), new NumberStringConverter());
        case AttributeDefinition.FLOAT:
            return new PropertyDescriptor<>(cfg,ad,new SimpleFloatProperty(), new NumberStringConverter());
        case AttributeDefinition.LONG:
            format = NumberFormat.getNumberInstance();
            format.setGroupingUsed(false);
            return new PropertyDescriptor<>(cfg,ad,new SimpleLongProperty(), new NumberStringConverter(format));
        // Only an attribute whose name is "keymap", ignoring case, gets the key-combination
        // converter. Every other string attribute but a text key falls through to the plain string
        // property with no converter.
        case AttributeDefinition.STRING:
            if("keymap".equals(ad.getName().toLowerCase())){
                return new PropertyDescriptor<> (cfg,ad,new SimpleObjectProperty (), new SonKeyCombinationStringConverter());
            }
            // a text key (option editor.translated) is shown by its text and kept as the key
            if (translator != null && ad.getOptionValues() != null && Arrays.asList(ad.getOptionValues()).contains(CustomAttributeDefinitionOption.EDITOR_TRANSLATED)) {
                final StringProperty key = new SimpleStringProperty();
                return new PropertyDescriptor<>(cfg, ad, key, new StringConverter<String>() {
                    @Override
                    public String toString(final String value) {
                        // A null result or text starting with "!" counts as untranslated, so the
                        // key itself is shown, for example "a.b" stays "a.b".
                        final String text = value == null ? null : translator.getString(value);
                        return text == null || text.startsWith("!") ? value : text;
                    }

                    @Override
                    public String fromString(final String text) {
                        // Text equal to the current key's shown text maps back to that key, and
                        // any other text is kept as typed. For example, with key "color.red" shown
                        // as "Red", "Red" gives back "color.red" and "Blue" stays "Blue".
                        return text != null && text.equals(toString(key.get())) ? key.get() : text;
                    }
                });
            }
        }
        // Reached by unmatched string attributes and by every type the switch does not return for.
        // A plain string property always comes with a null converter, which bind relies on.
        return new PropertyDescriptor<>(cfg,ad,new SimpleStringProperty(), null);
    }

    private final Configuration config;
    private final AttributeDefinition attribute;
    private final Property<T> property;
    private final StringConverter<T> converter;
    /**
     * Only the five-argument constructor can set this, and the four-argument one always passes
     * false.
     */
    private final boolean optional;

    PropertyDescriptor(final Configuration cfg, final AttributeDefinition ad, final Property<T> prop, final StringConverter<T> conv){
        this(cfg, ad, prop, conv, false);
    }

    PropertyDescriptor(final Configuration config, final AttributeDefinition attribute, final Property<T> property, final StringConverter<T> converter, final boolean optional){
        this.config = config;
        this.attribute = attribute;
        this.property = property;
        this.converter = converter;
        this.optional = optional;
        // The initial value comes from the stored configuration, when it has properties yet, and
        // it assumes the stored type matches T.
        if (config.getProperties() != null) {
            // A missing key gives null, which numeric and boolean properties turn into 0 or false.
            this.property.setValue((T)config.getProperties().get(attribute.getID()));
        }
    }

    public String getID(){
        return attribute.getID();
    }

    public String getName(){
        return attribute.getName();
    }

    public String getDescription(){
        return attribute.getDescription();
    }

    public int getType(){
        return attribute.getType();
    }

    public String[] getOptionValues(){
        return attribute.getOptionValues();
    }
    public String[] getOptionLabels(){
        return attribute.getOptionLabels();
    }

    /**
     * The metatype contract returns null when there is no validation, an empty string when the
     * value is valid, and otherwise an error message.
     */
    public String validate(final String value){
        return attribute.validate(value);
    }

    public String[] getDefaultValue(){
        return attribute.getDefaultValue();
    }

    public AttributeDefinition getAttributeDefinition(){
        return attribute;
    }

    public Configuration getConfiguration(){
        return config;
    }

    public boolean isOptional() {
        return optional;
    }

    public void reset(){
        // With no stored properties the value becomes null, which numeric and boolean properties
        // turn into 0 or false.
        property.setValue(config.getProperties() == null ? null : (T)config.getProperties().get(attribute.getID()));
    }

    public T getValue(){
        return property.getValue();
    }

    /**
     * The text takes the property's current value at bind time. Without a converter the property
     * is cast to StringProperty, which only the plain string case in create produces.
     */
    public void bind(final StringProperty text){
        if(converter != null){
            Bindings.bindBidirectional((Property)text, property, converter);
        }else{
            Bindings.bindBidirectional((Property)text, (StringProperty)property);
        }
    }

    public void bind(final Property<T> property) {
        // The given property takes this descriptor's current value at bind time.
        Bindings.bindBidirectional(property, this.property);
    }

    public void unbind(final StringProperty text){
        Bindings.unbindBidirectional(text, property);
    }
}
