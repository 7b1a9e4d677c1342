/*
 * Contributes a verification page whose name is the translation of key.flowmeter, or "Flow meter"
 * when no translator is found, with weight 3000. The grid is built on the first getContent call
 * from the injected translator factory, unit service, data connection and progress service. Every
 * later call returns that same grid. The Verify731Service reference is never read; as a mandatory
 * static reference it keeps this page available only while that licence-gated service is enabled.
 */
package com.prividex.fuji.osgi.verify.impl;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.metrology.screen.verify.VerifyConfiguration;
import com.prividex.prog000.metrology.screen.verify.VerifyContent;

import javafx.scene.Node;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
public class VerifyFlowmeterScreen implements VerifyContent {
  private static final Logger logs = LoggerFactory.getLogger(VerifyFlowmeterScreen.class);

  /**
   * Null until the first getContent call, then reused.
   */
  private VerifyFlowmeterGrid flowGrid;
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private Supercal731DataConnection dataConn;
  
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private TranslatorFactoryService translatorFactory;
  
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private FxUnitService unitService;
  
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  @SuppressWarnings("unused")
  private Verify731Service verifyService;

  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private ProgressService progressService;

  @Activate
  public void activate(ComponentContext ctx) {
    logs.info("Activated component " + ctx.getProperties().get("component.id"));
  }
  
  
  @Modified
  public void modified(VerifyConfiguration properties) {
    logs.info("Modified VerifyFlowmeterScreen");
  }

  /**
   * An instance field, not static, used as the translation key for the page name.
   */
  public final String KEY_FLOW_METER = "key.flowmeter";
  
  @Override
  public String getName() {
    Translator t = translatorFactory.getTranslator(VerifyFlowmeterScreen.class);
    // A null translator falls back to the fixed English name.
    return t == null ? "Flow meter" : t.getString(KEY_FLOW_METER);
  }

  @Override
  public Node getContent() {

    // Built once, so the node with its last read values is returned on each later call.
    if (flowGrid == null) {

      flowGrid = new VerifyFlowmeterGrid(translatorFactory, unitService, dataConn, progressService);
    }

    return flowGrid;
  }

  @Override
  public int getWeight() {
    return 3000;
  }

}
