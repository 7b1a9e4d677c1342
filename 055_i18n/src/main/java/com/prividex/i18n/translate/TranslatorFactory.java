package com.prividex.i18n.translate;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Factory to get a compatible {@link Translator} instance.
 * <p>
 * Usage:
 *
 * <pre>
 * public static void main(String[] args) {
 *     Translator t = TranslatorFactory.getTranslator(Test.class);
 *     String s = t.getString(T1.A1);
 * }
 * </pre>
 * <p>
 * This gets a Translator instance appropriate for the class caller.
 * <p>
 * <i>Note. In the unlikely event that multiple compatible Translator
 * implementations are available, the getTranslator factory method will
 * arbitrarily select one. That choice should not be relied on.</i>
 *
 */
public class TranslatorFactory {
    private static final Logger LOG = LoggerFactory.getLogger(TranslatorFactory.class);

    private static TranslatorFactoryService NOP_FALLBACK_FACTORY = new NopTranslatorFactory();

    private static TranslatorFactoryService currentFactory;

    private static final List<String> API_COMPATIBILITY_LIST = Arrays.asList("1.0");

    /**
     * Loads providers on first use, so the first call pays the ServiceLoader scan.
     */
    public static Translator getTranslator(Class<?> clazz) {
        LOG.info("Translator getTranslator(Class<?> clazz) called with :" + clazz);
        TranslatorFactoryService factory = getITranslatorFactory();
        return factory.getTranslator(clazz);
    }

    // performed only once, from getITranslatorFactory()
    private final static void performInitialization() {
        Iterator<TranslatorFactoryService> i = ServiceLoader.load(TranslatorFactoryService.class).iterator();
        // Stops at the first provider whose API version is listed; provider order decides which
        // one wins.
        while (i.hasNext() && (currentFactory == null)) {
            TranslatorFactoryService tf = i.next();
            if (API_COMPATIBILITY_LIST.contains(tf.getApiVersion())) {
                currentFactory = tf;
                LOG.warn("Found compatible translator: " + currentFactory);
            }
            // log the remaining providers, which are not used
            if (currentFactory != null && i.hasNext()) {
                LOG.warn("Multiple translators found");
                while (i.hasNext()) {
                    tf = i.next();
                    LOG.warn("NOT used: " + tf);
                }
            }
        }
        // Falls back to the no-op factory, so currentFactory is never null after initialization
        // and getTranslator never fails for lack of a provider.
        if (currentFactory == null) {
            currentFactory = NOP_FALLBACK_FACTORY;
        }
    }

    private static TranslatorFactoryService getITranslatorFactory() {
        if (currentFactory == null) {
            // Checks again under the class lock so that only one thread runs the provider scan.
            synchronized (TranslatorFactory.class) {
                if (currentFactory == null) {
                    performInitialization();
                }
            }
        }
        return currentFactory;
    }
}
