/*
 * Serves the Supercom P custom user frames as a DatasetService, building on the generic
 * custom-frame service with the Supercom P record ids and frame enum. Activation hands the data
 * connection and translator factory to the superclass and fetches a translator for two warning
 * texts. Two JavaFX boolean bindings report whether the short or the long frame set lacks content.
 * Both recompute six per-frame emptiness flags from myCustomFrames through updateBindings and
 * combine the counters and slave frames. isInputUsed and clearLoraPayload read and reset the
 * record ids of the counters frames held in customValuestoWrite.
 */
package com.prividex.devices.supercomp.osgi.dataset;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datasetservice.impl.AbstractDeviceCustomFrameService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.devices.api.CustomFrameEnum;
import com.prividex.tasks.supercomp.SupercomPMbusRecordId;
import com.prividex.tasks.supercomp.SupercomPUserFrame;

import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered only as a DatasetService and activated as soon as its references are satisfied, not
 * on first use.
 */
@Component(service = DatasetService.class, immediate = true, enabled = true, name = "SupercomPCustomFrameService")
public class SupercomPCustomFrameService
        extends
        AbstractDeviceCustomFrameService<SupercomPMbusRecordId, SupercomPUserFrame> {

    protected final static Logger logs = LoggerFactory.getLogger(SupercomPCustomFrameService.class);

    /**
     * Both references are static and mandatory, so activate runs only after the data connection
     * and translator factory are bound.
     */
    @Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
    private SupercomPDataConnection dataConn;

    @Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
    TranslatorFactoryService translatorFactory;

    private Translator translator;

    @TranslationKey("LoRa Counters or Slave Short frame does not contain any record or has missing information!")
    private final static String KEY_SHORT_EMPTY_FRAME = "key.shortFrameEmpty"; //$NON-NLS-1$

    @TranslationKey("LoRa Counters or Slave Long frame does not contain any record or has missing information!")
    private final static String KEY_LONG_EMPTY_FRAME = "key.longFrameEmpty"; //$NON-NLS-1$

    public SupercomPCustomFrameService() {
        // nothing needed
    }

    @Activate
    public void activate(ComponentContext context) {
        // The superclass receives the connection and factory first; the translator for this
        // class's own warning texts is fetched afterwards.
        super.activate(context, dataConn, translatorFactory);
        translator = translatorFactory.getTranslator(SupercomPCustomFrameService.class);
        // The listeners only log, but a ChangeListener makes a JavaFX binding compute its value on
        // each invalidation, so both bindings are re-evaluated and logged whenever a dependency
        // changes.
        emptyShort.addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                LOG.debug("empty short {}", newValue); //$NON-NLS-1$
            }
        });
        emptyLong.addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                LOG.debug("empty long {}", newValue);

            }
        });
    }

    /**
     * Returns every SupercomPUserFrame constant for the superclass.
     */
    protected CustomFrameEnum<SupercomPUserFrame>[] getEnumValues() {
        return SupercomPUserFrame.values();
    };

    /**
     * Reports whether counter input i is referenced by a record id in the counters long or short
     * frame: an entry counts when its integer maps to a SupercomPMbusRecordId of type COUNTER1 for
     * i = 1 or COUNTER2 for i = 2. Any other i, a null customValuestoWrite or a missing long-frame
     * map yields false. The short frame is scanned only after the long frame finds no match.
     */
    public boolean isInputUsed(int i) {
        if (customValuestoWrite == null) {
            return false;
        }
        if (customValuestoWrite.get(SupercomPUserFrame.COUNTERS_LONG_FRAME) != null) {
            for (Map.Entry<String, IntegerProperty> entry : customValuestoWrite
                    .get(SupercomPUserFrame.COUNTERS_LONG_FRAME).entrySet()) {
                if (entry != null && i == 1) {
                    // fromIntegerValue gives null for integers that are no known record id; such
                    // entries are skipped instead of dereferenced.
                    if (SupercomPMbusRecordId.fromIntegerValue(entry.getValue().get()) != null) {
                        if (SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1
                                .equals(SupercomPMbusRecordId.fromIntegerValue(entry.getValue().get()).getRecordType())) {
                            return true;
                        }
                    }
                }
                if (entry != null && i == 2) {
                    if (SupercomPMbusRecordId.fromIntegerValue(entry.getValue().get()) != null) {
                        if (SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2
                                .equals(SupercomPMbusRecordId.fromIntegerValue(entry.getValue().get()).getRecordType())) {
                            return true;
                        }
                    }
                }
            }
            for (Map.Entry<String, IntegerProperty> entry : customValuestoWrite
                    .get(SupercomPUserFrame.COUNTERS_SHORT_FRAME).entrySet()) {
                if (entry != null & i == 1) {
                    if (SupercomPMbusRecordId.fromIntegerValue(entry.getValue().get()) != null) {
                        if (SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1
                                .equals(SupercomPMbusRecordId.fromIntegerValue(entry.getValue().get()).getRecordType())) {
                            return true;
                        }
                    }
                }
                if (entry != null && i == 2) {
                    if (SupercomPMbusRecordId.fromIntegerValue(entry.getValue().get()) != null) {
                        if (SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2
                                .equals(SupercomPMbusRecordId.fromIntegerValue(entry.getValue().get()).getRecordType())) {
                            return true;
                        }
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Overwrites every record slot of both counters frames with that frame's record-list
     * terminator value, so each slot holds the end-of-list marker. It then fires "DatasetReady"
     * with null old and new values to tell listeners the dataset changed.
     */
    public void clearLoraPayload() {
        for (Map.Entry<String, IntegerProperty> entry : customValuestoWrite
                .get(SupercomPUserFrame.COUNTERS_LONG_FRAME).entrySet()) {
            IntegerProperty framePropertyTerminator = entry.getValue();
            framePropertyTerminator.set(SupercomPUserFrame.COUNTERS_LONG_FRAME.getRecordListTerminator()
                    .getIntegerValue());
        }
        for (Map.Entry<String, IntegerProperty> entry : customValuestoWrite
                .get(SupercomPUserFrame.COUNTERS_SHORT_FRAME).entrySet()) {
            IntegerProperty framePropertyTerminator = entry.getValue();
            framePropertyTerminator.set(SupercomPUserFrame.COUNTERS_SHORT_FRAME.getRecordListTerminator()
                    .getIntegerValue());
        }
        pcs.firePropertyChange("DatasetReady", null, null);
    }

    /**
     * Per-frame emptiness flags rewritten by updateBindings; they must stay declared above
     * emptyShort and emptyLong because those initializers pass them as dependencies.
     */
    Property<Boolean> isCountersLongFrameEmpty = new SimpleBooleanProperty();
    Property<Boolean> isCountersShortFrameEmpty = new SimpleBooleanProperty();
    Property<Boolean> isSalve1LongFrameEmpty = new SimpleBooleanProperty();
    Property<Boolean> isSalve1ShortFrameEmpty = new SimpleBooleanProperty();
    Property<Boolean> isSalve2LongFrameEmpty = new SimpleBooleanProperty();
    Property<Boolean> isSalve2ShortFrameEmpty = new SimpleBooleanProperty();

    /**
     * True when the counters short frame is empty, or when a slave's short frame is empty while
     * its long frame is not. Example: slave 1 long empty false and short empty true give (false !=
     * true) && true = true; with both empty the inequality is false, so that slave adds nothing.
     * The computation first calls updateBindings so the flags match myCustomFrames.
     */
    BooleanBinding emptyShort = Bindings.createBooleanBinding(() -> {
        updateBindings();
        return isCountersShortFrameEmpty.getValue() ||
                ((isSalve1LongFrameEmpty.getValue() != isSalve1ShortFrameEmpty.getValue())
                        && isSalve1ShortFrameEmpty.getValue()) ||
                ((isSalve2LongFrameEmpty.getValue() != isSalve2ShortFrameEmpty.getValue())
                        && isSalve2ShortFrameEmpty.getValue());
    }, myCustomFrames, isCountersShortFrameEmpty, isSalve1LongFrameEmpty, isSalve1ShortFrameEmpty, isSalve2LongFrameEmpty, isSalve2ShortFrameEmpty);

    /**
     * Mirror of emptyShort for long frames: flags an empty counters long frame, or a slave whose
     * long frame is empty while its short frame is not.
     */
    BooleanBinding emptyLong = Bindings.createBooleanBinding(() -> {
        updateBindings();
        return isCountersLongFrameEmpty.getValue() ||
                ((isSalve1LongFrameEmpty.getValue() != isSalve1ShortFrameEmpty.getValue())
                        && isSalve1LongFrameEmpty.getValue()) ||
                ((isSalve2LongFrameEmpty.getValue() != isSalve2ShortFrameEmpty.getValue())
                        && isSalve2LongFrameEmpty.getValue());
    }, myCustomFrames, isCountersLongFrameEmpty, isSalve1LongFrameEmpty, isSalve1ShortFrameEmpty, isSalve2LongFrameEmpty, isSalve2ShortFrameEmpty);

    /**
     * Refreshes the flags before handing out the binding, so a caller reading it at once sees the
     * current myCustomFrames state.
     */
    public BooleanBinding hasEmptyShortFrame() {
        updateBindings();
        return emptyShort;
    }

    public BooleanBinding hasEmptyLongFrame() {
        updateBindings();
        return emptyLong;
    }

    @Override
    public List<TaskAlert> getAlerts(int frame) {
        // The flags are refreshed later on the JavaFX application thread while the superclass
        // alerts are returned at once, so the bindings may still hold earlier values when this
        // method returns.
        Platform.runLater(() -> updateBindings());
        return super.getAlerts(frame);
    }

    /**
     * Recomputes the six flags from myCustomFrames. The counters flags use anyMatch, so any entry
     * of that user frame with zero frames marks it empty. The slave flags look only at the first
     * entry of their user frame and stay false when there is none.
     */
    private void updateBindings() {
        logs.debug("update SM-P frame bindings");
        isCountersLongFrameEmpty.setValue(myCustomFrames.stream()
                .anyMatch(f -> f.getFrames().size() == 0
                        && (f.getUserFrame().equals(SupercomPUserFrame.COUNTERS_LONG_FRAME))));

        isCountersShortFrameEmpty.setValue(myCustomFrames.stream()
                .anyMatch(f -> f.getFrames().size() == 0
                        && (f.getUserFrame().equals(SupercomPUserFrame.COUNTERS_SHORT_FRAME))));

        logs.debug("Counters {}, {}", isCountersShortFrameEmpty.getValue(), isCountersLongFrameEmpty.getValue()); //$NON-NLS-1$

        isSalve1LongFrameEmpty.setValue(myCustomFrames.stream()
                .filter(f -> f.getUserFrame().equals(SupercomPUserFrame.SLAVE1_LONG_FRAME))
                .findFirst().isPresent()
                        ? myCustomFrames.stream()
                                .filter(f -> f.getUserFrame().equals(SupercomPUserFrame.SLAVE1_LONG_FRAME))
                                .findFirst().get().getFrames().size() == 0
                        : false);

        isSalve1ShortFrameEmpty.setValue(myCustomFrames.stream()
                .filter(f -> f.getUserFrame().equals(SupercomPUserFrame.SLAVE_1_SHORT_FRAME))
                .findFirst().isPresent()
                        ? myCustomFrames.stream()
                                .filter(f -> f.getUserFrame().equals(SupercomPUserFrame.SLAVE_1_SHORT_FRAME))
                                .findFirst().get().getFrames().size() == 0
                        : false);

        logs.debug("Slave-1 {}, {}", isSalve1ShortFrameEmpty.getValue(), isSalve1LongFrameEmpty.getValue()); //$NON-NLS-1$

        isSalve2LongFrameEmpty.setValue(myCustomFrames.stream()
                .filter(f -> f.getUserFrame().equals(SupercomPUserFrame.SLAVE2_LONG_FRAME))
                .findFirst().isPresent()
                        ? myCustomFrames.stream()
                                .filter(f -> f.getUserFrame().equals(SupercomPUserFrame.SLAVE2_LONG_FRAME))
                                .findFirst().get().getFrames().size() == 0
                        : false);

        isSalve2ShortFrameEmpty.setValue(myCustomFrames.stream()
                .filter(f -> f.getUserFrame().equals(SupercomPUserFrame.SLAVE_2_SHORT_FRAME))
                .findFirst().isPresent()
                        ? myCustomFrames.stream()
                                .filter(f -> f.getUserFrame().equals(SupercomPUserFrame.SLAVE_2_SHORT_FRAME))
                                .findFirst().get().getFrames().size() == 0
                        : false);

        logs.debug("Slave-2 {}, {}", isSalve2ShortFrameEmpty.getValue(), isSalve2LongFrameEmpty.getValue()); //$NON-NLS-1$

    }

    public String getEmptyShortFrameText() {
        // Before activate sets the translator, the raw translation key is returned in place of the
        // text.
        return translator != null ? translator.getString(KEY_SHORT_EMPTY_FRAME) : KEY_SHORT_EMPTY_FRAME;
    }

    public String getEmptyLongFrameText() {
        return translator != null ? translator.getString(KEY_LONG_EMPTY_FRAME) : KEY_LONG_EMPTY_FRAME;
    }
}
