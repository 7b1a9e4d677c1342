/*
 * Wraps an OSGi configuration together with its metatype definition, creating one property
 * descriptor per attribute when constructed. Callers change values through the descriptors
 * returned by getProperties. apply or save then merges every non-null value into the
 * configuration's current dictionary and writes it back. reset hands the reset to each descriptor.
 * The display name comes from the translator when it has a usable entry, otherwise from the PID.
 */
package com.prividex.fuji.osgi.util;

import com.prividex.i18n.translate.Translator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.service.cm.Configuration;
import org.osgi.service.metatype.AttributeDefinition;
import org.osgi.service.metatype.ObjectClassDefinition;

public class TypedConfiguration {

    private final Configuration config;
    private final ObjectClassDefinition objectClassDefinition;
    private final ArrayList<PropertyDescriptor<?>> properties = new ArrayList<>();
    private final Translator translator;

    TypedConfiguration(Configuration config, ObjectClassDefinition ocd, Translator translator) {
        this.config = config;
        this.objectClassDefinition = ocd;
        this.translator = translator;
        // ALL includes both required and optional attributes, so every attribute the definition
        // declares gets a descriptor.
        for (AttributeDefinition ad : ocd.getAttributeDefinitions(ObjectClassDefinition.ALL)) {
            properties.add(PropertyDescriptor.create(config, ad, translator));
        }
    }

    public String getPid() {
        return this.config.getPid();
    }

    public String getName() {
        if(translator != null && !objectClassDefinition.getName().equals("")){
            String translatedName = translator.getString(objectClassDefinition.getName());
            // A translation starting with "!" is treated as missing, so the PID fallback is used
            // instead.
            if(!translatedName.startsWith("!")){
                return translatedName;
            }            
        }
        // Takes the text after the last dot, e.g. "a.b.Meter" gives "Meter". A PID without a dot
        // gives lastIndexOf -1 + 1 = 0, so the whole PID is returned.
        return getPid().substring(getPid().lastIndexOf('.') + 1);
    }

    public String getDescription() {
        return objectClassDefinition.getDescription();
    }

    public void reset() {
        properties.forEach(p -> p.reset());
    }

    public void apply() throws IOException {
        // A configuration that was never updated has null properties, so it starts from an empty
        // table. Keys whose descriptor value is null are skipped, so they keep their stored value
        // rather than being removed.
        Dictionary<String, Object> props = config.getProperties() == null ? new Hashtable<>() : config.getProperties();
        properties.forEach(p -> {
            if (p.getValue() != null) {
                props.put(p.getID(), p.getValue());
            }
        });
        // Pushes the dictionary unconditionally, even when nothing changed.
        config.update(props);
    }

    public void save() throws IOException {
        Dictionary<String, Object> props = config.getProperties() == null ? new Hashtable<>() : config.getProperties();
        properties.forEach(p -> {
            if (p.getValue() != null) {
                props.put(p.getID(), p.getValue());
            }
        });
        // Unlike apply, the configuration's updateIfDifferent skips the write when the dictionary
        // matches what is stored.
        this.config.updateIfDifferent(props);
    }

    public Collection<PropertyDescriptor<?>> getProperties() {
        // Returns the internal list itself, not a copy.
        return properties;
    }

    public Translator getTranslator() {
        return this.translator;
    }

}
