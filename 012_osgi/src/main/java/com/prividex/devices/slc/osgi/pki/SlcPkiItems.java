/*
 * Defines the four static slot objects that read PKI material from device records: CA certificates
 * in slots 2 and 3, the public-key certificate in slot 1 and the EC private key in slot 0. Each
 * slot's data is split over records named SecurityKey-0-<slot>-<part>-0, and every part is stored
 * reversed. The readers reverse each part, join the parts in order and parse the result. The
 * objects hold no connection until accept is called, which SlcPkiItem's constructor does, and
 * parse failures are printed and reported as null.
 */
package com.prividex.devices.slc.osgi.pki;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.osgi.security.pki.api.PkiItem;
import com.prividex.osgi.security.pki.ui.ECPrivateKeyItem;
import com.prividex.osgi.security.pki.ui.X509CertificateItem;
import com.prividex.osgi.security.pki.ui.X509PublicKeyItem;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.function.Consumer;

import org.apache.commons.codec.binary.Base64;

public class SlcPkiItems {
	
	/**
	 * Translation keys for the slot names; getName returns these keys, not translated text.
	 */
	public final static @TranslationKey("Certificate authority A") String CA_A_KEY = "key.certificateauthority_a"; 
	
	public final static @TranslationKey("Certificate authority B") String CA_B_KEY = "key.certificateauthority_b"; 
	
	public final static @TranslationKey("Public key") String PUBLICK_KEY_KEY = "key.publickey"; 
	
	public final static @TranslationKey("Private key") String PRIVATE_KEY_KEY = "key.privatekey"; 
	
	/**
	 * Shared static slot objects. The private-key object is given the public-key object so it can
	 * return that slot's certificate.
	 */
	public final static PkiItem CA_A = new SlcX509CertificateItem(2, CA_A_KEY); 
		
	public final static PkiItem CA_B = new SlcX509CertificateItem(3, CA_B_KEY); 
	
	public final static PkiItem PUBLIC_KEY = new SlcX509PublicKeyItem(); 
	
	public final static PkiItem PRIVATE_KEY = new SlcECPrivateKeyItem((SlcX509PublicKeyItem) PUBLIC_KEY); 
	
	static class SlcX509CertificateItem implements X509CertificateItem, SlcConnectionConsumer {
		
		private final String BASE_KEY;
		
		private final String nameKey;

		public SlcX509CertificateItem(int slotIndex, String nameKey) {
			// For slot 2 this gives "SecurityKey-0-2", so the parts read are "SecurityKey-0-2-0-0"
			// through "SecurityKey-0-2-5-0".
			BASE_KEY = "SecurityKey-0-" + slotIndex;
			this.nameKey = nameKey;
		}

		protected SuperlinkCDataConnection connection;

		@Override
		public String getName() {
			return nameKey;
		}

		@Override
		public X509Certificate getCertificate() {
			X509Certificate cert = null;
			// Only the first part is checked, so the other five must exist whenever it does. The
			// connection must already have been set by accept, because it is used here without a
			// check.
			if (connection.getConnectionRecord(BASE_KEY + "-0-0") != null) {
				StringBuilder base64BuilderCa0 = new StringBuilder(
						connection.getConnectionRecord(BASE_KEY + "-0-0")
								.getValueAsString());
				StringBuilder base64BuilderCa1 = new StringBuilder(
						connection.getConnectionRecord(BASE_KEY + "-1-0")
								.getValueAsString());
				StringBuilder base64BuilderCa2 = new StringBuilder(
						connection.getConnectionRecord(BASE_KEY + "-2-0")
								.getValueAsString());
				StringBuilder base64BuilderCa3 = new StringBuilder(
						connection.getConnectionRecord(BASE_KEY + "-3-0")
								.getValueAsString());
				StringBuilder base64BuilderCa4 = new StringBuilder(
						connection.getConnectionRecord(BASE_KEY + "-4-0")
								.getValueAsString());
				StringBuilder base64BuilderCa5 = new StringBuilder(
						connection.getConnectionRecord(BASE_KEY + "-5-0")
								.getValueAsString());

				// Each part is stored back to front, so reversing "cba" gives "abc". The six
				// restored parts are then joined in order 0 to 5.
				String ca0 = base64BuilderCa0.reverse().toString();
				String ca1 = base64BuilderCa1.reverse().toString();
				String ca2 = base64BuilderCa2.reverse().toString();
				String ca3 = base64BuilderCa3.reverse().toString();
				String ca4 = base64BuilderCa4.reverse().toString();
				String ca5 = base64BuilderCa5.reverse().toString();

				// The joined text is encoded with the platform charset and passed to the X.509
				// factory, which accepts either PEM text or DER bytes.
				byte[] certData = ca0.concat(ca1).concat(ca2).concat(ca3)
						.concat(ca4).concat(ca5).getBytes();

				try {
					cert = (X509Certificate) CertificateFactory.getInstance(
							"X.509").generateCertificate(
							new ByteArrayInputStream(certData));
				} catch (CertificateException e) {
					e.printStackTrace();
				}
			}
			return cert;
		}

		@Override
		public void accept(SuperlinkCDataConnection conn) {
			this.connection = conn;

		}

	}
	
	static class SlcX509PublicKeyItem implements X509PublicKeyItem, SlcConnectionConsumer {

		protected SuperlinkCDataConnection connection;

		@Override
		public String getName() {
			return PUBLICK_KEY_KEY;
		}

		@Override
		public X509Certificate getCertificate() {
			X509Certificate cert = null;

			// Unlike the CA slots, this reader accepts a missing connection and returns null.
			if (connection != null
					&& connection.getConnectionRecord("SecurityKey-0-1-0-0") != null) {
				// Uses the same six-part, reversed layout as the CA slots, fixed to slot 1.
				StringBuilder base64BuilderCa0 = new StringBuilder(connection
						.getConnectionRecord("SecurityKey-0-1-0-0")
						.getValueAsString());
				StringBuilder base64BuilderCa1 = new StringBuilder(connection
						.getConnectionRecord("SecurityKey-0-1-1-0")
						.getValueAsString());
				StringBuilder base64BuilderCa2 = new StringBuilder(connection
						.getConnectionRecord("SecurityKey-0-1-2-0")
						.getValueAsString());
				StringBuilder base64BuilderCa3 = new StringBuilder(connection
						.getConnectionRecord("SecurityKey-0-1-3-0")
						.getValueAsString());
				StringBuilder base64BuilderCa4 = new StringBuilder(connection
						.getConnectionRecord("SecurityKey-0-1-4-0")
						.getValueAsString());
				StringBuilder base64BuilderCa5 = new StringBuilder(connection
						.getConnectionRecord("SecurityKey-0-1-5-0")
						.getValueAsString());

				String ca0 = base64BuilderCa0.reverse().toString();
				String ca1 = base64BuilderCa1.reverse().toString();
				String ca2 = base64BuilderCa2.reverse().toString();
				String ca3 = base64BuilderCa3.reverse().toString();
				String ca4 = base64BuilderCa4.reverse().toString();
				String ca5 = base64BuilderCa5.reverse().toString();

				byte[] certData = ca0.concat(ca1).concat(ca2).concat(ca3)
						.concat(ca4).concat(ca5).getBytes();

				try {
					cert = (X509Certificate) CertificateFactory.getInstance(
							"X.509").generateCertificate(
							new ByteArrayInputStream(certData));

					
				} catch (CertificateException e) {
					e.printStackTrace();
				}
			}
			return cert;
		}

		@Override
		public void accept(SuperlinkCDataConnection conn) {
			this.connection = conn;

		}

	}
	
	/**
	 * Marks slot objects that need the data connection; SlcPkiItem checks for this type and calls
	 * accept.
	 */
	static interface SlcConnectionConsumer extends Consumer<SuperlinkCDataConnection> {
		
	}
	
	static class SlcECPrivateKeyItem implements ECPrivateKeyItem, SlcConnectionConsumer {

		private SuperlinkCDataConnection connection;
		private final SlcX509PublicKeyItem publicKey;

		public SlcECPrivateKeyItem(SlcX509PublicKeyItem publicKey) {
			 this.publicKey = publicKey;
		}

		@Override
		public void accept(SuperlinkCDataConnection conn) {
			this.connection = conn;

		}

		@Override
		public String getName() {
			return PRIVATE_KEY_KEY;
		}

		@Override
		public ECPrivateKey getKey() {
			ECPrivateKey pk = null;
			// The key is made of only three parts, slot 0 parts 0 to 2. As with the certificates,
			// only the first part is checked for presence.
			if (connection.getConnectionRecord("SecurityKey-0-0-0-0") != null) {
				//Private key
				
				StringBuilder base64BuilderCa0 = new StringBuilder(connection
						.getConnectionRecord("SecurityKey-0-0-0-0")
						.getValueAsString());
				StringBuilder base64BuilderCa1 = new StringBuilder(connection
						.getConnectionRecord("SecurityKey-0-0-1-0")
						.getValueAsString());
				StringBuilder base64BuilderCa2 = new StringBuilder(connection
						.getConnectionRecord("SecurityKey-0-0-2-0")
						.getValueAsString());

				String ca0 = base64BuilderCa0.reverse().toString();
				String ca1 = base64BuilderCa1.reverse().toString();
				String ca2 = base64BuilderCa2.reverse().toString();

				byte[] certData = ca0.concat(ca1).concat(ca2).getBytes();

				// Removes the first BEGIN and END armor lines so that only Base64 remains. The
				// commons-codec decoder skips line breaks and any other characters outside the
				// Base64 alphabet.
				String certStr = new String(certData).replaceFirst(
						"-----BEG[A-Z ]*-----", "").replaceFirst(
						"-----END[A-Z ]*-----", "");
				try {
					// The decoded bytes must be a PKCS#8-encoded EC private key; otherwise the
					// exception is printed and null is returned.
					KeyFactory kf = KeyFactory.getInstance("EC");
					
					pk = (ECPrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(Base64
								.decodeBase64(certStr)));
					
				} catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
			return pk;
		}

		/**
		 * Returns the certificate from the linked public-key slot, read again from the device on
		 * each call.
		 */
		public X509Certificate getPublicKey() {
			return publicKey.getCertificate();
		}

	}

}
