package com.prividex.tasks.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version implements Comparable<Version> {

    /**
     * Declared but not used; the conversion below writes its factors out directly.
     */
    private static final int VERSIONMULTIPLIER = 10000;
    /**
     * Requires exactly three dot-separated parts, each of which may be empty, so "1..2" counts as
     * semantic.
     */
    private static final Pattern SEMANTIC_VERSION_PATTERN = Pattern.compile("[0-9]*\\.[0-9]*\\.[0-9]*");

    private final String numberAsString;
    private final Long numberAsLong;

    
    /**
     * Create a version by passing the version number in a string
     * @param numberAsString the version number
     */
    public Version(String numberAsString) {
        this.numberAsString = numberAsString;
        this.numberAsLong = versionStr2Long(numberAsString, false);
    }

    /**
     * Convert a version string to a Long. This method allows comparing versions as integer values.
     * The version always has 3 sub-numbers with a maximum of 4 digits each.
     * Missing sub-numbers are set to 0, or to 9999 if the upper bound option is set.
     * Examples:
     * <ul>
     * <li> "0.06.16" =>  60016
     * <li> "0.07" =>  70000 (= upperbound => 79999)
     * <li> "179.182.35.234" is treated like the string "179.182.35"!
     * </ul>
     * @see #isGreaterOrEqualThan(Version)
     * @see #isLessThan(Version)
     *
     * @param aVersionStr the version string, "," is accepted as separator too
     * @param upper Set the upper bound of missing sub-numbers
     * @return the numeric value or null if aVersionStr is null
     */    
    public static Long versionStr2Long(String aVersionStr, boolean upper) {
        if (aVersionStr == null) {
            return null;
        }
        // Only the first run of digits in each part counts: "2a3" gives 2, and a part with no
        // digits keeps the default.
        Pattern p = Pattern.compile("\\d+");
        int vnum[] = new int[3];
        String versionStr = aVersionStr.replace(",", ".");
        String[] numbers = versionStr.split("\\.");
        for (int i = 0; i < 3; i++) {
            vnum[i] = upper ? 9999 : 0;
            if (i < numbers.length) {
                Matcher m = p.matcher(numbers[i]);
                if (m.find()) {
                    vnum[i] = Integer.parseInt(m.group());
                }
            }
        }
        // Each part gets four decimal digits: "1.2.3" gives 100020003. A part above 9999 carries
        // into the next one and breaks ordering, for example "0.0.10000" equals "0.1.0".
        return (100000000L * vnum[0] + 10000L * vnum[1] + vnum[2]);
    }
    
    public boolean isSemantic() {
        return 
                null != numberAsString && SEMANTIC_VERSION_PATTERN.matcher(numberAsString).matches();
    }
    
    public boolean isGreaterOrEqualThan(Version other){
        return compareTo(other) >= 0;
    }

    public boolean isLessThan(Version other){
        return compareTo(other) < 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Version)) return false;
        
        return compareTo((Version) obj) == 0;
    }

    @Override
    public int hashCode() {
        return numberAsLong == null ? 0 : numberAsLong.hashCode();
    }

    @Override
    public String toString() {
        return numberAsString;
    }

    /**
     * Throws NullPointerException when either side was built from a null string or other is null.
     */
    @Override
    public int compareTo(Version other) {
        if(null != this.numberAsLong && null != other && null != other.numberAsLong) {
            return this.numberAsLong < other.numberAsLong ? -1 : this.numberAsLong.equals(other.numberAsLong) ? 0 : 1; 
        } else {
            throw new NullPointerException();
        }
        
    }
     
}
