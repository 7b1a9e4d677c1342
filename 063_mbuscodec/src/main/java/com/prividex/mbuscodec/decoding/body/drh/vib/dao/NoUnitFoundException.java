package com.prividex.mbuscodec.decoding.body.drh.vib.dao;

/**
 * Exception is thrown when no unit is found. No unit means no plausible unit is
 * able to be set according to regular tables and device specific tables.
 *
 */
public final class NoUnitFoundException extends Exception {

   /** The Constant serialVersionUID. */
   private static final long serialVersionUID = 8030480799044031288L;

   /**
    * Instantiates a new no unit found exception.
    *
    * @param error the error
    */
   public NoUnitFoundException(final String error) {
      // Checked; VibImpl treats a missing unit as empty and keeps building the unit from the
      // VIFEs.
      super(error);
   }
}
