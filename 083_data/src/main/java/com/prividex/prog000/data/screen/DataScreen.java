/*
 * Runs an immediate OSGi screen component that collects every DataContent service. The runtime
 * binds each through setDataContent and removes it through unsetDataContent, and both hand the
 * pane to the GenericAppScreen base.
 */
package com.prividex.prog000.data.screen;

import com.prividex.fuji.osgi.ui.main.AppScreen;
import com.prividex.fuji.osgi.ui.main.GenericAppScreen;
import com.prividex.i18n.annotations.TranslationKey;

import java.util.Map;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class DataScreen extends GenericAppScreen<DataContent> implements AppScreen {

	private static final Logger logs = LoggerFactory.getLogger(DataScreen.class);

	@TranslationKey("Data")
	private static final String DATA = "key.data";

	public DataScreen() {
		super(logs, null, "images/stx_stacked_line_chart-grey-24dp.png", 5000, DATA);
	}

	@Override
	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated DataScreen component " + ctx.getProperties().get("component.id"));
		super.activate(ctx);
	}

	/**
	 * Multiple and dynamic, so any number of panes may bind and they can come and go while the
	 * screen stays active.
	 */
	@Reference(cardinality=ReferenceCardinality.MULTIPLE,policy=ReferencePolicy.DYNAMIC)
	public void setDataContent(DataContent screen, Map<String,?> props) {
		logs.info("setDataContent: "+screen.getName());
		System.out.println(screen);
		setContent(screen);
	}

	/**
	 * Used as the unbind method for the reference above because its name follows the set/unset
	 * convention.
	 */
	public void unsetDataContent(DataContent screen) {
		unsetContent(screen);
	}
}
