/*
 * Defines an immediate OSGi component that acts as the datalog screen. It is registered as a
 * DataContent service and holds the DatalogContent services it binds as its content. Declarative
 * Services activates it only once at least one DatalogContent is available, then adds and removes
 * contents while it runs.
 */
package com.prividex.prog000.data.datalog;

import com.prividex.fxcomponents.GenericScreenContainer;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.prog000.data.screen.DataContent;

import java.util.Map;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
immediate = true, 
configurationPid="com.prividex.prog000.data.datalog.DatalogConfiguration",
configurationPolicy=ConfigurationPolicy.OPTIONAL
)
@Designate(ocd = DatalogConfiguration.class)
public class DatalogScreen extends GenericScreenContainer<DatalogContent> 
implements DataContent{

	private static final Logger logs = LoggerFactory.getLogger( DatalogScreen.class );
	
	@TranslationKey("Datalog")
	private static final String DATALOG="key.datalog";

	public DatalogScreen() {
		// Uses the same argument pattern as HistoryScreen and ReadoutScreen, which pass 1000 and
		// 2000 where this passes 3000.
		super(logs, "Datalog", "", 3000, DATALOG);
	}
	
	@Activate
	public void activate(ComponentContext ctx, 
			 DatalogConfiguration properties){
		// Logs the component.id property, then hands the context to the container's activate.
		logs.info("Activated component "+ctx.getProperties().get("component.id"));
		super.activate(ctx);	  
	}
	
	@Modified 
	public void modified(DatalogConfiguration properties) { 
		// Because a @Modified method exists, configuration changes reach this method without the
		// component being deactivated and reactivated.
		logs.info("Modified "+this.getClass().getName());
		logs.debug("new message   "+properties.message());
		logs.debug("new iteration "+properties.iteration());
	}
	
	@Reference(
		cardinality = ReferenceCardinality.AT_LEAST_ONE,
		policy      = ReferencePolicy.DYNAMIC
	)
	public void setDatalogContent(final DatalogContent screen, Map<String,?>pros) {
		logs.info("setDatalogContent :" +screen.getName());
		setContent(screen);
	}
	
	public void unsetDatalogContent(final DatalogContent screen) {
		logs.info("unsetDatalogContent :" +screen.getName());
		unsetContent(screen);
	}

}
