package com.prividex.deviationcurves.api;

/**
   Interface class to hold two discrete values used for calculation of a correction factor during measurement. 
 */
public interface IFlowError
{
  /**
   * @return Flow value in <m3/h>
   */
  public double getFlow ();

  /**
   * @return Error value in <%> 
   */
  public double getError ();
}
