/*
 * Decodes a value information block from the start of a byte array. It builds an ordered list of
 * lookup tables from the current decoding context and reads the first byte group as the VIF. It
 * then reads VIFEs for as long as the previous byte has its high bit set. The name, unit,
 * multiplier and codec methods each combine the VIF's table entry with every VIFE's entry, in
 * order. ownLength adds up the bytes consumed, including the length byte and text of a plain text
 * unit, so the caller can step past the block.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib;

import com.prividex.device.identification.core.KnownDeviceModel;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.device.identification.mbus.core.MBusModelId;
import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.decoding.DecodingContext;
import com.prividex.mbuscodec.decoding.body.drh.NoCodecException;
import com.prividex.mbuscodec.decoding.body.drh.vib.dao.NoCodecFoundException;
import com.prividex.mbuscodec.decoding.body.drh.vib.dao.NoMultiplierFoundException;
import com.prividex.mbuscodec.decoding.body.drh.vib.dao.NoUnitFoundException;
import com.prividex.mbuscodec.decoding.body.drh.vib.dao.VifOverride;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.AlternateExtensionTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.CombinableExtensionTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.CombinableTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.MainExtensionTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.MainTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.MfgFirstExtensionTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.MfgSecondExtensionTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.MfgSpecificTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.MfgThirdExtensionTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.PrividexFirstExtensionTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.PrividexSecondExtensionTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.PrividexTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.PrividexThirdExtensionTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.Table;
import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Class Vib represents a specific VIF and zero to N VIFEs. It is
 * responsible of decoding all VIF/VIFEs from a source raw data.
 */
public final class VibImpl implements Vib {

   /** Default unit for value with no unit. */
   private static final String UNIT = "1";

   /** The vif. */
   private final Vif vif;

   /** The vifes. */
   private final List<Vif> vifes;

   /** Length byte and text of a plain text VIF, which follow the VIFEs. */
   private int plainTextLength = 0;

   /** Standard vif rules tables set. */
   private static final List<Table> VIF_RULES;

   /** Standard vife rules tables set. */
   private static final List<Table> VIFE_RULES;

   /*
    * Standard rules, applied after override rules.
    */
   static {
      // The Vif constructor tries tables in list order and keeps the first whose match accepts the
      // bytes, so earlier tables take precedence.
      VIF_RULES = new ArrayList<>();
      VIF_RULES.addAll(Arrays.asList(new MainTable(), new MainExtensionTable(),
            new AlternateExtensionTable(), new PrividexTable(), new PrividexFirstExtensionTable(),
            new PrividexSecondExtensionTable(), new PrividexThirdExtensionTable()));

      // VIFEs are looked up only in these two tables, with no override or manufacturer specific
      // tables.
      VIFE_RULES = new ArrayList<>();
      VIFE_RULES.addAll(Arrays.asList(new CombinableTable(), new CombinableExtensionTable()));

   }

   /**
    * Instantiates a new vib from raw bytes.
    *
    * @param source the source
    */
   public VibImpl(final byte[] source) {
      // getRules reads DecodingContext, so the context must be set before construction for
      // override and manufacturer tables to apply.
      final List<Table> vifRules = getRules();
      this.vif = new Vif(source, vifRules);
      this.vifes = new ArrayList<>();

      // i is the offset just past the VIF, and source[i - 1] is the last byte consumed, whose bit
      // 7 marks an extension. Example: with a one-byte VIF 0x93 followed by 0x3B, bit 7 of 0x93 is
      // set, so one VIFE is read at offset 1; 0x3B has bit 7 clear, so the loop stops at i = 2.
      int i = this.vif.ownLength();
      while ((source[i - 1] & 0x80) != 0) {
         // A set extension bit on the last available byte means the block is cut off, so it is
         // rejected instead of reading past the array.
         if (i >= source.length) {
            throw new IllegalArgumentException("Truncated VIB: VIFE expected at offset " + i);
         }
         // Each VIFE is matched against the bytes from offset i to the end, so its table sees the
         // extension as the first byte.
         final Vif vife = new Vif(ByteUtils.extract(source, i, source.length - i), VIFE_RULES);
         this.vifes.add(vife);
         i += vife.ownLength();
      }

      // PlainTextVIF -> unit is raw content of next value
      if ("PlainTextVif".equals(this.vif.name())) {
         // The plain text length byte sits right after the last VIFE.
         if (i >= source.length) {
            throw new IllegalArgumentException("Truncated VIB: plain text length expected at offset " + i);
         }
         // Masking keeps the length in the range 0 to 255. Example: a length byte of 0x03 followed
         // by three bytes makes those three characters the unit and adds 4 to ownLength.
         final int textLength = source[i] & 0xFF;
         if (textLength > source.length - i - 1) {
            throw new IllegalArgumentException("Truncated VIB: plain text of " + textLength
                  + " bytes exceeds available data");
         }
         // The text is decoded with the platform default charset and stored on the VIF, so unit()
         // returns it instead of a table value.
         this.vif.setUnit(new String(source, i + 1, textLength));
         // The length byte and the text belong to the VIB, so ownLength() counts them.
         this.plainTextLength = 1 + textLength;
      }
   }

   /**
    * Builds the lookup order. Model-and-version overrides come first, then model overrides. After
    * those come either the SON overrides and the static standard set, or the manufacturer's own
    * overrides followed by the standard and manufacturer specific tables. When the context has no
    * manufacturer, only the SON overrides and the standard set apply.
    */
   private List<Table> getRules() {
      List<Table> ret = new ArrayList<>();

      if (DecodingContext.get() != null && DecodingContext.get().getManufacturerId() != null) {
         if (DecodingContext.get().getDeviceType() != null) {
            if (DecodingContext.get().getVersion() != null) {
               // Example key: manufacturer "ABC", device type value 7 and version 2 give
               // "OVERRIDE:ABC:7:2".
               ret.addAll(
                     VifOverride.getTables("OVERRIDE:" + DecodingContext.get().getManufacturerId() + ":"
                           + DecodingContext.get().getDeviceType().getValue() + ":"
                           + DecodingContext.get().getVersion()));
            }

            ret.addAll(VifOverride.getTables("OVERRIDE:" + DecodingContext.get().getManufacturerId() + ":"
                  + DecodingContext.get().getDeviceType().getValue()));
         }

         // Device type and version may be null here; isPrividexOrOEM substitutes defaults for
         // both.
         if (isPrividexOrOEM(DecodingContext.get().getManufacturerId(),
               DecodingContext.get().getDeviceType(), DecodingContext.get().getVersion())) {
            ret.addAll(VifOverride.getTables("OVERRIDE:SON"));
            ret.addAll(VIF_RULES);
         } else {
            // New table instances are built on each call in this branch, unlike the shared static
            // VIF_RULES.
            ret.addAll(VifOverride.getTables("OVERRIDE:" + DecodingContext.get().getManufacturerId()));
            // For other manufacturers the overrides above come first, then the standard and
            // manufacturer specific tables.
            ret.addAll(Arrays.asList(new MainTable(), new MainExtensionTable(),
                  new AlternateExtensionTable(), new MfgSpecificTable(),
                  new MfgFirstExtensionTable(), new MfgSecondExtensionTable(),
                  new MfgThirdExtensionTable()));
         }

      } else {
         // With no context or no manufacturer the decoding falls back to the Prividex rule set.
         ret.addAll(VifOverride.getTables("OVERRIDE:SON"));
         ret.addAll(VIF_RULES);
      }

      return ret;
   }



   /**
    * True for a null manufacturer, for "SON", or when the known model registry flags the model as
    * Prividex or OEM.
    */
   private boolean isPrividexOrOEM(final String manufacturerId, final Medium deviceType,
         final Integer version) {
      // A missing device type becomes the value of Medium.UNCHANGED and a missing version becomes
      // -1, so the registry lookup always gets a complete id.
      final MBusModelId mid = new MBusModelId(manufacturerId,
            (int) (deviceType != null ? deviceType.getValue() : Medium.UNCHANGED.getValue()),
            version != null ? version : -1);

      final KnownDeviceModel<?> devId = KnownDeviceModel.find(mid);

      // Because && binds tighter than ||, the instanceof test and the flag form one alternative;
      // the null and "SON" checks succeed whatever the registry returns.
      if (manufacturerId == null || "SON".equals(manufacturerId) || devId instanceof KnownMBusModel
            && ((KnownMBusModel) devId).isPrividexOrOem()) {
         return true;
      }

      return false;
   }

   /**
    * Example: a one-byte VIF, one one-byte VIFE and a plain text of 3 characters (plainTextLength
    * 4) give 6.
    */
   @Override
   public int ownLength() {
      int result = vif.ownLength() + plainTextLength;
      for (final Vif vife : vifes) {
         result += vife.ownLength();
      }
      return result;
   }

   @Override
   public String toString() {
      return name();
   }

   /**
    * Joins names with underscores, VIF first. VIFEs named MultiplicativeCorrectionFactorFor or
    * UnknownNonMetricUnit are skipped unless the VIF is HeatCostAllocator; for example, "Volume"
    * with an UnknownNonMetricUnit VIFE stays "Volume".
    */
   @Override
   public String name() {
      String result = vif.name();
      for (final Vif vife : vifes) {
         if (!vif.name().equals("HeatCostAllocator")
               && ("MultiplicativeCorrectionFactorFor".equals(vife.name())
               || "UnknownNonMetricUnit".equals(vife.name()))) {
            continue;
         }
         result += "_" + vife.name();
      }
      return result;
   }

   @Override
   public String unit() {
      // When the VIF has no table unit, the result stays empty.
      String result = "";
      try {
         result = vif.unit();
      } catch (final NoUnitFoundException e) {
         // not standard...
      }
      for (final Vif vife : vifes) {
         // UnknownNonMetricUnit switches to imperial units. For Energy, Wh gives kBtu and any
         // other unit gives MBtu; for Volume, l gives gal and any other unit gives kgal. Other
         // VIFs keep their unit.
         if ("UnknownNonMetricUnit".equals(vife.name())) {
            try {
               switch (vif.name()) {
                  case "Energy":
                     if (vif.unit().equals("Wh")) {
                        result = "kBtu";
                     } else {
                        result = "MBtu";
                     }
                     break;
                  case "Volume":
                     if (vif.unit().equals("l")) {
                        result = "gal";
                     } else {
                        result = "kgal";
                     }
                     break;
                  default:
                     break;
               }
            } catch (final NoUnitFoundException e) {
               // Nothing to do : no unit converted
            }
         } else {
            try {
               if (vife.unit() != null && vife.unit().length() > 0) {
                  // Duration VIFEs replace the unit outright. Any other VIFE with a unit turns the
                  // result into a ratio and uses "1" when no unit came before: "m3" with a VIFE
                  // unit "h" gives "m3/h", and an empty unit gives "1/h".
                  if (vife.name().startsWith("DurationOfFirst")
                        || vife.name().startsWith("DurationOfLast")) {
                     result = vife.unit();
                  } else {
                     result = (result != null && result.length() != 0 ? result : UNIT) + "/" + vife.unit();
                  }
               }
            } catch (final NoUnitFoundException e) {
               // Not standard, but VIF with no VIF, ignore
            }
         }

      }
      return result;
   }

   @Override
   public double multiplier() {
      // Missing multipliers count as 1. Example: a VIF multiplier of 0.001 and a VIFE multiplier
      // of 10 give 0.01.
      double result = 1.0D;
      try {
         result = vif.multiplier();
      } catch (final NoMultiplierFoundException e) {
         // not standard...
      }

      for (final Vif vife : vifes) {
         try {
            result *= vife.multiplier();
         } catch (final NoMultiplierFoundException e) {
            // not standard...
         }
      }
      return result;
   }

   @Override
   public Codec<?> codec() {
      // The last VIFE that has a codec wins over earlier VIFEs and over the VIF; the exception is
      // thrown only when none of them has one.
      Codec<?> result = null;
      try {
         result = vif.codec();
      } catch (final NoCodecFoundException e1) {
         // not standard...
      }

      for (final Vif vife : vifes) {
         try {
            result = vife.codec();
         } catch (final NoCodecFoundException e2) {
            // not standard...
         }
      }

      if (result == null) {
         throw new NoCodecException("No specific codec found in VIB !");
      }

      return result;
   }

   @Override
   public byte[] raw() {
      // Only the VIF and VIFE bytes are joined, without the plain text length byte and text, so
      // raw().length can be smaller than ownLength().
      byte[] result = vif.raw();
      for (final Vif vife : vifes) {
         result = ByteUtils.concat(result, vife.raw());
      }
      return result;
   }

}
