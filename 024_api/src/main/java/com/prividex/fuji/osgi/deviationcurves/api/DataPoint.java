/*
 * Declares one indexed point whose flow and error are each exposed both as a bindable
 * Property<Number> and as plain double getters and setters.
 */
package com.prividex.fuji.osgi.deviationcurves.api;

import javafx.beans.property.Property;

public interface DataPoint {

  public int getIndex();

  public void setIndex(int index);

  public Property<Number> flowProperty();

  public void setFlow(double flow);

  public double getFlow();

  public Property<Number> errorProperty();

  public void setError(double error);

  public double getError();
}
