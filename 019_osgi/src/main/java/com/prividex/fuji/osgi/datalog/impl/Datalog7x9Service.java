/*
 * Registers at once as the DatalogService for the 7x9 and reports an empty datalog: no items, no
 * column descriptors and zero device storage. Memory allocation requests and listener registration
 * have no effect, so callers never receive change events from it.
 */
package com.prividex.fuji.osgi.datalog.impl;

import com.prividex.fuji.osgi.datalog.api.DatalogService;
import com.prividex.fuji.osgi.mbusdata.supercal7x9.Superstatic7x9DataConnection;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = DatalogService.class, //
    immediate = true, //
    enabled = true, //
    name = "Supercal7x9DatalogService")
public class Datalog7x9Service implements DatalogService {

    private static final byte VERIFICATION_APP_RESET = (byte) 0x00;
    protected static final Logger logs = LoggerFactory.getLogger(Datalog7x9Service.class);

    /**
     * The mandatory static reference means the component is only activated once a data connection
     * is bound, and is restarted if that binding changes.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private Superstatic7x9DataConnection dataConn;

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {

    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {

    }

    /**
     * The 7x9 has no configurable datalog: the datalog page shows no items and no columns.
     */
    @Override
    public List getItems() {
        return Collections.emptyList();
    }

    @Override
    public Collection getColumnDescriptors() {
        // Empty like getItems, so no columns are built either.
        return Collections.emptyList();
    }

    @Override
    public void setMemoryAllocation(Integer deviceMemory, Integer minMemoryVariable) {

    }

    @Override
    public int getDeviceStorage() {
        // Zero, in line with a datalog that holds no items.
        return 0;
    }

}
