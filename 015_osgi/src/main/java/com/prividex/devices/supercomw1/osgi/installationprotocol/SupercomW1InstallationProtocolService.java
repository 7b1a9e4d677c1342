/*
 * Supplies the Supercom W1/W2 specifics to the shared device installation-protocol base class:
 * which application-reset codes to use, the PDF template, the device image and model name, and how
 * one-page records become report properties. Activation hands the injected data connection,
 * translator factory, status, history and progress services to the base class. W1 versus W2 is
 * decided at run time by whether the injected WXDataConnection is a W2DataConnection, and that one
 * test drives both the image and the model name. Properties produced for the one-page report are
 * accumulated in deviceProperties across calls.
 */
package com.prividex.devices.supercomw1.osgi.installationprotocol;

import com.prividex.devices.supercomw1.osgi.mbusdata.W2DataConnection;
import com.prividex.devices.supercomw1.osgi.mbusdata.WXDataConnection;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.intallation.api.AbstractDeviceInstallationProtocolService;
import com.prividex.fuji.osgi.intallation.api.InstallationProtocolService;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.supercomw1.W1ApplicationReset;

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

@Component(service = {InstallationProtocolService.class}, immediate = true, enabled = true, name = "SupercomW1InstallationProtocolService")
public class SupercomW1InstallationProtocolService extends AbstractDeviceInstallationProtocolService {

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private WXDataConnection dataConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private MBusDataService mbusData;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private HistoryService<?> historyService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgLicense license;
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private ProgressService progressService;

    Translator translator;
    // Running total of every key/value pair returned by processOnePageRecords; nothing in this
    // class clears it, and a later record with the same key overwrites the earlier value through
    // putAll.
    private final Map<String, String> deviceProperties = new HashMap<>();
    
    public SupercomW1InstallationProtocolService() {
	super();
    }
    
    @Activate
    public void activate(ComponentContext componentContext) {
	// Declarative Services injects the static mandatory references before calling the @Activate
	// method, so every service passed up here is already set.
	super.activate(componentContext, dataConn, translatorFactory, statusService, historyService, progressService);
    }
   

    
    @Override
    public boolean hasPdfExport() {
	return true;
    }
    
    @Override
    public int getConfigurationAppReset() {
	return W1ApplicationReset.CONFIGURATION_FULL.getValue();
    }

    @Override
    public int getDataAppReset() {
	return W1ApplicationReset.ALL_FULL.getValue();
    }
    
    @Override
    public int getEstimatedTasksNumber() {
	// The list has exactly two entries, CONFIGURATION and ALL, so this always returns 2, one task
	// for each kind of reset.
	return Arrays.asList(W1ApplicationReset.CONFIGURATION, W1ApplicationReset.ALL).size();
    }

    @Override
    public String getPdfTemplate() {
	return "/pdf-resources/onePageTemplate/OnePagePdfTemplate.xsl";
    }

    @Override
    public String getDeviceImageName() {
	// A W2DataConnection gives the W2 picture; any other connection falls back to the W1 picture.
	if (dataConn instanceof W2DataConnection) {
	    return "supercom_w2.png";
	} else {
	    return "supercom_w1.png";
	}
    }

    @Override
    public void setExtraRecords(Properties allProp) {
	// Runs the shared record processor on two records fetched from the data connection by their
	// record keys, passing no properties object.
	PropertiesIntallProtocolEnumSupercomW1.processParameterByRecord(dataConn.getRecord("StateOfParameterActivation-0-0-0-0"),
		translatorFactory, null);
	PropertiesIntallProtocolEnumSupercomW1.processParameterByRecord(dataConn.getRecord("InterfaceType-0-0-0-0"),
		translatorFactory, null);
    }

    @Override
    public Map<String, String> processOnePageRecords(IMbusRecord mr, Properties allProp) {
	// The map is both returned and merged into deviceProperties, so the caller gets this record's
	// entries while the service keeps the accumulated set.
	Map<String, String> mapRecord = PropertiesIntallProtocolEnumSupercomW1.processParameterByRecord(mr, translatorFactory,
		allProp);
	deviceProperties.putAll(mapRecord);
	return mapRecord;
    }

    @Override
    public String getModelNumber() {
	// For example, a W2DataConnection yields "Supercom W2" and any other connection yields
	// "Supercom W1".
	String model = "W1";
	if (dataConn instanceof W2DataConnection) {
	    model = "W2";
	}
	return "Supercom " + model;
    }
}
