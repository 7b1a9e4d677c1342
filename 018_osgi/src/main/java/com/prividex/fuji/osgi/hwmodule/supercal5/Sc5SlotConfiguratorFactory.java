/*
 * OSGi component that picks a configurator for each slot of the device, based on records read from
 * the data connection. Module factories register dynamically by interface-type id. For the two
 * expansion slots, the interface type selects a factory, and an error bitmask selects the
 * error-state configurators. Along the way it sets observable flags for a LoRa module and for a
 * radio-type record. activate must run before listeners are added, because it creates the change
 * support.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.hwmodule.supercal5.lora.Sc5LoraParametersConfigurator;
import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonLicense;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.sontexradio.PropertyChangeProvider;
import com.prividex.tasks.supercal5.Supercal5EncoderConstants;
import com.prividex.tasks.supercal5.Supercal5PowerSupply;
import com.prividex.tasks.supercal5.Supercal5RadioType;
import com.prividex.tasks.supercal5.Supercal5Slot;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = Sc5SlotConfiguratorFactory.class, immediate = true)
public class Sc5SlotConfiguratorFactory implements Supercal5EncoderConstants, PropertyChangeProvider {
   protected static final Logger LOG = LoggerFactory.getLogger(Sc5SlotConfiguratorFactory.class);
   /**
    * Bit masks tested against the slot's DeviceSpecificValue17 error record: bit 0 for not
    * installed, bit 2 for an incompatible power supply, bit 9 for an unsupported slot.
    */
   private static final int MODULE_NOT_INSTALLED = 1;
   private static final int MODULE_UNSUPPORTED_SLOT = 512;
   private static final int MODULE_INCOMPATIBLE_POWER_SUPPLY = 4;
   public static final String PropertyEventPrividexRadioModule = "PrividexRadio";
   @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
   TranslatorFactoryService translatorFactory;
   @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
   StageService stageService;
   /**
    * Maps each interface-type id to the factory that handles it; a factory covering several ids
    * appears once per id.
    */
   private Map<Integer, Sc5ModuleConfiguratorFactory> factories = new HashMap<>();
   private BooleanProperty hasLoraModuleProperty = new SimpleBooleanProperty();
   private BooleanProperty hasPrividexRadionModuleProperty = new SimpleBooleanProperty();
   private PropertyChangeSupport pcs;
   ComponentContext context;

   @Activate
   void activate(ComponentContext context) {
      this.context = context;
      // Listener registration below relies on this object, so it exists only after activation.
      pcs = new PropertyChangeSupport(this);
   }

   @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
   public void setModuleFactory(Sc5ModuleConfiguratorFactory prod, Map<String, ?> props) {
      LOG.debug("Got module factory for " + prod.getModuleId());
      // A later factory that claims an id already present replaces the earlier entry for that id.
      for (int id : prod.getModuleId()) {
         factories.put(id, prod);
      }
   }

   public void unsetModuleFactory(Sc5ModuleConfiguratorFactory prod) {
      LOG.debug("Got module factory for " + prod.getModuleId());
      // Removes every id of the departing factory, even if another factory has since taken that
      // id.
      for (int id : prod.getModuleId()) {
         factories.remove(id);
      }
   }

   public Sc5SlotConfigurator<Sc5HwModule> getConfigurator(Sc5HwModule sc5HwModule, Supercal731DataConnection myConn, TranslatorFactoryService translatorFactory, PlaServiceSc5 plaService, FxUnitService unitService, SonLicense sonLicense) {
      String errName;
      String verName;
      LOG.trace("Look configurator for " + sc5HwModule.getSlot());
      String keyName = null;
      errName = null;
      verName = null;
      Translator tr = translatorFactory.getTranslator(this.getClass());
      // Each slot kind is resolved separately. When the connection or the needed record is absent,
      // the result is a not-defined configurator; when a record exists but holds no usable value,
      // the result is an empty one.
      switch (sc5HwModule.getSlot()) {
         case NATIVE_MBUS:
            return new Sc5MetConfigurator(sc5HwModule, myConn, translatorFactory, plaService, unitService, sonLicense, stageService);
         case MET_RADIO:
            if (myConn != null) {
               // The radio type comes from the slot-0 interface record; an unknown code is treated
               // as NOT_DETECTED and yields an empty configurator.
               IMbusRecord rec = myConn.getRecord(new MbusKey("InterfaceType-0-0-0-0"));
               if (rec != null) {
                  // This flag is cleared whenever a radio-type record is present, whatever type it
                  // holds.
                  hasPrividexRadionModuleProperty.setValue(false);
                  Supercal5RadioType type = Supercal5RadioType.fromIntegerValue(rec.getValueAsInteger());
                  if (type == null) {
                     type = Supercal5RadioType.NOT_DETECTED;
                  }

                  switch (type) {
                     case MFD:
                        return new Sc5MioRadioConfigurator(sc5HwModule, myConn, sonLicense);
                     case WMBUS:
                        return new Sc5OmsRadioConfigurator(sc5HwModule, myConn, sonLicense, unitService);
                     default:
                        return new Sc5EmptyConfigurator(sc5HwModule, myConn, tr);
                  }
               }
            }

            return new Sc5NotDefinedConfigurator(sc5HwModule, myConn, tr);
         case SLOT1:
            // SLOT1 sets its slot-3 keys and deliberately falls through. The null check under
            // SLOT2 then keeps those keys, and a direct SLOT2 call uses the slot-5 keys.
            keyName = "InterfaceType-3-0-0-0";
            errName = "DeviceSpecificValue17-3-0-0-0";
            verName = "OtherSoftwareVersion-3-0-0-0";
         case SLOT2:
            if (keyName == null) {
               keyName = "InterfaceType-5-0-0-0";
               errName = "DeviceSpecificValue17-5-0-0-0";
               verName = "OtherSoftwareVersion-5-0-0-0";
            }

            if (myConn != null) {
               IMbusRecord rec = myConn.getRecord(new MbusKey(keyName));
               IMbusRecord errRec = myConn.getRecord(new MbusKey(errName));
               myConn.getRecord(new MbusKey(verName));
               // The normal path needs both records and bit 0 of the error value clear. For
               // example, an error value of 0 and an interface type registered by some factory
               // lead to validation and then that factory's configurator.
               if (rec != null && errRec != null && (errRec.getValueAsInteger() & MODULE_NOT_INSTALLED) == 0) {
                  Sc5ModuleConfiguratorFactory factory = factories.get(rec.getValueAsInteger());
                  if (factory != null) {
                     String illegalConfMessage = validateSlotConfiguration(myConn, factory, sc5HwModule.getSlot());
                     if (illegalConfMessage != null) {
                        return new Sc5InvalidConfigurator(sc5HwModule, myConn, illegalConfMessage, translatorFactory);
                     } else {
                        // A LoRa configurator raises the LoRa flag; this method only ever sets it
                        // to true.
                        Sc5SlotConfigurator<Sc5HwModule> retVal = factory.getConfigurator(sc5HwModule);
                        if (retVal instanceof Sc5LoraParametersConfigurator) {
                           hasLoraModuleProperty.setValue(true);
                        }

                        return retVal;
                     }

                  } else {
                     return new Sc5NotDefinedConfigurator(sc5HwModule, myConn, tr);
                  }

               } else {
                  // The error states are tested in order: unsupported slot, then incompatible
                  // power supply, then not installed. So 513 (bits 0 and 9) gives the
                  // unsupported-slot configurator, 5 (bits 0 and 2) gives the
                  // incompatible-power-supply one, and 1 alone gives the empty configurator.
                  if (rec != null && errRec != null && (errRec.getValueAsInteger() & MODULE_UNSUPPORTED_SLOT) != 0) {
                     Sc5ModuleConfiguratorFactory factory = factories.get(rec.getValueAsInteger());
                     // Here factory may be null if no factory has the id; then no
                     // validation message is produced.
                     String illegalConfMessage = factory == null ? null : validateSlotConfiguration(myConn, factory, sc5HwModule.getSlot());
                     return new Sc5UnsupportedSlotConfigurator(sc5HwModule, myConn, illegalConfMessage, translatorFactory);
                  } else {
                     if (rec != null && errRec != null && (errRec.getValueAsInteger() & MODULE_INCOMPATIBLE_POWER_SUPPLY) != 0) {
                        Sc5ModuleConfiguratorFactory factory = factories.get(rec.getValueAsInteger());
                        String illegalConfMessage = factory == null ? null : validateSlotConfiguration(myConn, factory, sc5HwModule.getSlot());
                        return new Sc5IncompatiblePowerSupplyConfigurator(sc5HwModule, myConn, illegalConfMessage, translatorFactory);
                     }

                     // Reached when a record is missing or no error bit matched. Bit 0 set means
                     // empty; everything else means not defined.
                     if (rec != null && errRec != null && (errRec.getValueAsInteger() & MODULE_NOT_INSTALLED) != 0) {
                        return new Sc5EmptyConfigurator(sc5HwModule, myConn, tr);
                     } else {
                        return new Sc5NotDefinedConfigurator(sc5HwModule, myConn, tr);
                     }
                  }
               }
            } else {
               return new Sc5NotDefinedConfigurator(sc5HwModule, myConn, tr);
            }
         case PWR_SUPPLY:
            LOG.info("Resolve PWR_SUPPLY");
            if (myConn != null) {
               // The supply type is read from the slot-0 DeviceSpecificValue18 record. D_CELL, VAC
               // and VDC get a power-supply configurator, and any other code, including an unknown
               // one mapped to NOT_DETECTED, gets an empty configurator.
               IMbusRecord rec = myConn.getRecord(new MbusKey("DeviceSpecificValue18-0-0-0-0"));
               LOG.info("PS record is " + rec);
               if (rec != null) {
                  Supercal5PowerSupply type = Supercal5PowerSupply.fromIntegerValue(rec.getValueAsInteger());
                  if (type == null) {
                     type = Supercal5PowerSupply.NOT_DETECTED;
                  }

                  LOG.info("PS type is " + type);
                  switch (type) {
                     case D_CELL:
                     case VAC:
                     case VDC:
                        return new Sc5PsConfigurator(sc5HwModule, myConn, type, translatorFactory);
                     default:
                        return new Sc5EmptyConfigurator(sc5HwModule, myConn, tr);
                  }
               }
            }

            return new Sc5NotDefinedConfigurator(sc5HwModule, myConn, tr);
         default:
            // Slot kinds not listed above always get an empty configurator.
            return new Sc5EmptyConfigurator(sc5HwModule, myConn, tr);
      }
   }

   /**
    * Asks the factory whether its module may sit in the given slot. A null result means no
    * objection, and any text becomes the message of the invalid or error configurator. It must be
    * called with a non-null connection, which every caller above ensures.
    */
   private String validateSlotConfiguration(Supercal731DataConnection myConn, Sc5ModuleConfiguratorFactory factory, Supercal5Slot slot) {
      String ret = null;
      LOG.debug("validateSlotConfiguration for {}, factory {}", slot.name(), factory.getClass().getSimpleName());
      // For SLOT1 it passes the slot-3 interface and error records; for any other slot it passes
      // the slot-5 records.
      IMbusRecord otherKeyRec = myConn.getRecord(new MbusKey(slot == Supercal5Slot.SLOT1 ? "InterfaceType-3-0-0-0" : "InterfaceType-5-0-0-0"));
      IMbusRecord otherErrRec = myConn.getRecord(new MbusKey(slot == Supercal5Slot.SLOT1 ? "DeviceSpecificValue17-3-0-0-0" : "DeviceSpecificValue17-5-0-0-0"));
      ret = factory.getValidationMessage(slot, otherKeyRec, otherErrRec);
      LOG.debug("getValidationMessage returned {}", ret == null ? "null" : ret);
      return ret;
   }

   public void addPropertyChangeListener(PropertyChangeListener pcl) {
      pcs.addPropertyChangeListener(pcl);
   }

   public void removePropertyChangeListener(PropertyChangeListener pcl) {
      pcs.removePropertyChangeListener(pcl);
   }

   /**
    * Exposed as a JavaFX property so that views can bind to whether a LoRa module was resolved.
    */
   public BooleanProperty hasLoraModule() {
      return hasLoraModuleProperty;
   }

   public BooleanProperty hasPrividexRadio() {
      return hasPrividexRadionModuleProperty;
   }
}
