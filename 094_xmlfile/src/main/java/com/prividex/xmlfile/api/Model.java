package com.prividex.xmlfile.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Model interface. The API class implementing a model is FileModel. The model must be of a kind
 * known to the element factories.
 *
 * @param <T> model class
 * @see FileModel
 */
public interface Model<T> {

  /** Provide root name. */
  public String getRootName(InputStream in, int count);

  /**
   * Create model.
   *
   * @param in InputStream
   * @return model
   */
  public T create(InputStream in, int count);

  /**
   * Stream out the model
   * @param out OutputStream
   * @param model model to write
   */
  public void output(OutputStream out, T model);

  /** Set the name of the root element. Used to write it. */
  void setRootName(String root);

  /** Set WriterFactory to be used to write the model. */
  public void setWriterFactory(WriterFactory<T> wf);

  /** Set the Element Factory for the root. */
  public void setRootElementFactory(ElementFactory<T, Object> rootElement);
}
