package com.prividex.mbuscodec.decoding.body.drh.vib;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.decoding.FixedLength;

/**
 * The Interface Vib represents a specific VIF and zero to N VIFEs.
 */
public interface Vib extends FixedLength {

   /**
    * Name.
    *
    * @return the VIF from CSV file.
    */
   String name();

   /**
    * Unit.
    *
    * @return the unit.
    */
   String unit();

   /**
    * Multiplier.
    *
    * @return the multiplier.
    */
   double multiplier();

   /**
    * Codec.
    *
    * @return the codec.
    */
   Codec<?> codec();

   /**
    * Raw.
    *
    * @return the bytes read from the frame.
    */
   byte[] raw();
}
