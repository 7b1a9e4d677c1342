package com.prividex.mbuscodec.decoding.body.drh.vib.dao;

/**
 * Exception is thrown when no multiplier is found. No multiplier means no
 * specific multiplier per regular tables and device specific tables.
 *
 */
public final class NoMultiplierFoundException extends Exception {

   /** The Constant serialVersionUID. */
   private static final long serialVersionUID = -341826938245925687L;

   /**
    * Instantiates a new no multiplier found exception.
    *
    * @param error the error
    */
   public NoMultiplierFoundException(final String error) {
      // Checked; VibImpl treats a missing multiplier as 1, so the product keeps the other factors.
      super(error);
   }

}
