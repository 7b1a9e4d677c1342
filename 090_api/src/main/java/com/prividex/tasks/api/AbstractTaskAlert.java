/*
 * Holds the translation keys of a task alert (message, description and resolution) together with
 * an optional resource class and rule, and turns each key into text by passing it to a Translator.
 * Null description or resolution keys are replaced by the not-available key when they are read,
 * while a null message key is passed on unchanged. Subclasses set the severity.
 */
package com.prividex.tasks.api;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.tasks.api.rules.Rule;

public class AbstractTaskAlert implements TaskAlert {

    private String messageKey;
    private String descriptionKey;
    private String resolutionKey;
    private final Class resourceClass;
    private Rule rule;

    /**
     * Left null by every constructor here; a subclass assigns it, as AbstractTaskError does with
     * DEVICE_ERROR.
     */
    protected TaskWarning.Severity severity;

    public static final String NOT_AVAILABLE = "Not available.";
    /**
     * Key that stands in for a missing description or resolution; the annotation ties the key to
     * its default text.
     */
    @TranslationKey(NOT_AVAILABLE)
    public static final String NOT_AVAILABLE_KEY = "notavailable";

    public AbstractTaskAlert() {
        this(null, null, null, null);
    }

    public AbstractTaskAlert(String messageKey, String descriptionKey, String resolutionKey) {
        this(messageKey, descriptionKey, resolutionKey, null);
    }

    public AbstractTaskAlert(String messageKey, String descriptionKey, String resolutionKey, Class clazz) {
        this(messageKey, descriptionKey, resolutionKey, clazz, null);
    }

    /**
     * Constructs an alert based on a message and an optional description and resolution.
     * A missing description or resolution falls back to the "not available" key.
     */
    public AbstractTaskAlert(String messageKey, String descriptionKey, String resolutionKey, Class clazz, Rule rule) {
        this.messageKey = messageKey;
        this.descriptionKey = descriptionKey;
        this.resolutionKey = resolutionKey;
        this.resourceClass = clazz;
        this.rule = rule;
    }

    @Override
    public String getMessageKey() {
        return this.messageKey;
    }

    @Override
    public String getDescriptionKey() {
        return descriptionKey != null ? descriptionKey : NOT_AVAILABLE_KEY;
    }

    @Override
    public String getResolutionKey() {
        return resolutionKey != null ? resolutionKey : NOT_AVAILABLE_KEY;
    }

    @Override
    public String getMessage(Translator translator) {
        return translator.getString(getMessageKey());
    }

    @Override
    public String getDescription(Translator translator) {
        return translator.getString(getDescriptionKey());
    }

    @Override
    public String getResolution(Translator translator) {
        return translator.getString(getResolutionKey());
    }

    @Override
    public Class getResourceClass() {
        // With no class given, the runtime class of the alert is returned, so a subclass such as
        // CloneError reports its own class.
        return resourceClass == null ? getClass() : resourceClass;
    }

    @Override
    public TaskWarning.Severity getSeverity() {
        return severity;
    }

    public Rule getRule() {
        return rule;
    }

}
