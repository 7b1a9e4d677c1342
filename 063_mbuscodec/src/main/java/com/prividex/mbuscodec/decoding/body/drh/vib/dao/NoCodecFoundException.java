package com.prividex.mbuscodec.decoding.body.drh.vib.dao;

/**
 * Exception is thrown when no codec is found. No codec means no plausible codec
 * is able to be set according to regular tables and device specific tables.
 *
 */
public final class NoCodecFoundException extends Exception {

   /** The Constant serialVersionUID. */
   private static final long serialVersionUID = 2384441250199005075L;

   /**
    * Instantiates a new no codec found exception.
    *
    * @param error the error
    */
   public NoCodecFoundException(final String error) {
      // Checked, so each caller decides whether a missing codec is tolerated; VibImpl skips it per
      // VIF.
      super(error);
   }
}
