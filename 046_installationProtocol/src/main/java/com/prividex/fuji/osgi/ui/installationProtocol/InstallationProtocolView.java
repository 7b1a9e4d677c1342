/*
 * Declarative Services component that is also a JavaFX pane holding the installation-protocol
 * form, and that hands the form's actions to a presenter. Listeners copy every edit into one
 * shared UserInfo, which the presenter passes to the interactor for loading, saving and export.
 * Configuration values land in plain fields in modified(); getContent() copies them into the
 * controls, and saveConfig() writes the controls back through ConfigurationAdmin under the same
 * PID. activate() must run before getContent() or any handler, because it loads the FXML that
 * creates the controls and builds the presenter.
 */
package com.prividex.fuji.osgi.ui.installationProtocol;

import com.prividex.fuji.osgi.intallation.api.InstallationProtocolUiService;
import com.prividex.fuji.osgi.intallation.api.entities.UserInfo;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.installationProtocol.screen.InstallationProtocolContent;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Dictionary;
import java.util.Hashtable;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * With the OPTIONAL policy the component activates without stored configuration, and the
 * annotation defaults of IntallationProtocolConfiguration then supply every value.
 */
@Component(configurationPid = "com.prividex.fuji.osgi.ui.installationProtocol.IntallationProtocolConfiguration" , 
			configurationPolicy = ConfigurationPolicy.OPTIONAL, immediate = true)
@Designate(ocd = IntallationProtocolConfiguration.class)
@TranslationKey(value = "com/prividex/fuji/osgi/ui/installationProtocol/views/InstallationProtocolView.fxml")
public class InstallationProtocolView extends AnchorPane implements InstallationProtocolContent {
    
	protected static final Logger logs = LoggerFactory.getLogger(InstallationProtocolView.class);
	
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ConfigurationAdmin configAdmin;
    
    private InstallationProtocolPresenter presenter;
    /**
     * Used both to parse the configured date in modified() and to write it in saveConfig(), so
     * both directions stay in step. MMMM is the full month name in the default locale, so a stored
     * date written under one locale may not parse under another.
     */
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MMMM yyyy");
    @TranslationKey("PDF File")
    private static final String pdfFileString = "key.pdfFile";
    @TranslationKey("Choose Template")
    private static final String chooseTemplateString = "key.chooseTemplate";
    @TranslationKey("Choose Cover Page")
    private static final String chooseCoverString = "key.chooseCoverPage";
    /**
     * Returned by getName() when the translator factory gives no translator.
     */
    private static final String DEFAULT_INSTALLATION_PROTOCOL_NAME = "Installation Protocol";
	@TranslationKey("Installation Protocol")
	private static final String KEY_INSTALLATION_PROTOCOL = "key.installationprotocol";
    
    @FXML private DatePicker datePicker;
    @FXML private TextField installerTextField;
    @FXML private TextField adressTextField1;
    @FXML private TextField customerTextField;
    @FXML private TextField zipTextField;
    @FXML private TextField cityTextField;
    @FXML private TextArea commetsTextArea;

    @FXML private TextField pdfCoverTextField;
    @FXML private TextField pdfTemplateTextField;
    @FXML private ColorPicker colorPicker;
    @FXML private Spinner<Integer> nrHistRecords;
    @FXML private Button exportPDFButton;
    
    /**
     * Shared record that the control listeners fill. setUserInfo() can replace it, and because the
     * listeners read this field at event time, they then write into the new object.
     */
    private UserInfo userInfo = new UserInfo();
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private InstallationProtocolUiService installService;
    
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorFactory;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private MBusDataService dataSrv;
	
	/**
	 * Values taken from configuration in modified(); they reach the controls only when
	 * getContent() runs.
	 */
	String customer;
	String address;
	String zipCode;
	String city;
	String comments;
	String installer;
	int numberOfHistoryRecords;
	String pdfCover;
	String pdfTemplate;
	LocalDate date;
	/**
	 * Set from configuration or from the interactor's save-directory property, and read by
	 * saveConfig() through getAbsolutePath(), so it must be non-null before any save. An empty
	 * configured path gives new File(""), whose absolute path is the working directory.
	 */
	File saveDirecotryFile;
	String fileName;
	
	
    @Activate
    public void activate(ComponentContext ctx, IntallationProtocolConfiguration properties) {
    	//properties are used as default values
    	logs.info("Activated component "+ctx.getProperties().get("component.id"));
		// The translator's bundle is used while loading the FXML, which injects the @FXML controls
		// that every later step here uses.
		Translator translator = translatorFactory.getTranslator(InstallationProtocolView.class);
		FxUtils.loadFxml(this, translator.getCurrentBundle());
		presenter = new InstallationProtocolPresenter(this, installService.getInteractor());
		// Each change of the interactor's save directory is stored and persisted at once, so the
		// configuration follows directory choices made elsewhere.
		presenter.getProtocolSaveDirectoryFileProperty().addListener(new ChangeListener<File>() {

			@Override
			public void changed(ObservableValue<? extends File> observable, File oldValue, File newValue) {
				saveDirecotryFile = newValue;
				saveConfig();
			}
		});
		// The date and device name are set before modified() runs; a configured date only reaches
		// userInfo later, through the date picker listener when getContent() fills the picker.
		userInfo.setInstallationDate(LocalDate.now());
    	userInfo.setDeviceName(translator.getString(KEY_INSTALLATION_PROTOCOL));
    	// Listeners are attached before the colour is set, so setting ORANGE fires the colour
    	// listener and stores "#FFA500" in userInfo.
    	addUIElementsListener();
    	colorPicker.setValue(Color.ORANGE);
    	// Applies the activation configuration to the plain fields only; the controls show it once
    	// getContent() is called.
    	modified(properties);
    	// The PDF export button stays disabled unless the interactor reports PDF export.
    	exportPDFButton.setDisable(!installService.getInteractor().hasPdfExport());
    }
    
    /**
     * A string value is copied only when non-null, so a missing one keeps the previous value. The
     * history record count is copied every time.
     */
    @Modified
    public void modified(IntallationProtocolConfiguration properties) {
    	logs.info("Modified IntallationProtocolConfiguration");
    	if(properties != null) {
			if(properties.customer() != null) {
				this.customer = properties.customer();
			}
			if(properties.address() != null) {
				this.address = properties.address();
			}
			if(properties.city() != null) {
				this.city = properties.city();
			}
			if(properties.comments() != null) {
				this.comments = properties.comments();
			}
			if(properties.installer() != null) {
				this.installer = properties.installer();
			}
			this.numberOfHistoryRecords = properties.numberOfHistoryRecords();
			if(properties.pdfCover() != null) {
				this.pdfCover = properties.pdfCover();
			}
			if(properties.pdfTemplate() != null) {
				this.pdfTemplate = properties.pdfTemplate();
			}
			if(properties.zipCode() != null) {
				this.zipCode = properties.zipCode();
			}
			// An empty date is skipped because parsing it would throw; a non-empty value must
			// match the formatter pattern.
			if(properties.date() != null && !properties.date().isEmpty()) {
				this.date = LocalDate.parse(properties.date(),formatter);
			}
			if(properties.saveDirectoryUrl() != null) {
				this.saveDirecotryFile = new File(properties.saveDirectoryUrl());
			}
			if(properties.saveFileName() != null) {
				this.fileName = properties.saveFileName();
			}
		}
    }
    /**
     * Hands the current record to the presenter and then persists the form as configuration.
     */
    @FXML
    public void saveUserInfo(ActionEvent event) {
    	presenter.saveUserInfo(userInfo);
    	saveConfig();
    }
    @FXML
    public void loadUserInfo(ActionEvent event) {
    	presenter.loadUserInfo();
    }
    /**
     * Writes through the presenter's saveXml path into the current save directory, then persists
     * the form.
     */
    @FXML
    public void saveProtocol(ActionEvent event) {
    	presenter.saveXml(userInfo,saveDirecotryFile);
    	saveConfig();
    }
    
    /**
     * Same flow as saveProtocol but through savePDF; the button is disabled when the interactor
     * has no PDF export.
     */
    @FXML
    public void exportPDF(ActionEvent event) {
    	presenter.savePDF(userInfo,saveDirecotryFile);
    	saveConfig();
    }
    
    /**
     * A cancelled dialog returns null and leaves everything unchanged. A chosen file's absolute
     * path goes both into userInfo and into the text field, and saveConfig() later stores the
     * field's text.
     */
    @FXML
    public void browsePDFTemplate(ActionEvent event) {
    	FileChooser fileChooser = new FileChooser();
		
		//Set extension filter
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(pdfFileString, "*.pdf");
		fileChooser.setTitle(chooseTemplateString);
		fileChooser.getExtensionFilters().add(extFilter);
		
		//Show open file dialog
		File selectedFile = fileChooser.showOpenDialog(null);
		if(selectedFile != null){
			userInfo.setTemplatePDFPath(selectedFile.getAbsolutePath());
			pdfTemplateTextField.setEditable(true);
	        pdfTemplateTextField.setText(selectedFile.getAbsolutePath());
	        pdfTemplateTextField.layout();
		}
    }
    /**
     * Same flow as browsePDFTemplate, but the path is stored as the cover page.
     */
    @FXML
    public void browsePDFCoverPage(ActionEvent event) {
    	FileChooser fileChooser = new FileChooser();
		
		//Set extension filter
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(pdfFileString, "*.pdf");
		fileChooser.setTitle(chooseCoverString);
		fileChooser.getExtensionFilters().add(extFilter);
		
		//Show open file dialog
		File selectedFile = fileChooser.showOpenDialog(null);
		if(selectedFile != null){
			userInfo.setCoverPagePath(selectedFile.getAbsolutePath());
			pdfCoverTextField.setEditable(true);
	        pdfCoverTextField.setText(selectedFile.getAbsolutePath());
	        pdfCoverTextField.layout();
		}
    }
    

	/**
	 * The translator is looked up on each call, and the fixed English name is used when the
	 * factory returns null.
	 */
	@Override
	public String getName() {
		Translator translator = translatorFactory.getTranslator(this.getClass());
		return (translator == null) ? DEFAULT_INSTALLATION_PROTOCOL_NAME : translator.getString(KEY_INSTALLATION_PROTOCOL);
	}

	/**
	 * Fills the controls from the configuration fields. Since the listeners are already attached,
	 * each setText or setValue also updates userInfo. Cover, template and file name are then set
	 * on userInfo directly, and the pane itself is returned as the content.
	 */
	@Override
	public Node getContent() {
		installerTextField.setText(installer);
    	customerTextField.setText(customer);
    	adressTextField1.setText(address);
    	cityTextField.setText(city);
    	commetsTextArea.setText(comments);
    	// The spinner gets its value factory in addUIElementsListener(), so it is only set when
    	// both the spinner and the factory exist.
    	if(nrHistRecords != null && nrHistRecords.getValueFactory() != null) {
            nrHistRecords.getValueFactory().setValue(numberOfHistoryRecords);
    	}
    	pdfCoverTextField.setText(pdfCover);
    	pdfTemplateTextField.setText(pdfTemplate);
    	zipTextField.setText(zipCode);
    	datePicker.setValue(date);
    	userInfo.setCoverPagePath(pdfCover);
    	userInfo.setTemplatePDFPath(pdfTemplate);
    	userInfo.setFileName(fileName);
		return this;
	}

	@Override
	public int getWeight() {
		return 23;
	}

	/**
	 * The listeners fire while these controls are filled and write into the old userInfo object;
	 * the loaded object is only swapped in at the end, so its own values are kept. The history
	 * count and file name go into fields only, so the spinner shows that count on the next
	 * getContent().
	 */
	public void setUserInfo(UserInfo userInfo) {
        installerTextField.textProperty().setValue(userInfo.getInstaller());
        adressTextField1.textProperty().setValue(userInfo.getAddressDetails1());
        cityTextField.textProperty().setValue(userInfo.getAddressCity());
        zipTextField.textProperty().setValue(userInfo.getAddressZipCode());
        commetsTextArea.textProperty().setValue(userInfo.getComments());
        LocalDate localDate = userInfo.getInstallationDate();
		datePicker.valueProperty().setValue(localDate);
        customerTextField.textProperty().setValue(userInfo.getCustomerName());
        this.numberOfHistoryRecords = userInfo.getNrOfHistRecords();
        this.fileName = userInfo.getFileName();
        this.userInfo = userInfo;
	}
	
	/**
	 * Each listener mirrors one control into the matching userInfo property, so the record follows
	 * edits without any explicit save step.
	 */
	private void addUIElementsListener() {
		installerTextField.textProperty().addListener((obs, oldVal, newVal) -> {
        	userInfo.setInstaller(newVal);
        });
		adressTextField1.textProperty().addListener((obs, oldVal, newVal) -> {
            userInfo.setAddressDetails1(newVal);
        });
		cityTextField.textProperty().addListener((obs, oldVal, newVal) -> {
            userInfo.setAddressCity(newVal);
        });
		zipTextField.textProperty().addListener((obs, oldVal, newVal) -> {
            userInfo.setAddressZipCode(newVal);
        });
		commetsTextArea.textProperty().addListener((obs, oldVal, newVal) -> {
            userInfo.setComments(newVal);
        });
		datePicker.valueProperty().addListener((obs, oldVal, newVal) -> {
            userInfo.setInstallationDate(newVal);
        });
		customerTextField.textProperty().addListener((obs, oldVal, newVal) -> {
            userInfo.setCustomerName(newVal);
        });
		if(nrHistRecords != null) {
            // The spinner accepts counts from 0 to 999.
            nrHistRecords.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,999));
			nrHistRecords.valueProperty().addListener((obs, oldVal, newVal) -> {
				userInfo.setNrOfHistRecords(newVal);
	        });
			
			// Typed editor text is pushed into the value factory on each change, so the value
			// follows typing without waiting for a commit.
			nrHistRecords.getEditor().textProperty().addListener((obs, oldVal, newVal) -> {
				if(newVal != null) {
					nrHistRecords.getValueFactory().setValue(new Integer((newVal)));
				}
			});
		}
		// The colour is stored in userInfo as an uppercase "#RRGGBB" string, without alpha.
		colorPicker.valueProperty().addListener((obs, oldVal, newVal) -> {
			userInfo.setColor(toHexString(colorPicker.getValue()));
	    });
	}
	
	/**
	 * Null control texts become empty strings because a Hashtable rejects null values. The spinner
	 * value and date are only added when present, for the same reason. The dates use the same
	 * formatter that modified() parses with.
	 */
	private void saveConfig() {
		Dictionary<String, Object> props = new Hashtable<>();
		props.put("installer", installerTextField.getText() != null ? installerTextField.getText() : "");
		props.put("address", adressTextField1.getText() != null ? adressTextField1.getText() : "");
		props.put("customer", customerTextField.getText() != null ? customerTextField.getText() : "");
		props.put("zipCode", zipTextField.getText() != null ? zipTextField.getText() : "");
		props.put("city", cityTextField.getText() != null ? cityTextField.getText() : "");
		props.put("comments", commetsTextArea.getText() != null ? commetsTextArea.getText() : "");
		props.put("pdfCover", pdfCoverTextField.getText() != null ? pdfCoverTextField.getText() : "");
		props.put("pdfTemplate", pdfTemplateTextField.getText() != null ? pdfTemplateTextField.getText() : "");
		props.put("saveDirectoryUrl", saveDirecotryFile.getAbsolutePath());
		props.put("saveFileName", fileName);
		if(nrHistRecords.getValue() != null) {
			props.put("numberOfHistoryRecords", nrHistRecords.getValue());
		}
		if(datePicker.getValue() != null) {
			props.put("date", datePicker.getValue().format(formatter));
		}
		try {
			// The PID equals the component's configurationPid, so update() leads Declarative
			// Services to call modified() with these values.
			Configuration config = configAdmin.getConfiguration("com.prividex.fuji.osgi.ui.installationProtocol.IntallationProtocolConfiguration", "?");
			// A configuration that has never been updated has null properties; its bundle location
			// is cleared before the first update.
			boolean isUnconfigured = config.getProperties() == null;
			if (isUnconfigured) {
			    config.setBundleLocation(null);
			}
			config.update(props);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scales a 0 to 1 colour channel to 0 to 255 and pads it to two hex digits. For example, 0.0
	 * gives "0" and then "00", and ORANGE's green channel, 165/255, gives round(165)=165, which is
	 * "a5".
	 */
	private String format(double val) {
        String in = Integer.toHexString((int) Math.round(val * 255));
        return in.length() == 1 ? "0" + in : in;
    }

    /**
     * For Color.ORANGE (1.0, 165/255, 0.0) this builds "ffa500", which is uppercased to "#FFA500".
     */
    private String toHexString(Color value) {
        return "#" + ((format(value.getRed()) + format(value.getGreen()) + format(value.getBlue())).toUpperCase());
    }
}
