/*
 * Gives tests a serial port they control, plus the services a configurator and the data service
 * need. The constructor opens the master end of a pseudo-terminal through JNA calls to libc, makes
 * it non-blocking and polls it on a daemon thread. Bytes read there are added to a record that
 * received() returns and to a pending buffer that the Answerer takes from, and its replies are
 * written back to the master. The program under test opens path() as its port. The static helpers
 * build services with java.lang.reflect.Proxy, where each InvocationHandler decides the return
 * value per method, and dataService puts them into DataSrvImpl's private fields by reflection.
 */
package com.prividex.osgi.mbusdata.wiredmbus;

import com.prividex.fuji.osgi.mbusdata.api.DataConnectionFactory;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.io.ConnectionFactory;
import org.osgi.service.io.ConnectorService;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Test support for the serial connections: a Linux pseudo-terminal pair opened through libc
 * (posix_openpt), whose slave path the program opens as its serial port while the test answers on
 * the master side, plus the services the configurators and the data service are handed by the
 * framework.
 */
public final class PseudoTerminal implements AutoCloseable {

	/** Takes what it can from the bytes received so far, writes its reply and says how many it took. */
	public interface Answerer {
		/**
		 * Returning 0 means more bytes are needed; the reader then waits for the next read before
		 * offering the buffer again.
		 */
		int take(byte[] pending, ByteArrayOutputStream reply);
	}

	interface LibC extends Library {
		/**
		 * Native.load binds each method below to the libc function of the same name when the
		 * interface is initialized.
		 */
		LibC C = Native.load("c", LibC.class);

		int posix_openpt(int flags);

		int grantpt(int fd);

		int unlockpt(int fd);

		String ptsname(int fd);

		int fcntl(int fd, int cmd, int arg);

		long read(int fd, byte[] buf, long count);

		long write(int fd, byte[] buf, long count);

		int close(int fd);
	}

	/**
	 * Passed unchanged to posix_openpt and fcntl; these values hold for Linux only, the platform
	 * the class is written for.
	 */
	private static final int O_RDWR = 2, O_NOCTTY = 0x100, O_NONBLOCK = 0x800, F_SETFL = 4;

	private final int fd;
	private final String path;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private volatile boolean running = true;

	public PseudoTerminal(Answerer answerer) {
		fd = LibC.C.posix_openpt(O_RDWR | O_NOCTTY);
		if (fd < 0 || LibC.C.grantpt(fd) != 0 || LibC.C.unlockpt(fd) != 0
				|| LibC.C.fcntl(fd, F_SETFL, O_NONBLOCK) != 0) {
			throw new IllegalStateException("No pseudo-terminal");
		}
		// The slave path the program opens, for example /dev/pts/3.
		path = LibC.C.ptsname(fd);
		Thread t = new Thread(() -> {
			byte[] pending = new byte[0];
			byte[] buf = new byte[256];
			while (running) {
				// n <= 0 covers both an empty port and a read error; the loop sleeps 2 ms and
				// tries again.
				long n = LibC.C.read(fd, buf, buf.length);
				if (n <= 0) {
					sleep();
					continue;
				}
				// Locked because received() copies the record on the test thread.
				synchronized (received) {
					received.write(buf, 0, (int) n);
				}
				// New bytes go after the ones not yet taken, so a frame split over two reads is
				// seen whole: 3 pending bytes and a read of 2 give 5.
				byte[] joined = new byte[pending.length + (int) n];
				System.arraycopy(pending, 0, joined, 0, pending.length);
				System.arraycopy(buf, 0, joined, pending.length, (int) n);
				pending = joined;
				int used;
				// The rest is offered again after each take and the loop stops when nothing was
				// taken or nothing is left. For example, two 5-byte short frames read together are
				// answered one after the other.
				do {
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					used = answerer.take(pending, reply);
					pending = Arrays.copyOfRange(pending, used, pending.length);
					if (reply.size() > 0) {
						// The return value of write is not checked.
						LibC.C.write(fd, reply.toByteArray(), reply.size());
					}
				} while (used > 0 && pending.length > 0);
			}
		}, "pty " + path);
		// A daemon thread, so a terminal that is never closed does not keep the JVM running.
		t.setDaemon(true);
		t.start();
	}

	private static void sleep() {
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The device path the program opens, e.g. /dev/pts/3. */
	public String path() {
		return path;
	}

	/** Every byte the program wrote to the port. */
	public byte[] received() {
		synchronized (received) {
			return received.toByteArray();
		}
	}

	@Override
	public void close() {
		// Clearing running ends the reader loop within one pass; once fd is closed, reads fail and
		// the loop only sleeps until then.
		running = false;
		LibC.C.close(fd);
	}

	/**
	 * An M-Bus slave at the given primary address (it also answers the broadcast 0xFE): SND_NKE and
	 * SND_UD are acknowledged with 0xE5, REQ_UD2 gets a RSP_UD with the fixed header of meter
	 * 12345678 (SON, version 10, water) and a volume record. Frames for other addresses get no answer.
	 */
	public static Answerer mbusSlave(int address) {
		return (b, reply) -> {
			if (b[0] == 0x10) {
				// A short frame is always 5 bytes, so it waits until all of them are there.
				if (b.length < 5) {
					return 0;
				}
				if ((b[2] & 0xFF) == address || b[2] == (byte) 0xFE) {
					if (b[1] == 0x40) {
						reply.write(0xE5);
					} else if ((b[1] & 0xDF) == 0x5B) {
						// The request's own address byte is put in the answer, so a broadcast
						// request gets 0xFE back.
						byte[] data = { 0x08, b[2], 0x72, 0x78, 0x56, 0x34, 0x12, (byte) 0xEE, 0x4D, 0x0A, 0x07, 0x01,
								0x00, 0x00, 0x00, 0x0C, 0x13, 0x45, 0x23, 0x01, 0x00 };
						int cs = 0;
						for (byte x : data) {
							// reply.write keeps only the low 8 bits, so the sum, including
							// negative bytes, ends up as the checksum modulo 256.
							cs += x;
						}
						reply.write(0x68);
						reply.write(data.length);
						reply.write(data.length);
						reply.write(0x68);
						reply.writeBytes(data);
						reply.write(cs);
						reply.write(0x16);
					}
				}
				// All 5 bytes are consumed even when the address does not match, so frames for
				// other slaves are dropped without a reply.
				return 5;
			}
			if (b[0] == 0x68) {
				// A long frame is L + 6 bytes in total; with L = 5 that is 11 bytes, the length of
				// the RSP_UD in the relay test.
				if (b.length < 4 || b.length < (b[1] & 0xFF) + 6) {
					return 0;
				}
				if ((b[5] & 0xFF) == address || b[5] == (byte) 0xFE) {
					reply.write(0xE5);
				}
				return (b[1] & 0xFF) + 6;
			}
			// Any other leading byte is dropped on its own, one at a time.
			return 1;
		};
	}

	@SuppressWarnings("unchecked")
	public static <T> T service(Class<T> type, InvocationHandler h) {
		// The proxy implements only the given interface, and every call, including toString and
		// equals, goes to h.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
	}

	/** Translations that give every key back as its text. */
	public static TranslatorFactoryService translators() {
		// A bundle whose every lookup returns the key itself, so the text shown is the key.
		ResourceBundle keys = new ResourceBundle() {
			@Override
			protected Object handleGetObject(String key) {
				return key;
			}

			@Override
			public boolean containsKey(String key) {
				return true;
			}

			@Override
			public Enumeration<String> getKeys() {
				return Collections.emptyEnumeration();
			}
		};
		Translator translator = service(Translator.class,
				(p, m, a) -> m.getName().equals("getCurrentBundle") ? keys : m.getName().equals("getString") ? a[0] : null);
		return service(TranslatorFactoryService.class, (p, m, a) -> translator);
	}

	/** A configuration store that keeps nothing. */
	public static ConfigurationAdmin configurations() {
		Configuration config = service(Configuration.class, (p, m, a) -> null);
		// Every ConfigurationAdmin method returns the same Configuration, and every method of that
		// Configuration returns null.
		return service(ConfigurationAdmin.class, (p, m, a) -> config);
	}

	/** Annotation defaults, as the framework hands a component with no stored configuration. */
	public static <A> A defaults(Class<A> type) {
		// Each annotation method returns its declared default; a method with no default returns
		// null.
		return service(type, (p, m, a) -> m.getDefaultValue());
	}

	/**
	 * The data service as the framework wires it: its connector opens URIs through the given
	 * connection factory, and the given data connection factory wraps what it opens.
	 */
	public static DataSrvImpl dataService(ConnectionFactory factory,
			DataConnectionFactory dataFactory) throws Exception {
		DataSrvImpl srv = new DataSrvImpl();
		set(srv, "connector", service(ConnectorService.class,
				(p, m, a) -> factory.createConnection((String) a[0], ConnectorService.READ_WRITE, false)));
		set(srv, "eventAdmin", service(EventAdmin.class, (p, m, a) -> null));
		set(srv, "statusBar", service(IStatusService.class, (p, m, a) -> null));
		set(srv, "progressSrv", progress());
		srv.setDataConnectionFactory(dataFactory, Collections.emptyMap());
		return srv;
	}

	public static ProgressService progress() {
		// Methods returning boolean answer false and all others answer null.
		return service(ProgressService.class, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
	}

	private static void set(Object target, String field, Object value) throws Exception {
		// The field is looked up on DataSrvImpl itself, so it must be declared there; otherwise
		// getDeclaredField throws NoSuchFieldException.
		Field f = DataSrvImpl.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** The first n bytes in hexadecimal, e.g. "10400545". */
	public static String hex(byte[] b, int n) {
		StringBuilder sb = new StringBuilder();
		// Stops at n or at the end of the array, whichever comes first: n = 4 on 3 bytes gives 6
		// characters.
		for (int i = 0; i < Math.min(n, b.length); i++) {
			sb.append(String.format("%02X", b[i]));
		}
		return sb.toString();
	}
}
