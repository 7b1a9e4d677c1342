package com.prividex.mbuscodec.decoding.body.drh.vib.dao;

/**
 * Exception is a VIF value employed without any definition in tables.
 *
 */
public final class NoVifFoundException extends RuntimeException {

   /**
    * The Constant serialVersionUID.
    */
   private static final long serialVersionUID = 1901195653617987227L;

   /**
    * Instantiates a new no vif found exception.
    *
    * @param error the error
    */
   public NoVifFoundException(final String error) {
      // Unchecked, so an unknown code passes through VibImpl's accessors, which catch only the
      // checked lookup exceptions.
      super(error);
   }

}
