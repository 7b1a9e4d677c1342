/*
 * An OSGi Declarative Services component that offers the deviation curve editor as a metrology
 * screen. The DS runtime injects its services, and activate gets the translator used for the
 * screen name. getContent builds a single CurvesEditor on its first call and returns that same one
 * afterwards. deactivate detaches the editor's storage listener, if an editor was ever built.
 */
package com.prividex.fuji.osgi.ui.deviationcurves;

import com.prividex.fuji.osgi.deviationcurves.api.DeviationCurvesService;
import com.prividex.fuji.osgi.storage.api.CurveStorageService;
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

@Component
public class DeviationCurvesScreen implements MetrologyContent {
    
	protected static final Logger LOG = LoggerFactory.getLogger(DeviationCurvesScreen.class);

    private CurvesEditor deviationCurves;

    @TranslationKey(value = "Deviation Curves")
    private final static String DEVIATION_CURVES = "key.deviationcurves";

    /**
     * Static references: the component is deactivated and activated again instead of swapping a
     * service while running.
     */
    @Reference(cardinality= ReferenceCardinality.MANDATORY, policy= ReferencePolicy.STATIC)
    private DeviationCurvesService curvesSrv;
    
    @Reference(cardinality= ReferenceCardinality.MANDATORY, policy= ReferencePolicy.STATIC)
    private CurveStorageService curveStorageSrv;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;
    
    /**
     * Optional, so this may be null when no license service exists. CurvesEditor then treats the
     * license as invalid.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.STATIC)
    private SuperProgProfessionalLicense license;
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    FxUnitService unitService;
    
    private Translator translator;

    
    @Activate
    public void activate(ComponentContext ctx) {
    	// "component.id" is the id that the DS runtime puts into every component's properties.
    	LOG.info("Activated component " + ctx.getProperties().get("component.id")); //$NON-NLS-1$
        // getName depends on this, so it works only after activation.
        translator = translatorFactory.getTranslator(DeviationCurvesScreen.class);
    }

    @Deactivate
    public void deactivate(ComponentContext ctx) {
    	// The editor exists only if getContent was called, hence the null check.
    	if (deviationCurves != null) {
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
	    // Built lazily, so the editor and its FXML are created on the first request for content,
	    // not on activation.
	    if (deviationCurves == null) {
	        deviationCurves = new CurvesEditor(curvesSrv, curveStorageSrv, license, translatorFactory, unitService);
	    }
		return deviationCurves;
	}

	@Override
	public int getWeight() {
		// A fixed weight reported to MetrologyContent.
		return 6000; 
	}

}
