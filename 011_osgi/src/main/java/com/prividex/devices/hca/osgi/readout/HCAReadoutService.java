/*
 * Provides the HCA readout service as a ReadoutService component that is created only when first
 * requested. Activation hands the data connection, translator factory and unit service to the
 * shared base class, then sets the inherited readout type translator. Readout types are all
 * HCAReadOutType constants, and each type reports its own frame count.
 */
package com.prividex.devices.hca.osgi.readout;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.readout.api.AbstractDeviceReadoutService;
import com.prividex.fuji.osgi.readout.api.ReadoutService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.superprog.license.SuperProgPrividexLicense;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.hca.HCAReadOutType;

import java.util.Arrays;
import java.util.List;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of HCA readout service
 * 
 *
 * @param <T>
 */
@Component(service = ReadoutService.class, immediate = false, enabled = true, name = "HCAReadoutService")
public class HCAReadoutService<T> extends AbstractDeviceReadoutService<HCAReadOutType> {
  protected static final Logger logs = LoggerFactory.getLogger(HCAReadoutService.class);

  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private HCADataConnection dataConn;
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private FxUnitService unitService;
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private TranslatorFactoryService translatorFactoryService;
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private SuperProgPrividexLicense license;


  @Activate
  public void activate(ComponentContext context) {
    super.activate(context, dataConn, translatorFactoryService, unitService);
    // readoutTypeTranslator is inherited; it is filled after the base activation with a translator
    // for HCAReadOutType.
    readoutTypeTranslator = translatorFactoryService.getTranslator(HCAReadOutType.class);
  }


  @Override
  public List<HCAReadOutType> getReadoutTypes() {
    // Arrays.asList gives a fixed-size list over a fresh values() array, so callers cannot add or
    // remove types.
    return Arrays.asList(HCAReadOutType.values());
  }


  @Override
  public int getNumberOfFrames(IntegerValueEnum type) {
    // Callers must pass an HCAReadOutType, such as one from getReadoutTypes; any other
    // IntegerValueEnum fails the cast with ClassCastException.
    return ((HCAReadOutType) type).getNumberOfFrames();
  }


}
