/*
 * Password input whose text can be shown in clear while a button is held down. Two text fields
 * share one text through a bidirectional binding. The button's pressed state decides which field
 * is visible and laid out, and it also swaps the eye icon. Callers read and write the text through
 * the masked field, or fetch either field by one of two int constants.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonPasswordField extends AnchorPane{

  protected static final Logger LOG = LoggerFactory.getLogger(SonPasswordField.class);

  public static final int PASSWORD = 0;

  public static final int PLAIN = 1;

  @FXML
  Button showPwdButton;

  @FXML
  TextField passwordClearField;

  @FXML
  PasswordField passwordField;

  @FXML
  ImageView eyeIcon;

  public static final String IMAGE_EYE = "/com/prividex/fxcomponents/images/eye.png";
  public static final String IMAGE_EYE_OFF = "/com/prividex/fxcomponents/images/eye-off.png";

  /**
   * These images are loaded once, when the class initializes. The leading slash makes each path
   * absolute, so it resolves from the classpath root whichever class does the lookup.
   */
  final public static Image eye = new Image(NotificationItem.class.getResourceAsStream(IMAGE_EYE));
  final public static Image eyeOff = new Image(NotificationItem.class.getResourceAsStream(IMAGE_EYE_OFF));

  StringProperty password = new SimpleStringProperty("");
  
  public SonPasswordField() {
    // The bindings below dereference the @FXML fields, so they expect this load to have filled
    // them in.
    FxUtils.loadFxml(this, "/com/prividex/fxcomponents/views/SonPasswordField.fxml");
    // Managed is bound along with visible so the hidden field takes no layout space. Because the
    // two fields use opposite bindings, exactly one of them is shown at any moment.
    this.passwordClearField.managedProperty().bind(this.showPwdButton.pressedProperty());
    this.passwordClearField.visibleProperty().bind(this.showPwdButton.pressedProperty());
    this.passwordField.managedProperty().bind(this.showPwdButton.pressedProperty().not());
    this.passwordField.visibleProperty().bind(this.showPwdButton.pressedProperty().not());
    // Both fields always hold the same text, so getPassword also reflects edits typed into the
    // clear field.
    this.passwordClearField.textProperty().bindBidirectional(this.passwordField.textProperty());
    this.showPwdButton.pressedProperty().addListener(observable -> {
      if (showPwdButton.isPressed()) {
        eyeIcon.setImage(eye);
      } else {
        eyeIcon.setImage(eyeOff);
      }
    });
  }

  public String getPassword() {
    return this.passwordField.getText();
  }

  public StringProperty getTextProperty() {
    return this.passwordField.textProperty();
  }

  public void setPassword(String pwd) {
    this.passwordField.setText(pwd);
  }

  /**
   * PASSWORD gives the masked field and PLAIN the clear one. Any other int returns null.
   */
  public TextField getTextField(int field) {
    switch (field) {
      case PASSWORD:
        return this.passwordField;
      case PLAIN:
        return this.passwordClearField;
      default:
        return null;
    }
  }
}
