/*
 * Edits one device configuration record, held as a hex string, through a JavaFX form. The record
 * is fetched from the SuperlinkCDataConnection under CONFIGURATION_KEY, copied into the shared
 * buffer sb, and cut into fixed slices that fill text fields, quantified integers and a
 * network-type choice box. Each control has a listener that writes its value back into its own
 * slice of sb and publishes the whole string through moduleConfigString, which bindProperties ties
 * to the connection. Changes arriving on that property re-split the string into the controls.
 * activate runs first: it sets up the translator and loads the FXML, and initialize then reads the
 * record before wiring the listeners.
 */
package com.prividex.devices.slc.osgi.networks;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.TextFormatterUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecString;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.prog000.device.networks.NetworksContent;
import com.prividex.tasks.superlinkc.SuperlinkCNBIoTNetworkType;
import com.prividex.units.conversion.DurationUnit;
import com.prividex.units.conversion.PhysicalQuantity;

import java.util.Arrays;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declared disabled, so Declarative Services starts it only after it is enabled by the name given
 * here. Once enabled and its mandatory reference is met, it is activated at once rather than on
 * first use.
 */
@TranslationKey(SuperlinkCNetworks.FXML_FILE)
@Component(immediate = true, enabled = false, name = "SuperlinkCNetworks")
public class SuperlinkCNetworks extends AnchorPane implements NetworksContent {
	static final String FXML_FILE 			= "com/prividex/devices/slc/osgi/networks/views/SuperlinkCNetworks.fxml";
	
	@TranslationKey("Networks")
	private static final String NETWORKS_KEY = "key.networks";
	
	protected static final Logger LOG = LoggerFactory.getLogger(SuperlinkCNetworks.class);
	
	/**
	 * Offsets count hex characters, not bytes, so each *_BYTES value is half its *_LEN. Each
	 * field's START equals the previous END, so the slices tile the string from 0 to 282 with no
	 * gaps. The record holds 168 bytes (as SuperlinkCEncoder writes it); the bytes after the PIN
	 * are kept as read.
	 */
	private static final int ADDRESS_START		= 0;
	/**
	 * Address slice: 128 hex characters, so ADDRESS_BYTES is 64. It is read as text, with trailing
	 * zero bytes trimmed.
	 */
	private static final int ADDRESS_END		= 128;
	private static final int ADDRESS_LEN		= 128;
	private static final int ADDRESS_BYTES		= ADDRESS_LEN / 2;
	
	/**
	 * Two bytes, read and written through codecC, with the byte order reversed on both sides.
	 */
	private static final int PORT_START			= 128;
	private static final int PORT_END			= 132;
	private static final int PORT_LEN			= 4;
	private static final int PORT_BYTES			= PORT_LEN / 2;
	
	private static final int MMC_START			= 132;
	private static final int MMC_END			= 136;
	private static final int MMC_LEN			= 4;
	private static final int MMC_BYTES			= MMC_LEN / 2;
	
	/**
	 * One-byte fields such as this are parsed straight from two hex characters without codecC, so
	 * "1A" gives 26.
	 */
	private static final int MNC_START			= 136;
	private static final int MNC_END			= 138;
	private static final int MNC_LEN			= 2;
	private static final int MNC_BYTES			= MNC_LEN / 2;
	
	private static final int PREF_BAND_IOT_START		= 138;
	private static final int PREF_BAND_IOT_END			= 140;
	private static final int PREF_BAND_IOT_LEN			= 2;
	private static final int PREF_BAND_IOT_BYTES		= PREF_BAND_IOT_LEN / 2;
	
	private static final int PREF_BAND_CATM_START		= 140;
	private static final int PREF_BAND_CATM_END			= 142;
	private static final int PREF_BAND_CATM_LEN			= 2;
	private static final int PREF_BAND_CATM_BYTES		= PREF_BAND_CATM_LEN / 2;
	
	private static final int NW_TYPE_START		= 142;
	private static final int NW_TYPE_END		= 144;
	private static final int NW_TYPE_LEN		= 2;
	private static final int NW_TYPE_BYTES		= NW_TYPE_LEN / 2;
	
	/**
	 * APN slice: 128 characters, or 64 bytes, handled exactly like the address.
	 */
	private static final int APN_START			= 144;
	private static final int APN_END			= 272;
	private static final int APN_LEN			= 128;
	private static final int APN_BYTES			= APN_LEN / 2;
	
	/**
	 * This byte counts steps of 30 seconds, so "04" is shown as 120 seconds.
	 */
	private static final int CONN_TIMEOUT_START			= 272;
	private static final int CONN_TIMEOUT_END			= 274;
	private static final int CONN_TIMEOUT_LEN			= 2;
	private static final int CONN_TIMEOUT_BYTES			= CONN_TIMEOUT_LEN / 2;
	
	private static final int COMISSIONING_TIMEOUT_START			= 274;
	private static final int COMISSIONING_TIMEOUT_END			= 276;
	private static final int COMISSIONING_TIMEOUT_LEN			= 2;
	private static final int COMISSIONING_TIMEOUT_BYTES			= COMISSIONING_TIMEOUT_LEN / 2;
	
	/**
	 * Three bytes, coded through codecC like the port.
	 */
	private static final int PIN1_START			= 276;
	private static final int PIN1_END			= 282;
	private static final int PIN1_LEN			= 6;
	private static final int PIN1_BYTES			= PIN1_LEN / 2;
	
	/**
	 * Name and suffix join into "DeviceSpecificValue4-1-0-0-0", the key used both to fetch the
	 * record and to bind moduleConfigString.
	 */
	private final String CONFIGURATION_REC_NAME		= "DeviceSpecificValue4";
	private final String CONFIGURATION_SUFFIX 		= "-1-0-0-0";
	private final String CONFIGURATION_KEY 			= CONFIGURATION_REC_NAME + CONFIGURATION_SUFFIX;

	/**
	 * Mandatory and static, so the component is not activated until a connection is bound. If the
	 * connection goes away, the component is re-created rather than rebound, so myConn is set
	 * whenever activate and the methods it leads to run.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	private SuperlinkCDataConnection myConn;
	
	/**
	 * Injected by FXML by matching fx:id, so these names must match the view file.
	 */
	@FXML
	TextField tfSonexaAddress;
	@FXML
	QuantifiedInteger qiSonexaPort;
	@FXML
	QuantifiedInteger qiConnectionTimeout;
	@FXML
	QuantifiedInteger qiComissionTimeout;
	@FXML
	TextField tfApn;
	@FXML
	ChoiceBox<SuperlinkCNBIoTNetworkType> cbNbioNwType;
	
	@FXML
	QuantifiedInteger qiOpSelMmc;
	@FXML
	QuantifiedInteger qiOpSelMnc;
	@FXML
	QuantifiedInteger qiPrefBandNbiot;
	@FXML
	QuantifiedInteger qiPrefBandCatm;
	@FXML
	QuantifiedInteger qiPin1;
	
	final String APN_PLACEHOLDER 	= "aaa";
	/**
	 * Requires at least two characters, starting and ending with a letter or digit, with hyphens
	 * and dots allowed only inside: "a.b" matches, while "a" and "a-" do not.
	 */
	public static final String APN_FORMAT_REGEX = "^[A-Za-z0-9]+[A-Za-z0-9-.]*[A-Za-z0-9]+$";
	
	/**
	 * Set in activate and used later by pairBaud to build the enum converter, so it must be set
	 * before initialize runs.
	 */
	TranslatorFactoryService translatorFactory;
	
	private Translator translator;
	private CodecC codecC = new CodecC();
	private CodecString codecStr = new CodecString();
	/**
	 * Working copy of the record's hex string, shared by every listener. Each listener returns
	 * early while it is empty.
	 */
	private StringBuffer sb = new StringBuffer();
	/**
	 * Starts at 0, so without a record the choice box shows the type that maps from 0.
	 */
	private QuantifiedIntegerProperty nwType = new QuantifiedIntegerProperty(0);
	/**
	 * Bound to the connection record and published on every edit; it carries an upper-case copy of
	 * sb.
	 */
	private StringProperty moduleConfigString = new SimpleStringProperty();
	
	
	@Activate
	public void activate(ComponentContext ctx) {
		LOG.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
		// The translator is fetched only once, so a repeated activate reuses it. It must exist
		// before loadFxml because its bundle is passed there.
		if (translator == null) {
			translatorFactory = FxUtils.getTranslatorService(this);
			translator = translatorFactory.getTranslator(SuperlinkCNetworks.class);
		}
		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}
	
	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		// When the record has not been loaded yet, the string stays empty. Edits made before a
		// value arrives are not written into the buffer.
		setInitialValues();
		// Order matters. Values are loaded before the write-back listeners exist, so loading does
		// not write anything back. pairBaud comes after, so the choice box starts from the loaded
		// network type.
		bindProperties();
		pairBaud(cbNbioNwType, nwType);
		
		tfApn.setTextFormatter(TextFormatterUtils.getAPNFormatter(APN_FORMAT_REGEX, APN_PLACEHOLDER));
		
		// Controls hold seconds, which matches the ×30 conversion on read and the ÷30 conversion
		// on write.
		qiConnectionTimeout.setPhysicalUnit((PhysicalQuantity) DurationUnit.SECONDS);
		qiComissionTimeout.setPhysicalUnit((PhysicalQuantity) DurationUnit.SECONDS);
	}

	/**
	 * With no record, the controls and sb are left untouched, so an empty sb keeps every write
	 * listener idle.
	 */
	private void setInitialValues() {
		LOG.info("Set initial values");

		IMbusRecord idRec = myConn.getRecord(CONFIGURATION_KEY);
		if (idRec != null) {
			LOG.info("Set config to " + idRec.getValueAsString());
			moduleConfigString.set(idRec.getValueAsString());

			// Clearing sb first ensures no earlier content survives past the new string's length.
			sb.setLength(0);
			sb.append(idRec.getValueAsString());
			
			LOG.debug("Set sonexa address to {} based on {}", codecStr.decode(extractString(sb, ADDRESS_START, ADDRESS_END)), sb.substring(ADDRESS_START, ADDRESS_END));
			tfSonexaAddress.setText(codecStr.decode(extractString(sb, ADDRESS_START, ADDRESS_END)));
			LOG.debug("Set port to {} based on {}", codecC.decode(extractInt(sb, PORT_START, PORT_END)).intValue(), sb.substring(PORT_START, PORT_END));
			qiSonexaPort.setValue(codecC.decode(extractInt(sb, PORT_START, PORT_END)).intValue());
			LOG.debug("Set MMC to {} based on {}", codecC.decode(extractInt(sb, MMC_START, MMC_END)).intValue(), sb.substring(MMC_START, MMC_END));
			qiOpSelMmc.setValue(codecC.decode(extractInt(sb, MMC_START, MMC_END)).intValue());
			LOG.debug("Set MNC to {} based on {}", Integer.parseInt(sb.substring(MNC_START, MNC_END), 16), sb.substring(MNC_START, MNC_END));
			qiOpSelMnc.setValue(Integer.parseInt(sb.substring(MNC_START, MNC_END), 16));
			LOG.debug("Set NB-IoT band to {} based on {}", Integer.parseInt(sb.substring(PREF_BAND_IOT_START, PREF_BAND_IOT_END), 16), sb.substring(PREF_BAND_IOT_START, PREF_BAND_IOT_END));
			qiPrefBandNbiot.setValue(Integer.parseInt(sb.substring(PREF_BAND_IOT_START, PREF_BAND_IOT_END), 16));
			LOG.debug("Set CATM band to {} based on {}", Integer.parseInt(sb.substring(PREF_BAND_CATM_START, PREF_BAND_CATM_END), 16), sb.substring(PREF_BAND_CATM_START, PREF_BAND_CATM_END));
			qiPrefBandCatm.setValue(Integer.parseInt(sb.substring(PREF_BAND_CATM_START, PREF_BAND_CATM_END), 16));
			LOG.debug("Set nw type to {} based on {}", Integer.parseInt(sb.substring(NW_TYPE_START, NW_TYPE_END), 16), sb.substring(NW_TYPE_START, NW_TYPE_END));
			nwType.set(Integer.parseInt(sb.substring(NW_TYPE_START, NW_TYPE_END), 16));
			LOG.debug("Set APN to {} based on {}", codecStr.decode(extractString(sb, APN_START, APN_END)), sb.substring(APN_START, APN_END));
			tfApn.setText(codecStr.decode(extractString(sb, APN_START, APN_END)));
			LOG.debug("Set connection timeout to {} based on {}", Integer.parseInt(sb.substring(CONN_TIMEOUT_START, CONN_TIMEOUT_END), 16), sb.substring(CONN_TIMEOUT_START, CONN_TIMEOUT_END));
			// The stored step count is multiplied by 30: 0x04 gives 4 × 30 = 120 seconds.
			qiConnectionTimeout.setValue(Integer.parseInt(sb.substring(CONN_TIMEOUT_START, CONN_TIMEOUT_END), 16) * 30);
			LOG.debug("Set comissioning timeout to {} based on {}", Integer.parseInt(sb.substring(COMISSIONING_TIMEOUT_START, COMISSIONING_TIMEOUT_END), 16), sb.substring(COMISSIONING_TIMEOUT_START, COMISSIONING_TIMEOUT_END));
			qiComissionTimeout.setValue(Integer.parseInt(sb.substring(COMISSIONING_TIMEOUT_START, COMISSIONING_TIMEOUT_END), 16) * 30);
			LOG.info("Set pin");
			qiPin1.setValue(codecC.decode(extractInt(sb, PIN1_START, PIN1_END)).intValue());
		}

	}

	private void bindProperties() {
	    LOG.info("Bind properties");
	    try {
		// A failed bind is printed, and the listeners below are still added, so the form keeps
		// working locally.
		myConn.bindProperty(moduleConfigString, this, Arrays.asList(CONFIGURATION_KEY));
	    } catch (IllegalAccessException e) {
		e.printStackTrace();
	    }

		// Setting controls here fires their write listeners, which rewrite their slices and set
		// this property again. JavaFX notifies change listeners only when the value actually
		// differs, so the echo stops once a slice comes back unchanged.
		moduleConfigString.addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// A disregarded device clears the record to null; the controls keep their values.
				if (newValue == null) return;
				// Replaces the buffer with the incoming string before any slice is read.
				sb.setLength(0);
				sb.append(newValue);
				tfSonexaAddress.setText(codecStr.decode(extractString(sb, ADDRESS_START, ADDRESS_END)));
				qiSonexaPort.setValue(codecC.decode(extractInt(sb, PORT_START, PORT_END)).intValue());
				qiOpSelMmc.setValue(codecC.decode(extractInt(sb, MMC_START, MMC_END)).intValue());
				qiOpSelMnc.setValue(Integer.parseInt(sb.substring(MNC_START, MNC_END), 16));
				qiPrefBandNbiot.setValue(Integer.parseInt(sb.substring(PREF_BAND_IOT_START, PREF_BAND_IOT_END), 16));
				qiPrefBandCatm.setValue(Integer.parseInt(sb.substring(PREF_BAND_CATM_START, PREF_BAND_CATM_END), 16));
				nwType.set(Integer.parseInt(sb.substring(NW_TYPE_START, NW_TYPE_END), 16));
				tfApn.setText(codecStr.decode(extractString(sb, APN_START, APN_END)));
				qiConnectionTimeout.setValue(Integer.parseInt(sb.substring(CONN_TIMEOUT_START, CONN_TIMEOUT_END), 16) * 30);
				qiComissionTimeout.setValue(Integer.parseInt(sb.substring(COMISSIONING_TIMEOUT_START, COMISSIONING_TIMEOUT_END), 16) * 30);
				qiPin1.setValue(codecC.decode(extractInt(sb, PIN1_START, PIN1_END)).intValue());
			}
		});
		
		
		// Zero characters used to pad the address and APN slices on the right up to their full
		// length.
		final String ZEROES = "0000000000000000000000000000000000000000000000000000000000000000"
				+ "0000000000000000000000000000000000000000000000000000000000000000";
		
		tfSonexaAddress.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// An empty sb means no record has been loaded, so nothing is published.
				if (sb.length() == 0) return;
				byte[] barray = codecStr.code(newValue, ADDRESS_BYTES);
				// Reversing here mirrors extractString, so a round trip gives back the text, apart
				// from trailing zero bytes that trim drops.
				ByteUtils.reverse(barray);
				String val = ByteUtils.toHexString(barray);
				// If the encoded hex is shorter than the slice, zero characters fill the rest, so
				// the slice width and all later offsets stay fixed.
				sb.replace(ADDRESS_START, ADDRESS_END, val + ZEROES.substring(0, ADDRESS_LEN - val.length()));
				LOG.info("Set config to " + sb.toString());
				// The property gets an upper-case copy, while sb keeps the case that toHexString
				// produced.
				moduleConfigString.setValue(sb.toString().toUpperCase());
			}
		});
		
		
		qiSonexaPort.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (sb.length() == 0) return;
				// Encodes to exactly PORT_BYTES bytes and reverses them, matching extractInt on
				// read.
				byte[] barray = codecC.code(newValue.longValue(), PORT_BYTES);
				ByteUtils.reverse(barray);
				sb.replace(PORT_START, PORT_END, ByteUtils.toHexString(barray));
				LOG.info("Set config to " + sb.toString());
				moduleConfigString.setValue(sb.toString().toUpperCase());
			}
		});
		qiOpSelMmc.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (sb.length() == 0) return;
				byte[] barray = codecC.code(newValue.longValue(), MMC_BYTES);
				ByteUtils.reverse(barray);
				sb.replace(MMC_START, MMC_END, ByteUtils.toHexString(barray));
				LOG.info("Set config to " + sb.toString());
				moduleConfigString.setValue(sb.toString().toUpperCase());
			}
		});
		qiOpSelMnc.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (sb.length() == 0) return;
				// Writes two upper-case hex digits, for example 5 becomes "05".
				sb.replace(MNC_START, MNC_END, String.format("%02X", newValue.intValue()));
				LOG.info("Set config to " + sb.toString());
				moduleConfigString.setValue(sb.toString().toUpperCase());
			}
		});
		qiPrefBandNbiot.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (sb.length() == 0) return;
				sb.replace(PREF_BAND_IOT_START, PREF_BAND_IOT_END, String.format("%02X", newValue.intValue()));
				LOG.info("Set config to " + sb.toString());
				moduleConfigString.setValue(sb.toString().toUpperCase());
			}
		});
		qiPrefBandCatm.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (sb.length() == 0) return;
				sb.replace(PREF_BAND_CATM_START, PREF_BAND_CATM_END, String.format("%02X", newValue.intValue()));
				LOG.info("Set config to " + sb.toString());
				moduleConfigString.setValue(sb.toString().toUpperCase());
			}
		});
		// Changed through the choice box via pairBaud, or by the record listener.
		nwType.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (sb.length() == 0) return;
				sb.replace(NW_TYPE_START, NW_TYPE_END, String.format("%02X", newValue.intValue()));
				LOG.info("Set config to " + sb.toString());
				moduleConfigString.setValue(sb.toString().toUpperCase());
			}
		});
		tfApn.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (sb.length() == 0) return;
				byte[] barray = codecStr.code(newValue, APN_BYTES);
				ByteUtils.reverse(barray);
				String val = ByteUtils.toHexString(barray);
				sb.replace(APN_START, APN_END, val + ZEROES.substring(0, APN_LEN - val.length()));
				LOG.info("Set config to " + sb.toString());
				moduleConfigString.setValue(sb.toString().toUpperCase());
			}
		});
		qiConnectionTimeout.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if(newValue != null){
					// stored in units of 30 seconds, rounded to nearest
					int cfgVal = (newValue.intValue() + 15) / 30;
					if (sb.length() == 0) return;
					sb.replace(CONN_TIMEOUT_START, CONN_TIMEOUT_END, String.format("%02X", cfgVal));
					LOG.info("Set config to " + sb.toString());
					moduleConfigString.setValue(sb.toString().toUpperCase());
				}
			}
		});
		qiComissionTimeout.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if(newValue != null){
					// Same 30-second rounding as the connection timeout.
					int cfgVal = (newValue.intValue() + 15) / 30;
					if (sb.length() == 0) return;
					sb.replace(COMISSIONING_TIMEOUT_START, COMISSIONING_TIMEOUT_END, String.format("%02X", cfgVal));
					LOG.info("Set config to " + sb.toString());
					moduleConfigString.setValue(sb.toString().toUpperCase());
				}
			}
		});
		qiPin1.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (sb.length() == 0) return;
				// Three bytes, reversed so that extractInt restores codecC's order on read.
				byte[] barray = codecC.code(newValue.longValue(), PIN1_BYTES);
				ByteUtils.reverse(barray);
				sb.replace(PIN1_START, PIN1_END, ByteUtils.toHexString(barray));
				LOG.info("Set config to " + sb.toString());
				moduleConfigString.setValue(sb.toString().toUpperCase());
			}
		});
		
		
	}
	
	/**
	 * Keeps the choice box and the integer property in step in both directions, mapping through
	 * the enum's integer values.
	 */
	protected void pairBaud(ChoiceBox<SuperlinkCNBIoTNetworkType> baud, final IntegerProperty baudProperty) {
		baud.setItems(FXCollections.observableArrayList(SuperlinkCNBIoTNetworkType.values()));
		baud.setConverter(EnumUtils.getConverter(translatorFactory, SuperlinkCNBIoTNetworkType.class));
		// Starts from the property's current value, which initialize has already loaded.
		baud.setValue(SuperlinkCNBIoTNetworkType.fromIntegerValue(baudProperty.intValue()));
		baud.valueProperty().addListener(new ChangeListener<SuperlinkCNBIoTNetworkType>() {
			@Override
			public void changed(ObservableValue<? extends SuperlinkCNBIoTNetworkType> observable, SuperlinkCNBIoTNetworkType oldValue, SuperlinkCNBIoTNetworkType newValue) {
				// A choice change sets the property, whose listener in bindProperties writes the
				// NW_TYPE slice.
				baudProperty.setValue(newValue.getIntegerValue());
			}
		});
		baudProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// The resulting choice event sets the property back. That stops there when
				// getIntegerValue returns the number it was built from, since an unchanged value
				// fires no event.
				baud.setValue(SuperlinkCNBIoTNetworkType.fromIntegerValue(newValue.intValue()));
			}
		});
			
	}
	
	/**
	 * Hex is turned into bytes, trailing zero bytes are trimmed, and the rest is reversed for
	 * codecStr. For example, "41420000" becomes {41,42,00,00}, then {41,42}, then {42,41}.
	 */
	private final byte[] extractString(StringBuffer buffer, int indexStart, int indexEnd) {
		byte[] tmp = ByteUtils.fromHexString(buffer.substring(indexStart, indexEnd));
		tmp = trim(tmp);
		ByteUtils.reverse(tmp);
		return tmp;
	}
	
	/**
	 * No trim here, so the full field width reaches codecC, only reversed.
	 */
	private final byte[] extractInt(StringBuffer buffer, int indexStart, int indexEnd) {
		byte[] tmp = ByteUtils.fromHexString(buffer.substring(indexStart, indexEnd));
		ByteUtils.reverse(tmp);
		return tmp;
	}
	
	/**
	 * Drops trailing zero bytes: {07,00,00} becomes {07}. An all-zero or empty array gives an
	 * empty one.
	 */
	static final byte[] trim(byte[] bytes) {
		int i = bytes.length - 1;
		while (i >= 0 && bytes[i] == 0) {
			--i;
		}
		// i ends on the last non-zero byte, or at -1, so i + 1 is the count kept.
		return Arrays.copyOf(bytes, i + 1);
	}

	@Override
	public String getName() {
		// Before activate sets the translator, the raw key is returned instead of translated text.
		if (translator != null) {
			return translator.getString(NETWORKS_KEY);
		}
		return NETWORKS_KEY;
	}

	@Override
	public Node getContent() {
		// The pane itself is the content, since its FXML is loaded into this instance.
		return this;
	}

	@Override
	public int getWeight() {
		return 11000;
	}

}
