/*
 * Builds a list of seven datalogs as an OSGi component and keeps it consistent for a details
 * table: four history logs, then average, peak and event logs. Activation subscribes to the data
 * connection, frame service, IO line service and slot configurator factory, and relays their
 * events to its own listeners as "DatalogReady" or "UpdateTable". Storage numbers are kept
 * ascending in list order and pushed up in thousand steps when a datalog's records would reach the
 * next one. A device memory value bound from the M-Bus connection feeds one Memory object shared
 * by every datalog. Datalogs are locked (fixed) when a default frame uses them, or when the radio
 * is present and their storage number is below MIN_STORAGE_NUMBER.
 */
package com.prividex.fuji.osgi.datalog.impl;

import com.prividex.fuji.osgi.datalog.api.DatalogService;
import com.prividex.fuji.osgi.datalog.entities.Average;
import com.prividex.fuji.osgi.datalog.entities.Datalog;
import com.prividex.fuji.osgi.datalog.entities.Events;
import com.prividex.fuji.osgi.datalog.entities.GenericConfigurator;
import com.prividex.fuji.osgi.datalog.entities.History;
import com.prividex.fuji.osgi.datalog.entities.Memory;
import com.prividex.fuji.osgi.datalog.entities.Peak;
import com.prividex.fuji.osgi.datasetservice.api.DefaultFrameService;
import com.prividex.fuji.osgi.datasetservice.api.FrameDefinition;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfiguratorFactory;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5IoLine;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.IColumnDescriptor;
import com.prividex.osgi.details.api.SimpleColumnDescriptor;
import com.prividex.osgi.details.ui.CellFactorySupplier;
import com.prividex.osgi.details.ui.ShapeTableCellFactory;
import com.prividex.osgi.ioline.api.IoLineService;
import com.prividex.tasks.supercal5.Supercal5DataLog;
import com.prividex.tasks.supercal5.Supercal5DataLogSeriesEnum;
import com.prividex.tasks.supercal5.Supercal5FrameSelectInterface;
import com.prividex.tasks.supercal5.Supercal5Frames;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.Observable;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.shape.SVGPath;
import javafx.util.Callback;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
public class Datalog731Service
		implements DatalogService<Supercal5DataLog>, PropertyChangeListener {
	protected static final Logger logs = LoggerFactory.getLogger(Datalog731Service.class);

	/**
	 * Passed to every datalog at construction; activate also casts it to
	 * BufferedMBusDataConnection to bind the device memory value.
	 */
	@Reference
	private Supercal731DataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IoLineService<Sc5IoLine> ioLineService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	Sc5SlotConfiguratorFactory sc5SlotConfiguratorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	DefaultFrameService<Supercal5FrameSelectInterface, Supercal5Frames> defaultFrameService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	/**
	 * Built lazily by getColumnDescriptors on first call and reused after that.
	 */
	private Collection<IColumnDescriptor> myColumnDesctiptors = null;

	@TranslationKey("State")
	public static final String KEY_STATE = "key.state";
	@TranslationKey("Values")
	public final String KEY_VALUES = "key.values";
	@TranslationKey("Name")
	public final String KEY_NAME = "key.datalogName";
	@TranslationKey("Number of records")
	public final String KEY_NUMBER_OF_RECORDS = "key.numberOfRecords";
	@TranslationKey("Storage period")
	public final String KEY_STORAGE_PERIOD = "key.storagePeriod";
	@TranslationKey("Total memory")
	public final String KEY_TOTAL_MEMORY = "key.totalMemory";
	@TranslationKey("Time span")
	public final String KEY_TIMESPAN = "key.timeSpan";

	@TranslationKey("Selected values")
	public final String KEY_SELECTED_VALUES = "key.selectedValues";

	public final int MIN_ALLOCATION_SPACE = 0 * 1024;

	/**
	 * M-Bus value key bound into totalStorage in activate.
	 */
	private final String DEVICE_MEMEORY_MBUS_KEY = "DeviceSpecificValue47-0-0-0-0";

	/**
	 * SVG path data for the shape that CellFactoryColumnDescriptor draws in the name column cells.
	 */
	private final String UNKNOWN_SVG = "M19 5H5c-1.1 0-2 .9-2 2v10c0 1.1.9 2 2 2h14c1.1 0 2-.9 2-2V7c0-1.1-.9-2-2-2zm0 12H5V7h14v10zM12 6.72c-1.96 0-3.5 1.52-3.5 3.47h1.75c0-.93.82-1.75 1.75-1.75s1.75.82 1.75 1.75c0 1.75-2.63 1.57-2.63 4.45h1.76c0-1.96 2.62-2.19 2.62-4.45 0-1.96-1.54-3.47-3.5-3.47zm-.88 8.8h1.76v1.76h-1.76z";

	/**
	 * Threshold used three ways: renumbering only moves datalogs at or above it, the radio rule
	 * locks datalogs below it, and a "DefaultFrames" event resets locks by it.
	 */
	private final long MIN_STORAGE_NUMBER = 1000L;

	/**
	 * Created in activate, so adding a listener before activation fails on null.
	 */
	private PropertyChangeSupport pcs;

	/**
	 * List order matters: storage numbers ascend along it, and index i gets legend style class i +
	 * 1.
	 */
	ObservableList<Datalog<Supercal5DataLog>> obsDatalogList;

	/**
	 * Bound to the device memory value; each change rebuilds the memory allocation.
	 */
	private IntegerProperty totalStorage = new SimpleIntegerProperty();

	Translator translator;

	/**
	 * With this extractor the list reports an update change whenever one of these properties
	 * changes on an element, which is what storageCountChangeListener reacts to.
	 */
	private static Callback<Datalog<Supercal5DataLog>, Observable[]> extractor() {
		return d -> new Observable[] { d.getStorageNumberProperty(), d.selectedValuesProperty(), d.storagePeriodUnitProperty(), d.storagePeriodValueProperty(),
				d.nextStorageProperty(), d.getStorageCountProperty(), d.fixedProperty() };
	}

	@Activate
	public void activate(ComponentContext context) {

		pcs = new PropertyChangeSupport(this);
		dataConn.addPropertyChangeListener(this);

		defaultFrameService.addPropertyChangeListener(this);
		ioLineService.addPropertyChangeListener(this);

		sc5SlotConfiguratorFactory.addPropertyChangeListener(this);

		translator = translatorFactory.getTranslator(Datalog731Service.class);
		Translator supercal5SeriesTranslator = translatorFactory.getTranslator(Supercal5DataLogSeriesEnum.class);

		// The extractor must be given at creation so updates on items added below are tracked.
		obsDatalogList = FXCollections.observableArrayList(extractor());

		// Always true here, since the list was created on the line above.
		if (obsDatalogList.size() == 0) {
			History<Supercal5DataLog> hist1 = new History<>(1, dataConn, supercal5SeriesTranslator, Supercal5DataLog.HISTORY_1);
			hist1.getCurrentConfigurator().addPropertyChangeListener(this);
			obsDatalogList.add(hist1);

			History<Supercal5DataLog> hist2 = new History<>(2, dataConn, supercal5SeriesTranslator, Supercal5DataLog.HISTORY_2);
			hist2.getCurrentConfigurator().addPropertyChangeListener(this);
			obsDatalogList.add(hist2);

			History<Supercal5DataLog> hist3 = new History<>(3, dataConn, supercal5SeriesTranslator, Supercal5DataLog.HISTORY_3);
			hist3.getCurrentConfigurator().addPropertyChangeListener(this);
			obsDatalogList.add(hist3);

			History<Supercal5DataLog> hist4 = new History<>(4, dataConn, supercal5SeriesTranslator, Supercal5DataLog.HISTORY_4);
			hist4.getCurrentConfigurator().addPropertyChangeListener(this);
			obsDatalogList.add(hist4);

			Average<Supercal5DataLog> average = new Average<>(1, dataConn, supercal5SeriesTranslator, Supercal5DataLog.AVERAGE);
			Peak<Supercal5DataLog> peak = new Peak<>(1, dataConn, supercal5SeriesTranslator, Supercal5DataLog.PEAK);

			// Peak gets the average log and is re-restricted now and again whenever the average's
			// selected values, storage count, storage period or period unit change.
			peak.setAverageData(average);
			peak.getCurrentConfigurator().restrictPeakUiControlls();
			average.selectedValuesProperty().addListener((obs, oldValue, newValue) -> {
				peak.getCurrentConfigurator().restrictPeakUiControlls();
			});

			average.getStorageCountProperty().addListener((obs, oldValue, newValue) -> {
				peak.getCurrentConfigurator().restrictPeakUiControlls();
			});

			average.storagePeriodProperty().addListener((obs, oldValue, newValue) -> {
				peak.getCurrentConfigurator().restrictPeakUiControlls();
			});
			average.storagePeriodUnitProperty().addListener((obs, oldValue, newValue) -> {
				peak.getCurrentConfigurator().restrictPeakUiControlls();
			});

			obsDatalogList.add((Datalog<Supercal5DataLog>) average);
			obsDatalogList.add((Datalog<Supercal5DataLog>) peak);

			Events<Supercal5DataLog> event1 = new Events<>(1, dataConn, supercal5SeriesTranslator, Supercal5DataLog.EVENT_LOG);
			event1.getCurrentConfigurator().addPropertyChangeListener(this);

			obsDatalogList.add(event1);

		}

		// Runs before the change listener is attached, so this initial renumbering does not start
		// the cascade below.
		setDefaultStorageNumbers();

		// add listener to handle updated storage numbers
		ListChangeListener<Datalog<Supercal5DataLog>> storageCountChangeListener = new ListChangeListener<Datalog<Supercal5DataLog>>() {

			// For each updated datalog i, every later datalog j whose storage number lies within
			// i's number plus record count is moved to the next thousand above that sum. Example:
			// i at 1000 with 1500 records gives 2500; j at 2000 is overlapped and moves to
			// roundNextThousand(2501) = 3000.
			public void onChanged(Change<? extends Datalog<Supercal5DataLog>> c) {
				while (c.next()) {
					if (c.wasUpdated()) {
						for (int i = c.getFrom(); i < c.getTo(); i++) {

							long currentStorageCount = obsDatalogList.get(i).getStorageCount();
							long currentStorageNumber = obsDatalogList.get(i).getStorageNumber();

							long newStorageNumber = 0L;
							// Starts at i, but the i < j test skips i itself; only later entries
							// can be pushed.
							for (int j = i; j < obsDatalogList.size(); j++) {
								long nextStNr = obsDatalogList.get(j).getStorageNumber();

								if ((currentStorageCount + currentStorageNumber >= nextStNr) & i < j) {
									newStorageNumber = currentStorageNumber + currentStorageCount;

									// Datalogs below the threshold keep their storage number even
									// when overlapped.
									if (obsDatalogList.get(j).getStorageNumber() >= MIN_STORAGE_NUMBER) {
										((GenericConfigurator) obsDatalogList.get(j).getCurrentConfigurator())
												.setStorageNumber(roundNextThousand(newStorageNumber + 1));
									}
								}
							}

						}
					}
				}

				// Fired after every change batch, including adds and removes, not only updates.
				pcs.firePropertyChange("UpdateTable", null, null);
			}
		};

		obsDatalogList.addListener(storageCountChangeListener);
		// Device memory starts at 0, so the first allocation below uses 0 until the bound value
		// arrives.
		totalStorage.set(0);

		setMemoryAllocation(getDeviceStorage(), 0);

		// If binding throws IllegalAccessException, totalStorage stays 0 and the allocation keeps
		// a device memory of 0.
		try {
			BufferedMBusDataConnection connection = (BufferedMBusDataConnection) dataConn;
			connection.bindProperty(totalStorage, this, Arrays.asList(DEVICE_MEMEORY_MBUS_KEY));
		} catch (IllegalAccessException e) {
			// device memory stays unbound
		}

		// Each device memory change builds a new Memory object and hands it to every datalog.
		totalStorage.addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// set device allocation
				setMemoryAllocation(getDeviceStorage(), 0);
			}

		});

		// Only a change to true acts here; locks are not released when the radio goes away.
		sc5SlotConfiguratorFactory.hasPrividexRadio().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					for (Datalog<Supercal5DataLog> dl : obsDatalogList) {
						if (dl.getStorageNumber() < MIN_STORAGE_NUMBER) {
							dl.setFixed(newValue);
							((GenericConfigurator) dl.getCurrentConfigurator()).restrictUiControlls(newValue);
						}
					}
				}

			}

		});

	}

	/**
	 * Sets the first datalog to 1000, then each later one at or above the threshold to the
	 * thousand above its predecessor. The loop runs in order, so each step reads the already
	 * updated previous value: 1000 gives 2000, then 3000, and so on. A datalog below the threshold
	 * keeps its number, and the next one rounds up from that value, e.g. 500 gives 1000.
	 */
	private void setDefaultStorageNumbers() {
		// set correct storage numbers
		if (obsDatalogList.size() > 0) {
			((GenericConfigurator) obsDatalogList.get(0).getCurrentConfigurator()).setStorageNumber(1000L);
		}

		for (int i = 1; i < obsDatalogList.size(); i++) {
			if (obsDatalogList.get(i).getStorageNumber() >= MIN_STORAGE_NUMBER) {
				// get storage number of previous Datalog and round to next
				// thousand
				Long stNr = obsDatalogList.get(i - 1).getStorageNumber();
				((GenericConfigurator) obsDatalogList.get(i).getCurrentConfigurator()).setStorageNumber(roundNextThousand(stNr + 1));
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Dispatches on the event name; names not listed here are ignored.
		if (evt.getPropertyName().equals("Records")) {
			// datalog was read
			pcs.firePropertyChange("DatalogReady", null, null);
		} else if (evt.getPropertyName().equals("UpdateTable")) {
			// datalog list has changed
			pcs.firePropertyChange("UpdateTable", null, null);
		} else if (evt.getPropertyName().equals("IoLines")) {
			// data connection has received an answer to read io lines
			pcs.firePropertyChange("UpdateTable", null, null);
		} else if (evt.getPropertyName().equals("DefaultFrames")) {

			// first release any previously locked datalogs
			obsDatalogList.stream().forEach(dl -> {
				// Resets every lock to the threshold rule first, so a datalog no longer used by
				// any default frame gets unlocked before the frames are applied.
				dl.setFixed(dl.getStorageNumber() < MIN_STORAGE_NUMBER);
				((GenericConfigurator) dl.getCurrentConfigurator()).restrictUiControlls(dl.getStorageNumber() < MIN_STORAGE_NUMBER);
			});

			@SuppressWarnings("unchecked")
			List<FrameDefinition<Supercal5Frames>> frames = (List<FrameDefinition<Supercal5Frames>>) evt.getNewValue();

			for (FrameDefinition<Supercal5Frames> frameDefinition : frames) {
				for (Datalog<Supercal5DataLog> dl : obsDatalogList) {
					// Frames with no mapping give null, which never equals a datalog type, so they
					// lock nothing.
					if (dl.getType().equals(mapDatalogToSc5Frame(frameDefinition.getFrame()))) {
						dl.setFixed(true);
						((GenericConfigurator) dl.getCurrentConfigurator()).restrictUiControlls(true);
					}
				}
			}
		} else if (evt.getPropertyName().equals("PrividexRadio")) {

			// Same rule as the hasPrividexRadio listener in activate: with the radio present,
			// datalogs below MIN_STORAGE_NUMBER are locked.
			if (sc5SlotConfiguratorFactory.hasPrividexRadio().getValue()) {
				// Only adds locks; unlike the "DefaultFrames" branch it does not reset existing
				// ones.
				for (Datalog<Supercal5DataLog> dl : obsDatalogList) {
					if (dl.getStorageNumber() < MIN_STORAGE_NUMBER) {
						dl.setFixed(true);
						((GenericConfigurator) dl.getCurrentConfigurator()).restrictUiControlls(true);
					}
				}
			}

		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		pcs.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		pcs.removePropertyChangeListener(pcl);
	}

	@Override
	public List getItems() {
		// Returns the live observable list, so callers see later changes to it.
		return obsDatalogList;
	}

	@Override
	public Collection<IColumnDescriptor> getColumnDescriptors() {
		if (myColumnDesctiptors == null) {
			myColumnDesctiptors = new ArrayList<>();
			// Only the name column uses CellFactoryColumnDescriptor, so only name cells show the
			// shape.
			myColumnDesctiptors.add(new CellFactoryColumnDescriptor(translator.getString(KEY_NAME), "name"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_STATE), "state"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_NUMBER_OF_RECORDS), "storageCount"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor("Storage Number", "storageNumber"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_STORAGE_PERIOD), "storagePeriod"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_TOTAL_MEMORY), "usedMemory"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_TIMESPAN), "storageTimeSpan"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_VALUES), "selectedValuesBitmaskList"));
		}

		return myColumnDesctiptors;
	}

	/**
	 * Snapshots each datalog's total used memory into a map and builds one Memory from it and the
	 * device memory, shared by all datalogs. The index also sets the legend style class,
	 * legend-fill-1 through legend-fill-7 for the seven logs. Later changes of the shared free
	 * memory are pushed to every configurator through onMemoryChanged.
	 */
	public void setMemoryAllocation(Integer deviceMemory, Integer minMemoryVariable) {

		Map<Datalog<Supercal5DataLog>, Integer> datalogMemoryMap = new HashMap<>();
		obsDatalogList.forEach(item -> datalogMemoryMap.put(item, item.getTotalUsedMemory()));

		Memory<Supercal5DataLog> datalogMemory = new Memory<>(deviceMemory, datalogMemoryMap);
		for (int i = 0; i < obsDatalogList.size(); i++) {
			@SuppressWarnings("unchecked")
			Datalog<Supercal5DataLog> iterateItem = obsDatalogList.get(i);
			iterateItem.setStyleClass("legend-fill-" + (i + 1));
			iterateItem.setMemory(datalogMemory);
		}

		datalogMemory.deviceFreeMemoryProperty()
				.addListener((obs, oldVal, newVal) -> obsDatalogList.forEach(d -> ((GenericConfigurator) d.getCurrentConfigurator()).onMemoryChanged(newVal.longValue())));

	}

	private long roundNextThousand(Long val) {
		// Rounds up to a multiple of 1000: 2501 gives (2501 + 999) / 1000 = 3, so 3000; 2000 stays
		// 2000; 0 stays 0.
		return ((val + 999L) / 1000L) * 1000L;
	}

	/**
	 * Maps a frame to the datalog type it reads; FRAME_HISTORY_05 maps to PEAK and
	 * FRAME_HISTORY_06 to AVERAGE, and any other frame gives null.
	 */
	private Supercal5DataLog mapDatalogToSc5Frame(Supercal5Frames frame) {
		switch (frame) {
		case FRAME_HISTORY_01:
			return Supercal5DataLog.HISTORY_1;
		case FRAME_HISTORY_02:
			return Supercal5DataLog.HISTORY_2;
		case FRAME_HISTORY_03:
			return Supercal5DataLog.HISTORY_3;
		case FRAME_HISTORY_04:
			return Supercal5DataLog.HISTORY_4;
		case FRAME_HISTORY_05:
			return Supercal5DataLog.PEAK;
		case FRAME_HISTORY_06:
			return Supercal5DataLog.AVERAGE;
		case FRAME_HISTORY_EVENTS:
			return Supercal5DataLog.EVENT_LOG;
		default:
			return null;
		}
	}

	/**
	 * Returns the bound device memory, or 0 while nothing is bound.
	 */
	public int getDeviceStorage() {
		return totalStorage.get();
	}

	/**
	 * Column descriptor that also supplies a cell factory; the factory and its shape are built
	 * once in the constructor, and every getCellFactory call returns that same factory.
	 */
	private class CellFactoryColumnDescriptor extends SimpleColumnDescriptor implements CellFactorySupplier<Datalog<Supercal5DataLog>, String> {

		private Callback<TableColumn<Datalog<Supercal5DataLog>, String>, TableCell<Datalog<Supercal5DataLog>, String>> myCellFactory;

		public CellFactoryColumnDescriptor(String name, String property) {
			super(name, property);

			SVGPath svgPath = new SVGPath();
			svgPath.setContent(UNKNOWN_SVG);
			myCellFactory = new ShapeTableCellFactory<>(svgPath);
		}

		@Override
		public Callback<TableColumn<Datalog<Supercal5DataLog>, String>, TableCell<Datalog<Supercal5DataLog>, String>>

				getCellFactory() {
			return myCellFactory;
		}

	}

}
