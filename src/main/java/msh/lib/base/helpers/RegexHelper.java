/*
 * Null-tolerant text matching, with one overload for a regex and one for a SearchPatternType, both
 * returning false on null text or pattern.
 */
package msh.lib.base.helpers;

import java.util.regex.Pattern;

import msh.lib.base.SearchPatternType;

public final class RegexHelper {
    private RegexHelper() {
    }

    /** True when the whole text matches the regex. */
    public static boolean match(String text, String regex) {
        // Pattern.matches recompiles the regex on every call, and an invalid regex throws
        // PatternSyntaxException rather than returning false.
        return text != null && regex != null && Pattern.matches(regex, text);
    }

    public static boolean match(SearchPatternType type, String text, String pattern) {
        return match(type, text, pattern, false);
    }

    public static boolean match(SearchPatternType type, String text, String pattern, boolean ignoreCase) {
        if (text == null || pattern == null) {
            return false;
        }
        // A null type throws NullPointerException at this switch, because only text and pattern
        // are checked for null.
        return switch (type) {
            case EXACT -> ignoreCase ? text.equalsIgnoreCase(pattern) : text.equals(pattern);
        };
    }
}
