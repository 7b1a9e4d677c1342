/*
 * Parses a hex string of byte pairs (LCD position code, display time) into a map, lets callers
 * read and edit those times, and rebuilds the byte array and hex string from the map in
 * updateSequence. The ten error positions share one time: setting any of them through
 * setTimeForPosition or updatePosition copies the time to every error position already present.
 * The string is rebuilt only inside updateSequence, so callers edit the map first and then call
 * updateSequence before reading getSequenceString or calling compareSequence.
 */
package com.prividex.tasks.sq1;

import com.prividex.mbusutils.ByteUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplaySequence {
    
    /**
     * Hex form of seq. It is set by the constructor and rebuilt only by updateSequence, so map
     * edits are not seen here until that call.
     */
    private String sequenceString;
    private byte[] seq;
    /**
     * Display time per recognized position. updateSequence writes from this map, not from the
     * parsed bytes, and its HashMap iteration order is unspecified.
     */
    private Map<SQ1LCDPositions, Integer> positions = new HashMap<>();
    protected static final Logger logs = LoggerFactory.getLogger(DisplaySequence.class);
    /**
     * Values written by updateSequence when LCD_OFF, LCD_ON, FW_VERSION or TOTALIZER is missing
     * from the map.
     */
    private Integer DEFAULT_LCD_OFF_ON_VALUE = 1;
    private Integer DEFAULT_FW_VERSION_VALUE = 1;
    private Integer DEFAULT_TOTALIZER_VALUE = 10;

    public DisplaySequence(String sequenceString_){
        this.sequenceString = sequenceString_;
        seq = ByteUtils.fromHexString(sequenceString);

        // Reads pairs: the byte at the even offset is the position code and the next byte is its
        // time. Codes with no matching position are skipped, and a repeated code keeps the later
        // time. The cast sign-extends, so byte 0xff is looked up as -1 and a time byte of 0x80 is
        // stored as -128.
        for(int i = 0; i < seq.length; i+=2){
            if (SQ1LCDPositions.fromIntegerValue((int) seq[i]) != null)
                positions.put(SQ1LCDPositions.fromIntegerValue((int) seq[i]), (int) seq[i+1]);
        }
        logDisplaySequence();
    }

    /**
     * Rewrites seq in place in a fixed order: LCD_OFF, LCD_ON, present error positions, TOTALIZER,
     * optional SET_DAY, FW_VERSION, then 0xff/0x00 filler. The array keeps the length parsed in the
     * constructor unless the pairs written do not fit it, in which case it is grown to fit them.
     */
    public void updateSequence(){
        // An empty map leaves seq and sequenceString untouched.
        if (positions.size() == 0) return;

        int i = 0;

        // The bytes needed are 8 for the four pairs always written, 2 if SET_DAY is present and 2
        // for each present error. For example, three errors plus SET_DAY need 16. A longer seq
        // keeps its length and is padded below.
        int needed = 8 + (positions.containsKey(SQ1LCDPositions.SET_DAY) ? 2 : 0);
        for (SQ1LCDPositions pos: SQ1LCDPositions.values()){
            if (positions.containsKey(pos) && isPositionError(pos)) needed += 2;
        }
        // copyOf zero-fills the new tail, and every byte up to needed is then overwritten.
        if (needed > seq.length) seq = Arrays.copyOf(seq, needed);

        seq[i] = SQ1LCDPositions.LCD_OFF.getIntegerValue().byteValue();
        if (positions.get(SQ1LCDPositions.LCD_OFF) != null)  
            seq[i+1] = positions.get(SQ1LCDPositions.LCD_OFF).byteValue();
        else
            seq[i+1] = DEFAULT_LCD_OFF_ON_VALUE.byteValue();

        i+=2;
        seq[i] = SQ1LCDPositions.LCD_ON.getIntegerValue().byteValue();
        if (positions.get(SQ1LCDPositions.LCD_ON) != null)  
            seq[i+1] = positions.get(SQ1LCDPositions.LCD_ON).byteValue();
        else
            seq[i+1] = DEFAULT_LCD_OFF_ON_VALUE.byteValue(); 

        i+=2;
        // Errors are written in enum declaration order, whatever order the input string had.
        for (SQ1LCDPositions pos: SQ1LCDPositions.values()){
            if (positions.containsKey(pos) && isPositionError(pos)){
                seq[i] = pos.getIntegerValue().byteValue();
                seq[i+1] = positions.get(pos).byteValue();
                i+=2;
            }
        }

        seq[i] = SQ1LCDPositions.TOTALIZER.getIntegerValue().byteValue();
        if (positions.get(SQ1LCDPositions.TOTALIZER) != null)  
            seq[i+1] = positions.get(SQ1LCDPositions.TOTALIZER).byteValue();
        else
            seq[i+1] = DEFAULT_TOTALIZER_VALUE.byteValue();  
        i+=2;

        if (positions.containsKey(SQ1LCDPositions.SET_DAY)){
            seq[i] = SQ1LCDPositions.SET_DAY.getIntegerValue().byteValue();
            seq[i+1] = positions.get(SQ1LCDPositions.SET_DAY).byteValue();  
            i+=2;
        }

        seq[i] = SQ1LCDPositions.FW_VERSION.getIntegerValue().byteValue();
        if (positions.get(SQ1LCDPositions.FW_VERSION) != null)  
            seq[i+1] = positions.get(SQ1LCDPositions.FW_VERSION).byteValue();
        else
            seq[i+1] = DEFAULT_FW_VERSION_VALUE.byteValue();
        i+=2;

        // Any pairs left after FW_VERSION become code 0xff with time 0.
        for(; i < seq.length; i+=2){
            seq[i] = (byte)0xff;
            seq[i+1] = (byte)0x0;
        }

        // The string is rebuilt only after seq is final, so getSequenceString and compareSequence
        // see the new bytes.
        sequenceString = ByteUtils.toHexString(seq);
        logs.debug("String sequence: " + sequenceString.toUpperCase());
        logDisplaySequence();
    }

    public boolean compareSequence(String oldSequenceString){
        // Exact, case-sensitive match against the current string. A null argument throws
        // NullPointerException.
        return oldSequenceString.equals(sequenceString);
    }

    public String getSequenceString(){
        return sequenceString;
    }

    /**
     * Returns null for a position that is not present.
     */
    public Integer getTimeForPosition(SQ1LCDPositions pos) {
        if (positions.containsKey(pos)) return positions.get(pos);
        return null;
    }

    /**
     * Returns the time of the first error position in HashMap iteration order, or null if there is
     * none. Times parsed by the constructor may differ between errors until one is set through
     * setTimeForPosition or updatePosition.
     */
    public Integer getTimeForErrorPosition() {
        for (Map.Entry<SQ1LCDPositions, Integer> entry: positions.entrySet()){
            SQ1LCDPositions key = entry.getKey();
            Integer value = entry.getValue();
            if (isPositionError(key)) return value;
        }

        return null;
    }

    /**
     * Changes only positions already present, clamping times below 1 up to 1. An error position
     * also pushes its time to all present errors.
     */
    public void setTimeForPosition(SQ1LCDPositions pos, Integer time) {
        if (positions.containsKey(pos)) {
            if (time < 1) time = 1;
            positions.put(pos, time);
            if (isPositionError(pos)) updateErrorsTime(time);
        }
    }

    /**
     * Same as setTimeForPosition, except that it adds the position when it is absent.
     */
    public void updatePosition(SQ1LCDPositions pos, Integer time) {
        if (time < 1) time = 1;
        positions.put(pos, time);
        if (isPositionError(pos)) updateErrorsTime(time);
    }

    /**
     * Updates present error positions only and never adds missing ones.
     */
    public void updateErrorsTime(Integer time) {
        for (SQ1LCDPositions pos: SQ1LCDPositions.values()){
            if (isPositionError(pos) && positions.containsKey(pos)) positions.put(pos, time);
        }
    }

    public void removePosition(SQ1LCDPositions pos) {
        positions.remove(pos);
    }

    /**
     * These ten positions are grouped together by updateSequence and share one time through
     * updateErrorsTime.
     */
    public boolean isPositionError(SQ1LCDPositions pos) {
        if (    pos.equals(SQ1LCDPositions.SYS_ERROR)
                || pos.equals(SQ1LCDPositions.BATTERY_LOW)
                || pos.equals(SQ1LCDPositions.FRAUD)
                || pos.equals(SQ1LCDPositions.RADIO_ERROR)
                || pos.equals(SQ1LCDPositions.PIPE_BREAK)
                || pos.equals(SQ1LCDPositions.LEAKAGE)
                || pos.equals(SQ1LCDPositions.QMAX)
                || pos.equals(SQ1LCDPositions.BACKFLOW)
                || pos.equals(SQ1LCDPositions.ZEROFLOW)
                || pos.equals(SQ1LCDPositions.END_OF_LIFE)){
            return true;
        } else return false;
    }

    public boolean displaySequenceHasPosition(SQ1LCDPositions pos) {
        return positions.containsKey(pos);
    }

    public boolean displaySequenceHasError() {
        for (Map.Entry<SQ1LCDPositions, Integer> entry: positions.entrySet()){
            SQ1LCDPositions key = entry.getKey();
            if (isPositionError(key)) return true;
        }

        return false;
    }

    /**
     * Logs seq as signed decimal bytes, then each map entry. It runs after parsing and after each
     * rebuild.
     */
    public void logDisplaySequence() {
        String log_lcd = "";
        for (byte b : seq){
            log_lcd += b + " ";
        }

        logs.debug("LOG Display sequence: " + log_lcd);

        for (Map.Entry<SQ1LCDPositions, Integer> entry: positions.entrySet()){
            SQ1LCDPositions key = entry.getKey();
            Integer value = entry.getValue();
            logs.debug("Position: " + key.name() + " --- Time: " + value);
        }
    }
}
