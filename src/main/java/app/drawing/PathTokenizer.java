/*
 * Splits a string into numbers, runs of letters and underscores, and separators. Each tokenize
 * call reports one number or word through the public tokenType, value and text fields.
 */
package app.drawing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PathTokenizer {
    public final Pattern pattern = Pattern
            .compile("([-+]?[0-9]*[\\.]?[0-9]+(?:[eE][-+]?[0-9]+)?)|([a-zA-Z_]+)|([\\s+,\\(\\)]+)");

    public Matcher matcher = null;

    public int tokenType = 0;

    public float value;

    public String text;

    /**
     * A non-null input restarts matching; null continues from the last matcher. tokenType ends as
     * 1 with value set, 2 with text set, or 4 when no match remains or no input was ever given.
     * Separators set 3 and loop. For "translate(10)" the calls give "translate", then 10, then 4
     * once ")" is skipped.
     */
    public final void tokenize(String input) {
        if (input != null) {
            matcher = pattern.matcher(input);
        }
        if (matcher != null) {
            int groupFind;
            do {
                if (matcher.find()) {
                    groupFind = matcher.start(1);
                    if (groupFind != -1) {
                        try {
                            value = Float.parseFloat(matcher.group(1));
                        } catch (final NumberFormatException ex) {
                        }
                        tokenType = 1;
                        return;
                    }

                    groupFind = matcher.start(2);
                    if (groupFind != -1) {
                        text = matcher.group(2);
                        tokenType = 2;
                    } else {
                        groupFind = matcher.start(3);
                        if (groupFind != -1) {
                            tokenType = 3;
                        } else {
                            tokenType = 4;
                        }
                    }
                    continue;
                }
                tokenType = 4;
                return;
            } while (tokenType == 3);
            return;
        }
        tokenType = 4;
    }
}
