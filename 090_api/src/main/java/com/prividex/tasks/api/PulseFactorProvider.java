package com.prividex.tasks.api;

/**
 * This Interface is used to provide a pulse factor.
 */
public interface PulseFactorProvider<T> {
   /**
    * Unit of the pulse factor.
    */
   public T getPulseFactorUnit();
}
