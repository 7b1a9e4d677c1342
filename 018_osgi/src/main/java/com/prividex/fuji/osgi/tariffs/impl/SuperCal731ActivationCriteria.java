/*
 * Creates activation criteria whose output is a new SuperCal731Output.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.tariffs.api.dto.ActivationCriteria;

public class SuperCal731ActivationCriteria extends ActivationCriteria {

  public SuperCal731ActivationCriteria() {
    super(new SuperCal731Output());
  }

}
