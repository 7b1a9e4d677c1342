/*
 * Builds JavaFX TextFormatters whose change filters restrict and reshape what users type. Public
 * factories pick an exclusion pattern, a length from PrividexConstraint and a filter: getFilter
 * for free text and numbers, getAddressFilter for fixed-width zero-padded digits, getPatternFilter
 * for masks with slot characters, and getAPNFilter for dot- or dash-separated names. Each filter
 * returns the change, an edited change, or null to reject the keystroke; non-content changes such
 * as caret moves pass unchanged.
 */
package com.prividex.fxcomponents.utils;

import static com.prividex.fxcomponents.utils.PrividexConstraint.AES128_KEY_MAX_LENGTH;
import static com.prividex.fxcomponents.utils.PrividexConstraint.KC_MAX;
import static com.prividex.fxcomponents.utils.PrividexConstraint.MANUFACTURER_ID_LENGTH;
import static com.prividex.fxcomponents.utils.PrividexConstraint.PASSWORD_MAX_LENGTH;
import static com.prividex.fxcomponents.utils.PrividexConstraint.RADIOADDRESS_MAX_LENGTH;

import java.nio.CharBuffer;
import java.util.Arrays;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.util.StringConverter;
import javafx.util.converter.NumberStringConverter;

public class TextFormatterUtils {

    protected static final String AUTO = "AUTOMATIC";

    /**
     * Text-only formatter with no converter; toUpper upper-cases each inserted piece before the
     * length check.
     */
    public static TextFormatter<String> getTextFormatter(int len, String exclude, boolean toUpper) {
        UnaryOperator<Change> filter = getFilter(len, exclude, false, toUpper);
        return new TextFormatter<String>(filter);
    }

    /**
     * Uses the default NumberStringConverter and an initial value of 0; decimalPoints caps the
     * digits after the point and, when positive, reserves room for them out of len.
     */
    public static TextFormatter<Number> getNumberFormatter(int len, String exclude, int decimalPoints) {
        UnaryOperator<Change> filter = getFilter(len, exclude, true, false, decimalPoints);

        return new TextFormatter<Number>(new NumberStringConverter(), new Integer(0),
                filter);
    }

    /**
     * The 0.## converter shows at most two fraction digits, but no fraction limit is applied while
     * typing.
     */
    private static TextFormatter<Number> getNumberFormatter(int len, String exclude) {
        return getNumberFormatter(new NumberStringConverter("0.##"), len, exclude);
    }

    private static TextFormatter<Number> getNumberFormatter(StringConverter<Number> converter, int len,
                                                            String exclude) {

        UnaryOperator<Change> filter = getFilter(len, exclude, true, false);
        return new TextFormatter<Number>(converter, new Integer(0), filter);
    }

    public static TextFormatter<String> getTextFormatter(int len, String exclude) {
        return getTextFormatter(len, exclude, false);
    }

    private static UnaryOperator<Change> getFilter(int len, String exclude, boolean isDecimal, boolean toUpper) {
        return getFilter(len, exclude, isDecimal, toUpper, null);
    }

    /**
     * exclude must match one disallowed character, as in [^0-9]; the whole inserted text and then
     * each character are tested, so one bad character rejects a paste. Deletions insert empty text
     * and pass these checks.
     */
    private static UnaryOperator<Change> getFilter(final int len, final String exclude, final boolean isDecimal,
                                                   final boolean toUpper, final Integer decimalNumbers) {
        final UnaryOperator<Change> filter = (Change change) -> {

            String text = change.getText();

            boolean hasDecimals = (isDecimal && decimalNumbers != null) ? decimalNumbers > 0 : false;

            if (!change.isContentChange()) {
                return change;
            }

            if (text.matches(exclude)) {
                return null;
            }
            for (char c : text.toCharArray()) {
                if (String.valueOf(c).matches(exclude)) {
                    return null;
                }
            }
            if (toUpper) {
                change.setText(change.getText().toUpperCase());
            }

            // With fraction digits, text without a point may use only the integer part. Example:
            // len 6 and 2 decimals allow 3 digits before a point, and 6 characters once a point is
            // present.
            int allowedLen = len;
            if (hasDecimals) {
                allowedLen = change.getControlNewText().contains(".") ? len : len - 1 - decimalNumbers;
            }
            // A typed comma becomes a point and a second separator is rejected; allowedLen returns
            // to len so the point itself fits.
            if (isDecimal && text.matches("[,.]")) {
                if (change.getControlText().contains(".")) {
                    return null;
                } else {
                    allowedLen = len;
                    change.setText(change.getText().replaceAll("[,]", "."));
                }
            }

            // A minus is dropped when it would not be first and rejected when one is already
            // present.
            if (isDecimal && text.matches("[-]")) {
                if (change.getControlNewText().indexOf('-') > 0) {
                    change.setText(change.getText().replaceAll("[-]", ""));
                }
                if (change.getControlText().contains("-")) {
                    return null;
                }
            }

            int newLength = change.getControlNewText().length();
            String efectiveText;
            if (isDecimal) {
                // Length counts significant characters only: leading zeros go and, with a point,
                // trailing ones too, so 007.50 counts as 7.5. Without a point the second pattern
                // strips only leading zeros, since the first would turn 100 into 1.
                efectiveText = change.getControlNewText().replaceFirst("^([-]?)[0]*([0-9]+?[.]?[0-9]*?)[0]*$", "$1$2");
                if (change.getControlNewText().indexOf('.') < 0) {
                    efectiveText = change.getControlNewText().replaceFirst("^([-]?)[0]*([0-9]+?)$", "$1$2");
                }
                newLength = efectiveText.length();

                int leadingZeros = change.getControlNewText().replaceFirst("^[-]?(0*)[^0].*", "$1").length();
                // Rejects an integer part longer than len minus the point and fraction: with len 6
                // and 2 decimals, 1234. has its point at 4, above 3.
                if (hasDecimals) {
                    if (efectiveText.indexOf('.') > len - 1 - decimalNumbers) {
                        return null;
                    }
                }

                int currentLen = efectiveText.length();
                // Rejects more fraction digits than allowed: 1.234 has its point at 1, below 5 - 1
                // - 2 = 2.
                if (hasDecimals && efectiveText.indexOf('.') >= 0
                        && efectiveText.indexOf('.') < currentLen - 1 - decimalNumbers) {
                    return null;
                }
            }
            
            // Overlong input, such as a paste, is cut to allowedLen and replaces the whole field;
            // numeric text loses its leading zeros first but keeps a minus. Example: pasting
            // 123456789 into an empty 8-character text field leaves 12345678.
            if (newLength > allowedLen) {
                String head;
                if (isDecimal) {
                    head = change.getControlNewText().replaceFirst("^([-])?[0]*", "$1");
                    head = head.substring(0, head.length() < allowedLen ? head.length() : allowedLen);
                } else {
                    head = change.getControlNewText().substring(0, allowedLen);
                }
                change.setText(head);
                int oldLength = change.getControlText().length();
                change.setRange(0, oldLength);
            }

            return change;
        };

        return filter;
    }

    /**
     * Keeps a field at exactly len digits. Shorter results are zero-padded on the left: deleting
     * the last digit of 00001234 gives 00000123, and caret and anchor shift by the padding so they
     * stay by the same digit. Longer results drop a leading zero: typing 5 after 00001234 gives
     * 00012345. When the first digit is not zero the old text is kept, so the key has no effect.
     */
    private static UnaryOperator<Change> getAddressFilter(int len, String exclude, boolean isDecimal, boolean toUpper) {
        final UnaryOperator<Change> filter = (Change change) -> {

            String text = change.getText();

            if (!change.isContentChange()) {
                return change;
            }

            if (text.matches(exclude)) {
                return null;
            }
            for (char c : text.toCharArray()) {
                if (String.valueOf(c).matches(exclude)) {
                    return null;
                }
            }
            if (toUpper) {
                change.setText(change.getText().toUpperCase());
            }
            if (isDecimal && text.matches("[,.]")) {
                if (change.getControlText().contains(".")) {
                    return null;
                } else {
                    change.setText(change.getText().replaceAll("[,]", "."));
                }
            }

            int newLength = change.getControlNewText().length();
            if (newLength > len) {
                int offset = (change.getControlNewText().startsWith("0")) ? 1 : 0;
                String head;
                if (offset == 1) {
                    head = change.getControlNewText().substring(offset, len + offset);
                } else {
                    head = change.getControlText();
                }

                change.setText(head);
                change.setRange(0, len);
                change.setCaretPosition(change.getControlCaretPosition());
                change.setAnchor(change.getControlAnchor());

            } else if (newLength < len) {
                char[] fill = new char[len - newLength];
                Arrays.fill(fill, '0');
                change.setText(new String(fill).concat(change.getControlNewText()));
                change.setRange(0, change.getControlText().length());
                change.setAnchor(change.getCaretPosition() + fill.length);
                change.setCaretPosition(change.getCaretPosition() + fill.length);

            }
            return change;
        };

        return filter;
    }

    /**
     * Fills a fixed mask whose slots are the mark character: the allowed characters of the
     * would-be text are taken in order and written into the slots, extras are dropped and unused
     * slots keep the mark. Example with XX-XX: typing c into AB-XX at index 3 gives AB-CX, since
     * the dash and the empty X slots are removed by exclude before refilling.
     */
    private static UnaryOperator<Change> getPatternFilter(char mark, String pattern, String exclude,
                                                          boolean toUpper) {
        final UnaryOperator<Change> filter = (Change change) -> {
            String text = change.getText();

            String markStr = mark + "";
            final int len = pattern.length();

            if (!change.isContentChange()) {
                return change;
            }

            // Only a single excluded character is rejected here; excluded characters inside pasted
            // text are removed by the cleaning below.
            if (text.matches(exclude)) {
                return null;
            }

            boolean added = change.isAdded();

            if (toUpper) {
                change.setText(change.getText().toUpperCase());
            }

            StringBuffer ret = new StringBuffer(pattern);
            String cleaned = change.getControlNewText().replaceAll(exclude, "").replace(markStr, "");
            for (int ix = 0; ix < cleaned.length(); ix++) {
                if (ret.indexOf(markStr) >= 0) {
                    ret.replace(ret.indexOf(markStr), ret.indexOf(markStr) + 1, cleaned.substring(ix, ix + 1));
                }
            }
            change.setText(ret.toString());
            change.setRange(0, len);

            // If the caret ends past the first empty slot it moves back onto it, so typing C at
            // the end of AB-XX gives AB-CX with the caret at 4.
            if (change.getCaretPosition() > ret.indexOf(markStr) && ret.indexOf(markStr) >= 0) {
                int newCaretPosition = ret.indexOf(markStr);
                change.setCaretPosition(newCaretPosition);
                change.setAnchor(newCaretPosition);
            } else if (added && change.getControlCaretPosition() >= 0 && change.getControlCaretPosition() < len &&
                    pattern.charAt(change.getControlCaretPosition()) != mark) {
                // Typing with the caret on a separator moves the caret past the next slot.
                // Example: caret 2 in AB-XX, typing C gives AB-CX, the offset stops at 1 on slot
                // 3, and the caret goes to 4.
                int caretOffset = 1;
                while ((change.getControlCaretPosition() + caretOffset > 0 &&
                        change.getControlCaretPosition() + caretOffset < len &&
                        pattern.charAt(change.getControlCaretPosition() + caretOffset) != mark)) {
                    caretOffset++;
                }

                int newCaretPosition = change.getControlCaretPosition() + caretOffset+1;
                change.setCaretPosition(newCaretPosition);
                change.setAnchor(newCaretPosition);

            } else if (change.getCaretPosition() > 0 && change.getCaretPosition() <= len &&
                    pattern.charAt(change.getCaretPosition() - 1) != mark) {

                // After a deletion that leaves the caret just behind a separator, it steps back
                // before it: deleting C from AB-CD leaves the caret at 3, after the dash, and it
                // moves to 2.
                int caretOffset = -1;
                while ((change.getCaretPosition() + caretOffset > 0 &&
                        change.getCaretPosition() + caretOffset < len &&
                        pattern.charAt(change.getCaretPosition() + caretOffset - 1) != mark)) {
                    caretOffset--;
                }

                int newCaretPosition = change.getCaretPosition() + caretOffset;
                change.setCaretPosition(newCaretPosition);
                change.setAnchor(newCaretPosition);
            }
            return change;
        };
        return filter;
    }

    /**
     * Lets a user type names separated by dots or dashes. A typed separator is rejected if the new
     * text then matches exclude anywhere, which getAPNFormatter sets to two separators in a row;
     * otherwise placeholder text is appended and selected so the next keystroke replaces it. The
     * result must fully match pattern, except that empty or one-character text always passes.
     */
    private static UnaryOperator<Change> getAPNFilter(String pattern, String exclude, String placeHolder) {
        final UnaryOperator<Change> filter = (Change change) -> {
            String text = change.getText();

            if (!change.isContentChange()) {
                return change;
            }

            if (text.matches("[-.]")) {
                if (Pattern.compile(exclude).matcher(change.getControlNewText()).find()) {
                    return null;
                }

                change.setText(change.getText() + placeHolder);
                // The selection starts one past the old caret, just after the separator, and spans
                // the placeholder.
                change.selectRange(change.getControlCaretPosition()+1,
                                   change.getControlCaretPosition() + placeHolder.length()+1);
            }

            Pattern p = Pattern.compile(pattern);
            if (change.getControlNewText().length() == 1 || change.getControlNewText().isEmpty() ||
                    p.matcher(change.getControlNewText()).matches()) {
                return change;
            } else {
                return null;
            }

        };
        return filter;
    }

    /**
     * Up to 8 digits, kept as text.
     */
    public static TextFormatter<String> getDevicePasswordFormatter() {
        return getTextFormatter(PASSWORD_MAX_LENGTH, "[^0-9]");
    }

    public static TextFormatter<String> getRadioAddressFormatter() {
        // Always 8 digits, zero-padded on the left.
        UnaryOperator<Change> filter = getAddressFilter(RADIOADDRESS_MAX_LENGTH, "[^0-9]", false, false);
        return new TextFormatter<String>(filter);
    }

    public static TextFormatter<Number> getLeadingZeroFormatter(int length) {
        // A new CharBuffer holds length zero-valued chars, which become zeros: length 5 gives
        // 00000, so the converter shows 42 as 00042.
        String format = CharBuffer.allocate(length).toString().replace('\0', '0');
        UnaryOperator<Change> filter = getAddressFilter(length, "[^0-9]", false, false);

        return new TextFormatter<Number>(new NumberStringConverter(format),
                new Integer(0), filter);
    }

    public static TextFormatter<String> getAesKeyFormatter() {

        return getTextFormatter(AES128_KEY_MAX_LENGTH, "[^0-9a-fA-F]");
    }
    
    public static TextFormatter<String> getLicenseKeyFormatter(String pattern) {
        // Alphanumerics are upper-cased into a mask whose slots are underscores.
        UnaryOperator<Change> filter = getPatternFilter('_', pattern, "[^0-9a-zA-Z]", true);
        TextFormatter<String> textFormatter = new TextFormatter<String>(filter);
        return textFormatter;
    }

    public static TextFormatter<String> getAPNFormatter(String pattern, String placeholder) {
        UnaryOperator<Change> filter = getAPNFilter(pattern, "([-]|[.]){2}", placeholder);
        return new TextFormatter<String>(filter);
    }
    public static TextFormatter<String> getEuiFormatter(String pattern) {
        // Hex digits are upper-cased into slots marked X.
        UnaryOperator<Change> filter = getPatternFilter('X', pattern, "[^0-9a-fA-F]", true);
        return new TextFormatter<String>(filter);
    }

    public static TextFormatter<String> getFlagIdFormatter() {
        // Up to three letters or question marks, upper-cased; getManufacturerFormatter allows
        // letters only.
        return getTextFormatter(MANUFACTURER_ID_LENGTH, "[^a-zA-Z?]", true);
    }

    public static TextFormatter<Number> getDecimalFormatter(boolean acceptNegativeNumbers) {
        // Default width is KC_MAX, 10 characters, with no fraction-digit limit.
        return getDecimalFormatter(KC_MAX, acceptNegativeNumbers);
    }

    public static TextFormatter<Number> getDecimalFormatter(int len, boolean acceptNegativeNumbers) {
        if (acceptNegativeNumbers) {
            // Besides digits, the comma, the point and the infinity sign pass, and minus passes
            // only when negatives are accepted.
            return getNumberFormatter(len, "[^-0-9,.∞]");
        } else {
            return getNumberFormatter(len, "[^0-9,.∞]");
        }
    }

    public static TextFormatter<Number> getDecimalFormatter(int len, int decimalPoints) {
        return getDecimalFormatter(len, decimalPoints, false);

    }

    public static TextFormatter<Number> getDecimalFormatter(int len, int decimalPoints,
                                                            boolean acceptNegativeNumbers) {
        if (acceptNegativeNumbers) {
            return getNumberFormatter(len, "[^-0-9,.∞]", decimalPoints);
        } else {
            return getNumberFormatter(len, "[^0-9,.∞]", decimalPoints);
        }
    }

    public static TextFormatter<Number> getIntegerFormatter(int len, StringConverter<Number> converter) {
        // The filter runs in numeric mode, so leading zeros do not count toward len.
        return getNumberFormatter(converter, len, "[^0-9]");
    }

    public static TextFormatter<Number> getIntegerFormatter(int len, StringConverter<Number> converter,
                                                            boolean acceptNegativeNumbers) {
        if (acceptNegativeNumbers) {
            return getNumberFormatter(converter, len, "[^-0-9]");
        } else {
            return getNumberFormatter(converter, len, "[^0-9]");
        }
    }

    public static TextFormatter<String> getManufacturerFormatter() {
        return getTextFormatter(MANUFACTURER_ID_LENGTH, "[^a-zA-Z]", true);
    }
}
