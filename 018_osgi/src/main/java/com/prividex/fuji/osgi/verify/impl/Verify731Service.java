/*
 * Supplies a verification service, registered as the disabled component Supercal731VerifyService,
 * that fills in the hooks of AbstractVerifyService from the injected data connection. getVolume
 * always calls refresh with a fixed byte before it looks up the single record keyed
 * Volume-0-0-0-0. There is no burst output and no fabrication number.
 */
package com.prividex.fuji.osgi.verify.impl;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.verify.api.AbstractVerifyService;
import com.prividex.fuji.osgi.verify.api.VerifyService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.supercal5.SUPERCAL_5;

import java.util.Arrays;
import java.util.Map;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to perform verification tasks.
 *
 */
@SuppressWarnings("restriction")
@Component(service = com.prividex.fuji.osgi.verify.impl.Verify731Service.class, immediate = true, enabled = false, name = "Supercal731VerifyService")
public final class Verify731Service extends AbstractVerifyService<SUPERCAL_5> implements VerifyService {

  /**
   * This is the only argument ever passed to refresh, on each call to getVolume.
   */
  private static final byte VERIFICATION_APP_RESET = 1;
  private static final Logger LOG = LoggerFactory.getLogger(Verify731Service.class);

  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private Supercal731DataConnection dataConn;

  @Override
  public String getTypeId() {
    // The type id is not stored here but asked from the connection on each call.
    return dataConn.getTypeIdStr();
  }

  @Override
  public double getSimulatedVolume() {
    // A fixed value, returned whatever the device state.
    return 731;
  }

  @Override
  protected double getVolume() {
    // The refresh runs before the lookup, so the record is read after the connection has been
    // refreshed.
    dataConn.refresh(VERIFICATION_APP_RESET);
    Map<String, IMbusRecord> records = dataConn.getRecords(Arrays.asList("Volume-0-0-0-0"));
    IMbusRecord r = records.get("Volume-0-0-0-0");
    // An absent record gives -1, which callers receive in place of a volume.
    return r == null ? -1 : r.getValueAsDouble();
  }

  @Override
  protected Logger getLogger() {
    return LOG;
  }

  @Override
  protected void updateBurstOutput() {
    // no burst output in supercal
  }

  @Override
  protected Integer getFabricationNumber() {
    // Returning null means this service supplies no fabrication number.
    return null;
  }

}
