/*
 * A JavaFX pane registered as a disabled-by-default OSGi component that serves as the radio
 * content when no other radio parameter view applies. On activation it gets a translator for its
 * class and loads its fxml view into itself with that translator's current bundle. The FXML
 * initialize callback makes sure a translator exists and registers the pane with the SQ1 data
 * connection. getName returns the translated label, or the raw key when no translator is set.
 */
package com.prividex.devices.sq1.radio;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.radio.RadioContent;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Radio content shown when the device has no radio parameters
 *
 */
@TranslationKey("com/prividex/devices/sq1/radio/views/SQ1EmptyRadioParameters.fxml")
@Component(immediate = true, enabled = false, name = SQ1EmptyRadioParameters.COMPONENT_NAME)

public class SQ1EmptyRadioParameters extends AnchorPane implements RadioContent{
	
	/* Managed component name */
	public final static String COMPONENT_NAME = "SQ1EmptyRadioParameters"; 
	
	/**
	 * Key looked up through the translator in getName; the annotation supplies its default text.
	 */
	@TranslationKey("NO Radio Parameters")
	private static final String NO_RADIO_PARAMETERS = "key.noradioParameteres";
	
	//--------------
	//Logport
	//--------------
	protected final static Logger LOG = LoggerFactory.getLogger(SQ1EmptyRadioParameters.class);
	
	//for translations
	@SuppressWarnings("unused")
	TranslatorFactoryService translatorFactory;
	private  Translator t;

	/**
	 * Initialize this content. Get translation factory service
	 * and load the content from its fxml file
	 * 
	 * @param ctx OSGi component context
	 */
	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));

		// The translator is looked up only while t is unset, and initialize has the same guard, so
		// whichever of the two runs first fills it.
		if (t == null) {
			translatorFactory = FxUtils.getTranslatorService(this);
			t = translatorFactory.getTranslator(SQ1EmptyRadioParameters.class);
		}

		//load fxml file
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}
	
	/**
	 * Initialize translator and register with the data connection
	 */
	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this );

		if (t == null) {
			translatorFactory = FxUtils.getTranslatorService(this);
			t = translatorFactory.getTranslator(SQ1OmsRadioParameters.class);
		}
		
		// myConn is a mandatory static reference, so it is bound before activate runs.
		myConn.register(this);
	}

	@Override
	public String getName() {
		if (t != null)
			return t.getString(NO_RADIO_PARAMETERS);
		
		// Without a translator the untranslated key itself becomes the label.
		return NO_RADIO_PARAMETERS;
	}

	@Override
	public Node getContent() {
		return this;
	}

	@Override
	public int getWeight() {
		return 10;
	}
	
	protected final static Logger logs = LoggerFactory.getLogger(SQ1OmsRadioParameters.class);
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private SQ1DataConnection myConn;
}
