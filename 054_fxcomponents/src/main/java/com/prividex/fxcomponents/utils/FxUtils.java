/*
 * Loads FXML views for controller objects and offers small JavaFX and OSGi helpers. Every
 * `loadFxml` overload resolves to the five-argument form, with the controller as the default root
 * and its class as the default resource anchor. Without an explicit name, the resource path
 * follows the pattern "/<package path>/views/<SimpleClassName>.fxml". When the OSGi framework
 * classes are on the classpath and the class belongs to a bundle, resource lookup and FXML class
 * loading go through the bundle's wiring class loader. `runOnFxThreadAndWait` runs work
 * synchronously on the FX thread. `getTranslatorService` looks up a translator from the OSGi
 * service registry.
 */
package com.prividex.fxcomponents.utils;

import com.prividex.i18n.translate.TranslatorFactoryService;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.wiring.BundleWiring;

public class FxUtils {

	public static ClassLoader classloader;

	/**
	 * Checked once at class load. Catching `Throwable` also treats linkage errors as "not OSGi",
	 * so the `FrameworkUtil` calls below are reached only when the class could be loaded.
	 */
	private static boolean isOSGi = isPresent("org.osgi.framework.FrameworkUtil");

	private static boolean isPresent(final String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable ex) {
			return false;
		}
	}
	
	public static void loadFxml(Object controller, String resourceName, Object root) {
		loadFxml(controller, resourceName, root, null);
	}

	
	public static void loadFxml(Object controller, String resourceName, Object root, ResourceBundle resourceBundle) {
		loadFxml(controller, resourceName, controller.getClass(), root, resourceBundle);
	}
	
	/**
	 * For clazz `com.acme.ui.Login` the name becomes "/com/acme/ui/views/Login.fxml"; the
	 * controller is also the root.
	 */
	public static void loadFxml(Object controller, Class<?> clazz, Object root, ResourceBundle resourceBundle) {
		String packageName = clazz.getPackage().getName().replace('.', '/');
		String className = clazz.getSimpleName();
		String resourceName = "/" + packageName + "/views/" + className + ".fxml";
		loadFxml(controller, resourceName, clazz, root, resourceBundle);
	}

	public static void loadFxml(Object controller, String resourceName, Class<?> clazz, Object root,
			ResourceBundle resourceBundle) {
		// A leading "/" makes the name absolute, so the lookup does not depend on clazz's package.
		URL resource = clazz.getResource(resourceName);
		if (resource == null) {
			// Falls back to the bundle's own class loader, which can see resources the class's
			// loader did not return. Outside a bundle there is no fallback, and the lookup fails
			// with a `RuntimeException`.
			if (isOSGi && FrameworkUtil.getBundle(clazz) != null) {
				final BundleContext bundleContext = FrameworkUtil.getBundle(clazz)
						.getBundleContext();
				ClassLoader classloader = bundleContext.getBundle().adapt(BundleWiring.class).getClassLoader();
				resource = classloader.getResource(resourceName);
			}
			if (resource == null ) {
				throw new RuntimeException("resource not found: " + resourceName + " from " + clazz);
			}
		}

		FXMLLoader loader = new FXMLLoader(resource);
		if (isOSGi && FrameworkUtil.getBundle(clazz) != null && FrameworkUtil.getBundle(clazz)
				.getBundleContext() != null) {
			final BundleContext bundleContext = FrameworkUtil.getBundle(clazz)
					.getBundleContext();
			ClassLoader classloader = bundleContext.getBundle().adapt(BundleWiring.class).getClassLoader();
			ClassLoader classloader2 = clazz.getClassLoader();
			// Parent-first lookup goes to the bundle loader; only classes it cannot find are
			// loaded through clazz's own loader.
			ClassLoader cloader = new ClassLoader(classloader) {
				@Override
				protected Class<?> findClass(String name) throws ClassNotFoundException {
					return classloader2.loadClass(name);
				}

			};
			// Sets the process-wide default loader rather than this loader's own, so every later
			// `FXMLLoader` without an explicit loader uses it too.
			FXMLLoader.setDefaultClassLoader(cloader);
		} else {
			loader.setClassLoader(clazz.getClassLoader());
		}
		if (resourceBundle != null) {
			loader.setResources(resourceBundle);
		}
		// The controller is set on the loader, so the FXML must not declare its own
		// `fx:controller`.
		loader.setController(controller);
		// With a root set, the FXML is expected to use `fx:root`; passing null loads it as a
		// normal document.
		if (root != null) {
			loader.setRoot(root);
		}
		try {
			loader.load();
		} catch (IOException e) {
			throw new RuntimeException("Classloader " + FXMLLoader.getDefaultClassLoader(), e);
		}
	}

	public static void loadFxml(Object controller, String resourceName) {
		loadFxml(controller, resourceName, controller);
	}

	public static void loadFxml(Object controller, Class<?> clazz, String resourceName) {
		loadFxml(controller, resourceName, clazz, controller,null);
	}

	public static void loadFxml(Object controller, String resourceName, Class<?> clazz) {
		loadFxml(controller, resourceName, clazz, controller, null);
	}

	public static void loadFxml(Object controller, String resourceName, ResourceBundle resourceBundle) {
		loadFxml(controller, resourceName, controller, resourceBundle);
	}


	public static <C> void loadFxml(C controller) {
		loadFxml(controller, resolveResourceName(controller), controller);
	}

	public static <C> void loadFxml(C controller, ResourceBundle resourceBundle) {
		loadFxml(controller, resolveResourceName(controller), controller, resourceBundle);
	}
	
	public static <C> void loadFxml(C controller, Object root) 
	{
		loadFxml(controller, resolveResourceName(controller), root);
	}

	public static <C> void loadFxml(C controller, Object root, ResourceBundle resourceBundle) 
	{
		loadFxml(controller, resolveResourceName(controller), root, resourceBundle);
	}

	private static <C> String resolveResourceName(C controller) {
		String packageName = controller.getClass().getPackage().getName()
				.replace('.', '/');
		String className = controller.getClass().getSimpleName();
		return "/" + packageName + "/views/" + className + ".fxml";
	}
	
	/**
	 * Running inline when already on the FX thread avoids queueing work and then blocking that
	 * same thread on it. From any other thread the caller waits until the runnable has finished.
	 * Failures, including exceptions thrown by the runnable, are printed and not propagated.
	 */
	public static void runOnFxThreadAndWait(Runnable runnable) {
		if(Platform.isFxApplicationThread()){
			runnable.run();
		}
		else{
			FutureTask<Void> task = new FutureTask<>(runnable, null);
			Platform.runLater(task);

			try {
				// wait until the runnable has finished on the fx thread
				task.get();
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static TranslatorFactoryService getTranslatorService(Object caller) {
		return getTranslatorService(caller.getClass());
	}
	
	/**
	 * Returns null when the bundle has no context, or when any step of the lookup throws, for
	 * example when the class is not in a bundle or no service is registered.
	 */
	public static TranslatorFactoryService getTranslatorService(Class clazz) {
		try {
			BundleContext bc = FrameworkUtil.getBundle(clazz).getBundleContext();
			if(bc == null)
				return null;
			ServiceReference<?> sr = bc.getServiceReference(TranslatorFactoryService.class.getName());
			return (TranslatorFactoryService) bc.getService(sr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
