/*
 * Describes a fitted power supply as a slot configurator. Its display name is the translated
 * supply type, and its node factory builds the matching settings pane. It reports no identifier or
 * versions, no configuration string or error, and no IO lines. It only keeps the values passed to
 * its constructor.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.supercal5.Supercal5PowerSupply;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5PsConfigurator implements Sc5SlotConfigurator<Sc5HwModule> {

   protected static final Logger LOG = LoggerFactory.getLogger(Sc5PsConfigurator.class);
   private Sc5HwModule myInput;
   private Supercal731DataConnection myConn;
   private Supercal5PowerSupply myPsType;
   private TranslatorFactoryService myTranslatorFactory;
   /**
    * A single empty list shared by every instance, because a power supply exposes no IO lines.
    */
   private static List<IoLine> ioLines = new ArrayList<>(0);

   public Sc5PsConfigurator(Sc5HwModule input, Supercal731DataConnection conn, Supercal5PowerSupply psType, TranslatorFactoryService translatorFactory) {
      myInput = input;
      myConn = conn;
      myPsType = psType;
      myTranslatorFactory = translatorFactory;
   }

   public FxNodeFactory<Sc5HwModule> getNodeFactory() {
      return new Sc5PsCfgNodeFactory(myPsType);
   }

   @Override
   public String getName() {
      // Looks up the translation for the supply type itself, so the name follows the current
      // language.
      return myTranslatorFactory.getTranslator(Supercal5PowerSupply.class).getString(myPsType);
   }

   @Override
   public String getConfigurationString() {
      // A null configuration string and a null error (below) mean nothing to report for a power
      // supply.
      return null;
   }

   public String getId() {
      // The identifier and both versions always read "-" for a power supply.
      return "-";
   }

   public String getHwVersion() {
      return "-";
   }

   @Override
   public String getFwVersion() {
      return "-";
   }

   @Override
   public List<IoLine> getIoLines() {
      return ioLines;
   }

   @Override
   public String getError() {
      return null;
   }
}
