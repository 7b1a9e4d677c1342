package com.prividex.mbuscodec.decoding.body.drh.vib;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.decoding.FixedLength;
import com.prividex.mbuscodec.decoding.body.drh.vib.dao.NoCodecFoundException;
import com.prividex.mbuscodec.decoding.body.drh.vib.dao.NoMultiplierFoundException;
import com.prividex.mbuscodec.decoding.body.drh.vib.dao.NoUnitFoundException;
import com.prividex.mbuscodec.decoding.body.drh.vib.dao.VifCodes;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.Table;
import com.prividex.mbusutils.ByteUtils;

import java.util.Collection;

/**
 * The Class Vif represents a VIF or a VIFE of a VIB, read from one of the
 * available lookup tables (aka lut).
 */
public final class Vif implements FixedLength {

   /** Raw bytes. */
   private byte[] source;

   /** Good lookup table. */
   private VifCodes table;

   /** Plain text lookup Unit. */
   private String unit = null;

   /**
    * Instantiates a new vif.
    *
    * @param source the source bytes
    * @param rules the eligible rules
    */
   public Vif(final byte[] source, final Collection<Table> rules) {
      // The first matching rule wins; with no match, source and table stay null and every later
      // call fails.
      for (final Table rule : rules) {
         if (rule.match(source)) {
            // Keeps only this VIF's own bytes, so ownLength() equals the rule's length.
            this.source = ByteUtils.extract(source, 0, rule.vifLength());
            this.table = new VifCodes(rule);
            break;
         }
      }
   }

   @Override
   public int ownLength() {
      return source.length;
   }

   /**
    * Unit.
    *
    * @return the unit
    * @throws NoUnitFoundException the no unit found exception
    */
   public String unit() throws NoUnitFoundException {
      if (unit == null) {
         // Lookup uses the last byte only; VifCodes masks off its extension bit. A set plain text
         // unit is never overwritten here.
         unit = table.getVif(source[source.length - 1]).getUnit();
      }

      return unit;
   }

   /**
    * Multiplier.
    *
    * @return the multiplier
    * @throws NoMultiplierFoundException the no multiplier found exception
    */
   public double multiplier() throws NoMultiplierFoundException {
      // Unlike unit(), this is looked up each call with no caching.
      return table.getVif(source[source.length - 1]).getMultiplier();
   }

   /**
    * name from CSV file table.
    *
    * @return the string
    */
   public String name() {
      return table.getVif(source[source.length - 1]).getName();
   }

   /**
    * The codec from CSV file table.
    *
    * @return the codec
    * @throws NoCodecFoundException the no codec found exception
    */
   public Codec<?> codec() throws NoCodecFoundException {
      return table.getVif(source[source.length - 1]).getCodec();
   }

   /**
    * Raw bytes.
    *
    * @return the byte[]
    */
   public byte[] raw() {
      return source;
   }

   /**
    * Sets the unit.
    *
    * @param newUnit the unit to set
    */
   public void setUnit(final String newUnit) {
      unit = newUnit;
   }
}
