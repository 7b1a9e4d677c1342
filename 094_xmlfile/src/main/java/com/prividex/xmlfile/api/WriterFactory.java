package com.prividex.xmlfile.api;

import java.io.OutputStream;

/**
 * Generic writer. To write model of T type.
 */
public interface WriterFactory<T> {
  /** Create Writer. */
  public void createWriter(OutputStream out, T model);

  /** Create the output. */
  public void createOutput();
}
