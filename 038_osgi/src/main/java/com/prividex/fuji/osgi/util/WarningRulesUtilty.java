/*
 * Subclasses supply callUpdate, and register makes it run whenever any connection property bound
 * to the given keys changes. Keys the connection cannot resolve yet are kept in a shared pending
 * list. A single "Records" listener on the connection retries them by calling register again with
 * that list. Once nothing is pending, that listener is detached. Every register call also queues
 * one callUpdate on the JavaFX application thread.
 */
package com.prividex.fuji.osgi.util;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WarningRulesUtilty {

    private static final Logger LOG = LoggerFactory
            .getLogger(WarningRulesUtilty.class);

    private BufferedMBusDataConnection myConn;
    /**
     * Keys already bound, mapped to the property the update listener was added to.
     */
    private Map<String, Property<?>> mBusKeyPropertyMap = new HashMap<>();
    private List<String> missingPropertyList = new ArrayList<>();
    private PropertyChangeListener recordsListener = null;
    protected final String name;
    /**
     * Shared by all instances; it only numbers default names, e.g. "instance-0", then
     * "instance-1".
     */
    private static int cnt = 0;

    public WarningRulesUtilty(BufferedMBusDataConnection conn) {
        this(conn, null);
    }

    public WarningRulesUtilty(BufferedMBusDataConnection conn, String name) {
        myConn = conn;
        this.name = name != null ? name : "instance-" + (cnt++);
    }

    public abstract void callUpdate();

    public void register(Collection<String> rulesListKeys, Object target) {
        // A new listener is created on each call, so a property rebound in a later register call
        // gets a second listener.
        final ChangeListener<Object> updateListener = new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<? extends Object> observable,
                    Object oldValue, Object newValue) {
                LOG.info("{}: Value of {} changed with new value {}", name, observable,
                        newValue);
                callUpdate();
            }
        };
        // Found and missing keys are collected here and applied after the loop. The loop may be
        // iterating over missingPropertyList itself, so changing it inside the loop would break
        // the iteration.
        List<String> toRemove = new ArrayList<>();
        List<String> toAdd = new ArrayList<>();
        for (String key : rulesListKeys) {
            Property<?> connectionBoundProp = myConn.getBoundPropertyIfPresent(key);
            if (connectionBoundProp != null) {
                LOG.info("{}: Found bound property for key {}  with property {} ", name, key, connectionBoundProp);
                connectionBoundProp.addListener(updateListener);
                mBusKeyPropertyMap.put(key, connectionBoundProp);
                toRemove.add(key);
            } else {
                toAdd.add(key);
                LOG.info("{}: Property for key {} missing", name, key);
            }
        }
        missingPropertyList.removeAll(toRemove);
        // keys may already be pending when re-registering the missing list itself
        for (String key : toAdd) {
            if (!missingPropertyList.contains(key)) {
                missingPropertyList.add(key);
            }
        }
        LOG.info("{}: Schedule call update", name);
        // Deferred onto the JavaFX thread so subclasses get an initial update even if no bound
        // property ever changes.
        Platform.runLater(() -> callUpdate());
        if (missingPropertyList.isEmpty()) {
            LOG.info("{}: Property registration complete", name);
            if (recordsListener != null) {
                myConn.removePropertyChangeListener(recordsListener);
                recordsListener = null;
            }
        } else {
            // Only one records listener is attached, however many times registration is retried.
            if (recordsListener == null) {
                recordsListener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        if (evt.getPropertyName().equals("Records")) {
                            // The same target is carried into the retry, but only the keys still
                            // missing are passed.
                            register(missingPropertyList, target);
                        }
                    }
                };
                myConn.addPropertyChangeListener(recordsListener);
            }
        }
    }
}
