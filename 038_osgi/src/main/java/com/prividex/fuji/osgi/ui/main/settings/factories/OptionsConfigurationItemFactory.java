/*
 * Builds a drop-down editor for a string configuration property whose allowed values are the
 * constants of an enum named by the property's "editor.options.enum" label. The constructor scans
 * the installed bundles for the one whose content holds that class file, loads the class, and
 * keeps its constants and a translator from that same bundle. createItem fills a choice box with
 * those constants and shows each one as translated text. It links the chosen constant's name to
 * the property descriptor, so the stored value is the constant name and not the shown text.
 */
package com.prividex.fuji.osgi.ui.main.settings.factories;

import com.prividex.fuji.osgi.ui.main.settings.PropertyLabelExtractor;
import com.prividex.fuji.osgi.ui.main.settings.decorators.LabelDecorator;
import com.prividex.fuji.osgi.util.PropertyDescriptor;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.util.StringConverter;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.metatype.AttributeDefinition;

public class OptionsConfigurationItemFactory<T extends Enum<T>> implements ConfigurationItemFactory {

    private final PropertyDescriptor<String>                  propertyDescriptor;
    private final LabelDecorator                              labelDecorator;

    private Class<T>                                          enumClass;
    private List<T>                                           values;
    private TranslatedStringConverter translatedStringConverter;

    public OptionsConfigurationItemFactory(final PropertyDescriptor<?> propertyDescriptor,
            final LabelDecorator labelDecorator, final TranslatorFactoryService translatorFactoryService,
            final PropertyLabelExtractor labelExtractor) {
        // Only string attributes are accepted, and the unchecked cast on the next statement relies
        // on this check.
        if (propertyDescriptor.getType() != AttributeDefinition.STRING) {
            throw new IllegalArgumentException("Cannot create an option list for a non-string property");
        }
        this.propertyDescriptor = (PropertyDescriptor<String>) propertyDescriptor;
        this.labelDecorator = labelDecorator;

        // The label holds a fully qualified class name, which is matched below against each
        // bundle's entries.
        final String enumClassName = labelExtractor.extractLabelValue("editor.options.enum");
        final Bundle[] bundles = FrameworkUtil.getBundle(this.getClass()).getBundleContext().getBundles();

        // The first bundle that both holds the class file and loads it wins, and the break ends
        // the search. A ClassNotFoundException moves on to the next bundle. A class that loads but
        // is not an enum throws out of the constructor at once.
        for (final Bundle bundle : bundles) {
            try {
                if (isClassDeclaredInBundle(enumClassName, bundle)) {
                    final Class<?> clazz = bundle.loadClass(enumClassName);
                    if (!clazz.isEnum()) {
                        throw new IllegalArgumentException("Class is not an enum : " + enumClassName);
                    }
                    this.enumClass = (Class<T>) clazz;
                    // The values must be set before the converter on the next statement is built,
                    // because its reverse table is filled from them.
                    this.values = Arrays.stream(this.enumClass.getEnumConstants()).collect(Collectors.toList());
                    this.translatedStringConverter = new TranslatedStringConverter(
                            translatorFactoryService.getTranslator(bundle));
                    break;
                }
            } catch (final ClassNotFoundException e) {
                // keep on trying
            }
        }

        // Stays null when no bundle both holds and loads the class.
        if (this.enumClass == null) {
            throw new IllegalArgumentException(
                    "Enum class named " + enumClassName + " not found, unable to build options field");
        }
    }

    /**
     * Checks the bundle's own entries without class loading, for example "a.b.Color" becomes
     * "/a/b/Color.class".
     */
    private static boolean isClassDeclaredInBundle(final String enumClass, final Bundle bundle) {
        final String classPath = enumClass.replace(".", "/");
        final URL entry = bundle.getEntry("/" + classPath + ".class");
        return (entry != null);
    }

    @Override
    public Node createItem() {
        final ChoiceBox<T> choiceBox = new ChoiceBox<>();
        choiceBox.getItems().addAll(this.values);
        choiceBox.setConverter(this.translatedStringConverter);
        choiceBox.setPrefWidth(135.0);
        choiceBox.setMaxWidth(135.0);

        final StringProperty selectedStringProperty = new SimpleStringProperty();
        final EnumStringConverter enumStringConverter = new EnumStringConverter();
        // The bind order matters, because each bind gives its left side the right side's current
        // value. Here the string starts as the empty choice box's null. The descriptor bind on the
        // next statement then overwrites it with the stored value, which flows into the choice
        // box. In the reverse order, the empty choice box would clear the stored value.
        selectedStringProperty.bindBidirectional(choiceBox.valueProperty(), enumStringConverter);
        this.propertyDescriptor.bind(selectedStringProperty);

        return this.labelDecorator.decorate(choiceBox);
    }

    /**
     * Maps a constant to its name() and back through Enum.valueOf, and passes null through both
     * ways. A stored string that names no constant makes valueOf throw IllegalArgumentException.
     */
    private class EnumStringConverter extends StringConverter<T> {

        @Override
        public String toString(final T object) {
            if (null == object) {
                return null;
            }
            return object.name();
        }

        @Override
        public T fromString(final java.lang.String string) {
            if (null == string) {
                return null;
            }
            return Enum.valueOf(OptionsConfigurationItemFactory.this.enumClass, string);
        }
    }

    /**
     * Shows each constant through the translator and maps shown text back through a table built
     * once. Collectors.toMap throws IllegalStateException if two constants translate to the same
     * text.
     */
    private class TranslatedStringConverter extends StringConverter<T> {

        private final Map<String, T> reverseTranslationTable;
        private final Translator     translator;

        public TranslatedStringConverter(final Translator translator) {
            this.translator = translator;
            this.reverseTranslationTable = OptionsConfigurationItemFactory.this.values.stream().collect(
                    Collectors.toMap(translator::getString, Function.identity()));
        }

        @Override
        public String toString(final T enumValue) {
            return this.translator.getString(enumValue);
        }

        @Override
        public T fromString(final String translatedString) {
            // Text that is not in the table gives null.
            return this.reverseTranslationTable.get(translatedString);
        }

    }

}
