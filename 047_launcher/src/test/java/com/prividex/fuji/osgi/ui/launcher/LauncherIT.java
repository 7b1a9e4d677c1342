package com.prividex.fuji.osgi.ui.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Starts the framework as the launcher does, with the packaged bundle and a StageService on a
 * JavaFX stage (the program uses AWT too, so this needs a display, e.g. Xvfb), and works through the host's services. Their types belong to the host
 * bundles, so they are called by name.
 */
class LauncherIT {
	/**
	 * Components that need no device, no device family and no higher licence tier.
	 */
	private static final List<String> APPLICATION = List.of("StatusService", "SonTranslatorFactory",
			"OsgiConfigLocaleSupplier", "MainFrameSrv", "UI", "DocumentationService", "DataSrvImpl",
			"ConnectorServiceImpl", "AccessLevelServiceImpl", "FtpUpdaterService", "SetStatusCommand");
	private static Framework framework;
	private static Stage stage;
	private static BundleContext context;
	private static Bundle program;
	private static File installDir;
	private static File jar;

	@BeforeAll
	static void start() throws Exception {
		installDir = new File(System.getProperty("install.dir"));
		jar = installDir.listFiles((d, n) -> n.startsWith("superprog-") && n.endsWith(".jar"))[0];
		String userBaseDir = Files.createTempDirectory("superprog").toString();
		System.setProperty("gosh.args", "--nointeractive --noshutdown");
		Platform.startup(() -> {
		});
		framework = Main.startFramework(installDir.getPath(), userBaseDir, jar);
		context = framework.getBundleContext();
		CompletableFuture<Stage> shown = new CompletableFuture<>();
		Platform.runLater(() -> shown.complete(new Stage()));
		stage = shown.get();
		context.registerService(StageService.class, new StageServiceImpl(stage, userBaseDir, installDir.getPath()), null);
		for (Bundle b : context.getBundles()) {
			if ("com.prividex.superprog".equals(b.getSymbolicName())) {
				program = b;
			}
		}
		assertNotNull(program);
	}

	@AfterAll
	static void stop() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
	}

	private static Object service(String type) throws Exception {
		return service(context, type);
	}

	private static Object service(BundleContext context, String type) throws Exception {
		for (int i = 0; i < 100; i++) {
			ServiceReference<?>[] refs = context.getAllServiceReferences(type, null);
			if (refs != null) {
				return context.getService(refs[0]);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no service " + type);
	}

	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length
					&& (args.length == 0 || m.getParameterTypes()[0].isInstance(args[0]))) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static String shell(String command) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Object session = call(service("org.apache.felix.service.command.CommandProcessor"), "createSession",
				new ByteArrayInputStream(new byte[0]), out, out);
		Object result = call(session, "execute", command);
		call(session, "close");
		return out + (result == null ? "" : String.valueOf(call(session, "format", result, 1)));
	}

	@Test
	void applicationComponentsAreActiveAndNoneFailed() throws Exception {
		service("org.osgi.service.component.runtime.ServiceComponentRuntime");
		String list = shell("scr:list " + program.getBundleId());
		assertFalse(list.contains("FAILED"), list);
		for (String component : APPLICATION) {
			Matcher state = Pattern.compile("\\." + component + " in bundle.*\\n\\s*Id: \\d+, State:(\\w+)").matcher(list);
			assertTrue(state.find(), component);
			assertTrue(Set.of("ACTIVE", "SATISFIED").contains(state.group(1)), component + " " + state.group(1));
		}
	}

	@Test
	void mainFrameShowsInTheStage() throws Exception {
		for (int i = 0; i < 100 && !stage.isShowing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(stage.isShowing());
		assertNotNull(stage.getScene().getRoot().lookup(".menu-bar"));
		assertEquals(1, stage.getIcons().size());
	}

	/** A button colour of the user's style that names a colour variable does not stop the styles from loading. */
	@Test
	void userStyleWithAColourVariableLoads() throws Exception {
		File config = new File(Files.createTempDirectory("superprog").toFile(), "config");
		config.mkdirs();
		Files.writeString(new File(config, "MyStyle.css").toPath(), "-color-main: #1f4e79;\n-color-buttons-bg1: -color-main;\n");
		StageServiceImpl styles = new StageServiceImpl(stage, config.getParent(), installDir.getPath());
		assertEquals(1, CompletableFuture.supplyAsync(() -> styles.getStylesheets("superprog")).get(30, TimeUnit.SECONDS).size());
	}

	@Test
	void setStatusCommandReachesTheStatusListeners() throws Exception {
		Class<?> listenerType = program.loadClass("com.prividex.fuji.osgi.status.api.IStatusListener");
		List<String> received = new CopyOnWriteArrayList<>();
		Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] { listenerType },
				(proxy, method, args) -> {
					if (method.getName().equals("updatePermanentStatus")) {
						received.add((String) args[0]);
					}
					return method.getName().equals("hashCode") ? 1 : method.getName().equals("equals") ? proxy == args[0] : null;
				});
		context.registerService(listenerType.getName(), listener, null);
		shell("fuji:setStatus \"meter found\"");
		assertEquals(List.of("meter found"), received);
	}

	/** What the settings saved is there when the program starts again with the same user folder. */
	@Test
	void savedSettingsSurviveARestart() throws Exception {
		String pid = "com.prividex.fuji.osgi.updater.configuration.UpdateConfiguration";
		String userBaseDir = Files.createTempDirectory("superprog").toString();
		Object saved = null;
		for (int start = 0; start < 2; start++) {
			Framework again = Main.startFramework(installDir.getPath(), userBaseDir, jar);
			try {
				Object config = call(service(again.getBundleContext(), "org.osgi.service.cm.ConfigurationAdmin"),
						"getConfiguration", pid, "?");
				if (start == 0) {
					call(config, "update", new Hashtable<>(Map.of("hostName", "127.0.0.1:2121")));
				} else {
					saved = ((Dictionary<?, ?>) call(config, "getProperties")).get("hostName");
				}
			} finally {
				again.stop();
				again.waitForStop(10000);
			}
		}
		assertEquals("127.0.0.1:2121", saved);
	}

	/** A bundle that stops the framework (a software update does) ends the program, as File > Quit does. */
	@Test
	void programEndsWhenTheFrameworkStops() throws Exception {
		File output = File.createTempFile("superprog", ".log");
		Process started = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dprividex.superproc.user_base_dir=" + Files.createTempDirectory("superprog"), "-cp",
				jar + File.pathSeparator + new File(installDir, "lib") + File.separator + "*", Main.class.getName())
				.redirectErrorStream(true).redirectOutput(output).start();
		try {
			for (int i = 0; i < 600 && !Files.readString(output.toPath()).contains("MainFrame - menuBarItem"); i++) {
				Thread.sleep(100);
			}
			// the Gogo shell in the program's terminal stops the system bundle
			started.getOutputStream().write("stop 0\n".getBytes(StandardCharsets.UTF_8));
			started.getOutputStream().flush();
			assertTrue(started.waitFor(60, TimeUnit.SECONDS), Files.readString(output.toPath()));
		} finally {
			started.destroyForcibly();
		}
	}

	/** A URI its scheme's factory does not take (the optical probe without a port) connects nothing, and no device is detected. */
	@Test
	void uriNoFactoryTakesConnectsNothingAndDetectsNoDevice() throws Exception {
		Object data = service("com.prividex.fuji.osgi.mbusdata.api.MBusDataService");
		call(data, "connect", "optical://;baudrate=");
		assertEquals(false, call(data, "isConnected"));
		assertEquals("", call(data, "detect"));
	}

	@Test
	void translatorUsesTheConfiguredLocale() throws Exception {
		Object factory = service("com.prividex.i18n.translate.TranslatorFactoryService");
		Object translator = call(factory, "getTranslator", program);
		assertEquals("en", ((java.util.Locale) call(translator, "getCurrentLocale")).getLanguage());
		assertEquals("Locale", call(translator, "getString", "localeconfiguration.name"));
		assertEquals("!no.such.key!", call(translator, "getString", "no.such.key"));
		Object config = call(service("org.osgi.service.cm.ConfigurationAdmin"), "getConfiguration",
				"com.prividex.osgi.locale.supplier.impl.LocaleConfiguration", "?");
		try {
			call(config, "update", new Hashtable<>(Map.of("locale", "de")));
			for (int i = 0; i < 100 && !"de".equals(((Locale) call(translator, "getCurrentLocale")).getLanguage()); i++) {
				Thread.sleep(100);
			}
			assertEquals("Sprache", call(translator, "getString", "localeconfiguration.name"));
		} finally {
			call(config, "update", new Hashtable<>(Map.of("locale", "en")));
		}
	}

	@Test
	void everyTextHasAGermanTextWithTheSamePlaceholders() throws Exception {
		Pattern placeholder = Pattern.compile("%(\\d+\\$)?\\d*[sdf]|\\{\\d+}|\n");
		for (String bundle : List.of("com_prividex_superprog", "com_prividex_fx-components")) {
			Properties english = load(bundle + ".properties");
			Properties german = load(bundle + "_de.properties");
			for (String key : english.stringPropertyNames()) {
				assertNotNull(german.getProperty(key), bundle + " " + key);
				assertEquals(placeholder.matcher(english.getProperty(key)).results().map(MatchResult::group).sorted().toList(),
						placeholder.matcher(german.getProperty(key)).results().map(MatchResult::group).sorted().toList(), key);
			}
		}
	}

	private static Properties load(String name) throws Exception {
		Properties texts = new Properties();
		try (Reader in = new InputStreamReader(program.getResource(name).openStream(), StandardCharsets.UTF_8)) {
			texts.load(in);
		}
		return texts;
	}
}
