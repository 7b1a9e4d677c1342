/*
 * Publishes the device's PKI material as an OSGi PkiService: two root certificates built into the
 * code, four detail rows for the device's key slots, and client certificates read from the
 * device's two CA slots. The constructor parses the built-in roots into a shared static list.
 * activate then sets up the property-change relay and the translator, so every listener or column
 * call must come after activation. getItems builds the slot rows lazily and also hands the data
 * connection to the shared slot objects, and getClientCertificates depends on that before it reads
 * certificates.
 */
package com.prividex.devices.slc.osgi.pki;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.details.api.IColumnDescriptor;
import com.prividex.osgi.details.api.SimpleColumnDescriptor;
import com.prividex.osgi.security.pki.api.KeyValidator;
import com.prividex.osgi.security.pki.api.PkiItem;
import com.prividex.osgi.security.pki.api.PkiService;
import com.prividex.osgi.security.pki.ui.ECPrivateKeyItem;
import com.prividex.osgi.security.pki.ui.PkiItemConfiguratorFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(service = PkiService.class, immediate = true)
public class PkiServiceSlc implements PkiService<PkiItem>, PropertyChangeListener {

	/**
	 * Base64 text whose decoded bytes the constructor parses as an X.509 certificate; the second
	 * constant is handled the same way.
	 */
	private static final String SONEXA_ROOT_CA_A_STR = "LS0tLS1CRUdJTiBDRVJUSUZJQ0FURS0tLS0tCk1JSUJWekNCL3FBREFnRUNBaEF5ck9oK2E3VEZoazlqaXhaUHhBUGVNQW9HQ0NxR1NNNDlCQU1DTUJReEVqQVEKQmdOVkJBTVRDWE52Ym1WNFlTMWpZVEFlRncweU1UQXpNRGd3TnpBeE1UVmFGdzB6TVRBek1EZ3dOekF4TVRWYQpNQlF4RWpBUUJnTlZCQU1UQ1hOdmJtVjRZUzFqWVRCWk1CTUdCeXFHU000OUFnRUdDQ3FHU000OUF3RUhBMElBCkJNeFB4cjRVWjhlUkZBOTNiVW92Q1JyaW41aTBVVm5kOUhjQllDV2FhVG5GYWNsbVBmaUhJRE1GY0ZEVTVUZWYKb0tpa0ZPZENZRzVxcTVJQkorTWlFWVNqTWpBd01BOEdBMVVkRXdFQi93UUZNQU1CQWY4d0hRWURWUjBPQkJZRQpGTlIrUkxhYzBHeFRmNTRvTHFtWmFlR1dJMG5mTUFvR0NDcUdTTTQ5QkFNQ0EwZ0FNRVVDSVFEaG9SZm9BTXFPCkNnRXhMMkt4RUp0TGFHd0xGSTlncGJ3Q0xWMXBYZ2lnRXdJZ1FIVlFzcmMzZDd0SHF4WUo4dUFDQlUySHVLdDEKa1hBR2tVamg0Skw2dmVJPQotLS0tLUVORCBDRVJUSUZJQ0FURS0tLS0tCg==";

	private static final String SONEXA_ROOT_CA_B_STR = "LS0tLS1CRUdJTiBDRVJUSUZJQ0FURS0tLS0tCk1JSUJORENCMnFBREFnRUNBaEVBbFRKSDB2dHNqVGZjUDZCd2lVTDlXVEFLQmdncWhrak9QUVFEQWpBUk1ROHcKRFFZRFZRUURFd1p6YjI1bGVHRXdIaGNOTWpFeE1USXlNVFV3TkRJNVdoY05NekV4TVRJeU1UVXdOREk1V2pBUgpNUTh3RFFZRFZRUURFd1p6YjI1bGVHRXdXVEFUQmdjcWhrak9QUUlCQmdncWhrak9QUU1CQndOQ0FBUW0xN3NXClFFL3Yvcnc2bDYxZ3NoV2xpSGxRdDBmSzFmSldRbUwwejdKdDB4anVsWFlJUHdpdC80VnhFa0VRWnk1azV6RU0KQ0JCK0hnK1NNV2dRQ1hoK294TXdFVEFQQmdOVkhSTUJBZjhFQlRBREFRSC9NQW9HQ0NxR1NNNDlCQU1DQTBrQQpNRVlDSVFEdmE2WVJ1TDhpS2R3eUVDUnJySnRwc3E2RG5oWjZXUTFEZ3cwZ1p2YklrQUloQU1RVGFyeDQ5TEo1Cm5SSEFDYk9JdlBwdllmZ3RSZUxaL09ORmxDVWE5NTR6Ci0tLS0tRU5EIENFUlRJRklDQVRFLS0tLS0K";

	static X509Certificate SONEXA_ROOT_CA_A; 
	
	static X509Certificate SONEXA_ROOT_CA_B;

	/**
	 * Parses both built-in certificates independently. A CertificateException is printed and drops
	 * only that certificate, so the root list may hold two, one or none.
	 */
	public PkiServiceSlc() {
		try {
			SONEXA_ROOT_CA_A = (X509Certificate) CertificateFactory
					.getInstance("X.509")
					.generateCertificate(
							new ByteArrayInputStream(Base64
									.decodeBase64(SONEXA_ROOT_CA_A_STR
											.getBytes())));
		} catch (CertificateException e) {
			e.printStackTrace();
		}

		try {
			SONEXA_ROOT_CA_B = (X509Certificate) CertificateFactory
					.getInstance("X.509")
					.generateCertificate(
							new ByteArrayInputStream(Base64
									.decodeBase64(SONEXA_ROOT_CA_B_STR
											.getBytes())));
		} catch (CertificateException e) {
			e.printStackTrace();
		}

		// A field left null by a failed parse is kept out of the list handed to callers.
		if (SONEXA_ROOT_CA_A != null) {
			SONEXA_ROOT_CA.add(SONEXA_ROOT_CA_A);
		}
		
		if (SONEXA_ROOT_CA_B != null) {
			SONEXA_ROOT_CA.add(SONEXA_ROOT_CA_B);
		}
	}

	/**
	 * Static, so it is created at class initialization and already exists when the constructor
	 * body adds to it. getRootCertificates hands out this same list, not a copy.
	 */
	static List<X509Certificate> SONEXA_ROOT_CA = new ArrayList<X509Certificate>(
			5);

	/**
	 * Data connection whose "Records" changes are relayed to this service's listeners, and from
	 * which each slot row reads its records.
	 */
	@Reference
	SuperlinkCDataConnection myConn;

	/**
	 * Slot rows built on the first getItems call. activate clears them so a reactivated component
	 * rebuilds them with its current references.
	 */
	List<DetailsItem<PkiItem>> mySlots = new ArrayList<DetailsItem<PkiItem>>(6);

	private PropertyChangeSupport support;

	private Collection<IColumnDescriptor> myColumnDesctiptors = null;

	public final @TranslationKey("Type") String KEY_TYPE = "key.type";
	public final @TranslationKey("Name") String KEY_NAME = "key.name";
	public final @TranslationKey("Description") String KEY_DESCRIPTION = "key.description";

	/**
	 * Must run before any listener registration or column lookup, because support and translator
	 * are only created here.
	 */
	@Activate
	public void activate(ComponentContext context) {
		support = new PropertyChangeSupport(this);
		myConn.addPropertyChangeListener(this);
		translator = translatorFactory.getTranslator(PkiServiceSlc.class);
		mySlots.clear();
	}

	@Override
	public List<X509Certificate> getRootCertificates() {
		return SONEXA_ROOT_CA;
	}

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	PkiItemConfiguratorFactory slotConfiguratorFactory;

	Translator translator;

	
	@Override
	public List<DetailsItem<PkiItem>> getItems() {

		new KeyValidator<ECPrivateKeyItem>() {
			@Override
			public boolean isValid(ECPrivateKeyItem key) {
				return false;
			}
		};
		
		// The list is empty only on first use or after activate, so the rows are built once, in
		// the order CA A, CA B, public key, private key. Each SlcPkiItem constructor also gives
		// its static slot object the connection. No unit service is passed.
		if (mySlots.size() == 0) {
			mySlots.add(new SlcPkiItem(SlcPkiItems.CA_A, myConn,
					translatorFactory, null, slotConfiguratorFactory));

			mySlots.add(new SlcPkiItem(SlcPkiItems.CA_B, myConn,
					translatorFactory, null, slotConfiguratorFactory));

			mySlots.add(new SlcPkiItem(SlcPkiItems.PUBLIC_KEY, myConn,
					translatorFactory, null, slotConfiguratorFactory));
			
			mySlots.add(new SlcPkiItem(SlcPkiItems.PRIVATE_KEY, myConn,
					translatorFactory, null, slotConfiguratorFactory));
		}
		// Callers get the internal list itself.
		return mySlots;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		support.addPropertyChangeListener(pcl);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		support.removePropertyChangeListener(pcl);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A change to the connection's "Records" property is forwarded as a "HwModules" event. It
		// still fires with both values null, because PropertyChangeSupport suppresses only events
		// whose non-null old and new values are equal.
		if (evt.getPropertyName().equals("Records")) {
			support.firePropertyChange("HwModules", null, null);

		}

	}

	@Override
	public Collection<IColumnDescriptor> getColumnDescriptors() {
		// Built once and cached, so the headers keep the language the translator gave on the first
		// call. The property names match SlcPkiItem's getName, getTypeName and getConfiguration.
		if (myColumnDesctiptors == null) {
			myColumnDesctiptors = new ArrayList<IColumnDescriptor>();
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator
					.getString(KEY_NAME), "name"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator
					.getString(KEY_TYPE), "typeName"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator
					.getString(KEY_DESCRIPTION), "configuration"));
		}

		return myColumnDesctiptors;
	}

	
	/**
	 * Cache of certificates read from the CA A and CA B slots. It is filled only while empty, so
	 * once either slot has yielded a certificate, later device changes are not reread.
	 */
	private List<X509Certificate> CLIENT_CA = new ArrayList<X509Certificate>(6);
	// client certificates read from the device's CA slots
	@Override
	public List<X509Certificate> getClientCertificates() {
		// Called for its side effect: building the rows passes the connection to the shared CA
		// slot objects, whose getCertificate uses it without a null check.
		getItems();
		// These casts hold because CA_A and CA_B are constructed as SlcX509CertificateItem.
		List<SlcPkiItems.SlcX509CertificateItem> items = Arrays.asList(
				(SlcPkiItems.SlcX509CertificateItem) SlcPkiItems.CA_A,
				(SlcPkiItems.SlcX509CertificateItem) SlcPkiItems.CA_B);
		
		if (CLIENT_CA.isEmpty()) {
			for (SlcPkiItems.SlcX509CertificateItem item : items) {
				X509Certificate cert = item.getCertificate();
				// A slot with no data or unparsable data gives null and is skipped. If both are
				// skipped, the list stays empty and the next call tries again.
				if (cert != null) {
					CLIENT_CA.add(cert);
				}
			}
		}
		
		return CLIENT_CA;
	}
	

}
