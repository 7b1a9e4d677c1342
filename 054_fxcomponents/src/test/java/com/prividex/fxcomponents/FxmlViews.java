/*
 * checkAll runs check for each view on the FX thread through FxToolkit.onFx, and any exception
 * becomes one problem line for that view. check reads the FXML text and loads the view against a
 * controller made by allocate. It then uses reflection on the controller's class chain to find
 * @FXML fields still null and @FXML methods whose "#name" does not appear in the text. Findings
 * are added to the caller's list and never thrown, so a single run reports every broken view.
 */
package com.prividex.fxcomponents;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.LoadException;

/**
 * Loads views with FXMLLoader against their controller classes for the view tests of all parts,
 * with the program's texts (a %key of a view must be one of them). The controller is allocated without running its constructor (which needs the running program's
 * services); an exception thrown by its initialize method is therefore not a failure, the fields
 * are checked after it as well.
 */
public final class FxmlViews {

	private FxmlViews() {
	}

	/**
	 * Checks each view {path, controller class name} on the FX thread (start it with
	 * {@link FxToolkit#start()}); a view that can't be checked is a problem too.
	 */
	public static void checkAll(String[][] views, Collection<String> unboundHandlers, List<String> problems) {
		for (String[] view : views) {
			try {
				FxToolkit.onFx(() -> {
					check(view[0], Class.forName(view[1]), unboundHandlers, problems);
					return null;
				});
			} catch (Exception e) {
				// This also catches a controller class name that does not resolve, or a root type
				// that cannot be built, as a problem of that view.
				problems.add(view[0] + " (" + view[1] + "): " + e);
			}
		}
	}

	/**
	 * Each fx:id of the view resolves and every @FXML field of the controller gets its node; with
	 * unboundHandlers not null, every @FXML handler but those ("Class.method") is bound in the view.
	 */
	public static void check(String path, Class<?> controllerClass, Collection<String> unboundHandlers, List<String> problems)
			throws Exception {
		URL url = FxmlViews.class.getResource(path);
		if (url == null) {
			problems.add("missing view " + path);
			return;
		}
		String fxml;
		try (InputStream in = url.openStream()) {
			fxml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Object controller = allocate(controllerClass);
		FXMLLoader loader = new FXMLLoader(url);
		// A %key that the bundle does not contain makes load fail, and that failure is reported as
		// a problem.
		loader.setResources(new CombinedResourceBundle(ResourceBundle.getBundle("com_prividex_superprog")));
		loader.setController(controller);
		// A view with fx:root needs its root object set before load. The type is read from the
		// text, for example type="javafx.scene.layout.VBox", and built with its public no-argument
		// constructor. The pattern matches only when type is the first attribute, in double
		// quotes.
		Matcher root = Pattern.compile("<fx:root type=\"([\\w.]+)\"").matcher(fxml);
		if (root.find()) {
			loader.setRoot(Class.forName(root.group(1)).getConstructor().newInstance());
		}
		try {
			loader.load();
		} catch (LoadException e) {
			if (!failedInInitialize(e, controllerClass)) {
				// The deepest cause is appended, because the LoadException message alone may not
				// show what actually broke.
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				problems.add(path + " (" + controllerClass.getSimpleName() + "): " + e.getMessage() + " " + cause);
				return;
			}
		}
		// Superclasses are walked as well, because abstract base controllers declare @FXML fields
		// and handlers too; the walk stops before Object.
		for (Class<?> c = controllerClass; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(FXML.class)) {
					f.setAccessible(true);
					if (f.get(controller) == null) {
						problems.add(path + ": no node for @FXML " + c.getSimpleName() + "." + f.getName());
					}
				}
			}
			if (unboundHandlers == null) {
				continue;
			}
			for (Method m : c.getDeclaredMethods()) {
				// initialize is skipped because FXMLLoader calls it itself. A handler counts as
				// bound when the text contains its name in quotes after '#', as in
				// onAction="#ok_OnAction".
				if (m.isAnnotationPresent(FXML.class) && !m.getName().equals("initialize")
						&& !unboundHandlers.contains(c.getSimpleName() + "." + m.getName())
						&& !fxml.contains("\"#" + m.getName() + "\"")) {
					problems.add(path + ": handler " + c.getSimpleName() + "." + m.getName() + " is not bound");
				}
			}
		}
	}

	/** The view itself loaded; only the controller's initialize failed (it runs after injection). */
	private static boolean failedInInitialize(Throwable e, Class<?> controllerClass) {
		// FXMLLoader wraps a failure of the reflective initialize call in
		// InvocationTargetException. The whole cause chain is searched for one whose cause has an
		// initialize frame in the controller's class chain.
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof InvocationTargetException && t.getCause() != null) {
				for (StackTraceElement s : t.getCause().getStackTrace()) {
					if (s.getMethodName().equals("initialize") && isInHierarchy(s.getClassName(), controllerClass)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean isInHierarchy(String className, Class<?> c) {
		for (; c != null; c = c.getSuperclass()) {
			// The "$" prefix also accepts nested, anonymous and lambda classes declared inside a
			// class of the chain.
			if (className.equals(c.getName()) || className.startsWith(c.getName() + "$")) {
				return true;
			}
		}
		return false;
	}

	private static Object allocate(Class<?> c) throws Exception {
		// sun.misc.Unsafe is reached through reflection, and its allocateInstance creates the
		// object without running any constructor. All fields start as null, 0 or false, so the
		// @FXML field check sees only what FXMLLoader injected.
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object unsafe = theUnsafe.get(null);
		return unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, c);
	}
}
