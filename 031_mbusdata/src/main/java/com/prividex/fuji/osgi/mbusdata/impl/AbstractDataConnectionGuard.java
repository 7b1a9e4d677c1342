package com.prividex.fuji.osgi.mbusdata.impl;

import com.prividex.fxcomponents.NamedContent;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class implements a basic OSGi {@link EventHandler} which can be used to create event handler for
 * {@link KnownDevice} models.
 */
public abstract class AbstractDataConnectionGuard implements EventHandler, NamedContent {

        protected static final Logger LOG = LoggerFactory.getLogger(AbstractDataConnectionGuard.class);

        @Override
        public void handleEvent(Event event) {
                // The target is expected as "MBUS:<3 upper-case
                // letters>:<digits>:<digits>:<digits>". A null or non-matching target is ignored.
                String tgt = (String)event.getProperty("target");
                LOG.info("{}: Got event: {} for device {}", this.getClass().getCanonicalName(), event.getTopic(), tgt);
                KnownDevice model = getValidModel(tgt, getModels());
                if (model == null) {
                        LOG.info("{}: Not my event", this.getClass().getCanonicalName());
                        return;
                }

                // Only the CONNECTED and DISCONNECTED topics are dispatched; any other topic is
                // logged and dropped.
                switch (event.getTopic()) {
                case "com/prividex/fuji/osgi/mbusdata/api/CONNECTED":
                        eventConnected(model);
                        break;
                case "com/prividex/fuji/osgi/mbusdata/api/DISCONNECTED":
                        eventDisconnected(model);
                        break;
                default:
                        LOG.info("Unknown event topic");
                        break;
                }
        }

        /**
         * The supported models of the implementation.
         *
         * @return supported models
         */
        protected abstract KnownDevice[] getModels();

        /**
         * For the matching model, the disconnected event was fired.
         *
         * @param model
         */
        protected abstract void eventDisconnected(KnownDevice model);

        /**
         * For the matching model, the connected event was fired.
         *
         * @param model
         */
        protected abstract void eventConnected(KnownDevice model);

        /**
         * Returns the first model in array order that accepts the target, so the order of
         * getModels decides which model wins.
         */
        private KnownDevice getValidModel(String tgt, KnownDevice[] models) {
                for (KnownDevice knownDevice : models) {
                        if (getValidModel(tgt, knownDevice) != null) {
                                return knownDevice;
                        }
                }
                return null;
        }

        /**
         * Extracts the ident data from the string and compare it to the given model.
         *
         * @param tgt
         * @param model
         * @return
         */
        protected KnownDevice getValidModel(String tgt, KnownDevice model) {

                if (tgt == null) {
                        return null;
                }

                Matcher m = Pattern.compile("^(MBUS):([A-Z]{3}):([0-9]*):([0-9]*):([0-9]*)$").matcher(tgt);
                if (m.matches()) {
                        // The groups are used in the order 2, 5, 4, so the last numeric field is
                        // passed before the fourth. For "MBUS:ABC:1:7:4" the call gets "ABC", 4,
                        // 7.
                        String type = m.group(2) + ":" + m.group(5) + ":" + m.group(4);
                        LOG.debug("Extracted : " + type);
                        // Integer.parseInt throws for an empty field, which the pattern allows
                        // with "*". Such targets are logged and treated as no match. The cast to
                        // byte keeps only the low 8 bits, so 300 becomes 44.
                        try {
                                return model.isValidDevice(m.group(2), (byte)Integer.parseInt(m.group(5)),
                                                (byte)Integer.parseInt(m.group(4))) ? model : null;
                        } catch (Exception e) {
                                LOG.debug("Could not decode event data from : " + tgt, e);
                                return null;
                        }
                }
                return null;
        }
}
