/*
 * A JavaFX stage, laid out from FXML, that starts and stops a remote session through a
 * RemoteDevice built on the given MBus connection. The constructor loads the FXML with this object
 * as controller and only afterwards creates the RemoteDevice, so code run during loading must
 * accept that rd is null. The view also registers itself as the RemoteDevice's observer. State
 * changes reach update, which moves work onto the FX thread to refresh the activity label and the
 * status. The status refresh sets serverConnected, whose listener enables either Connect or
 * Disconnect, never both.
 */
package com.prividex.osgi.remote.access.ui.impl;

import com.prividex.fxcomponents.SonPasswordField;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbss.remote.RemoteMbssDeviceEndPoint;
import com.prividex.osgi.mbss.remote.ws.RemoteDevice;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.api.MBusConnection;

import java.util.Observer;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View to control remote connection.
 *
 */
@TranslationKey(value = "com/prividex/osgi/remote/access/ui/impl/views/RemoteConnectionClientView.fxml")
public class RemoteConnectionClientView extends Stage implements Observer{

    protected final static Logger LOG = LoggerFactory.getLogger(RemoteConnectionClientView.class);

    private SuperProgProfessionalLicense license;
    private TranslatorFactoryService translatorFactory;
    private Translator translator;
    private Translator stateTranslator;
    /**
     * When true, a close request is consumed and the window stays open.
     */
    private boolean windowLocked;
    /**
     * The remote session; it is null until the constructor has finished loading the FXML.
     */
    private RemoteDevice rd;
    /**
     * Mirrors rd.getConnected(); its listener keeps the Connect and Disconnect buttons in opposite
     * states.
     */
    BooleanProperty serverConnected;
    
    @FXML
    private SonPasswordField connectionPin;
    @FXML
    private TextField connectionId;
    @FXML
    private TextField connectionServer;
    @FXML
    private Label connectionStatus;
    @FXML
    private Label remoteActivity;
    @FXML
    private Label connectionServerLbl;
    @FXML
    private Button connectButton;
    @FXML
    private Button disconnectButton;
    @FXML
    private Button closeButton;
    
    /**
     * The PIN length cap enforced by setTextLimit, and the same figure quoted in the PIN tooltip.
     */
    private final int MAX_CHARS_PIN = 16;
    
    @TranslationKey(value = "Enter a pin code with 16 characters or less")
	public final String HOVER_PIN = "key.hoverpin";
    @TranslationKey(value = "The connection ID will be displayed after connection to the server")
	public final String HOVER_ID = "key.hoverid";
    @TranslationKey(value = "Connected")
	public final String REMOTE_CONNECTED = "key.connected";
    @TranslationKey(value = "Disconnected")
	public final String REMOTE_DISCONNECTED = "key.disconnected";

    public RemoteConnectionClientView(TranslatorFactoryService translatorFactory, MBusConnection datalink, SuperProgProfessionalLicense license) {
        LOG.info("Create RemoteConnectionClientView");

        windowLocked = false;
        setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
		        if(windowLocked)
		        {
		        	event.consume();
		        }
		        else
		        	close();
			}
		});
        
        this.translatorFactory = translatorFactory;
        this.license = license;
        translator = translatorFactory.getTranslator(RemoteConnectionClientView.class);
        // A second translator whose bundle supplies the display text for session states, looked up
        // in getTextForState.
        stateTranslator = translatorFactory.getTranslator(RemoteMbssDeviceEndPoint.class);
        FxUtils.loadFxml(this, RemoteConnectionClientView.class, this, translator.getCurrentBundle());

        // Passing this as the observer makes state changes arrive through update.
        rd = new RemoteDevice(datalink, translatorFactory, this);
        connectionServer.setText(rd.getDefaultServer());
    }

    @FXML
    public void initialize() {
        // True only for a valid license of the PRIVIDEX edition; it gates whether the server field
        // is shown.
        BooleanBinding prividexLicense = Bindings.createBooleanBinding(() -> {
            return (license != null) && (SonEdition.PRIVIDEX.equals(license.getEdition()) &&
                    license.getStatus() == SonLicenseStatus.VALID);
        });
        Bindings.createBooleanBinding(() -> {
            return (license != null && license.getStatus() == SonLicenseStatus.VALID);
        });
        // Starts from rd's state, or false if rd does not exist yet. The listener is added
        // afterwards, so this initial value does not fire it, and Disconnect is disabled
        // explicitly below.
        serverConnected = new SimpleBooleanProperty(rd != null ? rd.getConnected() : false);
        serverConnected.addListener((observable, oldVal, newVal) -> {
            LOG.debug("change connection status: " + newVal);
            connectButton.setDisable(newVal);
            disconnectButton.setDisable(!newVal);
        });
        // The PIN control is composite; the length limit and the tooltip go on its first inner
        // text field.
        setTextLimit(connectionPin.getTextField(0), MAX_CHARS_PIN);

        setHoverMessage(connectionPin.getTextField(0), translator.getString(HOVER_PIN));
        setHoverMessage(connectionId, translator.getString(HOVER_ID));
        disconnectButton.setDisable(true);
        // Closing from the window frame goes through onCloseClicked, so the session is disabled
        // before the window closes.
        setOnCloseRequest(event -> onCloseClicked());

        // With setManaged(false), the server label and field take no part in layout unless the
        // edition is PRIVIDEX and the license is valid.
        enableUIForPrividexLic(prividexLicense.getValue());
    }

    private void enableUIForPrividexLic(Boolean prividexLic) {
        connectionServerLbl.setManaged(prividexLic);
        connectionServer.setManaged(prividexLic);
        
    }

    @FXML
    public void onConnectClicked() {
    	// PIN and server are trimmed before use, for example " 1234 " is sent as "1234"; whatever
    	// enableRemoteConnection returns is shown as the connection ID.
    	connectionId.setText(rd.enableRemoteConnection(connectionPin.getPassword().trim(), connectionServer.getText().trim()));
        updateStatus();
    }

    @FXML
    public void onDisconnectClicked() {
        if (rd != null)
            rd.disableRemoteConnection();
        updateStatus();
    }

    @FXML
    public void onCloseClicked() {
        Window window = getScene().getWindow();
        // Any exception while disabling is logged, so the window still closes.
        try {
            if (rd != null)
                rd.disableRemoteConnection();
        }
        catch (Exception e) {
            LOG.error("Error while disabling remote connection", e);
        }
        if (window instanceof Stage)
            ((Stage) window).close();
    }

    private void updateStatus() {
    	// Setting the property fires the button listener only when the value actually changes.
    	serverConnected.setValue(rd != null ? rd.getConnected() : false);
        if (rd != null && rd.getConnected()) {
            connectionStatus.setTextFill(Color.GREEN);
            connectionStatus.setText(translator.getString(REMOTE_CONNECTED));
        } else {
            connectionStatus.setTextFill(Color.RED);
            connectionStatus.setText(translator.getString(REMOTE_DISCONNECTED));
            // When not connected, the activity label is also reset to the REMOTE_DISCONNECTED text
            // in orange.
            updateRemoteActivityText(RemoteMbssDeviceEndPoint.State.REMOTE_DISCONNECTED);
        }
    }


    /**
     * Runs after each typed key and cuts the text back to the limit, for example a 17th character
     * is dropped so the first 16 remain.
     */
    private static void setTextLimit(final TextField textField, final int length) {
        textField.setOnKeyTyped(new EventHandler<KeyEvent>() {
            @Override
            public void handle(final KeyEvent event) {
                final String string = textField.getText();
                if (string.length() > length) {
                    textField.setText(string.substring(0, length));
                    textField.positionCaret(string.length());
                    
                }

            }
        });
    }

    private void setHoverMessage(final TextField textField, final String msg) {
        textField.setTooltip(new Tooltip(msg));
    }

    @Override
    public void update(java.util.Observable o, Object arg) {
        LOG.debug("update remote connection activity with state: " + (RemoteMbssDeviceEndPoint.State)arg);
    	Platform.runLater(() -> updateRemoteActivity((RemoteMbssDeviceEndPoint.State)arg));
    }

    private void updateRemoteActivity(RemoteMbssDeviceEndPoint.State state) {
        updateRemoteActivityText(state);
        updateStatus();
    }

    private void updateRemoteActivityText(RemoteMbssDeviceEndPoint.State state) {
    	// CLOSED clears the label. CONNECTING and DISCONNECTED show the REMOTE_DISCONNECTED
    	// wording in orange, and REMOTE_CONNECTED shows green; the other remote states show their
    	// own text in orange. A state not listed leaves the label unchanged.
    	switch(state) {
			case CLOSED:
				remoteActivity.setText("");
				break;
			case CONNECTING:
		        remoteActivity.setText(getTextForState(RemoteMbssDeviceEndPoint.State.REMOTE_DISCONNECTED));
		        remoteActivity.setTextFill(Color.ORANGE);
				break;
			case REMOTE_CONNECTED:
		        remoteActivity.setText(getTextForState(state));
		        remoteActivity.setTextFill(Color.GREEN);
				break;
			case REMOTE_CONNECTING:
			case REMOTE_DISCONNECTED:
			case REMOTE_DISCONNECTING:
		        remoteActivity.setText(getTextForState(state));
		        remoteActivity.setTextFill(Color.ORANGE);
				break;
			case DISCONNECTED:
		        remoteActivity.setText(getTextForState(RemoteMbssDeviceEndPoint.State.REMOTE_DISCONNECTED));
		        remoteActivity.setTextFill(Color.ORANGE);
				break;
    	}
           
    }

	private String getTextForState(RemoteMbssDeviceEndPoint.State state) {
		String newText;
		// The key is the state class's canonical name, a dot and the state's string; without a
		// translator the constant's name is shown.
		if (stateTranslator != null)
            newText = stateTranslator.getString(state.getClass().getCanonicalName() + "." + state.toString());
        else
            newText = state.name();
		
		return newText;
	}
    
}
