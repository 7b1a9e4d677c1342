/*
 * Stands for a VIB that takes no bytes: it has an empty name, unit and raw data, and a neutral
 * multiplier of 1.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.decoding.body.drh.NoCodecException;

/**
 * The Class VibEmpty represents a valid VIB with no data.
 */
public final class VibEmpty implements Vib {

   @Override
   public int ownLength() {
      return 0;
   }

   @Override
   public String name() {
      return "";
   }

   @Override
   public String unit() {
      return "";
   }

   @Override
   public double multiplier() {
      return 1;
   }

   @Override
   public Codec<?> codec() {
      // Any caller that asks this block for a codec gets an exception, so the empty case must be
      // handled before decoding a value.
      throw new NoCodecException("No codec in empty VIB !");
   }

   @Override
   public byte[] raw() {
      return new byte[] {};
   }


}
