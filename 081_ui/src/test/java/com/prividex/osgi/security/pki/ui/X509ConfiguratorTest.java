/*
 * Checks the X.509 certificate configurator, the X.509 public key configurator and the EC key
 * configurator against real certificates, and checks that the item chooser picks the right
 * configurator. The certificates are built once before all tests with JDK EC keys and the ASN.1
 * classes. They are: a self-signed root, a leaf signed by the root, the same leaf with its last
 * byte flipped, and an expired self-signed certificate. The PKI service and the translator are
 * proxies, and the root list of the PKI service holds only the root.
 */
package com.prividex.osgi.security.pki.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.security.pki.api.PkiItem;
import com.prividex.osgi.security.pki.api.PkiService;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class X509ConfiguratorTest {

	/**
	 * Milliseconds in one day: 24 × 3600 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private static KeyPair rootKeys;
	private static X509Certificate root;
	private static X509Certificate leaf;
	private static X509Certificate tamperedLeaf;
	private static X509Certificate expired;

	/**
	 * Every call on this translator returns null.
	 */
	private static final TranslatorFactoryService TFS = (TranslatorFactoryService) Proxy.newProxyInstance(
			X509ConfiguratorTest.class.getClassLoader(), new Class<?>[] { TranslatorFactoryService.class },
			(p, m, a) -> null);

	/** Builds and signs a certificate with the JDK and the ASN.1 classes of bcprov. */
	private static byte[] certificate(String subject, PublicKey key, String issuer, PrivateKey signer, long from,
			long to) throws Exception {
		// The same algorithm identifier goes both into the TBS part and into the outer sequence,
		// so the two always match.
		AlgorithmIdentifier alg = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
		V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
		// A nanoTime serial gives the certificates built in one run different serial numbers.
		gen.setSerialNumber(new ASN1Integer(BigInteger.valueOf(System.nanoTime())));
		gen.setSignature(alg);
		gen.setIssuer(new X500Name(issuer));
		gen.setSubject(new X500Name(subject));
		gen.setStartDate(new Time(new Date(from)));
		gen.setEndDate(new Time(new Date(to)));
		// getEncoded of a JDK public key is the X.509 SubjectPublicKeyInfo DER, which is what
		// getInstance parses.
		gen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
		TBSCertificate tbs = gen.generateTBSCertificate();
		Signature sig = Signature.getInstance("SHA256withECDSA");
		sig.initSign(signer);
		// The signature covers only the DER of the TBS part.
		sig.update(tbs.getEncoded(ASN1Encoding.DER));
		// A certificate is the sequence of the TBS part, the algorithm and the signature as a bit
		// string.
		return new DERSequence(new ASN1Encodable[] { tbs, alg, new DERBitString(sig.sign()) })
				.getEncoded(ASN1Encoding.DER);
	}

	private static X509Certificate parse(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
	}

	@BeforeAll
	static void createCertificates() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		// 256-bit EC keys, signed below with SHA256withECDSA.
		kpg.initialize(256);
		rootKeys = kpg.generateKeyPair();
		KeyPair leafKeys = kpg.generateKeyPair();
		long now = System.currentTimeMillis();
		// The root is self-signed and valid from one day ago until 365 days ahead.
		root = parse(certificate("CN=Test Root", rootKeys.getPublic(), "CN=Test Root", rootKeys.getPrivate(),
				now - DAY, now + 365 * DAY));
		// The leaf names the root as issuer and is signed with the root's private key, so it
		// verifies against the root in the PKI service.
		byte[] leafDer = certificate("CN=Device", leafKeys.getPublic(), "CN=Test Root", rootKeys.getPrivate(),
				now - DAY, now + 365 * DAY);
		leaf = parse(leafDer);
		// the last byte belongs to the signature: the certificate still parses, but no longer verifies
		leafDer[leafDer.length - 1] ^= 0x01;
		tamperedLeaf = parse(leafDer);
		// Self-signed with the leaf keys, it ran from 30 days ago until one day ago, and it is not
		// in the root list.
		expired = parse(certificate("CN=Old", leafKeys.getPublic(), "CN=Old", leafKeys.getPrivate(),
				now - 30 * DAY, now - DAY));
	}

	@SuppressWarnings("unchecked")
	private static PkiService<PkiItem> pkiService(List<X509Certificate> roots) {
		// Only the two certificate lists are answered: the roots are given, the client list is
		// empty, and every other call returns null.
		return (PkiService<PkiItem>) Proxy.newProxyInstance(X509ConfiguratorTest.class.getClassLoader(),
				new Class<?>[] { PkiService.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getRootCertificates":
						return roots;
					case "getClientCertificates":
						return Collections.emptyList();
					default:
						return null;
					}
				});
	}

	private static X509CertificateItem certItem(X509Certificate cert) {
		return new X509CertificateItem() {
			public String getName() {
				return "key.ca";
			}

			public X509Certificate getCertificate() {
				return cert;
			}
		};
	}

	private static X509PublicKeyItem publicKeyItem(X509Certificate cert) {
		return new X509PublicKeyItem() {
			public String getName() {
				return "key.publickey";
			}

			public X509Certificate getCertificate() {
				return cert;
			}
		};
	}

	@Test
	void certificateConfiguratorAcceptsValidCertificateAndRefusesExpiredOrUnreadable() {
		PkiService<PkiItem> pki = pkiService(Collections.singletonList(root));

		// The root verifies against itself in the root list and is in date.
		X509CertificateConfigurator valid = new X509CertificateConfigurator(certItem(root), pki, null, TFS);
		assertTrue(valid.isValid());
		assertEquals("Verified valid self signed X509-Certificate", valid.getConfigurationString());

		// Not in the root list and out of date, so it is both unverified and invalid.
		X509CertificateConfigurator old = new X509CertificateConfigurator(certItem(expired), pki, null, TFS);
		assertFalse(old.isValid());
		assertEquals("Unverified invalid self signed X509-Certificate", old.getConfigurationString());

		// A null certificate gives the "could not read" text instead of a verification result.
		X509CertificateConfigurator unreadable = new X509CertificateConfigurator(certItem(null), pki, null, TFS);
		assertFalse(unreadable.isValid());
		assertEquals(X509CertificateConfigurator.DEF_COULD_NOT_READ_CERT_INFO_TXT,
				unreadable.getConfigurationString());
	}

	@Test
	void publicKeyConfiguratorAcceptsKeySignedByKnownCaAndRefusesTamperedOne() {
		PkiService<PkiItem> pki = pkiService(Collections.singletonList(root));

		// No validator here; the leaf is signed by the known root.
		X509PublicKeyConfigurator signed = new X509PublicKeyConfigurator(publicKeyItem(leaf), null, pki, null, TFS);
		assertTrue(signed.isValid());
		assertEquals("X.509 Public key signed with known CA", signed.getConfigurationString());

		X509PublicKeyConfigurator tampered = new X509PublicKeyConfigurator(publicKeyItem(tamperedLeaf), null, pki,
				null, TFS);
		// Only the text is checked: the flipped signature byte makes verification against the root
		// fail.
		assertEquals("X.509 Public key NOT SIGNED WITH KNOWN CA", tampered.getConfigurationString());

		// a validator replaces the date check
		X509PublicKeyConfigurator refused = new X509PublicKeyConfigurator(publicKeyItem(leaf),
				key -> !key.getCertificate().equals(leaf), pki, null, TFS);
		assertFalse(refused.isValid());
	}

	@Test
	void itemConfiguratorFactoryChoosesConfiguratorByItemType() {
		PkiService<PkiItem> pki = pkiService(Collections.singletonList(root));
		X509CertificateConfiguratorFactory certFactory = new X509CertificateConfiguratorFactory();
		// The fields are set directly, in place of the component runtime.
		certFactory.myPkiService = pki;
		certFactory.translatorFactory = TFS;
		X509PublicKeyConfiguratorFactory pkFactory = new X509PublicKeyConfiguratorFactory();
		pkFactory.myPkiService = pki;
		pkFactory.translatorFactory = TFS;
		ECPrivateKeyConfiguratorFactory ecFactory = new ECPrivateKeyConfiguratorFactory();
		ecFactory.translatorFactory = TFS;
		PkiItemConfiguratorFactory factory = new PkiItemConfiguratorFactory();
		// One factory per type class, so each lookup below has exactly one candidate.
		factory.setConfiguratorFactory(certFactory);
		factory.setConfiguratorFactory(pkFactory);
		factory.setConfiguratorFactory(ecFactory);

		assertSame(X509CertificateConfigurator.class, factory.getConfigurator(certItem(root)).getClass());
		assertSame(X509PublicKeyConfigurator.class, factory.getConfigurator(publicKeyItem(leaf)).getClass());
		// The anonymous item keeps the default getTypeClass, so ecFactory is chosen; the root key
		// is an ECPrivateKey because the keys were generated as EC.
		PkiConfigurator<PkiItem> ec = factory.getConfigurator(new ECPrivateKeyItem() {
			public String getName() {
				return "key.privatekey";
			}

			public ECPrivateKey getKey() {
				return (ECPrivateKey) rootKeys.getPrivate();
			}
		});
		// Valid because the key is present and the factory passed no validator.
		assertTrue(ec instanceof ECPrivateKeyConfigurator && ec.isValid());
	}
}
