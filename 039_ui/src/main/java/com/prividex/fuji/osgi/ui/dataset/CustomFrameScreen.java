/*
 * Registers, as a Declarative Services component, the "Custom Frames" dataset content: a
 * translated name, weight 1000, and a CustomFramePane created on the first getContent call and
 * reused afterwards. Both service references are mandatory and static, so they are injected before
 * activate, which sets up the translator that getName uses. The table-view and interactor getters
 * delegate to the pane, so getContent must be called before them.
 */
package com.prividex.fuji.osgi.ui.dataset;

import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.fuji.osgi.datasetservice.usesCases.CustomFrameTabInteractors;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.dataset.DatasetContent;

import javafx.scene.Node;
import javafx.scene.control.TableView;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
public class CustomFrameScreen implements DatasetContent { 

	/**
	 * Under mandatory static references, the component isn't activated until both services are
	 * bound.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private DatasetService datasetService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	
	@TranslationKey("Custom Frames")
	private static final String CUSTOM_FRAME = "key.customFrame";
	private Translator t;
	private CustomFramePane customFramePane; 

	protected static final Logger logs = LoggerFactory.getLogger(CustomFrameScreen.class);


	@Activate
	public void activate(ComponentContext ctx) {
		t = translatorFactory.getTranslator(CustomFrameScreen.class);
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
	}

	@Override
	public String getName() {
		return t.getString(CUSTOM_FRAME);
	}

	@Override
	public Node getContent() {	
		if (customFramePane==null) {
			customFramePane = new CustomFramePane(datasetService, translatorFactory);
			// The screen is given to the selection lists module right after the pane is built,
			// before it is returned.
			customFramePane.getFrameConfigurationSelectionListsModule().setRoot(this);
		}
		return customFramePane;
	}

	@Override
	public int getWeight() {
		return 1000;
	}
	
	/**
	 * customFramePane is null until getContent has run, so calling this earlier throws a
	 * NullPointerException.
	 */
	public TableView<CustomFrame> getCustomFramesTableView() {
		return customFramePane.getCustomFramesTableView();
	}

	public CustomFrameTabInteractors getInteractor() {
		return customFramePane.getInteractor();
	}



}
