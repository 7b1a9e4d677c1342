/*
 * Converts a list of SonKeyCombination values to one string and back, joining each entry's
 * toString with a control-character separator and parsing each piece with
 * SonKeyCombination.fromString.
 */
package com.prividex.fxcomponents.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.util.StringConverter;

public class SonKeyCombinationStringConverter extends StringConverter<List<SonKeyCombination>> {
    private static final String RECORD_DELIMITER = "\u001E";

    @Override
    public String toString(List<SonKeyCombination> keymapping) {
        return keymapping.stream().map(km -> km.toString()).collect(Collectors.joining(RECORD_DELIMITER));
    }

    @Override
    public List<SonKeyCombination> fromString(String string) {
        List<SonKeyCombination> mapping = new ArrayList<>();

        // The separator has no regex meaning, so the split is literal; pieces for which fromString
        // returns null are dropped, so the list may be shorter than the piece count.
        for (String entry : string.split(RECORD_DELIMITER)) {
            SonKeyCombination km = SonKeyCombination.fromString(entry);
            if (km != null) {
                mapping.add(km);
            }
        }
        return mapping;
    }

}
