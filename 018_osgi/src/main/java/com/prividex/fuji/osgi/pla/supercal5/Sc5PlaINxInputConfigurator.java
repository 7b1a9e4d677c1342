/*
 * Lets a PLA input select device inputs from a list. Items come from the Sc5 I/O line service,
 * looked up once in the OSGi registry and then cached; only impulse-input lines whose current
 * configurator is exactly Sc5StateInputConfigurator contribute their input. Selected items are
 * shown by name, comma-separated, and the configurator's name is translated, with the raw key as
 * fallback.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fuji.osgi.ioline.supercal5.IoLineServiceSc5;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5ImpulseInput;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5IoLine;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5StateInputConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.ioline.api.IoLineService;
import com.prividex.tasks.supercal5.Supercal5Input;
import com.prividex.tasks.supercal5.Supercal5PlaInputSelector;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class Sc5PlaINxInputConfigurator extends Sc5PlaListConfigurator<Supercal5Input> {
    /**
     * Input
     */
    @TranslationKey("Input")
    private static final String KEY_INPUT = "key.input";

    private IoLineServiceSc5 ioLineService;
    private TranslatorFactoryService translatorFactory;
    private Translator translator;
    private String myUiName;

    public Sc5PlaINxInputConfigurator(Sc5PlaInput input, Supercal731DataConnection conn, TranslatorFactoryService translatorFactory) {
        super(input, conn, Supercal5PlaInputSelector.STATE_INPUT, translatorFactory, KEY_INPUT);
        // A missing factory is replaced by the FxUtils lookup.
        if (translatorFactory == null) {
            this.translatorFactory = FxUtils.getTranslatorService(Sc5PlaErrorConfigurator.class);
        } else {
            this.translatorFactory = translatorFactory;
        }
    }

    /**
     * @return A list of items your configurator has to configure
     */
    @Override
    public List<Supercal5Input> getItems() {
        List<Supercal5Input> ret = new ArrayList<>();

        // The service is resolved lazily on first use; if no IoLineService is registered yet, an
        // empty list is returned and the lookup is retried on the next call.
        if (ioLineService == null) {
            BundleContext context = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
            BundleContext bc = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
            ServiceReference<IoLineService> sr = bc.getServiceReference(IoLineService.class);
            if (sr != null) {
                // The registered service is cast to IoLineServiceSc5, so it must be that
                // implementation.
                this.ioLineService = (IoLineServiceSc5) context.getService(sr);
            }
        }
        if (ioLineService != null) {
            for (DetailsItem<Sc5IoLine> line : ioLineService.getItems()) {
                // Uses an exact class comparison, not instanceof, so subclasses of
                // Sc5StateInputConfigurator are excluded, as are lines currently configured any
                // other way.
                if ((line instanceof Sc5ImpulseInput) && (((Sc5ImpulseInput)line).getCurrentConfigurator().getClass().equals(Sc5StateInputConfigurator.class))) {
                    ret.add(((Sc5ImpulseInput)line).getInput());
                }
            }
            return ret;
        } else
            return new ArrayList<>();

    }

    /**
     * @return A string which represents the selected items from {@code getItems()}.
     */
    @Override
    public String getSelectedValues() {

        // Calls getItems on each use, so the text follows the service's current lines; two
        // selected inputs named X and Y give "X, Y".
        StringBuffer ret = new StringBuffer(64);

        for (Supercal5Input o : getItems()) {
            if (isSet(o)) {
                if (ret.length() > 0)
                    ret.append(", ");
                ret.append(o.getName());
            }
        }
        return ret.toString();
    }

    @Override
    public String getName() {
        // Translated once and cached; without a translation the raw key is returned and the lookup
        // repeats on the next call.
        if (myUiName == null) {
            if (translator == null) {
                translator = translatorFactory.getTranslator(Sc5PlaErrorConfigurator.class);
            }
            if (translator != null) {
                myUiName = this.translator.getString(KEY_INPUT);
            }
            if (myUiName == null) {
                return KEY_INPUT;
            } else {
                return myUiName;
            }
        } else {
            return myUiName;
        }
    }
}
