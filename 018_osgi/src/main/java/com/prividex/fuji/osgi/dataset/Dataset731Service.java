/*
 * Mirrors the device's four custom frames, 32 M-Bus record slots each, as integer properties bound
 * to the data connection. It turns those slots into CustomFrame objects and writes edited frames
 * back with a continuation marker, a terminator and zero padding. It picks the record-id enum from
 * the firmware version string on each lookup, and builds LoRa warnings from the module-one
 * default-frame bit mask. activate must run first, because it creates the change support, the
 * translator and every slot property that the read and write methods look up.
 */
package com.prividex.fuji.osgi.dataset;

import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datasetservice.api.FrameDefinition;
import com.prividex.fuji.osgi.datasetservice.api.FrameDefinitionImpl;
import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.fuji.osgi.datasetservice.entityGateway.DatasetDisplayDataGateway;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.ioline.api.HwModuleService;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.SimpleTaskWarning;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.devices.api.CustomFrameEnum;
import com.prividex.tasks.devices.api.MbusRecordId;
import com.prividex.tasks.supercal5.Supercal5Frames;
import com.prividex.tasks.supercal5.Supercal5MbusRecordId;
import com.prividex.tasks.supercal5.Supercal5MbusRecordId_0_12_1;
import com.prividex.tasks.supercal5.Supercal5Slot;
import com.prividex.tasks.util.Version;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dataset service for SC-5.
 *
 * @param <R> an {@link MbusRecordId} enum
 *           with {@link IntegerValueEnum}.
 */
@Component(service = DatasetService.class, immediate = true, enabled = true, name = "Supercal731DatasetService")
public class Dataset731Service<R extends Enum<? extends MbusRecordId> & MbusRecordId & IntegerValueEnum, E extends Enum<E> & CustomFrameEnum<E>>
        implements DatasetService, DatasetDisplayDataGateway {

    /**
     * Munber of custom frames of the device.
     */
    private static final int NUMBER_OF_CUSTOM_FRAMES = 4;

    /**
     * Number of records per custom frame.
     */
    private static final int RECORDS_PER_CUSTOM_FRAME = 32;

    /**
     * Maximum length of a frame.
     */
    private static final int MAX_FRAME_LENGTH = 192;

    /**
    * LoRa short frame length.
    */
    private static final int LORA_SHORT_FRAME_LENGTH = 38;

    /**
    * LoRa long frame length.
    */
    private static final int LORA_LONG_FRAME_LENGTH = 102;

    /**
     * Keys for the empty-frame warning; the resolution text has a {0} placeholder that getAlerts
     * fills with the frame number.
     */
    @TranslationKey("Empty LoRa frame")
    private static final String KEY_EMPTY_LORA_FRAMES = "key.emptyLoraFrames";
    @TranslationKey("Selected LoRa frame does not contain any records!")
    private static final String KEY_EMPTY_LORA_FRAMES_DESCRIPTION = "key.emptyLoraFramesDes";
    @TranslationKey("Configure the content of the Custom Frame {0} selected as LoRa frame!")
    private static final String KEY_EMPTY_LORA_FRAMES_RESOLUTION = "key.emptyLoraFramesRes";

    /**
     * Keys used when a LoRa module is present but none of the lower 16 bits of the default-frame
     * mask are set.
     */
    @TranslationKey("LoRa frame is not selected!")
    private static final String KEY_NO_LORA_FRAMES = "key.noLoraFrames";
    @TranslationKey("You have not selected one of the custom frames for LoRa module")
    private static final String KEY_NO_LORA_FRAMES_DESCRIPTION = "key.noLoraFramesDes";
    @TranslationKey("Select one of the custom frames for LoRa module in the Default Frames view")
    private static final String KEY_NO_LORA_FRAMES_RESOLUTION = "key.noLoraFramesRes";

    /**
     * Keys for a selection that has bits above the four custom-frame bits, or more than one
     * custom-frame bit.
     */
    @TranslationKey("Invalid LoRa frame selection!")
    public static final String KEY_MULTIPLE_LORA_FRAMES = "key.multipleLoraFrames";
    @TranslationKey("LoRa frame selection should contain only one of the custom frames and nothing else!")
    public static final String KEY_MULTIPLE_LORA_FRAMES_DESCRIPTION = "key.multipleLoraFramesDes";
    /**
     * Holds the same key string as KEY_NO_LORA_FRAMES_RESOLUTION, so both warnings show the same
     * resolution text.
     */
    public static final String KEY_MULTIPLE_LORA_FRAMES_RESOLUTION = "key.noLoraFramesRes";

    /**
     * Texts returned by getEmptyShortFrameText and getEmptyLongFrameText; the raw key is returned
     * while no translator exists.
     */
    @TranslationKey("LoRa Short frame does not contain any record or has missing information!")
    private static final String KEY_SHORT_EMPTY_FRAME = "key.shortFrameEmpty";
    @TranslationKey("LoRa Long frame does not contain any record or has missing information!")
    private static final String KEY_LONG_EMPTY_FRAME = "key.longFrameEmpty";

    /**
     * Firmware versions below this pick Supercal5MbusRecordId; all others, including version
     * strings that are not semantic, pick Supercal5MbusRecordId_0_12_1.
     */
    private static final Version VERSION_0_12_1 = new Version("0.12.1");

    /**
     * Default-frame bit mask for module one. Bits 0 to 3 stand for custom frames 1 to 4 in
     * isLoRaFrame, and getAlerts inspects only the lower 16 bits.
     */
    @BoundMBusRecord("DeviceSpecificValue14-3-0-0-0")
    QuantifiedInteger moduleOneDefaultFrames = new QuantifiedInteger();

    /**
    * Reserved bits encoding length of LoRa short frame.
    */
    private static final int LORA_SHORT_FRAME_RESERVED_BITS_LENGTH = 13;

    /**
     * Standard {@link Logger} that can be used in this and derived classes.
     */
    protected static final Logger LOG = LoggerFactory.getLogger(Dataset731Service.class);

    /**
     * Mandatory static references are bound before activate runs, so activate can use the
     * connection directly.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private Supercal731DataConnection dataConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorFactoryService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private HwModuleService<Sc5HwModule> hwModuleService;

    /** Translator for this class. */
    private Translator translator;

    /**
     * Cached result of the latest hasLoraModule call; every caller in this class recomputes it
     * rather than reading the field.
     */
    boolean hasLoraModule = false;

    /**
     * Created in activate, so listeners can be added and events fired only after activation.
     */
    private PropertyChangeSupport pcs;

    protected static final Logger logs = LoggerFactory.getLogger(Dataset731Service.class);

    private static final int VERSIONMULTIPLIER = 1000;

    /**
     * Store for custom frames from DataConnection
     */
    private Map<String, IntegerProperty> customValuestoWrite = new LinkedHashMap();
    /**
     * Filled by readDeviceCustomFrames. The boolean bindings observe this list, so clearing and
     * refilling it makes them recompute.
     */
    protected ObservableList<CustomFrame> myCustomFrames = FXCollections.observableArrayList();

    /**
     * Task warning specific to SC-5 dataset services.
     */
    public static class Sc5DatasetWarning extends SimpleTaskWarning {
        /**
         * Constructor for a new warning with given message, description and resolution keys as well as a severity.
         *
         * @param messageKey the message key
         * @param descriptionKey the description key
         * @param resolutionKey the resolution key
         * @param severity the severity
         */
        public Sc5DatasetWarning(String messageKey, String descriptionKey, String resolutionKey, TaskWarning.Severity severity) {
            super(messageKey, descriptionKey, resolutionKey, severity);
        }

    }

    /**
     * Builds 4 × 32 = 128 slot properties keyed "DeviceSpecificValue4-0-<frame>-<slot>-0"; for
     * example, frame 2 slot 5 gives "DeviceSpecificValue4-0-2-5-0". Each property starts at the
     * record's current integer value, or at 0 when the connection has no such record.
     */
    @Activate
    public void activate(ComponentContext context) {
        dataConn.register(this);
        dataConn.addPropertyChangeListener(this);

        pcs = new PropertyChangeSupport(this);
        translator = translatorFactoryService.getTranslator(Dataset731Service.class);

        logs.debug("Data called in Dataset731 : "+dataConn);

        for (int i = 1; i <= NUMBER_OF_CUSTOM_FRAMES; i++) {
            for (int j = 0; j < RECORDS_PER_CUSTOM_FRAME; j++) {
                IntegerProperty prop = new SimpleIntegerProperty(0);
                String key = "DeviceSpecificValue4-0-" + i + "-" + j + "-0";
                if (dataConn.getRecord(key) != null){
                    prop.set(dataConn.getRecord(key).getValueAsInteger());
                }
                try {
                    // If binding throws, the exception is only printed and the property is still
                    // stored in the map below.
                    dataConn.bindProperty(prop, this, Arrays.asList(key));
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                }
                // The LinkedHashMap keeps insertion order (frame 1 slots 0 to 31, then frame 2,
                // and so on), so readDeviceCustomFrames sees each frame's records in slot order.
                customValuestoWrite.put(key, prop);
            }
        }
        hasLoraModule();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any change from the connection is re-fired as "DatasetReady". Because both values are
        // null, PropertyChangeSupport does not drop the event as unchanged, so every listener
        // receives it.
        pcs.firePropertyChange("DatasetReady", null, null);
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        pcs.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        pcs.removePropertyChangeListener(pcl);
    }

    /**
     * Rescans the hardware module service on each call. It is true when any module in slot 1 or 2
     * reports the type name "LoRa", and the result is also stored in the field.
     */
    public boolean hasLoraModule() {
        ArrayList<DetailsItem<Sc5HwModule>> hwModuleList = new ArrayList(hwModuleService.getItems());
        hasLoraModule = hwModuleList.stream().anyMatch(hw ->
        (((Sc5HwModule)hw).getSlot() == Supercal5Slot.SLOT1 ||
        ((Sc5HwModule)hw).getSlot() == Supercal5Slot.SLOT2) &&
        "LoRa".equals(hw.getTypeName()));
        return hasLoraModule;
    }

    /**
     * Returns every non-hidden constant of the record enum chosen by firmware version, in
     * declaration order.
     */
    public List<MbusRecordId> getFrameMbusRecords(int frameId) {
        List<MbusRecordId> mBusRecordIdlist = new ArrayList();
        MbusRecordId[] supercal5MbusRecordValues = getMbusRecordIdValues();
        for (MbusRecordId entry : supercal5MbusRecordValues) {
            if (!entry.isHidden())
                mBusRecordIdlist.add(entry);
        }
        return mBusRecordIdlist;
    }

    /**
     * Slots 0 to n-1 get the frame's record codes, slot n the more-in-next-telegram marker, slot
     * n+1 the terminator, and the rest zeros. With 3 records, slots 0–2 hold records, 3 the
     * marker, 4 the terminator and 5–31 are zeroed. With more than 30 records a key beyond slot 31
     * is missing from the map, get returns null and set throws. Every element must implement
     * IntegerValueEnum, or the cast fails.
     */
    public void writeCustomFrameToMBus(CustomFrame customFrame) {
        int storageIndex = 0;
        for (Object ro : customFrame.getFrames()) {
            IntegerValueEnum record = (IntegerValueEnum) ro;

            //Sets the storage value in the corresponding storage slot
            String key = "DeviceSpecificValue4-0-" + customFrame.getID() + "-" + (storageIndex++) + "-0";
            IntegerProperty frameProperty = customValuestoWrite.get(key);
            frameProperty.set(record.getIntegerValue());
         }

        String telegramKey = "DeviceSpecificValue4-0-" + customFrame.getID() + "-" + (storageIndex++) + "-0";
        IntegerProperty framePropertyTelegram = customValuestoWrite.get(telegramKey);
        framePropertyTelegram.set(getMoreInNextTelegram().getIntegerValue());

        String key = "DeviceSpecificValue4-0-" + customFrame.getID() + "-" + (storageIndex++) + "-0";
        IntegerProperty framePropertyTerminator = customValuestoWrite.get(key);
        // The terminator is looked up by constant name in the enum matching the firmware version.
        framePropertyTerminator.set(recordIdfromValue("RECORD_LIST_TERMINATOR").getIntegerValue());

        //Clean up the rest of the frame
        while(storageIndex < RECORDS_PER_CUSTOM_FRAME){
            key = "DeviceSpecificValue4-0-" + customFrame.getID() + "-" + (storageIndex++) + "-0";
            IntegerProperty frameProperty = customValuestoWrite.get(key);
            frameProperty.set(0);
        }
    }

    @Override
    public List<CustomFrame> readDeviceCustomFrames() {
        List<CustomFrame> customFrames = new ArrayList();
        for (int i = 1; i <= NUMBER_OF_CUSTOM_FRAMES; i++) {
            List<MbusRecordId> enctryptInterval = new ArrayList<>();
            enctryptInterval.add(getEncryptionVerifictation());
            enctryptInterval.add(getEncryptionFilling());
            CustomFrame customFrame = new CustomFrame();
            customFrame.setMaxFrameLenght(MAX_FRAME_LENGTH);
            customFrame.setMaxRecordsInFrame(RECORDS_PER_CUSTOM_FRAME);
            customFrame.setLoraLongFrameLength(LORA_LONG_FRAME_LENGTH);
            customFrame.setLoraShortFrameLength(LORA_SHORT_FRAME_LENGTH);
            customFrame.setLoraReservedBitsLength(LORA_SHORT_FRAME_RESERVED_BITS_LENGTH);
            customFrame.setID(i);
            customFrame.setDatasetService(this);
            customFrame.setFrames(enctryptInterval);
            customFrames.add(customFrame);
        }
        Map<Integer, List<MbusRecordId>> valuesMap = new HashMap();
        for (Map.Entry<String, IntegerProperty> entry : customValuestoWrite.entrySet()) {
            MbusRecordId record = recordIdfromIntegerValue(entry.getValue().getValue());
            if (record != null){
                if ((!record.isHidden()) && (record != getMoreInNextTelegram())) {
                    // The frame number is the third dash-separated field:
                    // "DeviceSpecificValue4-0-3-7-0" splits to index 2 = "3".
                    int frameId = Integer.parseInt(entry.getKey().split("-")[2]);
                    if (valuesMap.containsKey(frameId)){
                        valuesMap.get(frameId).add(record);
                    }
                    else {
                        valuesMap.put(frameId, new ArrayList<>());
                        valuesMap.get(frameId).add(record);
                    }
                }
            }
        }
        for (CustomFrame customframe : customFrames) {
            if (valuesMap.get(customframe.getID()) !=null){
                customframe.setFrames(valuesMap.get(customframe.getID()));
            }
        }
        // Replacing the observed list's contents triggers hasEmptyShortFrame and hasEmptyLongFrame
        // bindings created earlier.
        myCustomFrames.clear();
        myCustomFrames.addAll(customFrames);
        return customFrames;
    }

    /**
     * Reads the firmware version record on every call and decodes the integer with the enum for
     * that version.
     */
    private MbusRecordId recordIdfromIntegerValue(int intValue) {
        String key = "OtherSoftwareVersion-0-0-0-0";
        Version version = new Version(dataConn.getRecord(key).getValueAsString());
        if (version.isSemantic()) {
            if (version.isLessThan(VERSION_0_12_1)) {
                return Supercal5MbusRecordId.fromIntegerValue(intValue);
            };
        }
        return Supercal5MbusRecordId_0_12_1.fromIntegerValue(intValue);
    }


    /**
     * Same version choice as above, but it resolves by constant name through the enum's valueOf,
     * which throws IllegalArgumentException for an unknown name.
     */
    private MbusRecordId recordIdfromValue(String value) {
        String key = "OtherSoftwareVersion-0-0-0-0";
        Version version = new Version(dataConn.getRecord(key).getValueAsString());
        LOG.debug("Using version " + version);
        if (version.isSemantic()) {
            LOG.debug("Compare version " + version);
            if (version.isLessThan(VERSION_0_12_1)) {
                LOG.debug("Is older than {} {} ", VERSION_0_12_1, version);
                return Supercal5MbusRecordId.valueOf(value);
            };
        }
        return Supercal5MbusRecordId_0_12_1.valueOf(value);
    }

    /**
     * Bit i of value selects Supercal5Frames.fromIntegerValue(i), and only as many bits as there
     * are Supercal5Frames constants are tested. For example, value 5 (binary 101) yields the
     * frames for indices 0 and 2.
     */
    public List<FrameDefinition> getSelectedDefaultFrames(int value) {
        int length = Supercal5Frames.values().length;
        List<FrameDefinition> ret = new ArrayList();
        for (int i = 0; i < length; i++) {
            int bit = (1 << i) & value;
            if (bit > 0) {
                ret.add(new FrameDefinitionImpl(Supercal5Frames.fromIntegerValue(i)));
            }
        }
        return ret;
    }

    private MbusRecordId[] getMbusRecordIdValues() {
        // Uses the marker constant's class to reach the enum matching the current firmware
        // version.
        return (MbusRecordId[]) getMoreInNextTelegram().getClass().getEnumConstants();
    }

    /**
     * Utility method to return desired record value to identify items in the Frames List
     */
    private MbusRecordId getMoreInNextTelegram() {
        // Like the other version helpers, this reads the version record fresh on each call, so a
        // changed firmware version takes effect without reactivation.
        String key = "OtherSoftwareVersion-0-0-0-0";
        Version version = new Version(dataConn.getRecord(key).getValueAsString());
        if (version.isSemantic()) {
            if (version.isLessThan(VERSION_0_12_1)) {
                return Supercal5MbusRecordId.MORE_IN_NEXT_TELEGRAM;
            }
        }
        return Supercal5MbusRecordId_0_12_1.MORE_IN_NEXT_TELEGRAM;

    }

    /**
     * Utility method to return desired record value to identify items in the Frames List
     */
    private MbusRecordId getEncryptionFilling() {
        String key = "OtherSoftwareVersion-0-0-0-0";
        Version version = new Version(dataConn.getRecord(key).getValueAsString());
        if (version.isSemantic()) {
            if (version.isLessThan(VERSION_0_12_1)) {
                return Supercal5MbusRecordId.ENCRYPTION_FILLING;
            }
        }
        return Supercal5MbusRecordId_0_12_1.ENCRYPTION_FILLING;

    }

    /**
     * Utility method to return desired record value to identify items in the Frames List
     */
    private MbusRecordId getEncryptionVerifictation() {
        String key = "OtherSoftwareVersion-0-0-0-0";
        Version version = new Version(dataConn.getRecord(key).getValueAsString());
        if (version.isSemantic()) {
            if (version.isLessThan(VERSION_0_12_1)) {
                return Supercal5MbusRecordId.ENCRYPTION_VERIFICATION;
            }
        }
        return Supercal5MbusRecordId_0_12_1.ENCRYPTION_VERIFICATION;
    }

    /**
     * Returns the LoRa frame selection alerts for the given frame.
     */
    public List<TaskAlert> getAlerts(int frame) {
        // The three checks are independent, so one call can return several warnings, and each
        // check rescans the hardware modules.
        List<TaskAlert> ret = new ArrayList(5);
        //alert to add lora frames if you don't have LoRa frames
        if (hasLoraModule() && ((moduleOneDefaultFrames.getValue().intValue() & 0x0000FFFF) == 0)) {
            // For example, a mask of 0x0000 with a LoRa module present triggers this warning; mask
            // bits from 0x10000 upward are ignored by both mask checks.
            ret.add(new Sc5DatasetWarning(KEY_NO_LORA_FRAMES, KEY_NO_LORA_FRAMES_DESCRIPTION, KEY_NO_LORA_FRAMES_RESOLUTION, TaskWarning.Severity.WARNING));
        }

        //alert to show that frames are not selected correctly for LoRa with multiple bits selected, from lowest 4 it does not return 1 bit
        if (hasLoraModule() && (((moduleOneDefaultFrames.getValue().intValue() & 0x0000FFF0) != 0) || ((Integer.bitCount((moduleOneDefaultFrames.getValue().intValue() & 0x0000000F)) > 1)))) {
            // A mask of 0x0005 has two of the low four bits set (bitCount 2) and triggers this
            // warning, as does 0x0010 because a bit above the custom frames is set. A mask of
            // 0x0004 passes.
            ret.add(new Sc5DatasetWarning(KEY_MULTIPLE_LORA_FRAMES, KEY_MULTIPLE_LORA_FRAMES_DESCRIPTION, KEY_MULTIPLE_LORA_FRAMES_RESOLUTION, TaskWarning.Severity.WARNING));
        }

        //alert to show that the lora frame has no records
        if (hasLoraModule() && isLoRaFrame(frame) && hasEmptyLoRaFrame(frame)) {
                // The anonymous subclass keeps the frame number and uses MessageFormat to put it
                // into the {0} of the translated resolution. setFrameNro returns the same object
                // so it can be built inside the add call.
                ret.add(new Sc5DatasetWarning(KEY_EMPTY_LORA_FRAMES, KEY_EMPTY_LORA_FRAMES_DESCRIPTION, KEY_EMPTY_LORA_FRAMES_RESOLUTION, TaskWarning.Severity.WARNING) {
                    private int frameNro;

                    public String getResolution(Translator t) {
                        return MessageFormat.format(t.getString(getResolutionKey()), frameNro);
                    }

                    Sc5DatasetWarning setFrameNro(int frameNro) {
                        this.frameNro = frameNro;
                        return this;
                    }
                }.setFrameNro(frame));
        }
        return ret;
    }

    @Override
    public BooleanBinding hasEmptyShortFrame() {
        // Only frame ID 4 is checked. The binding depends only on myCustomFrames itself, so record
        // changes inside an existing frame do not invalidate it until the list is refilled.
        return Bindings.createBooleanBinding(() -> myCustomFrames.stream().anyMatch(f -> f.getID() ==  4 && f.getRecordsInLoraShortFrame().size() == 0), myCustomFrames);
    }

    @Override
    public BooleanBinding hasEmptyLongFrame() {
        return Bindings.createBooleanBinding(()-> myCustomFrames.stream().anyMatch(f -> f.getID() ==  4 && f.getRecordsInLoraLongFrame().size() == 0), myCustomFrames);
    }

    /**
     * Frame n maps to bit n-1; for example, frame 3 tests mask bit 0x4. Java masks the shift
     * count, so frame 0 tests bit 31.
     */
    public boolean isLoRaFrame(int frame) {
        return (moduleOneDefaultFrames.getValue().intValue() & (1<<(frame-1))) != 0;
    }

    public boolean hasEmptyLoRaFrame(int frame) {
        // Checks the long-frame record list from the last readDeviceCustomFrames call and returns
        // false while no frames have been read.
        return myCustomFrames.stream().anyMatch(f -> f.getID() == frame && f.getRecordsInLoraLongFrame().size() == 0);
    }

    public String getEmptyShortFrameText() {
        // The translator exists only after activate; before that, the untranslated key is
        // returned.
        return translator != null ? translator.getString(KEY_SHORT_EMPTY_FRAME) : KEY_SHORT_EMPTY_FRAME;
    }

    public String getEmptyLongFrameText() {
        return translator != null ? translator.getString(KEY_LONG_EMPTY_FRAME) : KEY_LONG_EMPTY_FRAME;
    }

    public int getFrameNumber(Enum record) {
        // Every record maps to 0, so these two methods give the same result for all records.
        return 0;
    }

    public int getRecordId(Enum record) {
        return 0;
    }
}
