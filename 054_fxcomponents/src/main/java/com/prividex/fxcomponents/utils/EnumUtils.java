/*
 * Builds JavaFX StringConverters that map enum constants to display text and back, mostly using
 * translations from the TranslatorFactoryService. Each converter fills two HashMaps once, when it
 * is created: one from constant to text and one from text to constant. toString and fromString are
 * then plain lookups, and any value not in the maps gives null. Where a translation is looked up
 * but missing, or wrapped in exclamation marks, the constant's name is used instead. init puts all
 * constants of an enum into a ChoiceBox and sets a translating converter on it.
 */
package com.prividex.fxcomponents.utils;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.tasks.api.NamedEnum;
import com.sun.javafx.collections.ImmutableObservableList;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.ChoiceBox;
import javafx.util.StringConverter;

public final class EnumUtils {

    /**
     * Each Medium is shown with the translation of the EN13757_DeviceType that has the same
     * numeric value. An empty collection makes iterator().next() throw NoSuchElementException.
     */
    public static StringConverter<Medium> getConverterForMedium(TranslatorFactoryService tfSrv, Collection<Medium> objects) {

        Medium first = objects.iterator().next();
        Medium[] typeArray = new Medium[0];
        return new StringConverter<Medium>() {

            Map<String, Medium> toEnumMap = new HashMap<>();
            Map<Medium, String> toStringMap = new HashMap<>();

            @Override
            public String toString(Medium object) {
                return toStringMap.get(object);
            }

            @Override
            public Medium fromString(String string) {
                return toEnumMap.get(string);
            }

            // The method is declared on the anonymous class, so it can be called only on the
            // creation expression itself, as below. It returns the converter so that call can be
            // chained.
            public StringConverter<Medium> setPossibleValues(TranslatorFactoryService translatorFactory, Medium[] objects) {
                for (Medium e : objects) {
                    // The Medium value is cast to int and looked up with fromValue; the translator
                    // is the one for EN13757_DeviceType, not for Medium.
                    String s = translatorFactory.getTranslator(EN13757_DeviceType.class).getString(EN13757_DeviceType.fromValue((int)e.getValue()));
                    // A result such as !KEY! counts as untranslated and falls back to the enum
                    // name.
                    if (s == null || s.matches("^!.*!$")) {
                        s = e.name();
                    }
                    toStringMap.put(e, s);
                    // If two constants get the same text, fromString returns the one added last.
                    toEnumMap.put(s, e);
                }
                return this;
            }
        }.setPossibleValues(tfSrv, objects.toArray(typeArray));
    }

    /**
     * This create a converter for the enum class that is in the enum collection
     * thta is provided, so we can convert from instance of enum to string and
     * vice versa
     * @param tfSrv the translator factory service
     * @param objects collection of enum
     * @param <T> generic type of collection
     * @return the generated string converter
     */
    public static <T extends Enum<T>> StringConverter<T> getConverter(TranslatorFactoryService tfSrv, Collection<T> objects) {

        // The element class comes from the first element, so an empty collection throws
        // NoSuchElementException. The zero-length array of that class lets toArray return a T[].
        Class<T> clazz = (Class<T>)objects.iterator().next().getClass();
        T[] typeArray = (T[])Array.newInstance(clazz, 0);
        
        return new StringConverter<T>() {

            Map<String, T> toEnumMap = new HashMap<>();
            Map<T, String> toStringMap = new HashMap<>();

            @Override
            public String toString(T object) {
                return toStringMap.get(object);
            }

            @Override
            public T fromString(String string) {
                return toEnumMap.get(string);
            }

            public StringConverter<T> setPossibleValues(TranslatorFactoryService translatorFactory, T[] objects) {
                for (T e : objects) {
                    // A translator is fetched separately for each constant's class.
                    String s = translatorFactory.getTranslator(e.getClass()).getString(e);
                    if (s == null || s.matches("^!.*!$")) {
                        s = e.name();
                    }
                    toStringMap.put(e, s);
                    toEnumMap.put(s, e);
                }
                return this;
            }
        }.setPossibleValues(tfSrv, objects.toArray(typeArray));
    }

    /**
     * Takes constants of mixed enum types in one array, since the element type is the raw Enum.
     */
    public static StringConverter<Enum> getConverter(TranslatorFactoryService tfSrv, Enum[] objects) {
        return new StringConverter<Enum>() {

            Map<String, Enum> toEnumMap = new HashMap<String, Enum>();
            Map<Enum, String> toStringMap = new HashMap<Enum, String>();

            @Override
            public String toString(Enum object) {
                return toStringMap.get(object);
            }

            @Override
            public Enum fromString(String string) {
                return toEnumMap.get(string);
            }

            public StringConverter<Enum> setPossibleValues(TranslatorFactoryService translatorFactory, Enum[] objects) {
                for (Enum e : objects) {
                    String s;

                    // A NamedEnum constant shows its own name and skips both translation and the
                    // exclamation-mark check.
                    if (e instanceof NamedEnum) {
                        s = ((NamedEnum) e).getName();
                    } else {
                        s = translatorFactory.getTranslator(e.getClass()).getString(e);
                        if (s == null || s.matches("^!.*!$")) {
                            s = e.name();
                        }
                    }
                    toStringMap.put(e, s);
                    toEnumMap.put(s, e);
                }
                return this;
            }
        }.setPossibleValues(tfSrv, objects);
    }

    public static <T extends Enum<T> & NamedEnum> StringConverter<T> getConverter(Class<T> clazz) {
        // Uses all constants in declaration order, each shown by getName, with no translation.
        return getConverter(clazz.getEnumConstants());
    }

    public static <T extends Enum&ITranslateableEnum> StringConverter<T> getConverter(TranslatorFactoryService tfSrv, Class<T> clazz) {
        return new StringConverter<T>() {

            public Map<String, T> toEnumMap = new HashMap<>();
            public Map<T, String> toStringMap = new HashMap<>();

            @Override
            public String toString(T object) {
                return toStringMap.get(object);
            }

            @Override
            public T fromString(String string) {
                return toEnumMap.get(string);
            }

            public StringConverter<T> setPossibleValues(TranslatorFactoryService translatorFactory, T[] objects) {
                // getEnumConstants returns null for a class that is not an enum. In that case, or
                // when there are no constants, the maps stay empty and both directions return
                // null.
                if (objects == null || objects.length == 0 || objects[0] == null)
                    return this;

                // A single translator, picked by the first constant's class, serves all constants.
                Translator tr = translatorFactory.getTranslator(objects[0].getClass());
                for (T e : objects) {
                    String s = tr.getString(e);
                    if (s == null || s.matches("^!.*!$")) {
                        s = e.name();
                    }
                    toStringMap.put(e, s);
                    toEnumMap.put(s, e);
                }
                return this;
            }
        }.setPossibleValues(tfSrv, clazz.getEnumConstants());
    }

    public static <T extends NamedEnum> StringConverter<T> getConverter(T[] t) {
        return new StringConverter<T>() {
            // Duplicate names keep the last constant.
            private Map<T, String> toStringMap = new HashMap<>();
            private Map<String, T> toEnumMap = new HashMap<>();

            {
                // The maps are filled in an instance initializer, so they are complete as soon as
                // the converter is created and no extra setup call is needed.
                for (T e : t) {
                    toStringMap.put(e, e.getName());
                    toEnumMap.put(e.getName(), e);
                }
            }

            @Override
            public String toString(T object) {
                return toStringMap.get(object);
            }

            @Override
            public T fromString(String string) {
                return toEnumMap.get(string);
            }
        };
    }

    public static <R extends Enum&ITranslateableEnum, T extends ChoiceBox<R>> void init(Class<R> clazz, T choiseBox, TranslatorFactoryService translatorFactory) {
        // The items are all constants in declaration order, and the converter then supplies their
        // translated labels.
        choiseBox.setItems(new ImmutableObservableList(clazz.getEnumConstants()));
        choiseBox.setConverter(getConverter(translatorFactory, clazz));
    }
}
