/*
 * Writes the special liquid chosen in a SpecialLiquidsModel to the device over the data
 * connection, as one batch of M-Bus records. The component starts disabled and registers itself
 * with the connection when it is activated. Fluid type and concentration are always sent. Product
 * name, temperature limits and polynomial coefficients are first compared with the connection's
 * old values: changed ones join the batch, and unchanged ones are reset on the connection instead.
 */
package com.prividex.fuji.osgi.liquids.impl;

import com.prividex.fuji.osgi.liquids.api.SpecialLiquidsModel;
import com.prividex.fuji.osgi.liquids.api.SpecialLiquidsService;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.storage.api.ILiquidDefinition;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;

import java.util.ArrayList;
import java.util.Collection;

import javafx.beans.binding.ObjectExpression;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Disabled by default; SuperCal731SpecialLiquidsServiceGuard enables or disables the component by
 * this name.
 */
@Component(service = SpecialLiquidsService.class, immediate = true, enabled = false, name = "Supercal731SpecialLiquidsService")
public class SuperCal731SpecialLiquidsService implements SpecialLiquidsService {
    protected final static Logger LOG = LoggerFactory.getLogger(SuperCal731SpecialLiquidsService.class);

    /**
     * A static, mandatory reference: the component activates only once a connection is bound, and
     * it is restarted if that connection is replaced.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private Supercal731DataConnection dataConnection;
    
    @Activate
    public void activate(ComponentContext ctx) {
        LOG.info("Activated component " + ctx.getProperties().get("component.id"));
        // Paired with unregister in deactivate.
        dataConnection.register(this);
    }
    
    @Deactivate
    public void deactivate(ComponentContext ctx) {
        dataConnection.unregister(this);
        LOG.debug("Deactivated component " + ctx.getProperties().get("component.id"));        
    }

    public void writeDefinitionToDevice(SpecialLiquidsModel model) {
        ILiquidDefinition liquid = model.liquidDefinition().get();
        // With no liquid selected, nothing is written.
        if (null == liquid) return;

        LOG.debug("writing special liquid {}", liquid);
        ObjectExpression<Integer> fluidConcentration = model.fluidConcentration();
        LOG.debug("Write liquid params for {}, {}%, {} - {}",
                liquid.getProductNameSc5(), fluidConcentration.get().floatValue(),
                liquid.getMinimumTemperature(fluidConcentration.get().floatValue()),
                liquid.getMaximumTemperature(fluidConcentration.get().floatValue()));
        Collection<IMbusRecord> params = new ArrayList<>();
        // The fluid type is sent multiplied by ten, e.g. type 3 is written as 30; it and the
        // concentration are added without a change check.
        params.add(record("SpecialFluidType-0-0-0-0", (liquid.getFluidType() * 10)));
        params.add(record("SpecialFluidConcentration-0-0-0-0", fluidConcentration.get()));
        addIfChanged( record("DeviceSpecificValue2-0-0-0-0", liquid.getProductNameSc5()), params);
        // The device's current records supply the unit; the key ending in -2 holds the minimum and
        // the one ending in -1 the maximum.
        IMbusRecord minTempRec = dataConnection.getOldValue("DeviceSpecificTemperature0-0-0-0-2");
        IMbusRecord maxTempRec = dataConnection.getOldValue("DeviceSpecificTemperature0-0-0-0-1");
        // A limit is written only if the device has already reported that record.
        if(minTempRec != null) {
        	addIfChanged(record("DeviceSpecificTemperature0-0-0-0-2", model.minTemperature().get(), minTempRec.getUnit()),params);
        }
        if(maxTempRec != null) {
            addIfChanged(record("DeviceSpecificTemperature0-0-0-0-1", model.maxTemperature().get(), maxTempRec.getUnit()),params);
        }
        // Coefficient groups use tariff 63 for specific heat, 62 for density and 61 for inverse
        // viscosity.
        writeCoefficients(params, model.specificHeat(), 63);
        writeCoefficients(params, model.density(), 62);
        writeCoefficients(params, model.inverseViscosity(), 61);
        // Every collected record goes out in one write request.
        dataConnection.writeRecords(params);
    }

	private void addIfChanged(IMbusRecord newVal, Collection<IMbusRecord> params) {
		// Compared by equals with the record last read for the same key.
		if(!newVal.equals(dataConnection.getOldValue(newVal.getKey())))
			params.add(newVal);
		else
			dataConnection.resetValue(newVal.getKey());
	}

    /**
     * Converts coefficients into individual records and adds them to Collection of MbusRecords - to create single write request
     *
     * @param params    records to be written
     * @param liquidProperties   properties
     * @param tariff    Tariff number
     */
    
    private void writeCoefficients(Collection<IMbusRecord> params, SpecialLiquidsModel.LiquidProperties liquidProperties, int tariff) {
        int polynomialDegree = liquidProperties.polynomialDegree().get();
        Double[] coefficients = liquidProperties.coefficients();
        // Key for this tariff's polynomial degree, e.g. DeviceSpecificValue5-0-62-0-0 for density.
        IMbusRecord newVal = record("DeviceSpecificValue5-0-" + tariff + "-0-0", polynomialDegree); 
        if(dataConnection == null ) return;
        // Without a previously read degree, nothing for this tariff is added, not even its
        // coefficients.
        if(dataConnection.getOldValue(newVal.getKey()) == null) return;
        
        // The degree is compared by integer value; if it is unchanged, its key is reset instead of
        // written.
        if(!newVal.getValueAsInteger().equals(dataConnection.getOldValue(newVal.getKey()).getValueAsInteger())) {
        		params.add(newVal);
        }
        else {
        	dataConnection.resetValue("DeviceSpecificValue5-0-" + tariff + "-0-0");
        }
        boolean needWrite = false;
        // Each coefficient is narrowed to float before the comparison, and the first difference
        // ends the scan.
        for (int i = 0; i < coefficients.length; i++) {
             newVal = record("Coefficient-0-" + tariff + "-" + i + "-0", coefficients[i].floatValue());
             if(newVal.getValueAsDouble()!=
                 dataConnection.getOldValue(newVal.getKey()).getValueAsDouble()) {
            	 needWrite = true;
            	 break;
             }
        }
        if(needWrite) {
			// If any coefficient differs, every coefficient of the tariff is written, e.g.
			// Coefficient-0-62-2-0 for the third density coefficient.
			for (int i = 0; i < coefficients.length; i++) {
				newVal = record("Coefficient-0-" + tariff + "-" + i + "-0", coefficients[i].floatValue());
				params.add(newVal);
				LOG.debug("Write {}", newVal);
			}
        } else {
			// Otherwise every coefficient key of this tariff is reset.
			for (int i = 0; i < coefficients.length; i++) {
				dataConnection.resetValue("Coefficient-0-" + tariff + "-" + i + "-0");
			}        	
        }        
    }
    
    /**
     * Creates new record
     *
     * @param mbusRecordName Name of the MbusKey
     * @param value          Value of the newly created record
     * @return Newly created MbusRecord
     */
    private IMbusRecord record(String mbusRecordName, Object value) {
        return new MbusRecord(new MbusKey(mbusRecordName), value);
    }
    /**
     * The variant with a unit is used for the temperature limits, so the written value keeps the
     * unit the device reported.
     */
    private IMbusRecord record(String mbusRecordName, Object value, String unit) {
        return new MbusRecord(new MbusKey(mbusRecordName), value, unit);
    }
}
