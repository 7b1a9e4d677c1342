package com.prividex.mbuscodec.decoding.body.drh.vib.dao;

import com.prividex.mbuscodec.codec.Codec;

/**
 * The Interface VifCode defines a VIF or a VIFE with all required data as read
 * from a lookup table.
 */
public interface VifCode {

   /**
    * Gets the code.
    *
    * @return the code
    */
   int getCode();

   /**
    * Gets the name.
    *
    * @return the name
    */
   String getName();

   /**
    * Gets the multiplier.
    *
    * @return the multiplier
    * @throws NoMultiplierFoundException the no multiplier found exception
    */
   double getMultiplier() throws NoMultiplierFoundException;

   /**
    * Gets the unit.
    *
    * @return the unit
    * @throws NoUnitFoundException the no unit found exception
    */
   String getUnit() throws NoUnitFoundException;

   /**
    * Gets the codec.
    *
    * @return the codec
    * @throws NoCodecFoundException the no codec found exception
    */
   Codec<?> getCodec() throws NoCodecFoundException;
}
