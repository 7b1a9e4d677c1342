/*
 * Keeps the installer password from Configuration Admin and derives the access level from it. It
 * hands the password as an access record to connections that take the standard installer password.
 * activate runs on start and on every change, the connection add and remove callbacks run as such
 * connections come and go, and all three end in updateAccessLevel. That way the published property
 * and the status line always follow the latest password and connection count. The volatile field
 * and the copy-on-write list let these callbacks and the record requests run on different threads.
 */
package com.prividex.osgi.accesslevel.impl;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelControl.AccessLevel;
import com.prividex.osgi.accesslevel.api.AccessLevelProviderService;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.osgi.accesslevel.api.StdInstallerPasswordConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access level of the program: the installer password from the settings is sent by the device
 * connections that take the standard installer password, which opens the installer level; without
 * it they work at user level. The level is published as a property and shown in the status line
 * while such a connection is open.
 */
@Component(service = { AccessLevelService.class, AccessLevelProviderService.class }, immediate = true,
		configurationPolicy = ConfigurationPolicy.OPTIONAL, configurationPid = AccessLevelConfiguration.PID)
@Designate(ocd = AccessLevelConfiguration.class)
public class AccessLevelServiceImpl implements AccessLevelService, AccessLevelProviderService {

	private static final Logger LOG = LoggerFactory.getLogger(AccessLevelServiceImpl.class);

	private static final String INSTALLER_PASSWORD_KEY = "AccessCodeOperator-0-0-0-0";

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	IStatusService statusService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ConfigurationAdmin configAdmin;

	// Starts at User, so bound views see a valid level even before activate has run.
	private final IntegerProperty accessLevel = new SimpleIntegerProperty(AccessLevel.User.getIntegerValue());

	private final List<StdInstallerPasswordConnection> connections = new CopyOnWriteArrayList<>();

	private volatile String installerPassword;

	@Activate
	@Modified
	public void activate(AccessLevelConfiguration cfg) {
		// Read before the defaults are stored, so the stored entry holds the value this activation
		// received.
		installerPassword = cfg.installerPassword();
		// The settings dialog lists only configurations that exist: store the defaults once, as
		// the locale supplier does, so the installer password can be entered there.
		try {
			// getConfiguration creates the configuration if it is absent, and its properties stay
			// null until the first update; the check below therefore writes the defaults only
			// once.
			Configuration config = configAdmin.getConfiguration(AccessLevelConfiguration.PID, "?");
			if (config.getProperties() == null) {
				config.setBundleLocation(null);
				Hashtable<String, Object> props = new Hashtable<>();
				props.put("installerPassword", installerPassword);
				config.update(props);
			}
		} catch (IOException e) {
			// A failed store only loses the settings entry; the level is still updated from the
			// received password.
			LOG.warn("Could not store the access level configuration", e);
		}
		updateAccessLevel();
	}

	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void addConnection(StdInstallerPasswordConnection conn) {
		// Every add and remove recomputes the level, because the status text depends on whether
		// any connection is registered.
		connections.add(conn);
		updateAccessLevel();
	}

	public void removeConnection(StdInstallerPasswordConnection conn) {
		connections.remove(conn);
		updateAccessLevel();
	}

	@Override
	public Collection<IMbusRecord> getAccessLevelRecords(MBusDataConnection conn) {
		// Only standard-installer connections get the password, and only when it has 8 digits;
		// every other case gives null, meaning no records are needed.
		if (!(conn instanceof StdInstallerPasswordConnection) || !hasInstallerPassword()) {
			return null;
		}
		Collection<IMbusRecord> records = new ArrayList<>(1);
		// Trimmed, so spaces around the setting never reach the device: " 12345678 " is sent as
		// 12345678.
		records.add(new MbusRecord(new MbusKey(INSTALLER_PASSWORD_KEY), installerPassword.trim()));
		return records;
	}

	@Override
	public ReadOnlyIntegerProperty getAccessLevelProperty() {
		return accessLevel;
	}

	/** An installer password is 8 digits (4 BCD bytes of "AccessCodeOperator"); any other entry opens nothing. */
	private boolean hasInstallerPassword() {
		// Example: "12345678" matches, while "1234567x" or "123456789" does not; null or empty
		// gives false.
		return installerPassword != null && installerPassword.trim().matches("\\d{8}");
	}

	private void updateAccessLevel() {
		AccessLevel level = hasInstallerPassword() ? AccessLevel.Installer : AccessLevel.User;
		LOG.debug("Access level {} for {} connection(s)", level, connections.size());
		accessLevel.set(level.getIntegerValue());
		// Skipped when no status service is set, so the property is still updated.
		if (statusService != null) {
			// With no connection the status line gets an empty string; otherwise it shows the
			// constant name, such as "Installer".
			statusService.setAccessLevel(connections.isEmpty() ? "" : level.name());
		}
	}
}
