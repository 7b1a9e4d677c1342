package com.prividex.devices.hca.osgi.display;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.displayservice.api.LCDPositionsService;
import com.prividex.fuji.osgi.displayservice.entities.CustomMenu;
import com.prividex.superprog.license.SuperProgPrividexLicense;
import com.prividex.tasks.hca.HCALCDPositionSequence;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * LCD display positions service for HCA devices
 * 
 *
 */

@Component(service = LCDPositionsService.class, immediate = true, enabled = true, name = "HCADisplayService")
public class HCADisplayService implements LCDPositionsService<HCALCDPositionSequence> {

	/**
	 * logger instance
	 */
	protected final static Logger LOG = LoggerFactory.getLogger(HCADisplayService.class);

	/**
	 * Superprog license resolver
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgPrividexLicense license;
	/**
	 * dataConnection to communicate with the LCD
	 */
	@Reference
	private HCADataConnection dataConn;

	/**
	 * Created in activate, so listeners can only be added after activation.
	 */
	private PropertyChangeSupport pcs;
	
	/**
	 * logger instance
	 */
	protected final static Logger logs = LoggerFactory.getLogger(HCADisplayService.class);

	/**
	 * JavaFX - LCD display sequence as hex string
	 */
	private StringProperty LCDSequence = new SimpleStringProperty();

	@Activate
	public void activate(ComponentContext context) {
		// Registers with the data connection before the sequence record is read.
		dataConn.register(this);
		dataConn.addPropertyChangeListener(this);
		pcs = new PropertyChangeSupport(this);

		logs.debug("Data called in HCA Disiplay service : " + dataConn);
		try {

			// Waits one second before reading the display sequence record; an interrupt skips the
			// read and leaves LCDSequence null.
			Thread.sleep(1000);

			// Binding only happens if the record exists; otherwise LCDSequence stays null and
			// fetchData returns no selected positions.
			if (dataConn.getRecord("DataContainerForManufacturerProtocol-0-0-0-0") != null) {
				LCDSequence.set(dataConn.getRecord("DataContainerForManufacturerProtocol-0-0-0-0").getValueAsString());
				dataConn.bindProperty(LCDSequence, this, Arrays.asList("DataContainerForManufacturerProtocol-0-0-0-0"));
			}

		} catch (IllegalAccessException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		// Any change on the data connection is forwarded as a DisplayReady event with no old or
		// new value.
		pcs.firePropertyChange("DisplayReady", null, null);

	}

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		pcs.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		pcs.removePropertyChangeListener(pcl);
	}

	/**
	 * Encodes the selected positions and their durations as a hex string,
	 * padded with record list terminators, into the bound display sequence
	 */
	@Override
	public void writeToMBus(CustomMenu<HCALCDPositionSequence> customMenu) {
		String buff = "";
		// iterate here to get selected and time
		for (HCALCDPositionSequence item : customMenu.getSelectedValues()) {
			// Position code as two uppercase hex digits, e.g. 0x5 becomes "05".
			String en = (Integer.toHexString(item.getIntegerValue()).length() < 2)
					? "0" + Integer.toHexString(item.getIntegerValue()) : Integer.toHexString(item.getIntegerValue());

			String seconds = "00";
			if (customMenu.getSelectedTimeDuration().get(item) != null) {
				// Duration is written as two hex digits, as fetchData parses it.
				seconds = String.format("%02X", customMenu.getSelectedTimeDuration().get(item));
			}

			buff += en.toUpperCase() + seconds;

		}

		// Pads with terminator entries of four characters each until the length passes 64; an
		// empty selection gives 17 terminator entries, 68 characters.
		for (int i = buff.length(); i <= 64; i += 4) {
			// Assumes the terminator value is two hex digits long so each padding entry stays four
			// characters.
			String en = Integer.toHexString(HCALCDPositionSequence.RECORD_LIST_TERMINATOR.getIntegerValue()).toUpperCase();
			String seconds = "00";
			buff += en + seconds;
		}

		LCDSequence.setValue(buff);
	}

	@Override
	public CustomMenu<HCALCDPositionSequence> fetchData() {
		// all positions that are not hidden
		List<HCALCDPositionSequence> availableValues = new ArrayList<>(
				Arrays.asList(HCALCDPositionSequence.values()).stream().filter(p -> !p.isHidden())
						.collect(Collectors.toList()));

		List<HCALCDPositionSequence> selectedValues = new ArrayList<>();
		Map<HCALCDPositionSequence, Integer> selectedLCDTimeDuration = new HashMap<HCALCDPositionSequence, Integer>();

		// The length is assumed to be a multiple of 4; any leftover characters cause substring to
		// throw.
		if (LCDSequence.get() != null) { // null until a sequence has been read
			// each position is 4 hex characters (en -> seconds)
			for (int i = 0; i < LCDSequence.get().length(); i = i + 4) {

				// extract the 4 characters of the position starting at index i
				String position = LCDSequence.get().substring(i, i + 4);

				// extract the first 2 characters of a position string
				int en = Integer.parseInt(position.substring(0, 2), 16);

				// extract the last 2 characters of a position string
				int secodns = Integer.parseInt(position.substring(2, 4), 16);

				// map the en value from the device to its position enum
				HCALCDPositionSequence lcdPosition = HCALCDPositionSequence.fromIntegerValue(en);
				// Terminator entries are padding and are never added to the selection.
				if (lcdPosition != HCALCDPositionSequence.RECORD_LIST_TERMINATOR) {
					selectedValues.add(lcdPosition);
					selectedLCDTimeDuration.put(lcdPosition, secodns);
				}
			}
		}
		// Selected positions are removed so they do not appear twice in the menu.
		selectedValues.stream().forEach(sv -> availableValues.remove(sv));
		Collections.sort(availableValues, new Comparator<HCALCDPositionSequence>() {
			@Override
			public int compare(HCALCDPositionSequence o1, HCALCDPositionSequence o2) {
				// Available positions are sorted alphabetically by their string form.
				return o1.toString().compareTo(o2.toString());
			}
		});
		return new CustomMenu<>(selectedValues, availableValues, selectedLCDTimeDuration, getFixedValues(),
				getMaximumNumberOfDisplayPositions());
	}

	@Override
	public List<HCALCDPositionSequence> getFixedValues() {
		// These two positions are always fixed in the display menu.
		return Arrays.asList(HCALCDPositionSequence.DEVICE_ERRORS,
				HCALCDPositionSequence.TOTALIZER);
	}

	@Override
	public int getMaximumNumberOfDisplayPositions() {
		// At most 14 display positions can be selected.
		return 14;
	}
}
