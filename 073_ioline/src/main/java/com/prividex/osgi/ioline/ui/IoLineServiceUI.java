/*
 * Provides the "Inputs/Outputs" details view as an OSGi component that is activated immediately,
 * building on AbstractDetailsUI. The framework injects the I/O line service and the translator
 * factory, and the two overridden getters hand them to the base class.
 */
package com.prividex.osgi.ioline.ui;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailedItemsService;
import com.prividex.osgi.details.ui.AbstractDetailsUI;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.osgi.ioline.api.IoLineService;
import com.prividex.prog000.device.inputsoutputs.InputOutputContent;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The UI component for {@link InputOutputContent}. **/
@Component(immediate = true)
public class IoLineServiceUI<T extends IoLine> extends AbstractDetailsUI<T>
    implements InputOutputContent {
  /** Log facility. */
  protected static final Logger LOG = LoggerFactory.getLogger(IoLineServiceUI.class);

  /** Reference to the I/O line service. */
  @Reference
  IoLineService<T> srv;

  /** The label key. */
  @TranslationKey("Inputs/Outputs")
  private static final String INPUTSOUTPUTS = "key.inputsOutputs";

  /** Reference to the translator factory. */
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private TranslatorFactoryService translatorService;

  /** Constructs the {@code IoLineServiceUI}. */
  public IoLineServiceUI() {
    // Passes the title, the number 1000 and the translation key to the base class; the key can be
    // used before super returns because it is static.
    super("Inputs/Outputs", 1000, INPUTSOUTPUTS);
  }

  /**
   * The body is empty because declarative services bind both static mandatory references before
   * this callback runs.
   */
  @Activate
  public void activate(ComponentContext ctx) {

  }

  @Override
  protected DetailedItemsService<T> getDetailsService() {
    // The base class reads I/O line details through this injected service.
    return srv;
  }

  @Override
  protected TranslatorFactoryService getTranslatorFactory() {
    return translatorService;
  }

}
