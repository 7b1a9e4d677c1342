/*
 * Shows a feedback dialog that previews a screenshot and lets the user send support material by
 * email. On the email action the technical data files are zipped into the support directory, plus
 * the screenshot unless the user toggled it off. A daemon thread then opens that directory and
 * hands a mailto URI to the desktop mail client, and the dialog closes. The static generateMailto
 * builds that URI with a subject and a prefilled body whose labels come from the resource bundle.
 * includeScreenshot is the state shared between the toggle handler and the zip step.
 */
package com.prividex.fxcomponents.dialogs;

import com.prividex.fxcomponents.utils.FeedbackUtils;
import com.prividex.i18n.annotations.TranslationKey;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value = "com/prividex/fxcomponents/dialogs/views/FeedbackDialog.fxml")
public final class FeedbackDialog extends SonADialog {

    private static final Logger LOG = LoggerFactory.getLogger(FeedbackDialog.class);

    @FXML
    private CheckBox cbxScreenshot;

    @FXML
    private ImageView imgScreenshot;

    @FXML
    private VBox vbxRight;

    /**
     * Starts true and flips on each checkbox action; it is read only when the zip is built, so its
     * state at the moment of sending decides.
     */
    private boolean includeScreenshot = true;

    private final List<File> technicalData;
    private final File screenshot;
    private Function<List<Path>, Void> sender;
    private ResourceBundle resourceBundle;
    /**
     * Both the folder opened on the desktop for the user and the folder the zip is written into.
     */
    private File supportDir;

    /**
     * This and the other KEY_ constants are bundle keys read by generateMessageBody without a
     * fallback, so each must exist in the bundle passed in.
     */
    @TranslationKey("PLEASE ADD ATTACHMENT")
    public static final String KEY_ADD_ATTACHEMENT = "key.addattachmentCAPS";

    @TranslationKey("Describe your problem:")
    public static final String KEY_PROBLEM = "key.problemdescription";

    @TranslationKey("Tell us what you expected:")
    public static final String KEY_EXPECTATION = "key.expectation";

    @TranslationKey("If possible, provide us the steps to reproduce the problem:")
    public static final String KEY_STEPS = "key.reproductionsteps";

    @TranslationKey("Support info")
    public static final String KEY_SUPPORTINFO = "key.supportinfo";

    public FeedbackDialog(Function<List<Path>, Void> sender, List<File> technicalData, File screenshot, File supportDir, Node parent, ResourceBundle bundle) {
        // imgScreenshot is used right after this call, so the FXML load in the super constructor
        // must already have injected it.
        super("/com/prividex/fxcomponents/dialogs/views/FeedbackDialog.fxml", parent, bundle);

        // Display screenshot if file exist
        try {
            imgScreenshot.setImage(new Image(new FileInputStream(screenshot)));
        } catch (FileNotFoundException e) {
            // A missing screenshot file only leaves the preview empty; the dialog still opens, and
            // the file is still listed for the zip if included.
            LOG.info("Could not find screenshot file '" + screenshot + "'", e);
        }

        this.technicalData = technicalData;
        this.screenshot = screenshot;
        this.supportDir = supportDir;
        this.sender = sender;
        this.resourceBundle = bundle;

        LOG.info("Presenting feedback dialog to user.");
    }

    @FXML
    public void cancel_OnAction(ActionEvent event) {
        // close only schedules the stage close on the FX thread, so the log line below runs before
        // the window is gone.
        setResult(SonTDialogResult.OK);
        this.close();
        LOG.info("User canceled feedback dialog.");
    }

    @FXML
    public void openEmail_OnAction(ActionEvent event) throws IOException, InterruptedException, ExecutionException {
        // Get the zip file prepared
        List<Path> attachments = new ArrayList<>();
        // Built on the calling FX thread before the worker starts, so a zip failure throws out of
        // this handler and the dialog stays open.
        Path zipAttachement = prepareAttachements();
        attachments.add(zipAttachement);

        // The desktop calls block when made on the FX thread (Linux), so they run on a thread of
        // their own; a desktop without a file or mail handler is only logged, the dialog still
        // closes below.
        Thread desktopCalls = new Thread(() -> {
            try {
                Desktop desktop = Desktop.getDesktop();

                // Show support info folder
                desktop.open(supportDir);

                // Open email client
                desktop.mail(generateMailto("support@vendor.example", zipAttachement.toString(), resourceBundle));
            } catch (IOException | URISyntaxException | RuntimeException e) {
                LOG.error("Unable to hand the support info over to the desktop", e);
            }
        }, "Feedback desktop");
        // Daemon, so a desktop call that never returns cannot keep the JVM alive after the
        // application exits.
        desktopCalls.setDaemon(true);
        desktopCalls.start();

        this.close();
        LOG.info("Support information dialog closed.");
    }

    public static URI generateMailto(String address, String attachment, ResourceBundle resourceBundle) throws URISyntaxException {
        // With a null or empty address the URI is just "mailto" with no colon and no recipient.
        URIBuilder b = new URIBuilder("mailto" + (address != null && address.length() > 0 ? ":" + address : ""));
        // Each missing bundle key is skipped silently: with appname A and version V the subject is
        // "Support A V", with only version V it is "Support V", and with neither it stays "Support
        // ".
        String subject = "Support ";
        try {
            subject = subject.concat(resourceBundle.getString("appname")).concat(" ");
        } catch (Exception e) {
        }
        try {
            subject = subject.concat(resourceBundle.getString("version"));
        } catch (Exception e) {
        }
        b.setParameter("subject", subject).setParameter("body", generateMessageBody(attachment, resourceBundle));

        // URIBuilder encodes spaces in parameters as '+', which a mailto reader shows literally;
        // every '+' is turned into %20, and a literal plus in the text was already encoded as %2B
        // so it is not touched.
        String uri = b.build().toString().replaceAll("\\+", "%20");
        LOG.debug("Email URI is {}", uri);
        return new URI(uri);
    }

    private static String generateMessageBody(String attachment, ResourceBundle resourceBundle) {
        // Uses the platform separator, so line breaks in the body are CRLF on Windows and LF
        // elsewhere.
        String newline = System.getProperty("line.separator");
        // These three fall back to "Unknown" when their key is missing or the lookup throws; the
        // KEY_ lookups below have no such guard and throw out of the method.
        String swVersion = "Unknown";
        String osVersion = "Unknown";
        String buildTime = "Unknown";

        try {
            swVersion = resourceBundle.getString("version");
        } catch (Exception e) {
        }
        try {
            buildTime = resourceBundle.getString("buildtime");
        } catch (Exception e) {
        }
        try {
            osVersion = resourceBundle.getString("os_version");
        } catch (Exception e) {
        }
        StringBuilder messageBody = new StringBuilder();
        if (attachment != null) {
            // With a null attachment both this notice at the top and the support info line at the
            // end are left out.
            messageBody.append("***" + resourceBundle.getString(FeedbackDialog.KEY_ADD_ATTACHEMENT) + ": " + attachment + " ***" + newline);
            messageBody.append(newline);
        }
        messageBody.append(resourceBundle.getString(FeedbackDialog.KEY_PROBLEM) + newline);
        // The blank lines after each prompt leave room for the user's answer: four after the
        // problem and expectation prompts, five after the steps prompt.
        messageBody.append(newline);
        messageBody.append(newline);
        messageBody.append(newline);
        messageBody.append(newline);
        messageBody.append(resourceBundle.getString(FeedbackDialog.KEY_EXPECTATION) + newline);
        messageBody.append(newline);
        messageBody.append(newline);
        messageBody.append(newline);
        messageBody.append(newline);
        messageBody.append(resourceBundle.getString(FeedbackDialog.KEY_STEPS) + newline);
        messageBody.append(newline);
        messageBody.append(newline);
        messageBody.append(newline);
        messageBody.append(newline);
        messageBody.append(newline);
        messageBody.append(resourceBundle.getString(FeedbackDialog.KEY_SUPPORTINFO) + ":" + newline);
        messageBody.append("  - SW version: " + swVersion + newline);
        messageBody.append("  - Build time: " + buildTime + newline);
        messageBody.append("  - Operating system: " + osVersion + newline);
        messageBody.append("  - System language: " + System.getProperty("user.language") + newline);
        if (attachment != null) {
            messageBody.append(" - support info: " + attachment + newline);
        }
        return messageBody.toString();
    }

    private Path prepareAttachements() throws InterruptedException, ExecutionException {
        // Technical data comes first, then the optional screenshot; this list order is what is
        // handed to the zip writer.
        ArrayList<File> filesToBeZipped = new ArrayList<>();

        // Add technical data to file list
        filesToBeZipped.addAll(technicalData);

        // Attach the screen shot in file list if user agreed to provide it
        if (includeScreenshot) {
            LOG.info("User decided to include a screenshot in her/his feedback.");
            filesToBeZipped.add(this.screenshot);
        } else {
            LOG.info("User decided NOT to include a screenshot in her/his feedback.");
        }

        // Get the zip file created
        LOG.info("Retreiving .zip Support file...");
        // Written into supportDir, the same folder openEmail_OnAction later opens on the desktop.
        File supportZipFile = FeedbackUtils.writeZipFile(filesToBeZipped, supportDir);

        return supportZipFile.toPath();
    }

    @FXML
    public void includeScreenshot_onAction() {
        // Opacity 0.2 greys the preview to show the screenshot will be left out; 1.0 restores it.
        if (includeScreenshot) {
            includeScreenshot = false;
            imgScreenshot.setOpacity(0.2);
        } else {
            includeScreenshot = true;
            imgScreenshot.setOpacity(1.0);
        }
    }
}
