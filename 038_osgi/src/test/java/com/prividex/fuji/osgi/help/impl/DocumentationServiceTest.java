/*
 * Checks that DocumentationService builds a table of contents from screens and their
 * documentation, and that HelpBrowser shows the page of a chosen topic. The screen helper makes
 * bare NamedContent objects that carry only a name and a documentation list. The first test
 * registers screens out of order, then inspects the tree's root, its parent links, a page's HTML
 * and how removal prunes a branch. The second test starts the FX toolkit and gives a screen a
 * bundle-scheme URL whose handler serves the shipped page. It builds the browser on the FX thread,
 * selects and clicks the first topic, and polls the WebView until the page text appears.
 */
package com.prividex.fuji.osgi.help.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fxcomponents.ContentDocumentation;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.fxcomponents.NamedContent;

import com.prividex.fuji.osgi.ui.main.HelpBrowser;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TreeView;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;

/**
 * Help: screens register their documentation, the help browser looks up the page of a screen in
 * the table of contents.
 */
class DocumentationServiceTest {

	/**
	 * Content is null and weight is 0, so the tree can depend only on the name and the
	 * documentation list; docs may be null, as for the Device screen.
	 */
	private static NamedContent screen(String name, List<IContentDocumentation> docs) {
		return new NamedContent() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public Node getContent() {
				return null;
			}

			@Override
			public int getWeight() {
				return 0;
			}

			@Override
			public List<IContentDocumentation> getDocumentation() {
				return docs;
			}
		};
	}

	@Test
	void findsThePageOfARegisteredScreen() throws Exception {
		DocumentationService help = new DocumentationService();
		NamedContent mainScreen = screen("Main", List.of(new ContentDocumentation("Main v1.0.0",
				DocumentationService.class.getResource("/help/MainScreenHelp.html"))));
		// A screen with no pages of its own still becomes a node, and HCA hangs below it.
		NamedContent deviceScreen = screen("Device", null);
		NamedContent hca = screen("HCA", List.of(new ContentDocumentation("HCA",
				DocumentationService.class.getResource("/help/hca-help.html"))));

		// a device registers below its screen before the main frame adds that screen
		help.add(deviceScreen, hca);
		// At this point HCA is already registered under deviceScreen, and the test expects it to
		// stay there once deviceScreen joins the root.
		help.add(help.getRoot(), deviceScreen);
		help.add(help.getRoot(), mainScreen);

		TreeNode<NamedContent> toc = help.getToc();
		assertSame(help.getRoot(), toc.data);
		// The two children are Device and Main; HCA must not be counted at the root.
		assertEquals(2, toc.getChildren().size());
		// findTreeNode matches by identity on the node data, so a different screen with the same
		// name would not be found.
		assertSame(deviceScreen, toc.findTreeNode(d -> d == hca).getParent().data);
		TreeNode<NamedContent> main = toc.findTreeNode(d -> d == mainScreen);
		// Reads the base URL of the first documentation entry, which is the shipped
		// MainScreenHelp.html; try-with-resources closes the stream.
		try (InputStream page = main.data.getDocumentation().get(0).getBaseUrl().openStream()) {
			assertEquals(true, new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Main screen</h1>"));
		}

		// the screen leaves the help with everything below it
		help.remove(deviceScreen);
		// Removing deviceScreen must take the HCA node with it, so the search finds nothing.
		assertNull(toc.findTreeNode(d -> d == hca));
		assertEquals(1, toc.getChildren().size());
	}

	@Test
	void helpBrowserShowsThePageOfAClickedTopic() throws Exception {
		FxToolkit.start();
		// screens hand over their bundle's entry URLs, which only Java's URL handlers open
		URL shipped = DocumentationService.class.getResource("/help/MainScreenHelp.html");
		// The handler belongs to this URL object only, because no handler factory is installed.
		// Code that turned the URL into a string and parsed it again would lose the handler and
		// could not open it.
		URL entry = new URL(null, "bundle://1.0:1/help/MainScreenHelp.html", new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws java.io.IOException {
				// Any bundle path is answered with a connection to the resource on the class path.
				return shipped.openConnection();
			}
		});
		DocumentationService help = new DocumentationService();
		help.add(help.getRoot(), screen("Main", List.of(new ContentDocumentation("Main v1.0.0", entry))));
		TranslatorFactoryService translators = DeviceScreens.keyTranslators();

		// HelpBrowser creates controls, so it is built on the FX thread; onFx hands the result
		// back to the test thread.
		HelpBrowser browser = FxToolkit.onFx(() -> new HelpBrowser(help, translators));
		FxToolkit.onFx(() -> null); // the tree adds its topics on later FX turns
		WebView page = FxToolkit.onFx(() -> {
			@SuppressWarnings("unchecked")
			TreeView<String> topics = (TreeView<String>) browser.lookup(".tree-view");
			// The first child of the tree's root is the Main topic, the only screen registered
			// here.
			topics.getSelectionModel().select(topics.getRoot().getChildren().get(0));
			// The handler is called with a null event, so it has to act on the current selection
			// alone.
			topics.getOnMouseClicked().handle(null);
			return (WebView) ((ScrollPane) browser.lookup(".scroll-pane")).getContent();
		});
		String text = "";
		// WebView loads in the background: up to 100 polls 100 ms apart give the page about 10
		// seconds to show up.
		for (int i = 0; i < 100 && !text.contains("Main screen"); i++) {
			Thread.sleep(100);
			// The script must run on the FX thread; String.valueOf turns a null result into the
			// text "null" rather than throwing.
			text = FxToolkit.onFx(() -> String.valueOf(page.getEngine().executeScript("document.body.textContent")));
		}
		// The last text read is the failure message, so it shows what the page held instead.
		assertEquals(true, text.contains("Main screen"), text);
	}
}
