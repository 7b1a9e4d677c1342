/*
 * Registers the deviation curve editor as an OSGi Declarative Services component that provides a
 * metrology content page. The services are injected through static references, activate() obtains
 * the translator that getName() relies on, and getContent() creates a single BasicCurvesEditor on
 * first use and returns that same instance afterwards. deactivate() passes unregisterAll() on to
 * the editor only if one was created.
 */
package com.prividex.fuji.osgi.ui.deviationcurves;

import com.prividex.fuji.osgi.deviationcurves.api.BasicDeviationCurvesService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.metrology.screen.MetrologyContent;
import com.prividex.superprog.license.SuperProgProfessionalLicense;

import javafx.scene.Node;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main screen for editing and viewing a deviation curve.
 */

@Component
public class BasicDeviationCurvesScreen implements MetrologyContent {

	/**
	 * A Logger for this class.
	 */
    protected static final Logger LOG = LoggerFactory.getLogger(BasicDeviationCurvesScreen.class);

	/**
	 * The GUI-Class of a deviation curve
	 */
	private BasicCurvesEditor deviationCurves;

    @TranslationKey("Deviation Curve")
    private static final String DEVIATION_CURVES = "key.basicdeviationcurves";

    /**
     * Service for working with deviation curves.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private BasicDeviationCurvesService curvesSrv;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    /**
     * Optional, so the editor may receive null here; the editor treats a missing license as not
     * valid.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.STATIC)
    private SuperProgProfessionalLicense license;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    FxUnitService unitService;

    private Translator translator;

    @Activate
    public void activate(ComponentContext ctx) {
        LOG.info("Activated component " + ctx.getProperties().get("component.id"));
        // Must run before getName(), which reads from this translator.
        this.translator = translatorFactory.getTranslator(BasicDeviationCurvesScreen.class);
    }

    @Deactivate
    public void deactivate(ComponentContext ctx) {
        // The editor exists only if getContent() was called while the component was active.
        if (this.deviationCurves != null) {
            deviationCurves.unregisterAll();
        }
        LOG.info("Deactivated component " + ctx.getProperties().get("component.id"));
    }

    @Override
    public String getName() {
        return translator.getString(DEVIATION_CURVES);
    }

    @Override
    public Node getContent() {

        // Built lazily and cached, so every caller receives the same node; as a JavaFX node it can
        // have only one parent at a time.
        if (deviationCurves == null) {

            LOG.debug("Creating new deviation curve");

            deviationCurves = new BasicCurvesEditor(
            		curvesSrv, license, translatorFactory, unitService);
        }

        return deviationCurves;
    }

	@Override
	public int getWeight() {
		return 6000;
	}
}
