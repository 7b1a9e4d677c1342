/*
 * Dialog that reads a new installer password from a single text field: save records OK, cancel
 * records CANCEL, and both close the dialog. The bundle comes from the translator registered for
 * this class, or is null when there is none. getPassword returns the field's current text, so it
 * can still be read after the dialog has closed, and setTextFormatter lets callers restrict input
 * before showing.
 */
package com.prividex.fxcomponents.dialogs;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value = "com/prividex/fxcomponents/dialogs/views/SonDialogChangePassword.fxml")
public class SonDialogChangePassword extends SonADialog {

    private static final Logger LOG = LoggerFactory.getLogger(SonDialogChangePassword.class);

    @FXML
    TextField tfInstallerPassword;

    public SonDialogChangePassword(Node parent, TranslatorFactoryService translatorFactoryService) {
        // getTranslator is called twice; a null translator passes a null bundle on to SonADialog.
        super(
              "/com/prividex/fxcomponents/dialogs/views/SonDialogChangePassword.fxml",
              parent,
              translatorFactoryService.getTranslator(SonDialogChangePassword.class) == null ? null : translatorFactoryService.getTranslator(SonDialogChangePassword.class).getCurrentBundle());

    }

    @FXML
    public void save_OnAction(final ActionEvent event) {
        setResult(SonTDialogResult.OK);
        this.close();
    }

    @FXML
    public void cancel_OnAction(final ActionEvent event) {
        // CANCEL is set before close, so it is already in place when showAndWait returns after the
        // deferred close.
        setResult(SonTDialogResult.CANCEL);
        LOG.info("User canceled password change.");
        this.close();
    }

    public String getPassword() {
        return tfInstallerPassword.getText();
    }

    public void setTextFormatter(TextFormatter<?> formatter) {
        this.tfInstallerPassword.setTextFormatter(formatter);
    }

}
