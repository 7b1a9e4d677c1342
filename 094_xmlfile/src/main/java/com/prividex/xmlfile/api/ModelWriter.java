package com.prividex.xmlfile.api;

import java.io.OutputStream;

/** Model Writer. Used to write model. T is the Model class. */
public class ModelWriter<T> {

  /**
   * The out parameter is never written to. This only logs the class of the model, and it throws if
   * model is null.
   */
  public ModelWriter(OutputStream out, T model) {
    System.out.println("Writing model: " + model.getClass().toString());
  }
}
