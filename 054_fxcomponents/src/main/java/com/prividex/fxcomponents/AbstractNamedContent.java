package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

/**
 * Base for named, weighted content whose display name is resolved lazily on first getName call and
 * then cached for the life of the object.
 */
public abstract class AbstractNamedContent implements NamedContent {
    private String myName;
    private String myNameKey;
    private String myTranslatedName = null;
    int myPosition;
    private Translator t = null;

    /**
     * Construct valid NavItem, NavTreeItem, TabContent. Allow set translation key.
     * 
     * @param name to construct.
     * @param pos to construct.
     * @param key of translation. If it is null, name is used untranslated.
     */
    protected AbstractNamedContent(String name, int pos, String key) {
        this(name, pos, key, null);
    }

    /**
     * Construct valid NavItem, NavTreeItem, TabContent. Allow set translation key.
     * 
     * @param name to construct.
     * @param pos to construct.
     * @param key of translation. If it is null and translated is null, name is used untranslated.
     * @param translated name if it is null, name will be translated.
     * 
     */
    protected AbstractNamedContent(String name, int pos, String key, String translated) {
        myName = name;
        myPosition = pos;
        myNameKey = key;
        myTranslatedName = translated;
    }

    @Override
    public String getName() {
        return translate(myName);
    }

    /**
     * The parameter is ignored; the result depends only on the fields. Once myTranslatedName is
     * set it never changes, so later key or locale changes are not picked up.
     */
    private String translate(String key) {
        if (myTranslatedName == null) {
            if (myNameKey != null) {
                // The translator is looked up once per instance and kept, so the service lookup
                // happens at most once.
                if (t == null) {
                    final TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
                    t = translatorFactory.getTranslator(getClass());
                }
                myTranslatedName = t.getString(getNameKey());
            } else {
                // Without a key the raw name is cached, so a null name makes this return null on
                // every call.
                myTranslatedName = myName;
            }
        }
        return myTranslatedName;
    }

    @Override
    public int getWeight() {
        return myPosition;
    }

    public String getNameKey() {
        return myNameKey;
    }
}
