/*
 * Combines a BundleContext and a MetaTypeService, both supplied by the caller and held for the
 * object's lifetime. Together they list the installed bundles and map each described PID to its
 * object class definition.
 */
package com.prividex.fuji.osgi.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.metatype.MetaTypeInformation;
import org.osgi.service.metatype.MetaTypeService;
import org.osgi.service.metatype.ObjectClassDefinition;

/**
 * Collects the metatype descriptions of the installed bundles.
 */
public class MetaTypeServiceSupport {

    private final BundleContext context;
    private final MetaTypeService metaTypeService;

    public MetaTypeServiceSupport(final BundleContext context, final MetaTypeService metaTypeService) {
        this.context = context;
        this.metaTypeService = metaTypeService;
    }

    public Bundle[] getBundles() {
        return this.context.getBundles();
    }

    /**
     * The object class definition of every PID that a bundle describes, in the default locale, in
     * bundle order. Factory PIDs are not included.
     */
    public Map<String, ObjectClassDefinition> getPidObjectClasses() {
        // LinkedHashMap keeps the order in which PIDs were first put: bundles in getBundles order,
        // and PIDs in the order each bundle lists them. A PID described by two bundles keeps its
        // first position but takes the later bundle's definition.
        final Map<String, ObjectClassDefinition> pidObjectClasses = new LinkedHashMap<>();
        for (final Bundle bundle : getBundles()) {
            final MetaTypeInformation info = this.metaTypeService.getMetaTypeInformation(bundle);
            // Bundles without metatype information give null and are skipped.
            if (info != null) {
                for (final String pid : info.getPids()) {
                    pidObjectClasses.put(pid, info.getObjectClassDefinition(pid, null));
                }
            }
        }
        return pidObjectClasses;
    }
}
