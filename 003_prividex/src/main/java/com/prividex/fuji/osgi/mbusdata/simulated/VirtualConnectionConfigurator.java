package com.prividex.fuji.osgi.mbusdata.simulated;

import com.prividex.fuji.osgi.mbusdata.api.ConnectionConfigurator;
import com.prividex.fxcomponents.AbstractNamedContent;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.superprog.license.SuperProgPrividexLicense;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configurator components are the objects that tie themselves to the
 * configuration fragments provided by the IO classes that are used to provide
 * the GUI parts to edit connection parameters and to rebuild the strings that
 * construct the final connection descriptor.
 */
@Component(immediate = true)
public class VirtualConnectionConfigurator extends AbstractNamedContent implements ConnectionConfigurator {

	private static final Logger LOG = LoggerFactory.getLogger(VirtualConnectionConfigurator.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgPrividexLicense prividexLicense;

	@TranslationKey("Virtual Connection")
	private static final String VIRTUAL_CONNECTION = "key.virtualconnection";

	private ComboBox<String> comboBox;

	private Translator translator;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService osgiFactory;

	public VirtualConnectionConfigurator() {
		// Passes the display name, the index 0 and the translation key used for this entry.
		super("Virtual Connection", 0, VIRTUAL_CONNECTION);
	}

	@Activate
	public void activate(ComponentContext ctx) {
		LOG.info("Activated component " + ctx.getProperties().get("component.id"));
		ctx.getBundleContext().getBundle();
		this.translator = osgiFactory.getTranslator(VirtualConnectionConfigurator.class);
	}

	@Override
	public Node getContent() {
		if (this.comboBox == null) {
			this.comboBox = new ComboBox<String>();
			// Items are added right away, so they are present after the first getContent call.
			comboBox.getItems().addAll("simulated://731",
					"simulated://739", "simulated://7x9", "simulated://W2-L",
					"simulated://Supercom-P");
		}
		return this.comboBox;
	}

	@Override
	public String getConnectionUri() {
		// Makes sure the combo box exists before it is read.
		getContent();
		if (comboBox.getValue() == null) {
			comboBox.getSelectionModel().select(0);
		}
		// The value returned is the full URI, which the simulated connection factory parses and
		// checks against its device list.
		return comboBox.getValue();
	}

}
