/*
 * Builds a help window pane with a filterable tree of documentation topics and a WebView that
 * shows the selected page. The constructor loads the translated FXML layout, then fills the tree
 * from the documentation lookup service's topic tree, and docs records which tree items open which
 * page URL. addTopic walks the topic tree recursively and drops branches that have no
 * documentation. Typing in the filter field swaps the root's predicate, and clicking an item reads
 * its page and loads the text into the web engine.
 */
package com.prividex.fuji.osgi.ui.main;

import com.prividex.fuji.osgi.help.api.IDocumentationLookupService;
import com.prividex.fuji.osgi.help.impl.TreeNode;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/ui/main/views/HelpBrowser.fxml")
public class HelpBrowser extends BorderPane {
    private static final Logger logs = LoggerFactory.getLogger(HelpBrowser.class);

    /**
     * Page to open for each clickable item, holding topic items (their first documentation's base
     * URL) and chapter items; an item missing from this map does nothing when clicked.
     */
    private final Map<TreeItem<String>, URL> docs = new HashMap<>();

    @FXML
    private ScrollPane browserContents;
    @FXML
    private TreeView<String> tableOfContents;
    @FXML
    private TextField filterField;

    public HelpBrowser(IDocumentationLookupService documentation, TranslatorFactoryService tfs) {
        Translator t = tfs.getTranslator(HelpBrowser.class);
        // The layout is loaded before buildTableOfContents, which uses the FXML-bound tree view
        // and filter field.
        FxUtils.loadFxml(this, t.getCurrentBundle());
        buildTableOfContents(documentation);
        WebView browser = new WebView();
        final WebEngine webEngine = browser.getEngine();
        browserContents.setContent(browser);
        browserContents.setFitToHeight(true);
        browserContents.setFitToWidth(true);

        // Runs on every click, not only on selection changes; with nothing selected the item is
        // null, which the HashMap does not contain, so the click is ignored.
        tableOfContents.setOnMouseClicked(event -> {
            TreeItem<String> selectedItem = tableOfContents.getSelectionModel().getSelectedItem();
            if (docs.containsKey(selectedItem)) {
                URL url = docs.get(selectedItem);
                // WebView can't open the bundle's own URLs, so it is handed the page's text.
                try (InputStream page = url.openStream()) {
                    // Bytes are decoded as UTF-8; if reading fails the error is logged,
                    // loadContent is not called and the page already shown stays.
                    webEngine.loadContent(new String(page.readAllBytes(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    logs.error("Unable to read help page " + url, e);
                }
            }
        });
    }

    private void buildTableOfContents(IDocumentationLookupService documentation) {
        // The root label comes from the data of the documentation tree's root.
        FilterableTreeItem<String> tocRoot = new FilterableTreeItem<>(documentation.getToc().data.getName());
        URL icon = HelpBrowser.class.getResource("images/addressbook.png");
        tocRoot.setGraphic(new ImageView(icon.toExternalForm()));
        // Each text change replaces the root predicate with a case-insensitive substring test on
        // item labels; for example the filter "bat" matches "Battery", and an empty filter matches
        // every label because every string contains the empty string.
        filterField.textProperty().addListener((obs, oldVal, searchString) -> {
            tocRoot.predicateProperty().set(topicMenuName -> {
                String lowerCaseFilter = searchString.toLowerCase();
                String topicName = topicMenuName.toLowerCase();
                return topicName.contains(lowerCaseFilter);
            });
        });
        // The root node supplies only the root label; its children become the top-level topics.
        for (TreeNode<NamedContent> topic : documentation.getToc().getChildren()) {
            addTopic(topic, tocRoot);
        }
        tableOfContents.setRoot(tocRoot);
        tocRoot.setExpanded(true);
    }

    /**
     * Asks the node for a tree node whose content is non-null and has documentation; a null result
     * means none was found, and addTopic then leaves the node out.
     */
    private boolean containsSubDocumentation(TreeNode<NamedContent> node) {
        TreeNode<NamedContent> documentedNode = node.findTreeNode(d -> d != null && d.hasDocumentation());
        return documentedNode != null;
    }

    private void addDocumentation(FilterableTreeItem<String> topic, String title, URL link) {
        FilterableTreeItem<String> docNode = new FilterableTreeItem<>(title);
        // Registered in docs so a click on the chapter opens its URL.
        docs.put(docNode, link);
        topic.addChild(docNode);
    }

    /**
     * Recursive: a topic item is created only if containsSubDocumentation finds documentation, and
     * the node's own sub-nodes are then added beneath that new item.
     */
    private void addTopic(TreeNode<NamedContent> node, FilterableTreeItem<String> parent) {
        if (containsSubDocumentation(node)) {
            FilterableTreeItem<String> topic = new FilterableTreeItem<>(node.data.getName());
            URL icon = HelpBrowser.class.getResource("images/addressbook.png");
            topic.setGraphic(new ImageView(icon.toExternalForm()));

            boolean noneMatching = parent.getChildren().filtered(i -> i.getValue() == node.data.getName()).isEmpty();
            // On this early return the node is not added, and its documentation and sub-nodes are
            // skipped as well.
            if (!noneMatching) {
                return;
            } else {
                parent.addChild(topic);
            }
            List<IContentDocumentation> documentation = node.data.getDocumentation();
            boolean hasDocumentation = documentation != null;
            if (hasDocumentation) {
                // Only the first documentation entry's base URL becomes the topic's own page,
                // while the chapters of every entry are added as child items in list order.
                boolean mainUrlSet = false;
                for (IContentDocumentation doc : documentation) {
                    if (!mainUrlSet) {
                        logs.debug("topic " + doc.getTitle() + " url " + doc.getBaseUrl());
                        docs.put(topic, doc.getBaseUrl());
                        mainUrlSet = true;
                    }
                    List<Map.Entry<String, URL>> chapters = doc.getChapters();
                    if (chapters != null && !chapters.isEmpty()) {
                        for (Map.Entry<String, URL> chapter : doc.getChapters()) {
                            addDocumentation(topic, chapter.getKey(), chapter.getValue());
                        }
                    }
                }
            }
            for (TreeNode<NamedContent> subNode : node.getChildren()) {
                addTopic(subNode, topic);
            }
        }
    }

}
