package com.prividex.tasks.supercomw1;

import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Record ids of SuperCom W1 data. The terminator id is needed by device to know
 * where the record list ends.
 */
public enum W1MbusRecordId implements IntegerValueEnum, MbusRecordId<W1MbusRecordId> {
	/**
	 * Only the terminator is declared, with id 0xFFFF, length 0 and hidden set, so the value map
	 * holds a single entry.
	 */
	RECORD_LIST_TERMINATOR(0xFFFF, 0, true);
	static Map<Integer, W1MbusRecordId> valueMap;
	private static int startVal = 0;
	private int recordId;
	private int recordLen;
	private boolean encryptionStart;
	private boolean encryptionEnd;
	private boolean isHidden = false;
	private List<MbusRecordId<W1MbusRecordId>> connectedIds = null;

	static {
		valueMap = new HashMap<Integer, W1MbusRecordId>(256);
		// Ids are assigned in declaration order, so inserting a constant without an explicit id
		// shifts the ids of every implicit constant after it.
		int nextVal = startVal;
		// records without explicit id get the id following the previous record
		for (W1MbusRecordId e : W1MbusRecordId.values()) {
			// A value of -1 marks "no explicit id"; e.g. after a record with id 0x10, the next
			// implicit record gets 0x11.
			if (e.getIntegerValue().intValue() == -1) {
				e.recordId = nextVal;
			} else {
				nextVal = (int) e.getIntegerValue();
			}
			nextVal++;
			// A duplicate id silently replaces the earlier constant in the map, so the last
			// declared one wins on lookup.
			valueMap.put(e.getIntegerValue(), e);
		}
	}
	
	 W1MbusRecordId(int len) {
		this(-1, len);
	}

	 W1MbusRecordId(final int val, final int len) {
		this(val, len, false, false, false, new W1MbusRecordId[0]);
	}
 
	 W1MbusRecordId(int val, int len, boolean hidden) {
		this(val, len, false, false, hidden, new W1MbusRecordId[0]);

	}
	
	 W1MbusRecordId(int val, int len, W1MbusRecordId... connected) {
		this(val, len, false, false, false, connected);
	}
	

	 W1MbusRecordId(int len, final boolean start, final boolean end) {
		this(-1, len, start, end, false, new W1MbusRecordId[0]);
	}
	 W1MbusRecordId(int len, final boolean start, final boolean end, boolean hidden) {
		// Passes a null array rather than an empty one; both leave connectedIds null.
		this(-1, len, start, end, hidden, (W1MbusRecordId[])null);
	}
	 W1MbusRecordId(final int val, final int len, final boolean start, final boolean end, boolean hidden, W1MbusRecordId... connected) {
		recordId = val;
		recordLen = len;
		encryptionStart = start;
		encryptionEnd = end;
		isHidden = hidden;
		// connectedIds stays null when no connected ids are given, so getConnectedIds can return
		// null rather than an empty list.
		if (connected != null && connected.length>0) {
			connectedIds = new ArrayList<MbusRecordId<W1MbusRecordId>>(connected.length);
			for (W1MbusRecordId e : connected) {
				connectedIds.add(e);			
			}
		}
	}

	/**
	 * Convenience method to get record Id from integer value.
	 * 
	 * @param val
	 *            value will be interpreted as integer value enum
	 * @return W1MbusRecordId
	 */
	public static W1MbusRecordId fromIntegerValue(Integer val) {
		// Throws NullPointerException on a null argument because of unboxing; values outside
		// 0..0xFFFF return null without a lookup.
		if (val < 0 || val > RECORD_LIST_TERMINATOR.getIntegerValue()) {
			return null;
		}
		return valueMap.get(val);
	}

	/**
	 * @return true if this is special value that can not be used for record
	 *         reading
	 */
	public boolean isSpecialValue() {
		return this.equals(RECORD_LIST_TERMINATOR);
	}

	/**
	 * Convenience method to get integer value of the record.
	 * 
	 * @return int value of the record
	 */
	public
	Integer getIntegerValue() {
		return recordId;
	}

	/**
	 * @return true if this record is usually hidden
	 */
	@Override
	public boolean isHidden() {
		return isHidden;
	}

	/**
	 * @return number of bytes of the record in the frame
	 */
	@Override
	public int lengthInFrame() {
		return recordLen;
	}

	/**
	 * @return true if this record is marked as encryption start
	 */
	@Override
	public boolean isEncryptionStart() {
		return encryptionStart;
	}

	/**
	 * @return true if this record is marked as encryption end
	 */
	@Override
	public boolean isEncryptionEnd() {
		return encryptionEnd;
	}

	/**
	 * @return the same as fromIntegerValue but takes 'int' as argument instead of
	 *         Integer
	 */
	@Override
	public MbusRecordId<W1MbusRecordId> fromInt(int value) {
		return fromIntegerValue(value);
	}

	@Override
	public List<MbusRecordId<W1MbusRecordId>> getConnectedIds() {
		// Returns the internal list or null; callers must check for null.
		return connectedIds;
	}

}
