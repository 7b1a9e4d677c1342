/*
 * Models a user-built frame as an ordered list of M-Bus records plus its name, ID, limits and the
 * records marking where encryption starts and ends, and computes its byte lengths. The length
 * methods read the record list and ask the injected DatasetService, through hasLoraModule and
 * isLoRaFrame(getID()), whether LoRa rules apply; that service must be set before they run, since
 * it is dereferenced without a check. Extending Observable lets informChanged notify observers
 * after edits.
 */
package com.prividex.fuji.osgi.datasetservice.entities;

import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.tasks.devices.api.CustomFrameEnum;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javafx.scene.paint.Color;

/**
 * @brief An object representing a custom frame.
 */
public class CustomFrame<R extends Enum<R> & MbusRecordId<R>> extends Observable {

	/**
	 * Ordered records of the frame; the order decides where the encryption markers sit and which
	 * records fit the LoRa limits first.
	 */
	private List<R> frames;	
	private String customFrameName;
	private CustomFrameEnum<?> userFrame;
	private int ID;
	/**
	 * Stored limits only; no computation in this class reads them.
	 */
	private int maxFrameLenght;
	private int maxFrameRecords;
	private int loraShortFrameLength;
	private int loraLongFrameLength;
	private int loraReservedBitsLength;
	private boolean isDisable;
	private DatasetService<?> datasetService;

	final private Color LORA_LONG_FRAME = Color.ORANGE;
	final private Color LORA_SHORT_FRAME = Color.DARKSEAGREEN;
	
	/**
	 * Marker records bounding the encrypted part; totalFrameLength finds them with indexOf and
	 * derives padding from the end marker's length.
	 */
	private MbusRecordId<R> encStartId;
	private MbusRecordId<R> encEndId;
	
	public CustomFrame() {
		
	}
	
	public CustomFrame(
			final List<R> frames, 
			final String name, 
			final int ID,
			final MbusRecordId<R> encStart,
			final MbusRecordId<R> encEnd
	) {
		super();
		this.frames = frames;
		this.setCustomFrameName(name);
		this.setID(ID);
		this.encStartId = encStart;
		this.encEndId = encEnd;
	}
	
	public List<R> getFrames() {
		return frames;
	}
	
	public void setFrames(final List<R> frames) {
		this.frames = frames;
	}

	public String getCustomFrameName() {
		return customFrameName;
	}
	
	public void setCustomFrameName(final String customFrameName) {
		this.customFrameName = customFrameName;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}
	
	/**
	 * @brief counts the length of the custom frame.
	 */
	public int totalFrameLength() {
		// LoRa frames on a LoRa module sum every record except the two markers; otherwise the
		// encrypted span is padded before the remaining records are added.
		int s = 0; 
		/* check if the frame is a lora frame. LORA frames should not count the encryption records: */
		if(datasetService.isLoRaFrame(getID()) && datasetService.hasLoraModule()) {
			for(final R r : getFrames()) {
				if((r.isEncryptionStart() || r.isEncryptionEnd())) {
					continue;
				}
				s += r.lengthInFrame();
			}
			return s;
		}
		/* The start of the frame is added normally */
		int startEncIdx = encStartId == null ? -1 : frames.indexOf(encStartId);
		int endEncIdx = encEndId == null ? -1 : frames.indexOf(encEndId);
		int startIdx = endEncIdx + 1;
		/* IN case that the frame contains encryption, the encryption start ID and END ID are used to calculate
		 * the bytes where the encryption happens and the fillings bytes because of that. */
		if(startEncIdx >= 0 && endEncIdx > 0) {
			// Sums from the start marker inclusive up to the end marker exclusive; the end
			// marker's own length is not added here or in the final loop.
			for(int i = startEncIdx; i < endEncIdx; ++i) {
				s += frames.get(i).lengthInFrame();
			}
			/*
			 * The filling bytes are added here.
			 */
			int encryptionFillingVar = 0;
			// Finds the smallest j in 0..L, L being the end marker's length, that lifts s to a
			// multiple of L+1; one always exists among L+1 consecutive values. Example: s=10 and
			// L=15 give j=6, so s becomes 16.
			value_margin:
			for( int j = 0; j <= encEndId.lengthInFrame(); ++j) {
				if(( j + s) % (encEndId.lengthInFrame() + 1) == 0) {
					encryptionFillingVar = j;
					break value_margin;
				}
			}
			s += encryptionFillingVar;
			// Records before the start marker are added after the padding, so they do not change
			// it.
			for(int i = 0; i < startEncIdx; ++i) {
				s += frames.get(i).lengthInFrame();
			}
		}
		
		// Adds every record after the end marker.
		for(int i = startIdx; i < frames.size(); ++i) {
			s += frames.get(i).lengthInFrame();
		}

		return s;
	}
	
	/**
	 * @return the LORA short frame length
	 */
	public int getLoraTotalShortFrameLength() {
		// Returns 0 without a LoRa module or for a non-LoRa frame ID; otherwise sums the greedy
		// short-frame selection.
		if(!datasetService.hasLoraModule()) {
			return 0;
		}
		if(!datasetService.isLoRaFrame(getID())) {
			return 0;
		}
		int s = 0;
		for(final R r : getRecordsInLoraShortFrame()) {
			if((r.isEncryptionStart() || r.isEncryptionEnd())) {
				continue;
			}
			s += r.lengthInFrame();
		}
		return (s == 0) ? 0 : s;
	}
	
	public int getLoraTotalLongFrameLength() {
		if(!datasetService.hasLoraModule()) {
			return 0;
		}
		if(!datasetService.isLoRaFrame(getID())) {
			return 0;
		}
		int s = 0;
		// Counts long-frame records not already in the short frame, then adds the short total, so
		// each record of both selections is counted once.
		for(final R r : getRecordsInLoraLongFrame()) {
			if((r.isEncryptionStart() || r.isEncryptionEnd()) ||
					getRecordsInLoraShortFrame().contains(r)) {
				continue;
			}
			s += r.lengthInFrame();
		}
		return s + getLoraTotalShortFrameLength();		
	}
	
	/**
	 * @return a list with the records that fit into the LORA short frame.
	 */
	public List<R> getRecordsInLoraShortFrame() {
		int s = 0;
		final List<R> shortFrameRecords = new ArrayList<R>();
		final int limit = getMaxLoraShortFrameLength();
		// Greedy first fit: a record that would exceed the limit is skipped, but later smaller
		// ones may still fit; with limit 10 and lengths 4, 8, 5 it keeps 4 and 5.
		for(final R r : getFrames()) {
			if(!r.isEncryptionStart() && !r.isEncryptionEnd() && (s + r.lengthInFrame() <= limit)) {
				shortFrameRecords.add(r);
				s += r.lengthInFrame();
			}
		}				
		return shortFrameRecords;
	}
	
	/**
	 * @return a List of records which fit into the LORA long frame
	 */
	public List<R> getRecordsInLoraLongFrame() {
		int s = 0;
		final List<R> longFrameRecords = new ArrayList<R>();
		final int limit = getMaxLoraLongFrameLength();
		// Same greedy rule as the short frame, applied against the long limit.
		for(final R r : getFrames()) {
			if((r.isEncryptionStart() || r.isEncryptionEnd())) {
				continue;
			}
			if(!(s + r.lengthInFrame() > limit)) {
				s += r.lengthInFrame();
				longFrameRecords.add(r);
			}
		}
		return longFrameRecords;
	}
	

	public int getMaxFrameLenght() {
		return maxFrameLenght;
	}

	public void setMaxFrameLenght(int maxFrameLenght) {
		this.maxFrameLenght = maxFrameLenght;
	}

	public int getMaxRecordsInFrame() {
		return maxFrameRecords;
	}

	public void setMaxRecordsInFrame(int maxRecords) {
		this.maxFrameRecords = maxRecords;
	}

	public void setEncStartId(MbusRecordId<R> encStartId) {
		this.encStartId = encStartId;
	}

	public void setEncEndId(MbusRecordId<R> encEndId) {
		this.encEndId = encEndId;
	}

	public void setLoraShortFrameLength(int loraShortFrameLength) {
		this.loraShortFrameLength = loraShortFrameLength;
	}

	public void setLoraLongFrameLength(int loraLongFrameLength) {
		this.loraLongFrameLength = loraLongFrameLength;
	}

	public void setLoraReservedBitsLength(int loraReservedBits) {
		this.loraReservedBitsLength = loraReservedBits;
	}
	
	public int getLoraReservedBitsLength() {
		return this.loraReservedBitsLength;
	}
	

	public int getMaxLoraShortFrameLength() {
		return this.loraShortFrameLength;
	}

	public int getMaxLoraLongFrameLength() {
		return this.loraLongFrameLength;
	}
	
	/**
	 * setChanged is needed first because Observable notifies observers only when its changed flag
	 * is set.
	 */
	public void informChanged() {
		setChanged();
		notifyObservers();
	}

	public Color getLoraLongFrameColor() {
		return LORA_LONG_FRAME;
	}

	public Color getLoraShortFrameColor() {
		return LORA_SHORT_FRAME;
	}

	public CustomFrameEnum<?> getUserFrame() {
		return userFrame;
	}

	public void setUserFrame(CustomFrameEnum<?> userFrame) {
		this.userFrame = userFrame;
	}

	public boolean isDisable() {
		return isDisable;
	}

	public void setDisable(boolean isDisable) {
		this.isDisable = isDisable;
	}

	public DatasetService<?> getDatasetService() {
		return datasetService;
	}

	public void setDatasetService(final DatasetService<?> datasetService) {
		this.datasetService = datasetService;
	}

}
