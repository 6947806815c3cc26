/*
 * Splits a path string into numbers and single-letter commands, one token per nextToken call.
 * Separators are skipped, and each result is left in the public fields.
 */
package app.drawing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PathCharTokenizer {

    public final Pattern pattern = Pattern
            .compile("([-+]?[0-9]*[\\.]?[0-9]+([eE][-+]?[0-9]+)?)|([a-zA-Z_])|([\\s+,\\(\\)]+)");

    public Matcher matcher = null;

    public int tokenType = 0;

    public float value;

    public char command;

    /**
     * A non-null string restarts matching on it; null continues from the last matcher. The result
     * is 1 for a number (in value), 3 for a letter (in command), or 5 at the end or before any
     * input. For "M10,20" the calls give 3 with 'M', then 1 with 10, then 1 with 20 after the
     * comma is skipped, then 5.
     */
    public final int nextToken(String input) {
        if (input != null) {
            matcher = pattern.matcher(input);
        }
        if (matcher != null) {
            int groupFind;
            do {
                if (matcher.find()) {
                    // Group 2 is the exponent inside the number, so the letter and separator
                    // groups are 3 and 4.
                    groupFind = matcher.start(1);
                    if (groupFind != -1) {
                        try {
                            value = Float.parseFloat(matcher.group(1));
                        } catch (final NumberFormatException e) {
                        }
                        tokenType = 1;
                    } else {
                        groupFind = matcher.start(3);
                        if (groupFind != -1) {
                            command = matcher.group(3).charAt(0);
                            tokenType = 3;
                        } else {
                            groupFind = matcher.start(4);
                            if (groupFind != -1) {
                                tokenType = 4;
                            } else {
                                tokenType = 5;
                            }
                        }
                    }
                    continue;
                }
                tokenType = 5;
                return tokenType;
            } while (tokenType == 4);
            return tokenType;
        }
        tokenType = 5;
        return tokenType;
    }
}
