/*
 * Shows or clears an RTC-sync warning on the device date/time UI for this meter model, based on
 * two sources. The first is a configuration record from the meter connection: a LoRa slot binder
 * picks the record key, the hex string is sliced, decoded with CodecC and mapped to a
 * LoRaWanRTCSync value. The second is the boolean property of an FxRtcSynchInfo service, watched
 * through a listener. Both sources write to the same UI warning, so whichever reports last decides
 * what is shown. The record is read and bound in activate if a key is already set, or in the slot
 * binder if the connection is already present.
 */
package com.prividex.fuji.osgi.ui.info.supercal731;

import com.prividex.fuji.osgi.datetimeservice.BaseDateTimeServiceController;
import com.prividex.fuji.osgi.datetimeservice.DateTimeService;
import com.prividex.fuji.osgi.datetimeservice.FxRtcSynchInfo;
import com.prividex.fuji.osgi.datetimeservice.FxTimeZoneService;
import com.prividex.fuji.osgi.hwmodule.supercal5.lora.Sc5LoraSlot1;
import com.prividex.fuji.osgi.hwmodule.supercal5.lora.Sc5LoraSlot2;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.datetime.DeviceDateTimeUI;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.lora.api.LoRaWanParameters;

import java.util.Arrays;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.osgi.service.component.propertytypes.ServiceRanking;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered under DateTimeService with the model-specific ranking, so a lookup that takes the
 * highest-ranked DateTimeService prefers it over lower-ranked ones.
 */
@Component(immediate=true, service=DateTimeService.class)
@ServiceRanking(DateTimeService.SERVICE_RANKING_MODEL_SPECIFIC)
public class Supercal731DateTimeServiceController<T extends DeviceDateTimeUI<?>> extends BaseDateTimeServiceController<T> implements DateTimeService<T> {

	private static final Logger LOG = LoggerFactory.getLogger(Supercal731DateTimeServiceController.class);
	
	@TranslationKey(value="Automatic RTC sync active in LoRa module")
	public static final String RTC_SYNCH_WARNING = "rtcsynchwarningkey";
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY,policy=ReferencePolicy.STATIC)
	private Supercal731DataConnection sc5Conn;
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY,policy=ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorFactory;
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY,policy=ReferencePolicy.STATIC)
	private ConfigurationAdmin configAdmin;

	private Translator translator;
	
	private FxRtcSynchInfo myRtcSynchInfo;
	
	private ChangeListener<Boolean> synchListener;
	
	/**
	 * Base record name; each LoRa slot binder appends its own suffix to form CONFIGURATION_KEY.
	 */
	protected final String CONFIGURATION_REC_NAME = "DeviceSpecificValue19";
	
	protected CodecC codecC = new CodecC();
	
	// Character range of the LoRa parameters within the hex configuration string
	private final Tuple<Integer,Integer> BYTES_LORAPARM = new Tuple<Integer,Integer>(74,78);
	
	/**
	 * Kept equal to the CONFIGURATION_KEY record by the connection binding; its listener re-parses
	 * each new non-null value.
	 */
	protected StringProperty moduleConfigString = new SimpleStringProperty();
	
	/**
	 * Stays null until a LoRa slot service binds, and while it is null, activate skips reading the
	 * record. If both slots bind, the later binder's suffix is the one kept.
	 */
	protected String CONFIGURATION_KEY;
	
	private boolean initialValueSet = false;
	
	@Override
	@Activate
	public void activate(ComponentContext context) {
		LOG.debug("activate ");
		// The base class needs the connection and ConfigurationAdmin before its own activate runs,
		// so these assignments must come first.
		super.myConn = sc5Conn;
		super.configAdmin = this.configAdmin;
		super.activate(context);
		if(CONFIGURATION_KEY!=null) {
			setInitialSynchValue();
			bindSc5Properties();
		}
	}

	/**
	 * The value must be longer than 78 characters, so the substring 74..78 in
	 * getStcSynchFromBuffer cannot run past the end. A UI must also be present, because the result
	 * is written to it.
	 */
	private void setInitialSynchValue() {
		IMbusRecord rec = sc5Conn.getRecord(CONFIGURATION_KEY);
		if(rec!=null) {
			if(rec.getValueAsString().length()>BYTES_LORAPARM.getRight() && !this.initialValueSet && getUI()!=null) {
				StringBuffer sb = new StringBuffer();
				sb.append(rec.getValueAsString());
				getStcSynchFromBuffer(sb);
			}
		}
	}
	
	/**
	 * sc5Conn keeps moduleConfigString in step with the record. This listener path has no length
	 * check, so a short value ends in the catch of getStcSynchFromBuffer.
	 */
	private void bindSc5Properties() {
		// Bind Module config string from Device
		try {
			this.sc5Conn.bindProperty(this.moduleConfigString, this,
					Arrays.asList(new String[] { this.CONFIGURATION_KEY }));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		this.moduleConfigString.addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue == null) return;
				
				if(!initialValueSet && getUI()!=null && CONFIGURATION_KEY!=null) {
					StringBuffer sb = new StringBuffer();
					sb.append(newValue);
					getStcSynchFromBuffer(sb);
				}
			}
		});
	}
	
	/**
	 * Takes the 4 hex characters at positions 74..77, which become 2 bytes (for example "0102"
	 * gives {0x01, 0x02}). These are decoded by CodecC to an int and then cast to short for
	 * LoRaWanRTCSync.fromParameters. Any exception, such as bad hex, is logged and leaves the
	 * warning as it was.
	 */
	private void getStcSynchFromBuffer(StringBuffer sb) {
		try {
			LOG.debug("buffer is {}",sb.toString());
			byte[] codecBBuffer = ByteUtils.fromHexString(sb.substring(BYTES_LORAPARM.getLeft(), BYTES_LORAPARM.getRight()));
			final int val = this.codecC.decode(codecBBuffer).intValue();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					LoRaWanParameters.LoRaWanRTCSync rtcSynch = LoRaWanParameters.LoRaWanRTCSync.fromParameters((short)val);
					if(LoRaWanParameters.LoRaWanRTCSync.AUTOMATIC_RTC.equals(rtcSynch)) {
						LOG.debug("Set setDeviceDateTimeUi");
						((DeviceDateTimeUI<?>) getUI()).setSynchWarning(translator.getString(RTC_SYNCH_WARNING));
					} else {
						LOG.debug("Clear setDeviceDateTimeUi");
						((DeviceDateTimeUI<?>) getUI()).setSynchWarning(null);
					}
				}
			};
			// JavaFX nodes may only be changed on the FX thread, so the update runs at once when
			// already there and is queued with runLater otherwise.
			if(Platform.isFxApplicationThread()) {
				r.run();
			} else {
				Platform.runLater(r);
			}
		} catch(Exception e) {
			LOG.error("Failed to set value to timeZone");
		}
	}
	
	/**
	 * Gets the translator, applies the current FxRtcSynchInfo state to the new UI, and then reads
	 * the configuration record if no initial value is marked as set.
	 */
	@Override
	public void setDeviceDateTimeUi(T myUI) {
		super.setDeviceDateTimeUi(myUI);
		LOG.debug("Set setDeviceDateTimeUi {}",myUI);
		translator = translatorFactory.getTranslator(Supercal731DateTimeServiceController.class);
		if(myUI!=null) {
			if(myRtcSynchInfo!=null) {
				if(myRtcSynchInfo.getRtcSynchActiveProperty().getValue()) {
					LOG.debug("Set setDeviceDateTimeUi");
					myUI.setSynchWarning(translator.getString(RTC_SYNCH_WARNING));
				} else {
					LOG.debug("Clear setDeviceDateTimeUi");
					myUI.setSynchWarning(null);
				}
			}
			if(!initialValueSet) {
				setInitialSynchValue();
			}
		}
	}

	/**
	 * Slot 1 uses suffix "-3-0-0-0". When the connection is already there, the record is read and
	 * bound at once; otherwise activate does it later.
	 */
	@Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY)
	public void setLoRaService1(Sc5LoraSlot1 s) {
		LOG.debug("Set lora at slot 1");
		this.CONFIGURATION_KEY = CONFIGURATION_REC_NAME + "-3-0-0-0";
		if (sc5Conn != null) {
			setInitialSynchValue();
			bindSc5Properties();
		}
	}

	@Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY)
	public void setLoRaService2(Sc5LoraSlot2 s) {
		LOG.debug("Set lora at slot 2");
		this.CONFIGURATION_KEY = CONFIGURATION_REC_NAME + "-5-0-0-0";
		if (sc5Conn != null) {
			setInitialSynchValue();
			bindSc5Properties();
		}
	}

	/**
	 * Unbinding either slot leaves CONFIGURATION_KEY and the existing property binding in place.
	 */
	public void unsetLoRaService1(Sc5LoraSlot1 s) {
	}

	public void unsetLoRaService2(Sc5LoraSlot2 s) {
	}
	
	/**
	 * The greedy dynamic policy lets a better-ranked FxRtcSynchInfo replace the current one
	 * without deactivation. The old listener is detached from the previous service's property, the
	 * new value is applied to the UI at once, and then a fresh listener follows later changes.
	 */
	@Reference(cardinality=ReferenceCardinality.MANDATORY,policy=ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY)
	public void setFxRtcSynchInfoService(FxRtcSynchInfo s) {
		LOG.debug("Set FxRtcSynchInfo {}, {}",s,s.getRtcSynchActiveProperty());
		LOG.debug("Set RtcSynchInfo comes from object {}",System.identityHashCode(s.getRtcSynchActiveProperty()));
		if(s!=null) {
			if(synchListener!=null) {
				if(myRtcSynchInfo!=null) {
					myRtcSynchInfo.getRtcSynchActiveProperty().removeListener(synchListener);
				}
			}
			if(getUI()!=null) {
				if(s.getRtcSynchActiveProperty().getValue()) {
					LOG.debug("Set setDeviceDateTimeUi");
					((DeviceDateTimeUI<?>) getUI()).setSynchWarning(translator.getString(RTC_SYNCH_WARNING));
				} else {
					LOG.debug("Clear setDeviceDateTimeUi");
					((DeviceDateTimeUI<?>) getUI()).setSynchWarning(null);
				}
			}
			this.synchListener = new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					LOG.debug("Synch changed to {}",newValue);
					if(getUI()!=null) {
						if(newValue) {
							LOG.debug("Set setDeviceDateTimeUi");
							((DeviceDateTimeUI<?>) getUI()).setSynchWarning(translator.getString(RTC_SYNCH_WARNING));
						} else {
							LOG.debug("Clear setDeviceDateTimeUi");
							((DeviceDateTimeUI<?>) getUI()).setSynchWarning(null);
						}
					}
				}
			};
			s.getRtcSynchActiveProperty().addListener(synchListener);
		}
		this.myRtcSynchInfo = s;
	}
	
	/**
	 * With the reference cleared, setDeviceDateTimeUi no longer applies any sync state from this
	 * service.
	 */
	public void unsetFxRtcSynchInfoService(FxRtcSynchInfo s) {
		LOG.debug("Unset FxRtcSynchInfo {}",s);
		this.myRtcSynchInfo = null;
	}
	
	/**
	 * Behaviour comes from the base class; this override adds logging and carries the mandatory
	 * greedy reference annotation.
	 */
	@Override
	@Reference(cardinality=ReferenceCardinality.MANDATORY,policy=ReferencePolicy.DYNAMIC,policyOption=ReferencePolicyOption.GREEDY)
	public void setTimeZoneService(FxTimeZoneService s) {
		LOG.debug("Set timeZoneService {}",s);
		super.setTimeZoneService(s);
	}


	@Override
	public void unsetTimeZoneService(FxTimeZoneService s) {
		LOG.debug("Unset timeZoneService {}",s);
		super.unsetTimeZoneService(s);
	}

}
