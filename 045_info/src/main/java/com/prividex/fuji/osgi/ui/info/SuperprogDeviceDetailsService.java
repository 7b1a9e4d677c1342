/*
 * Details service that also accepts identification fields; MainScreenGrid passes colon-split
 * detection results.
 */
package com.prividex.fuji.osgi.ui.info;

public interface SuperprogDeviceDetailsService extends DeviceDetailsService {

  void setIdentification(String[] str);

}
