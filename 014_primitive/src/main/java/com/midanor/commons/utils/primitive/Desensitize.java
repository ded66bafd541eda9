/*
 * Builds a masked text form of a wrapped value: toString takes the value's own text and applies
 * each format string in order to one shared buffer, so later formats see the padding and masking
 * of earlier ones. A format is either "offset[,length][,mask]" or "/regex/group/position". The
 * regex form masks only one capture group, and falls back to its position as a plain format when
 * the regex does not match the whole text. parsePosition turns each position into a mutable
 * Position, which the masking code then adjusts in place.
 */
package com.midanor.commons.utils.primitive;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor's parameters are published as the properties object and formats, so bean tools
 * can build an instance from those two properties.
 */
@Getter
@AllArgsConstructor(
        onConstructor = @__(@ConstructorProperties({"object", "formats"}))
)
public class Desensitize<T> implements Serializable {
    private static final Logger log = LoggerFactory.getLogger(Desensitize.class);

    // Position syntax: group 1 is a signed offset, group 2 a comma and a digit-only length, and
    // group 3 a comma followed by the mask character and anything after it, e.g. "3,4,#".
    private static final Pattern pattern = Pattern.compile("([-0-9]+)(,[0-9]+)?(,[\\p{Graph}]+)?");

    private T object = null;
    private String[] formats;

    public static <T> Desensitize<T> of(T object, String... formats) {
        return new Desensitize<>(object, formats);
    }

    @Override
    public String toString() {
        // A null value yields an empty string rather than "null".
        if (this.object == null) {
            return "";
        }
        String text = this.object.toString();
        if (text == null) {
            text = "";
        }
        String[] formats = this.formats;

        StringBuffer origin = new StringBuffer(text);

        if (formats != null) {
            for (String format : formats) {
                if (format == null) {
                    continue;
                }
                // "/regex/group/position": mask only the given group of a matching text
                if (format.startsWith("/")) {
                    // A leading slash gives an empty first segment, e.g. "/([0-9]+)/1/3,4" splits
                    // into "", the regex, "1" and "3,4"; a slash inside the regex or the position
                    // would shift these segments.
                    String[] segs = format.split("/");
                    String keyword = ".*";
                    if (segs.length > 1) {
                        keyword = segs[1];
                    }
                    int index = 1;
                    if (segs.length > 2) {
                        index = parseIntOrDefault(segs[2], 1, log);
                    }
                    // When no position is given, two characters are kept at each end and the rest
                    // is masked, as traced below.
                    String defaultPosition = "2,2,*";
                    if (segs.length > 3) {
                        defaultPosition = segs[3];
                    }

                    Pattern regex = Pattern.compile(keyword);
                    Matcher matcher = regex.matcher(origin);
                    // The regex must match the whole current text, not just a part of it.
                    if (matcher.matches()) {
                        // A group that did not take part in the match reports -1, so the span
                        // falls back to the whole text.
                        int start = matcher.start(index) < 0 ? 0 : matcher.start(index);
                        int end = matcher.end(index) < 0 ? origin.length() : matcher.end(index);
                        // Indices come from origin as altered by earlier formats.
                        String trimmedText = origin.substring(start, end);
                        Position position = parsePosition(defaultPosition);
                        if (position != null) {
                            if (position.offset < 0) {
                                position.offset = trimmedText.length() + position.offset;
                            }
                            if (position.length < 0) {
                                position.length = -position.length;
                            }
                            StringBuilder buffer = new StringBuilder(trimmedText);
                            // Pads the group text with mask characters up to the offset when it is
                            // shorter.
                            for (int i = trimmedText.length(); i < position.offset; i++) {
                                buffer.append(position.maskChar);
                            }
                            // In this branch length is the number of trailing characters left
                            // visible: with the default "2,2,*" on "13812345678" the loop masks
                            // indexes 2 to 8, giving "13*******78".
                            if (trimmedText.length() > position.offset + position.length) {
                                for (int i = trimmedText.length(); i < position.offset + position.length; i++) {
                                    buffer.append(position.maskChar);
                                }
                                for (int i = position.offset, length = trimmedText.length() - position.length; i < length; i++) {
                                    buffer.setCharAt(i, position.maskChar);
                                }
                            } else {
                                // A group text too short for that, such as "abc" with "2,2", gets
                                // length mask characters appended instead, giving "abc**".
                                for (int i = position.offset; i < position.offset + position.length; i++) {
                                    buffer.append(position.maskChar);
                                }
                            }

                            origin.replace(start, end, buffer.toString());
                        }
                        // A matched regex format never runs the plain masking below, even when its
                        // position does not parse.
                        continue;
                    }
                    // On no match the position is applied as a plain format to the whole text.
                    format = defaultPosition;
                }
                Position position = parsePosition(format);
                if (position != null) {
                    // maxLength is how long the text must be for the masked span to fit; shorter
                    // text is padded with mask characters.
                    int maxLength = position.offset + position.length;
                    if (position.offset < 0) {
                        if (position.length < 0) {
                            // A negative length only comes from the -1 default for an unparsable
                            // length; the smaller of the two negatives keeps maxLength below zero,
                            // so nothing is padded.
                            maxLength = (position.offset < position.length) ? position.offset : position.length;
                        } else if (position.length + position.offset > 0) {
                            // The offset counts from the end of the unpadded text, and the mask
                            // runs past that end.
                            position.offset = Math.max(origin.length() + position.offset, 0);
                            // E.g. "-2,5" on "abcdef" gives offset 4 and maxLength 9, so the
                            // buffer is padded to "abcdef***" and then masked to "abcd*****".
                            maxLength = position.offset + position.length;
                        } else {
                            // A suffix offset with a short or zero length needs at least the
                            // offset's size in characters, e.g. "-4" on "abc" pads to "abc*" and
                            // then masks all four.
                            maxLength = Math.abs(position.offset);
                        }
                    } else if (position.length < 0) {
                        // A negative length is masked by its absolute value, so the text must
                        // reach offset plus that value.
                        maxLength = position.offset - position.length;
                    }

                    for (int i = origin.length(); i < maxLength; i++) {
                        origin.append(position.maskChar);
                    }

                    if (position.offset < 0) {
                        position.offset = origin.length() + position.offset;
                    }
                    // A missing length masks from the offset to the end, e.g. "3" on "abcdef"
                    // gives "abc***".
                    if (position.length == 0) {
                        position.length = origin.length() - position.offset;
                    }
                    for (int i = position.offset; i < position.offset + Math.abs(position.length); i++) {
                        origin.setCharAt(i, position.maskChar);
                    }
                }

            }
        }


        return origin.toString();
    }

    // Any failure, such as a non-numeric or out-of-int-range string, is logged and replaced by the
    // default instead of being thrown.
    private static int parseIntOrDefault(String number, int defaultValue, Logger log) {
        try {
            return Integer.valueOf(number);
        } catch (Throwable e) {
            log.error("Failed to convert value {} for : {}", number, e);
            return defaultValue;
        }
    }

    // Returns null when the text does not fit the position syntax; a missing length stays 0 and a
    // missing mask stays '*'.
    private Position parsePosition(CharSequence keyword) {
        Matcher matcher = pattern.matcher(keyword);
        if (matcher.matches()) {
            int length = 0;
            char maskChar = '*';
            // The pattern has three groups, so case 3 always runs and falls through into case 2,
            // reading both the mask and the length.
            switch (matcher.groupCount()) {
                case 3:
                    String mask = matcher.group(3);
                    if (mask != null && mask.length() >= 2) {
                        // Index 0 is the comma, so ",#x" gives '#'.
                        maskChar = mask.charAt(1);
                    }
                case 2:
                    String detail = matcher.group(2);
                    if (detail != null && detail.length() > 1) {
                        // The group holds only digits, so this length is never negative; -1 only
                        // results from a value too large for an int.
                        length = parseIntOrDefault(detail.substring(1), -1, log);
                    }
                case 1:
                    break;
                default:
                    return null;
            }
            // An offset such as "-" or "--" matches the pattern but fails to parse, giving 0.
            int offset = parseIntOrDefault(matcher.group(1), 0, log);
            return new Position(offset, length, maskChar);
        }
        return null;
    }

    // The masking code rewrites these fields in place, which is why parsePosition builds a new one
    // for each format.
    private static class Position {
        int offset;
        int length;
        char maskChar;

        Position(int offset, int length, char maskChar) {
            this.offset = offset;
            this.length = length;
            this.maskChar = maskChar;
        }
    }
}
