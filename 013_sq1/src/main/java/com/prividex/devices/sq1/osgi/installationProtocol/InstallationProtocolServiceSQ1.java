/*
 * Supplies the SQ1 device's installation-protocol settings as an OSGi InstallationProtocolService:
 * fixed application-reset codes, the PDF template and image paths, labels, and extra records for
 * the one-page report. Once all six mandatory services are bound, activate hands them to the
 * shared base class and then fetches a translator. setExtraRecords reads two records from the data
 * connection and runs each through processOnePageRecords. That method decodes a record with
 * PropertiesIntallProtocolEnumSQ1, returns the resulting map and also keeps a copy in
 * deviceProperties.
 */
package com.prividex.devices.sq1.osgi.installationProtocol;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.intallation.api.AbstractDeviceInstallationProtocolService;
import com.prividex.fuji.osgi.intallation.api.InstallationProtocolService;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.sq1.SQ1ApplicationReset;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = InstallationProtocolService.class, immediate = true, enabled = true, name = "SQ1InstallationProtocolService")
public class InstallationProtocolServiceSQ1 extends AbstractDeviceInstallationProtocolService 
{
	protected static final Logger LOG = LoggerFactory.getLogger ( InstallationProtocolServiceSQ1.class );

	/**
	 * Every reference is mandatory and static, so the component is not activated until all are
	 * bound, and it is restarted rather than rebound if one of them changes.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService statusService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SQ1DataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private MBusDataService mbusData;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private HistoryService<?> historyService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private ProgressService progressService;
	
	Translator translator;
	
	
	/**
	 * Collects every map produced by processOnePageRecords; a later entry with the same key
	 * overwrites an earlier one.
	 */
	private Map<String,String> deviceProperties = new HashMap<String, String>();
	
	//**************************************
	@Activate
	public void activate(ComponentContext context) 
	{
		// The injected services go to the base class before this class fetches its own translator;
		// both steps rely on the references being bound already, which static mandatory references
		// ensure by activation time.
		super.activate(context, dataConn, translatorFactory, statusService,historyService, progressService);
		translator = translatorFactory.getTranslator(InstallationProtocolServiceSQ1.class);
	}
	
	//**************************************
	@Override
	public int getConfigurationAppReset() 
	{
		return SQ1ApplicationReset.CONFIGURATION.getValue();
	}

	@Override
	public int getDataAppReset() 
	{
		return SQ1ApplicationReset.ALL.getValue();
	}
	@Override
	public boolean hasPdfExport() 
	{
		return true;
	}
	@Override
	public String getPdfTemplate() 
	{
	return "/pdf-resources/onePageTemplate/OnePagePdfTemplate.xsl";
	}

	@Override
	public int getEstimatedTasksNumber() 
	{
		// Counts the two reset codes used by getConfigurationAppReset and getDataAppReset, so it
		// always yields 2; any added reset step has to be listed here too for the estimate to
		// match.
		return Arrays.asList(SQ1ApplicationReset.CONFIGURATION, SQ1ApplicationReset.ALL).size();
	}
	
	//***********************************************************************
	@Override
	public String getDeviceImageName() 
	{
		return "sq1.png";
	}
	
	//***********************************************************************
	@Override
	public void setExtraRecords(Properties allProp)
	{
		// The result is merged into allProp before the second record is decoded, so the
		// InterfaceType decoding receives an allProp that already holds the Status values.
		allProp.putAll(processOnePageRecords(dataConn.getRecord("Status-0-0-0-0"), allProp));
		allProp.putAll(processOnePageRecords(dataConn.getRecord("InterfaceType-0-0-0-0"), allProp));
	}
	@Override
	public Map<String, String>processOnePageRecords(IMbusRecord mr, Properties allProp)
	{
		Map<String, String> mapRecord = PropertiesIntallProtocolEnumSQ1.processParameterByRecord(mr, translatorFactory, allProp);
		deviceProperties.putAll(mapRecord);
		return mapRecord;
	}
	
	//***********************************************************************
	@Override
	public String getSubTitle() 
	{
		return "Superaqua 1";
	}
	@Override
	public String getModelNumber() 
	{
		String model = "SQ1";
		return "Superaqua " + model;
	}
}
