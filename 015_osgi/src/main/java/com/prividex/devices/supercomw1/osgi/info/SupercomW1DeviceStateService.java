/*
 * Tracks a meter's parameter activation state, commissioning date, interface type and software
 * versions from M-Bus records held by a data connection. The constructor seeds each property from
 * the current record wherever one exists, then registers the object with the connection. It then
 * exposes, as a binding, whether the device counts as commissioned.
 */
package com.prividex.devices.supercomw1.osgi.info;

import com.prividex.devices.supercomw1.osgi.mbusdata.WXDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.supercomw1.W1EncoderConstants;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupercomW1DeviceStateService implements W1EncoderConstants {
	protected static final Logger LOG = LoggerFactory.getLogger(SupercomW1DeviceStateService.class);
	/**
	 * Commissioning dates on or before this day count as not commissioned.
	 */
	public static final LocalDate CommissioningResetDate = LocalDate.of(2000, 1, 1);

	@BoundMBusRecord("StateOfParameterActivation-0-0-0-0")
	private IntegerProperty stateOfParameters = new QuantifiedIntegerProperty(-1);

	@BoundMBusRecord("Date-0-4-0-0")
	private QuantifiedDate commissioningDateRecord = new QuantifiedDate();

	@BoundMBusRecord("InterfaceType-0-0-0-0")
	private IntegerProperty radioType = new QuantifiedIntegerProperty(-1);
	
	@BoundMBusRecord("Version-0-0-0-0")
	private IntegerProperty supercalMbusVersion = new QuantifiedIntegerProperty(-1);
	
	@BoundMBusRecord("OtherSoftwareVersion-0-0-0-0")
	private StringProperty supercalFwVersion = new SimpleStringProperty();

	private final WXDataConnection conn;
	private BooleanBinding isCommissioned;

	public SupercomW1DeviceStateService(WXDataConnection conn) {
		super();
		this.conn = conn;

		IMbusRecord rec = conn.get("StateOfParameterActivation-0-0-0-0");
		if (rec != null)
			stateOfParameters.set(rec.getValueAsInteger());

		commissioningDateRecord.setValue(getCurrentCommissioningDate());

		rec = conn.get("InterfaceType-0-0-0-0");
		if (rec != null)
			radioType.set(rec.getValueAsInteger());
		
		rec = conn.get("Version-0-0-0-0");
		if (rec != null)
			this.supercalMbusVersion.set(rec.getValueAsInteger());

		
		rec = conn.get("OtherSoftwareVersion-0-0-0-0");
		if (rec != null)
			this.supercalFwVersion.set(rec.getValueAsString());
		
		conn.register(this);
		// Recomputes whenever commissioningDateRecord changes. Its result, however, comes from the
		// connection's old value for that record rather than from the property.
		this.isCommissioned = Bindings.createBooleanBinding(() -> isCommissioned(), commissioningDateRecord);
	}

	public BooleanBinding getIsCommissioned() {
		return isCommissioned;
	}

	/**
	 * Uses the system default time zone. A stored date of 2000-01-01 gives false, 2015-06-01 gives
	 * true, and a missing record gives false.
	 */
	public boolean isCommissioned() {
		Date date = getCurrentCommissioningDate();
		return date != null && date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().isAfter(CommissioningResetDate);
	}

	public Date getCurrentCommissioningDate() {
		IMbusRecord date = conn.getOldValue("Date-0-4-0-0");
		return date != null ? date.getValueAsDate() : null;
	}

}
