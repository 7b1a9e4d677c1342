/*
 * Maps each frame-select interface to an integer bit mask, where bit i selects the frame whose
 * integer value is i, and binds each mask to the meter data connection under that interface's
 * M-Bus key. fetchData looks at the installed hardware modules to decide which interfaces and
 * frames are shown, then rebuilds the default-frame list and the display data. readDeviceData
 * turns the masks back into frame lists and works out the source of each M-Bus module interface.
 * writeDefaultFrameToMBus turns edits back into masks and copies them to modules that follow
 * another interface. fetchData must run first, because it creates defaultFrames and sets the
 * module counts the other methods read.
 */
package com.prividex.fuji.osgi.dataset;

import com.prividex.fuji.osgi.datasetservice.api.DefaultFrameService;
import com.prividex.fuji.osgi.datasetservice.api.FrameDefinition;
import com.prividex.fuji.osgi.datasetservice.api.FrameDefinitionImpl;
import com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary.DefaultFrameDisplayData;
import com.prividex.fuji.osgi.datasetservice.entities.DefaultFrame;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5MioRadioConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.ioline.api.HwModuleService;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.devices.api.Frame;
import com.prividex.tasks.devices.api.FrameSelectInterface;
import com.prividex.tasks.supercal5.Supercal5DefaultFrameSource;
import com.prividex.tasks.supercal5.Supercal5FrameSelectInterface;
import com.prividex.tasks.supercal5.Supercal5Frames;
import com.prividex.tasks.supercal5.Supercal5Slot;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <em>Default frame service</em> for <em>supercal 5</em>.
 */
@Component(service = DefaultFrameService.class, immediate = true, enabled = true, name = "Sc5DefaultFrameService")
public class Sc5DefaultFrameService implements DefaultFrameService<Supercal5FrameSelectInterface, Supercal5Frames> {

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5DefaultFrameService.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Supercal731DataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private HwModuleService<Sc5HwModule> hwModuleService;

	private PropertyChangeSupport pcs;

	protected static final Logger logs = LoggerFactory.getLogger(Sc5DefaultFrameService.class);

	/**
	 * Filled once in activate with one entry per interface. Writing a property here is how a mask
	 * reaches the data connection.
	 */
	private Map<Supercal5FrameSelectInterface, IntegerProperty> defaultValuesToWrite = new HashMap<>();
	/**
	 * Rebuilt on each fetchData and only ever keyed by SLOT1 or SLOT2. A slot holding a module of
	 * another type still gets an entry, set to false.
	 */
	private Map<Supercal5Slot, Boolean> usedSlotsMap = new HashMap<>();
	/**
	 * Count of true entries in usedSlotsMap, so it ranges from 0 to 2.
	 */
	private long numberOfInstalledModules;


	/**
	 * Stays null until fetchData runs. Every interface has an entry here, hidden ones included.
	 */
	private List<DefaultFrame<Supercal5FrameSelectInterface, Supercal5Frames>> defaultFrames;

	/**
	 * While true, isHiddenValue hides the RADIO interface. It is recomputed on each fetchData.
	 */
	private boolean noStxRadio = true;

	@Activate
	public void activate(ComponentContext context) {
		// Registers with the data connection and listens to it, so every change it reports is
		// passed on by propertyChange.
		this.dataConn.register(this);
		this.dataConn.addPropertyChangeListener(this);
		this.pcs = new PropertyChangeSupport(this);
		logs.debug("Data called in Dataset731 : " + this.dataConn);
		for (Supercal5FrameSelectInterface e : Supercal5FrameSelectInterface.values()) {
			IntegerProperty p = new SimpleIntegerProperty(0);
			// Starts at 0 when the connection has no record for the key, otherwise at the record's
			// current value.
			if (this.dataConn.getRecord(e.getMBusKey()) != null) {
				p.set(this.dataConn.getRecord(e.getMBusKey()).getValueAsInteger());
			}
			try {
				// If binding fails, the stack trace is printed and the property is still stored,
				// unbound.
				this.dataConn.bindProperty(p, this, Arrays.asList(((Object) e.getMBusKey()).toString()));
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
			this.defaultValuesToWrite.put(e, p);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Passing null as the old value makes PropertyChangeSupport fire both events on every
		// relay, whatever the new value.
		this.pcs.firePropertyChange("DatasetReady", null, null);
		this.pcs.firePropertyChange("DefaultFrames", null, getRadioSelectedHistoryFrames());
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		this.pcs.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		this.pcs.removePropertyChangeListener(pcl);
	}

	public List<DefaultFrameDisplayData<Supercal5FrameSelectInterface, Supercal5Frames>> fetchData() {

		ArrayList<DetailsItem<Sc5HwModule>> hwModuleList = new ArrayList<DetailsItem<Sc5HwModule>>(this.hwModuleService.getItems());

		this.usedSlotsMap.clear();
		hwModuleList.stream().forEach(hw -> {
			if (((Sc5HwModule) hw).getSlot() == Supercal5Slot.SLOT1 || ((Sc5HwModule) hw).getSlot() == Supercal5Slot.SLOT2) {
				// True only when the type name is "M-Bus".
				usedSlotsMap.put(((Sc5HwModule) hw).getSlot(), hw.getTypeName() == "M-Bus");
			}
		});

		// For example, an M-Bus module in SLOT1 and a LoRa module in SLOT2 give a count of 1.
		numberOfInstalledModules = this.usedSlotsMap.entrySet().stream().filter(m -> m.getValue()).count();

		IMbusRecord versionRecord = this.dataConn.getRecord("Version-0-0-0-0");
		// Radio stays hidden unless exactly one module has an Sc5MioRadioConfigurator, the version
		// record exists and its value is not 70.
		this.noStxRadio = hwModuleList.stream().filter(m -> Sc5MioRadioConfigurator.class.isInstance(m.getCurrentConfigurator())).count() != 1 || versionRecord == null || (versionRecord.getValueAsInteger() == 70) ? true : false;

		List<DefaultFrameDisplayData<Supercal5FrameSelectInterface, Supercal5Frames>> displayDataArray = new ArrayList<>();
		List<FrameDefinition<Supercal5Frames>> datasetData = new ArrayList<>();

		// Set all supported frames so user can choose.
		for (Object entry : Supercal5Frames.values()) {
			if (isHiddenValue(entry)) {
				continue;
			}
			FrameDefinitionImpl<Supercal5Frames> frame = new FrameDefinitionImpl<>((Supercal5Frames) entry);
			datasetData.add(frame);
		}

		// Setup all default frames so that the user has something to change.
		this.defaultFrames = new ArrayList<>();
		// Every interface gets a DefaultFrame, so that readDeviceData and the wired copy loop
		// cover hidden interfaces too. Only visible interfaces get display data.
		for (Supercal5FrameSelectInterface frame : Supercal5FrameSelectInterface.values()) {
			DefaultFrame<Supercal5FrameSelectInterface, Supercal5Frames> defaultFrame = new DefaultFrame<>(new ArrayList<>(), frame);
			this.defaultFrames.add(defaultFrame);
			if (isHiddenValue(frame)) {
				continue;
			}
			DefaultFrameDisplayData<Supercal5FrameSelectInterface, Supercal5Frames> dsdd = new DefaultFrameDisplayData<>(datasetData, defaultFrame);
			// MODULE1 always gets these two sources, and so does MODULE2 when exactly one module
			// is installed. FOLLOW_MODULE is left out of this list.
			if (frame.equals(Supercal5FrameSelectInterface.MODULE1) || (this.numberOfInstalledModules == 1 && frame.equals(Supercal5FrameSelectInterface.MODULE2))) {
				List<MbusEnum> configList = new ArrayList<>();
				configList.add(Supercal5DefaultFrameSource.FOLLOW_INTERNAL);
				configList.add(Supercal5DefaultFrameSource.INDIVIDUAL);
				dsdd.setMbusModuleConfigurations(configList);
			} else if (frame.equals(Supercal5FrameSelectInterface.MODULE2)) {
				// The case with one or no modules should filter out
				// most configurations, but if that is not the case
				// we should allow them all.
				List<MbusEnum> configList = Arrays.asList(Supercal5DefaultFrameSource.values());
				// The full source list, FOLLOW_MODULE included, is offered to MODULE2 only when
				// the installed count is not 1.
				dsdd.setMbusModuleConfigurations(configList);
			}
			displayDataArray.add(dsdd);
		}

		return displayDataArray;
	}

	/**
	 * Reads the module list fresh on each call. True when any module in SLOT1 or SLOT2 has the
	 * type name "LoRa".
	 */
	private boolean hasLoraModule() {

		ArrayList<DetailsItem<Sc5HwModule>> hwModuleList = new ArrayList<DetailsItem<Sc5HwModule>>(this.hwModuleService.getItems());

		return hwModuleList.stream().anyMatch(hw -> (((Sc5HwModule) hw).getSlot() == Supercal5Slot.SLOT1 || ((Sc5HwModule) hw).getSlot() == Supercal5Slot.SLOT2) && hw.getTypeName() == "LoRa");

	}

	/**
	 * M-Bus module interfaces go through setModule with their chosen source. Other interfaces
	 * write their own mask directly. Writing WIRED_MBUS also pushes its mask to every non-LoRa
	 * module that follows it, has no source set, or applies when no M-Bus module is installed.
	 */
	public void writeDefaultFrameToMBus(DefaultFrame<Supercal5FrameSelectInterface, Supercal5Frames> defaultFrame) {

		if (isMbusModule(defaultFrame.getInterface())) {

			setModule(defaultFrame, (Supercal5DefaultFrameSource) (Object) defaultFrame.getMbusModuleConfiguration());

		} else { // Interface is not a M-Bus module

			int value = getBitMask(defaultFrame);
			IntegerProperty frameProperty = this.defaultValuesToWrite.get(defaultFrame.getInterface());
			frameProperty.set(value);

			if (defaultFrame.getInterface().equals(Supercal5FrameSelectInterface.WIRED_MBUS)) {
				for (DefaultFrame<Supercal5FrameSelectInterface, Supercal5Frames> module : this.defaultFrames) {

					if (isMbusModule(module.getInterface()) && !isLoraModule(module.getInterface())
							&& (Supercal5DefaultFrameSource.FOLLOW_INTERNAL.equals(module.getMbusModuleConfiguration()) || module.getMbusModuleConfiguration() == null || this.numberOfInstalledModules == 0)) {

						setModule(module, Supercal5DefaultFrameSource.FOLLOW_INTERNAL);

					}
				}
			}
		}
		// A change to RADIO publishes its history frames again to listeners.
		if (defaultFrame.getInterface().equals(Supercal5FrameSelectInterface.RADIO)) {
			this.pcs.firePropertyChange("DefaultFrames", null, getRadioSelectedHistoryFrames());
		}

	}

	/**
	 * Only MODULE1 (SLOT1) and MODULE2 (SLOT2) can be LoRa. Any other interface returns false.
	 */
	private boolean isLoraModule(Enum<Supercal5FrameSelectInterface> interfaceId) {
		if (Supercal5FrameSelectInterface.MODULE1.equals(interfaceId)) {

			ArrayList<DetailsItem<Sc5HwModule>> hwModuleList = new ArrayList<DetailsItem<Sc5HwModule>>(this.hwModuleService.getItems());

			boolean retVal = hwModuleList.stream().anyMatch(hw -> ((Sc5HwModule) hw).getSlot() == Supercal5Slot.SLOT1 && hw.getTypeName() == "LoRa");

			LOG.debug("isLoraModule returns {} for {}", retVal ? "true" : "false", interfaceId);
			return retVal;
		}
		if (Supercal5FrameSelectInterface.MODULE2.equals(interfaceId)) {
			ArrayList<DetailsItem<Sc5HwModule>> hwModuleList = new ArrayList<DetailsItem<Sc5HwModule>>(this.hwModuleService.getItems());

			boolean retVal = hwModuleList.stream().anyMatch(hw -> ((Sc5HwModule) hw).getSlot() == Supercal5Slot.SLOT2 && hw.getTypeName() == "LoRa");
			LOG.debug("isLoraModule returns {} for {}", retVal ? "true" : "false", interfaceId);
			return retVal;
		}
		LOG.info("isLoraModule returns {} for {}", "false", interfaceId);
		return false;
	}

	/**
	 * With INDIVIDUAL the module writes its own frames. FOLLOW_INTERNAL copies the wired mask and
	 * FOLLOW_MODULE copies the other module's mask, and both also replace this frame's list with
	 * the decoded frames.
	 */
	private void setModule(DefaultFrame<Supercal5FrameSelectInterface, Supercal5Frames> defaultFrame, Supercal5DefaultFrameSource configuration) {
		IntegerProperty frameProperty = this.defaultValuesToWrite.get(defaultFrame.getInterface());
		switch (configuration) {
		case INDIVIDUAL:
			int value = getBitMask(defaultFrame);
			frameProperty.set(value);
			break;
		case FOLLOW_INTERNAL:
			IntegerProperty wMbusProp = this.defaultValuesToWrite.get(Supercal5FrameSelectInterface.WIRED_MBUS);
			frameProperty.set(wMbusProp.get());
			defaultFrame.setFrames(getSelectedDefaultFrames(wMbusProp.get()));
			break;
		case FOLLOW_MODULE:

			IntegerProperty otherModuleProp;
			if (Supercal5FrameSelectInterface.MODULE2.equals(defaultFrame.getInterface())) {
				otherModuleProp = this.defaultValuesToWrite.get(Supercal5FrameSelectInterface.MODULE1);
			} else {
				otherModuleProp = this.defaultValuesToWrite.get(Supercal5FrameSelectInterface.MODULE2);
			}

			frameProperty.set(otherModuleProp.get());
			defaultFrame.setFrames(getSelectedDefaultFrames(otherModuleProp.get()));
			break;
		default:
			break;
		}
		// With a single installed module, the other module's property is also given this frame's
		// mask. This runs after the switch, so it sees any frames just copied in. For example,
		// MODULE1 following a wired mask of 5 also sets MODULE2 to 5.
		if (this.numberOfInstalledModules == 1) {
			IntegerProperty otherModuleProp;

			if (Supercal5FrameSelectInterface.MODULE2.equals(defaultFrame.getInterface())) {
				otherModuleProp = this.defaultValuesToWrite.get(Supercal5FrameSelectInterface.MODULE1);
			} else {
				otherModuleProp = this.defaultValuesToWrite.get(Supercal5FrameSelectInterface.MODULE2);
			}

			int value = getBitMask(defaultFrame);
			otherModuleProp.set(value);
		}
	}

	/**
	 * Decodes each mask into its frame list and infers each M-Bus module's source. Matching the
	 * wired mask is checked first, so a module equal to both the wired mask and MODULE1 reports
	 * FOLLOW_INTERNAL. Needs defaultFrames from fetchData.
	 */
	@Override
	public List<DefaultFrame<Supercal5FrameSelectInterface, Supercal5Frames>> readDeviceData() {
		for (DefaultFrame<Supercal5FrameSelectInterface, Supercal5Frames> defaultFrame : this.defaultFrames) {

			// Read individual configuration.
			FrameSelectInterface key = defaultFrame.getInterface();
			defaultFrame.setFrames(getSelectedDefaultFrames(this.defaultValuesToWrite.get(key).intValue()));

			// if M-Bus module, read the individual configurations and also
			// detect source configuration.
			if (isMbusModule(defaultFrame.getInterface())) {
				// For example, a wired mask of 6 and a MODULE2 mask of 6 give FOLLOW_INTERNAL.
				if (this.defaultValuesToWrite.get(Supercal5FrameSelectInterface.WIRED_MBUS).get() == this.defaultValuesToWrite.get(key).get()) {
					defaultFrame.setMbusModuleConfiguration((MbusEnum) (Object) Supercal5DefaultFrameSource.FOLLOW_INTERNAL);
				} else if (this.numberOfInstalledModules == 2
						&& this.defaultValuesToWrite.get(Supercal5FrameSelectInterface.MODULE1).get() == this.defaultValuesToWrite.get(key).get()
						&& key != Supercal5FrameSelectInterface.MODULE1) {
					defaultFrame.setMbusModuleConfiguration((MbusEnum) (Object) Supercal5DefaultFrameSource.FOLLOW_MODULE);
				} else {
					defaultFrame.setMbusModuleConfiguration((MbusEnum) (Object) Supercal5DefaultFrameSource.INDIVIDUAL);
				}
			}
		}
		return this.defaultFrames;
	}

	/**
	 * Only bits below the number of frames are checked, so higher bits are ignored. For example, 5
	 * (binary 101) gives the frames with values 0 and 2.
	 */
	private List<FrameDefinition<Supercal5Frames>> getSelectedDefaultFrames(int value) {
		int length = Supercal5Frames.values().length;
		List<FrameDefinition<Supercal5Frames>> ret = new ArrayList<>();
		for (int i = 0; i < length; i++) {
			int bit = (1 << i) & value;
			if (bit > 0) {
				ret.add(new FrameDefinitionImpl<>(Supercal5Frames.fromIntegerValue(i)));
			}
		}
		return ret;
	}

	/**
	 * ORs 1 shifted by each frame's integer value, so frames 0 and 2 give 5. An empty list gives
	 * 0, and a duplicate frame changes nothing.
	 */
	private int getBitMask(DefaultFrame<Supercal5FrameSelectInterface, Supercal5Frames> defaultFrame) {
		LOG.debug("Write to " + defaultFrame.getInterface().getMBusKey());
		int value = 0;
		for (FrameDefinition<Supercal5Frames> record : defaultFrame.getFrames()) {
			LOG.debug("Set bit " + record.getIntegerValue());
			value = value | (1 << record.getIntegerValue().intValue());
		}
		return value;
	}

	/**
	 * Called with both frames and interfaces. The answer depends on usedSlotsMap,
	 * numberOfInstalledModules and noStxRadio as set by the latest fetchData.
	 */
	private boolean isHiddenValue(Object entry) {
		return entry.equals(Supercal5Frames.FRAME_VERIFY_01) || entry.equals(Supercal5Frames.FRAME_CONFIG_01_16) || entry.equals(Supercal5Frames.STATISTICS)
				|| entry.equals(Supercal5Frames.MODULE_00) || entry.equals(Supercal5Frames.MODULE_01) || entry.equals(Supercal5Frames.MODULE_02)
				|| entry.equals(Supercal5Frames.FRAME_OMS)
				|| (entry.equals(Supercal5FrameSelectInterface.RADIO) && this.noStxRadio)
				|| (entry.equals(Supercal5FrameSelectInterface.MODULE_LORA) && (!hasLoraModule())) || !isMBusModuleInstalled(entry);
	}

	/**
	 * Anything other than MODULE1 or MODULE2 counts as installed. With 0 modules both are hidden,
	 * with 1 only the occupied slot's interface is shown, and with 2 both are shown.
	 */
	private boolean isMBusModuleInstalled(Object module) {
		if (isMbusModule(module)) {
			if (this.numberOfInstalledModules == 0) {
				return false;
			} else if (this.numberOfInstalledModules == 1) {
				if (Boolean.TRUE.equals(this.usedSlotsMap.get(Supercal5Slot.SLOT1))) {
					return module.equals(Supercal5FrameSelectInterface.MODULE1);
				} else if (Boolean.TRUE.equals(this.usedSlotsMap.get(Supercal5Slot.SLOT2))) {
					return module.equals(Supercal5FrameSelectInterface.MODULE2);
				}
			} else if (this.numberOfInstalledModules == 2) {
				return true;
			}
		}
		return true;
	}

	/**
	 * Frames allowed as the single frame selected for the LoRa interface.
	 */
	static Set<Frame> loraFrames = new HashSet<>();
	static {
		loraFrames.add(Supercal5Frames.FRAME_CUSTOM_01);
		loraFrames.add(Supercal5Frames.FRAME_CUSTOM_02);
		loraFrames.add(Supercal5Frames.FRAME_CUSTOM_03);
		loraFrames.add(Supercal5Frames.FRAME_CUSTOM_04);
	}

	/**
	 * Warns when a LoRa module is present and the MODULE_LORA mask does not select exactly one
	 * frame from loraFrames. For example, a mask that selects two custom frames gives a list of
	 * size 2, which raises the warning.
	 */
	public List<TaskAlert> getAlerts(FrameSelectInterface itf) {

		List<TaskAlert> ret = new ArrayList<>(5);

		List<FrameDefinition<Supercal5Frames>> lora = getSelectedDefaultFrames(this.defaultValuesToWrite.get(Supercal5FrameSelectInterface.MODULE_LORA).intValue());
		LOG.debug("module {}, size {}, first {}", hasLoraModule(), lora.size(), lora.size() == 0 ? "null" : lora.get(0).getFrame());

		if (hasLoraModule() && (lora.size() != 1 || !loraFrames.contains(lora.get(0).getFrame()))) {
			ret.add(new Dataset731Service.Sc5DatasetWarning("key.multipleLoraFrames", "key.multipleLoraFramesDes", "key.noLoraFramesRes", TaskWarning.Severity.WARNING));
		}
		return ret;
	}

	/**
	 * Returns an empty list before fetchData has created defaultFrames.
	 */
	public List<FrameDefinition<Supercal5Frames>> getRadioSelectedHistoryFrames() {
		List<FrameDefinition<Supercal5Frames>> myFrames = new ArrayList<FrameDefinition<Supercal5Frames>>();

		if (this.defaultFrames != null) {
			for (DefaultFrame<Supercal5FrameSelectInterface, Supercal5Frames> defaultFrame : this.defaultFrames) {
				if (defaultFrame.getInterface().equals(Supercal5FrameSelectInterface.RADIO)) {
					myFrames.addAll(defaultFrame.getFrames());
				}
			}
		}

		// Keeps only the history frames out of the RADIO selection.
		myFrames.removeIf(f -> {
			return !f.getFrame().equals(Supercal5Frames.FRAME_HISTORY_01)
					&& !f.getFrame().equals(Supercal5Frames.FRAME_HISTORY_02)
					&& !f.getFrame().equals(Supercal5Frames.FRAME_HISTORY_03)
					&& !f.getFrame().equals(Supercal5Frames.FRAME_HISTORY_04)
					&& !f.getFrame().equals(Supercal5Frames.FRAME_HISTORY_05)
					&& !f.getFrame().equals(Supercal5Frames.FRAME_HISTORY_06)
					&& !f.getFrame().equals(Supercal5Frames.FRAME_HISTORY_EVENTS);
		});

		return myFrames;

	}

	/**
	 * Only MODULE1 and MODULE2 count as M-Bus module interfaces here.
	 */
	private boolean isMbusModule(Object entry) {
		return entry.equals(Supercal5FrameSelectInterface.MODULE1) || entry.equals(Supercal5FrameSelectInterface.MODULE2);
	}

	/**
	 * True for the two sources whose mask is copied from another interface. Any other argument
	 * type fails the cast.
	 */
	public boolean doesCopy(Object o) {
		return ((Supercal5DefaultFrameSource) o).equals(Supercal5DefaultFrameSource.FOLLOW_INTERNAL)
				|| ((Supercal5DefaultFrameSource) o).equals(Supercal5DefaultFrameSource.FOLLOW_MODULE);
	}

	/**
	 * Limits frames only for the LoRa interface, and only while a LoRa module is installed.
	 */
	@Override
	public boolean shouldLimitFrames(Supercal5FrameSelectInterface frameSelectInterface) {
		return frameSelectInterface.equals(Supercal5FrameSelectInterface.MODULE_LORA) && hasLoraModule();
	}

}
