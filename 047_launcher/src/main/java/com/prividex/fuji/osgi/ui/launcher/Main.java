package com.prividex.fuji.osgi.ui.launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Starts the program: the JavaFX stage, the Felix framework with SCR, ConfigAdmin, Metatype,
 * EventAdmin and the Gogo shell, and the program's own bundle; the stage is handed to the bundle as
 * the StageService, whose main frame (038's UI component) puts its scene in it.
 * <p>
 * The framework properties prividex.superproc.install_dir (default: the folder of the program's
 * jar) and prividex.superproc.user_base_dir (default: ~/Documents/Superprog) can be overridden with
 * system properties of the same names.
 */
public class Main {
	public static final String INSTALL_DIR = "prividex.superproc.install_dir";
	public static final String USER_BASE_DIR = "prividex.superproc.user_base_dir";

	public static void main(String[] args) {
		Application.launch(Window.class, args);
	}

	/**
	 * The JavaFX application; the java launcher refuses a main class that is one when JavaFX is on
	 * the class path, so it is nested.
	 */
	public static class Window extends Application {
	private Framework framework;

	@Override
	public void start(Stage stage) throws Exception {
		File bundleJar = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		String installDir = System.getProperty(INSTALL_DIR, bundleJar.getParent());
		String userBaseDir = System.getProperty(USER_BASE_DIR,
				System.getProperty("user.home") + File.separator + "Documents" + File.separator + "Superprog");
		File logDir = new File(userBaseDir, "logs");
		logDir.mkdirs();
		FileOutputStream log = new FileOutputStream(new File(logDir, "superprog.log"));
		System.setOut(new TeePrintStream(System.out, log));
		System.setErr(new TeePrintStream(System.err, log));

		stage.setScene(new Scene(new StackPane(), 1024, 768));
		stage.setOnCloseRequest(e -> Main.stop(framework));
		stage.show();

		framework = startFramework(installDir, userBaseDir, bundleJar);
		// a bundle that stops the framework (a software update) ends the program as File > Quit does
		new Thread(() -> {
			try {
				framework.waitForStop(0);
			} catch (InterruptedException e) {
				return;
			}
			Main.stop(framework);
		}, "Framework stop").start();
		BundleContext context = framework.getBundleContext();
		StageServiceImpl stageService = new StageServiceImpl(stage, userBaseDir, installDir);
		context.registerService(StageService.class, stageService, null);

	}
	}

	/**
	 * Starts the framework with the host bundles found in installDir/felix and the program's
	 * bundle. Library packages on the class path (JavaFX, slf4j, ...) and this launcher's package
	 * are delegated to the class path, so the bundle and the launcher share StageService.
	 */
	public static Framework startFramework(String installDir, String userBaseDir, File bundleJar)
			throws BundleException, IOException {
		Map<String, String> config = new HashMap<>();
		config.put(INSTALL_DIR, installDir);
		config.put(USER_BASE_DIR, userBaseDir);
		config.put(Constants.FRAMEWORK_STORAGE, userBaseDir + File.separator + "felix-cache");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// ConfigAdmin keeps the saved settings outside the cache, which each start wipes
		config.put("felix.cm.dir", userBaseDir + File.separator + "settings");
		config.put(Constants.FRAMEWORK_BOOTDELEGATION, bootDelegation(bundleJar));
		config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_APP);
		config.put("gosh.args", System.getProperty("gosh.args", "--noshutdown"));

		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		File[] hostBundles = new File(installDir, "felix").listFiles((dir, name) -> name.endsWith(".jar"));
		if (hostBundles == null) {
			throw new IOException("No host bundles in " + new File(installDir, "felix"));
		}
		Arrays.sort(hostBundles);
		Bundle[] installed = new Bundle[hostBundles.length + 1];
		for (int i = 0; i < hostBundles.length; i++) {
			installed[i] = context.installBundle(hostBundles[i].toURI().toString());
		}
		installed[hostBundles.length] = context.installBundle(bundleJar.toURI().toString());
		for (Bundle bundle : installed) {
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				bundle.start();
			}
		}
		return framework;
	}

	/**
	 * The packages of every jar on the class path but the framework's own OSGi packages, plus
	 * this launcher's package and the JDK's non-java packages.
	 */
	static String bootDelegation(File bundleJar) throws IOException {
		Set<String> packages = new TreeSet<>();
		packages.add(Main.class.getPackage().getName());
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File file = new File(entry).getAbsoluteFile();
			if (!file.isFile() || file.equals(bundleJar)) {
				continue;
			}
			try (JarFile jar = new JarFile(file)) {
				for (JarEntry e : (Iterable<JarEntry>) jar.stream()::iterator) {
					String name = e.getName();
					if (name.endsWith(".class") && name.indexOf('/') > 0 && !name.startsWith("META-INF")) {
						String pkg = name.substring(0, name.lastIndexOf('/')).replace('/', '.');
						if (!pkg.startsWith("org.osgi.") && !pkg.startsWith("org.apache.felix.framework")) {
							packages.add(pkg);
						}
					}
				}
			}
		}
		return "sun.*,com.sun.*,javax.*,jdk.*,org.w3c.*,org.xml.*,org.ietf.*," + String.join(",", packages);
	}

	private static void stop(Framework framework) {
		try {
			if (framework != null) {
				framework.stop();
				framework.waitForStop(10000);
			}
		} catch (BundleException | InterruptedException e) {
			e.printStackTrace();
		}
		Platform.exit();
		System.exit(0);
	}
}
