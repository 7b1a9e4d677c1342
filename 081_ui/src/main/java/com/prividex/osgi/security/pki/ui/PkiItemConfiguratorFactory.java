/*
 * Keeps one PkiConfiguratorFactory per item type class, bound and unbound dynamically as the
 * services come and go. It hands each item to the factory registered for the item's exact type
 * class. An item with no matching factory gets null.
 */
package com.prividex.osgi.security.pki.ui;

import com.prividex.osgi.security.pki.api.PkiItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chooses the configurator of a PKI item from the registered {@link PkiConfiguratorFactory}
 * services, by the item's type class.
 */
@Component(service = PkiItemConfiguratorFactory.class, immediate = true)
public class PkiItemConfiguratorFactory {

	private static final Logger LOG = LoggerFactory.getLogger(PkiItemConfiguratorFactory.class);

	/**
	 * Concurrent because dynamic binds and unbinds can run while getConfigurator is being called.
	 */
	private final Map<Class<? extends PkiItem>, PkiConfiguratorFactory> factories = new ConcurrentHashMap<>();

	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void setConfiguratorFactory(PkiConfiguratorFactory factory) {
		LOG.debug("Got PKI configurator factory for {}", factory.getTypeClass());
		// A second factory for the same type class replaces the first.
		factories.put(factory.getTypeClass(), factory);
	}

	public void unsetConfiguratorFactory(PkiConfiguratorFactory factory) {
		// The two-argument remove only drops the entry while it still maps to this factory, so
		// unbinding a replaced factory leaves its successor in place.
		factories.remove(factory.getTypeClass(), factory);
	}

	/**
	 * @return the configurator for the item, or null when no factory handles its type
	 */
	public PkiConfigurator<PkiItem> getConfigurator(PkiItem item) {
		// Exact-class lookup: a subtype is not matched by a factory registered for its supertype.
		PkiConfiguratorFactory factory = factories.get(item.getTypeClass());
		if (factory == null) {
			LOG.warn("No PKI configurator factory for {}", item.getTypeClass());
			return null;
		}
		return factory.getConfigurator(item);
	}
}
