/*
 * Gives the launcher its primary Stage, one merged JavaFX stylesheet and a keyboard-shortcut
 * registry. Styling runs through getStylesheets, which on first use loads fonts, then collects
 * variable declarations from the bundled, installation and user CSS into one map. It derives two
 * button gradients and substitutes the variables into a fixed sequence of bundled stylesheets,
 * followed by the installation and user MyStyle.css files. The result is set on cssProp, which
 * FXCSSUpdater is bound to. Shortcuts live in scene mnemonics, menu-item accelerators or the
 * handlers map, and each register call refuses a combination already found in the scene tables or
 * handlers.
 */
package com.prividex.fuji.osgi.ui.launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.Mnemonic;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class StageServiceImpl implements StageService {
	/**
	 * Combinations bound to plain Runnables; nothing here listens for keys, so these run only when
	 * a caller passes events to invokeGlobalShortcut.
	 */
	private final AbstractMap<KeyCombination, Runnable> handlers = new ConcurrentHashMap<>();
	/**
	 * The list returned by getStylesheets and handed to FXCSSUpdater when it is first created;
	 * whether it is empty decides whether loading runs again.
	 */
	private final ArrayList<String> m_styleSheets = new ArrayList<String>();
	private final Stage m_stage;
	private String userBaseDir;
	private String installationDir;

	/**
	 * Created on the first load and bound to cssProp; later loads reuse the same instance.
	 */
	FXCSSUpdater updater = null;

	/**
	 * Latched from the first non-null app name given to getStylesheets and reused by the
	 * no-argument overload.
	 */
	private String myAppName = null;

	/**
	 * Only stores the directories; fonts and files are first touched by the first getStylesheets
	 * call.
	 */
	public StageServiceImpl(Stage stage, String baseDir, String installationDir) {
		m_stage = stage;
		this.userBaseDir = baseDir;
		this.installationDir = installationDir;

	}

	@Override
	public Stage getStage() {
		return m_stage;
	}

	@Override
	public Collection<String> getStylesheets() {
		return getStylesheets(myAppName);
	}

	@Override
	public Collection<String> getStylesheets(final String appName) {
		// Only the first non-null name is remembered and clears the list; later names never clear
		// it, so getStylesheets("A") then getStylesheets("B") returns the list built for A while
		// it is non-empty.
		if (myAppName == null && appName != null) {
			myAppName = appName;
			m_styleSheets.clear();
		}

		// Loading runs only while the list is empty; errors are printed and the list is returned
		// as it stands.
		if (m_styleSheets.isEmpty()) {

			try {
				loadStylesheets(appName);

			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
			}
		}
		// Returns the field itself, not a copy.
		return m_styleSheets;
	}

	/**
	 * Receives the fully substituted CSS at the end of each load; FXCSSUpdater is bound to it.
	 */
	StringProperty cssProp = new SimpleStringProperty();
	/**
	 * Text accumulated by convertCSSVariblesForJavaFX across every stream it reads, seeded from
	 * the updater's existing preprocessed CSS and never reset between loads.
	 */
	String oldContent;

	/**
	 * 
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	private void loadStylesheets(String appName) throws IOException, URISyntaxException {

		// Collect the CSS parameters first: parse all the css files, including the
		// custom user defined one, into memory before resolving the variables.
		loadAndCreateCustomerFonts(userBaseDir);
		loadInternalFonts();

		if (updater == null) {
			updater = new FXCSSUpdater(m_styleSheets);
			updater.bindCss(cssProp);
		}

		String inMemoryCSS = "";

		// The user's MyStyle.css is created from the bundled CustomerCSS.css when missing, before
		// the map parse reads it.
		File f = new File(userBaseDir + File.separator + "config" + File.separator + "MyStyle.css");
		if (!f.exists()) {
			createCustomerFile(f, "/stylesheets/CustomerCSS.css", userBaseDir + File.separator + "config");
		}
		Map<String, String> cssMap = new HashMap<String, String>();

		// Declarations merge in order: Constant.css, then Branding.css or the app's own file, then
		// the installation MyStyle.css, then the user's; a later put replaces an earlier one, so
		// the user's values win.
		parseCssToMap("/stylesheets/Constant.css", cssMap);

		if (appName == null) {
			parseCssToMap("/stylesheets/Branding.css", cssMap);
		} else {
			parseCssToMap("/stylesheets/" + appName + ".css", cssMap);
		}

		createInstallationDirFilesAndParseIt(installationDir, cssMap);

		parseCssToMap(f, cssMap);

		// The looked-up keys carry the suffixes parseCssToMap adds; both must exist, since a null
		// colour fails inside getGradientStringFrom.
		String color1 = cssMap.get("-color-buttons-bg1;");
		String color2 = cssMap.get("-color-buttons-bg2 ,");
		String gradientColor = getGradientStringFrom(color1, color2, cssMap);

		String highlight1 = cssMap.get("-color-buttons-highlight1;");
		String highlight2 = cssMap.get("-color-buttons-highlight2 ,");
		String gradientHighlight = getGradientStringFrom(highlight1, highlight2, cssMap);

		cssMap.put("-color-buttons-bg", gradientColor);
		cssMap.put("-color-buttons-highlight", gradientHighlight);

		// Each result is appended in this order; because the converter returns everything read so
		// far, each chunk also repeats the text of the earlier files.
		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/Colors.css", cssMap);

		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/App.css", cssMap);
		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/ChoiceBox.css", cssMap);
		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/CheckBox.css", cssMap);

		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/Button.css", cssMap);
		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/Menu.css", cssMap);
		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/MainNavigation.css", cssMap);
		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/ProgressElements.css", cssMap);

		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/TabPane.css", cssMap);

		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/GroupBox.css", cssMap);
		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/TextInput.css", cssMap);
		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/RadioButton.css", cssMap);
		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/ListView.css", cssMap);
		inMemoryCSS += convertCSSVariblesForJavaFX("/stylesheets/TableView.css", cssMap);

		// This is the installation directory - the product base itself, not
		// for a specific customer
		File installtionCSSFile = new File(installationDir + File.separator + "config" + File.separator + "MyStyle.css");
		// Installation overrides are appended after every bundled file and ahead of the user's
		// file.
		if (installtionCSSFile.exists()) {
			inMemoryCSS += convertCSSVariblesForJavaFX(new FileInputStream(installtionCSSFile), cssMap);
		}

		// The user file comes last so its styles override the others
		File fCss = new File(userBaseDir + File.separator + "config" + File.separator + "MyStyle.css");
		if (fCss.exists()) {
			inMemoryCSS += convertCSSVariblesForJavaFX(new FileInputStream(fCss), cssMap);
		}

		// Set the full processed css after the processing is complete
		cssProp.set(inMemoryCSS);

	}

	/**
	 * Returns the last processed CSS, or null before the first load.
	 */
	public String getCssProp() {
		return cssProp.get();
	}

	/**
	 * 
	 * @param installDir
	 * @param cssMap
	 * @throws IOException
	 */
	private void createInstallationDirFilesAndParseIt(String installDir, Map<String, String> cssMap) throws IOException {

		// Skipped both for null and for the literal text "null"; otherwise loads installation
		// fonts and parses config/MyStyle.css if present, creating nothing on disk.
		if (installDir != null && !installDir.equals("null")) {

			loadInstallationDirFont(installDir);

			File installtionCSSFile = new File(
					installDir + File.separator + "config" + File.separator + "MyStyle.css");
			if (installtionCSSFile.exists()) {
				parseCssToMap(installtionCSSFile, cssMap);
			}
		}
	}

	// Resolves variable references until both colours are literal values
	private String getGradientStringFrom(String color1, String color2, Map map) {
		// Follows references while the value lacks '#' and contains '-': strip separators, then
		// try the bare name and each suffixed key. With "-color-buttons-bg1:-base;" and
		// "-base:#336699;", color1 starts as "-base;", becomes "-base", misses the bare key, hits
		// "-base," giving "#336699,", and the loop stops; an unresolvable name ends the loop
		// unchanged.
		while (!color1.contains("#") && color1.contains("-")) {
			color1 = color1.replaceAll(";", "");
			color1 = color1.replaceAll(",", "");

			if (map.get(color1) != null) {
				color1 = (String) map.get(color1);
			} else if (map.get(color1 + ",") != null) {
				color1 = (String) map.get(color1 + ",");
			} else if (map.get(color1 + ";") != null) {
				color1 = (String) map.get(color1 + ";");
			} else if (map.get(color1 + " ,") != null) {
				color1 = (String) map.get(color1 + " ,");
			} else if (map.get(color1 + " ;") != null) {
				color1 = (String) map.get(color1 + " ;");
			} else {
				break;
			}
		}

		// The same resolution for the second colour.
		while (!color2.contains("#") && color2.contains("-")) {
			color2 = color2.replaceAll(";", "");
			color2 = color2.replaceAll(",", "");
			if (map.get(color2) != null) {
				color2 = (String) map.get(color2);
			} else if (map.get(color2 + ",") != null) {
				color2 = (String) map.get(color2 + ",");
			} else if (map.get(color2 + ";") != null) {
				color2 = (String) map.get(color2 + ";");
			} else if (map.get(color2 + " ,") != null) {
				color2 = (String) map.get(color2 + " ,");
			} else if (map.get(color2 + " ;") != null) {
				color2 = (String) map.get(color2 + " ;");
			} else {
				break;
			}
		}
		// Separators left over from map values are removed before building the result, which keeps
		// a trailing semicolon like the other map values.
		color1 = color1.replaceAll(";", "");
		color1 = color1.replaceAll(",", "");
		color2 = color2.replaceAll(";", "");
		color2 = color2.replaceAll(",", "");
		return "linear-gradient(" + color1 + ", " + color2 + ");";
	}

	/**
	 * 
	 * @param installationDir
	 */
	private void loadInstallationDirFont(String installationDir) {
		File folder = new File(installationDir + File.separator + "config" + File.separator + "fonts");
		if (folder.exists() && folder.listFiles().length > 0) {
			for (final File fontFile : folder.listFiles()) {
				String path = "file:///" + fontFile.getAbsolutePath().replace("\\", "/");
				Font.loadFont(path, 30);
			}
		}
	}

	/**
	 * 
	 * @param userBaseDir
	 */
	private void loadAndCreateCustomerFonts(String userBaseDir) {
		// Same loading as the installation fonts, but a missing user fonts folder is created; an
		// existing empty folder is left alone.
		File folder = new File(userBaseDir + File.separator + "config" + File.separator + "fonts");
		if (folder.exists() && folder.listFiles().length > 0) {
			for (final File fontFile : folder.listFiles()) {
				String path = "file:///" + fontFile.getAbsolutePath().replace("\\", "/");
				Font.loadFont(path, 30);
			}
		} else if (!folder.exists()) {
			folder.mkdir();
		}
	}

	private void loadInternalFonts() {
		Font.loadFont("/resources/fonts/Roboto/", 30);
	}

	/**
	 * 
	 * @param f
	 * @param inputPath
	 * @param outputPath
	 */
	private void createCustomerFile(File f, String inputPath, String outputPath) {

		// Copies the classpath resource into f one byte at a time after creating outputPath; both
		// streams close in finally, and an IOException is printed rather than thrown.
		try {
			InputStream in = getClass().getResourceAsStream(inputPath);

			File dir = new File(outputPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// write the inputStream to a FileOutputStream
			FileOutputStream out = new FileOutputStream(f);

			int n;

			try {
				while ((n = in.read()) != -1) {
					out.write(n);
				}
			} finally {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void registerShortcut(KeyCombination shortcut, Labeled target) {
		// A combination already present as an accelerator, mnemonic or handler is ignored and the
		// existing binding kept.
		if (isRegistered(shortcut))
			return;
		// Without a scene there is no mnemonic table yet, so the mnemonic is attached once the
		// window is shown.
		Scene scene = m_stage.getScene();
		if (scene != null) {
			Mnemonic mnemonic = new Mnemonic(target, shortcut);
			scene.addMnemonic(mnemonic);
		} else {
			addMnemonicWhenStageReady(shortcut, target);
		}
	}

	private void addMnemonicWhenStageReady(final KeyCombination shortcut, final Labeled target) {
		// Fires on the first WINDOW_SHOWN, queues the mnemonic addition on the FX thread and
		// removes itself so it runs once.
		m_stage.addEventHandler(WindowEvent.WINDOW_SHOWN, new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent window) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						Mnemonic mnemonic = new Mnemonic(target, shortcut);
						Scene scene = m_stage.getScene();
						scene.addMnemonic(mnemonic);
					}
				});

				m_stage.removeEventHandler(WindowEvent.WINDOW_SHOWN, this);
			}
		});
	}

	@Override
	public void registerShortcut(KeyCombination shortcut, MenuItem target) {
		if (isRegistered(shortcut))
			return;
		// The accelerator is stored on the item; isRegistered sees it only if it also appears in
		// the scene's accelerator table.
		target.setAccelerator(shortcut);
	}

	@Override
	public void registerShortcut(KeyCombination shortcut, Runnable handler) {
		if (isRegistered(shortcut))
			return;
		handlers.put(shortcut, handler);
	}

	@Override
	public boolean invokeGlobalShortcut(KeyEvent event) {
		// Runs the first matching handler on the calling thread and returns true, or false if none
		// match; the concurrent map's iteration order is unspecified, so with overlapping
		// combinations either may run.
		for (KeyCombination kc : handlers.keySet()) {
			if (kc.match(event)) {
				Runnable handler = handlers.get(kc);
				handler.run();
				return true;
			}
		}
		return false;
	}

	private boolean isRegistered(KeyCombination shortcut) {
		// Builds a fresh snapshot on every call and compares with equals.
		return getRegisteredShortcuts().contains(shortcut);
	}

	@Override
	public List<KeyCombination> getRegisteredShortcuts() {
		// A new list each call, so changing it alters no registry.
		List<KeyCombination> shortcuts = new ArrayList<KeyCombination>();
		if (m_stage.getScene() != null) {
			shortcuts.addAll(m_stage.getScene().getAccelerators().keySet());
			shortcuts.addAll(m_stage.getScene().getMnemonics().keySet());
		}
		shortcuts.addAll(handlers.keySet());
		return shortcuts;
	}

	@Override
	public void deregisterShortcut(KeyCombination shortcut) {

		// Needs a scene, since getScene() is dereferenced unchecked; removing from each keySet
		// drops the whole entry, but an accelerator set on a MenuItem stays on the item.
		m_stage.getScene().getAccelerators().keySet().removeIf(s -> s.equals(shortcut));
		m_stage.getScene().getMnemonics().keySet().removeIf(s -> s.equals(shortcut));
		handlers.keySet().removeIf(s -> s.equals(shortcut));

	}

	/**
	 * 
	 * @param inputPath
	 * @param cssMap
	 * 
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	private String convertCSSVariblesForJavaFX(String inputPath, Map<String, String> cssMap)
			throws URISyntaxException, IOException {

		InputStream in = getClass().getResourceAsStream(inputPath);
		return convertCSSVariblesForJavaFX(in, cssMap);

	}

	/**
	 * 
	 * @param in
	 * @param cssMap
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	private String convertCSSVariblesForJavaFX(InputStream in, Map<String, String> cssMap)
			throws URISyntaxException, IOException {

		// The first call seeds the accumulator from the updater, which loadStylesheets creates
		// before any conversion.
		if (oldContent == null) {
			oldContent = updater.getExistingPreproccesCSS();
		}

		String newContent = oldContent;

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			while (line != null) {

				// Lines go into the shared accumulator, so the returned text covers every stream
				// read so far, not just this one.
				oldContent += line + System.lineSeparator();
				line = reader.readLine();
			}

			newContent = oldContent;
			int counter = 0;
			// Four passes over the map let a value that names another variable be resolved for
			// short chains; keys act as regular expressions in replaceAll.
			while (counter < 4) {
				// looping through map to replace all properties
				for (String oldString : cssMap.keySet()) {
					if (oldContent.contains(oldString)) {
						// replace old content here
						String newString = cssMap.get(oldString);
						newContent = oldContent.replaceAll(oldString, newString);
						oldContent = newContent;

					}
				}
				counter++;
			}
		} catch (IOException e) {

			e.printStackTrace();

		}
		// After a read error the exception is printed and the text from before this stream is
		// returned.
		return newContent;
	}

	/**
	 * 
	 * @param cssFile
	 * @param cssMap
	 * @return
	 * @throws IOException
	 */
	private Map<String, String> parseCssToMap(File cssFile, Map<String, String> cssMap) throws IOException {

		// Records each declaration under four keys: for "-a:#fff;" it stores "-a;" and "-a ;" as
		// "#fff;", and "-a," and "-a ," as "#fff,". Text after the colon is kept as is, so a
		// leading space stays in the value.
		InputStream inStream = new FileInputStream(cssFile);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
		String line = reader.readLine();
		boolean isCommented = false;
		while (line != null) {

			line = line.trim();
			line = line.replace("\t", "");
			// Comments are tracked per line: a line opening without closing starts a skip, a line
			// with only the closer ends it, both are dropped, and a one-line comment is not
			// skipped.
			if (line.contains("/*") && !line.contains("*/")) {
				isCommented = true;
				line = reader.readLine();
				continue;
			} else if (line.contains("*/") && !line.contains("/*")) {
				isCommented = false;
				line = reader.readLine();
				continue;
			}

			if (!isCommented) {

				// Any trimmed line starting with '-' and holding ':' and ';' counts, including
				// -fx- property lines inside rule blocks.
				if (line.contains(":") && line.startsWith("-") && line.contains(";")) {
					cssMap.put(line.substring(line.indexOf("-"), line.indexOf(":")) + ";",
							line.substring(line.indexOf(":") + 1, line.indexOf(";") + 1));
					cssMap.put(line.substring(line.indexOf("-"), line.indexOf(":")) + ",",
							line.substring(line.indexOf(":") + 1, line.indexOf(";")) + ",");

					cssMap.put(line.substring(line.indexOf("-"), line.indexOf(":")) + " ;",
							line.substring(line.indexOf(":") + 1, line.indexOf(";") + 1));
					cssMap.put(line.substring(line.indexOf("-"), line.indexOf(":")) + " ,",
							line.substring(line.indexOf(":") + 1, line.indexOf(";")) + ",");
				}
			}
			line = reader.readLine();
		}

		reader.close();
		return cssMap;

	}

	/**
	 * 
	 * @param cssFile
	 * @param cssMap
	 * @return
	 * @throws IOException
	 */
	private Map<String, String> parseCssToMap(String cssFile, Map<String, String> cssMap) throws IOException {

		// Same parsing as the File overload but from a classpath resource, which must exist.
		InputStream inStream = getClass().getResourceAsStream(cssFile);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
		String line = reader.readLine();
		boolean isCommented = false;

		while (line != null) {

			line = line.trim();// Trimming in case the line starts with spaces
			line = line.replace("\t", ""); // remove all of the tabs

			if (line.contains("/*") && !line.contains("*/")) {
				isCommented = true;
				line = reader.readLine();
				continue;

			} else if (line.contains("*/") && !line.contains("/*")) {
				isCommented = false;
				line = reader.readLine();
				continue;
			}

			if (!isCommented) {

				if (line.contains(":") && line.startsWith("-") && line.contains(";")) {
					cssMap.put(line.substring(line.indexOf("-"), line.indexOf(":")) + ";",
							line.substring(line.indexOf(":") + 1, line.indexOf(";") + 1));
					cssMap.put(line.substring(line.indexOf("-"), line.indexOf(":")) + ",",
							line.substring(line.indexOf(":") + 1, line.indexOf(";")) + ",");

					cssMap.put(line.substring(line.indexOf("-"), line.indexOf(":")) + " ;",
							line.substring(line.indexOf(":") + 1, line.indexOf(";") + 1));
					cssMap.put(line.substring(line.indexOf("-"), line.indexOf(":")) + " ,",
							line.substring(line.indexOf(":") + 1, line.indexOf(";")) + ",");
				}
			}
			line = reader.readLine();
		}

		reader.close();
		return cssMap;

	}

}
