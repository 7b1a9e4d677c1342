package com.prividex.mbuscodec.decoding.body.drh.vib.dao;

import com.prividex.mbuscodec.codec.Codec;

/**
 * The Class VifCodeBean is a data object for a VIF or a VIFE.
 */
public final class VifCodeBean implements VifCode {

   /** The code. */
   private int code;

   /** The name. */
   private String name;

   /** The multiplier. */
   private Double multiplier;

   /** The unit. */
   private String unit;

   /** The codec. */
   private Codec<?> codec;

   @Override
   public boolean equals(final Object obj) {
      if (obj instanceof VifCodeBean) {
         final VifCodeBean that = (VifCodeBean) obj;
         // Equality and hash use only the code, so two beans with the same code but different
         // names or units count as equal.
         return (this.code == that.code);
      }
      return false;
   }

   @Override
   public int hashCode() {
      return this.code;
   }

   @Override
   public String toString() {
      return this.name;
   }

   @Override
   public int getCode() {
      return this.code;
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public double getMultiplier() throws NoMultiplierFoundException {
      // Null means the CSV cell was empty; callers get a checked exception instead of a default.
      if (this.multiplier == null) {
         throw new NoMultiplierFoundException("No multiplier for " + this.name);
      }
      return this.multiplier;
   }

   @Override
   public String getUnit() throws NoUnitFoundException {
      if (this.unit == null) {
         throw new NoUnitFoundException("No unit for " + this.name);
      }
      return this.unit;
   }

   @Override
   public Codec<?> getCodec() throws NoCodecFoundException {
      if (this.codec == null) {
         throw new NoCodecFoundException("No codec for " + this.name);
      }
      return this.codec;
   }

   /**
    * Sets the code.
    *
    * @param value the code to set
    */
   public void setCode(final int value) {
      this.code = value;
   }

   /**
    * Sets the name.
    *
    * @param value the name to set
    */
   public void setName(final String value) {
      this.name = value;
   }

   /**
    * Sets the multiplier.
    *
    * @param value the decimal multiplier to set
    */
   public void setMultiplier(final double value) {
      this.multiplier = value;
   }

   /**
    * Sets the unit.
    *
    * @param value the symbolic unit to set
    */
   public void setUnit(final String value) {
      this.unit = value;
   }

   /**
    * Sets the codec.
    *
    * @param value the codec to set
    */
   public void setCodec(final Codec<?> value) {
      this.codec = value;
   }
}
