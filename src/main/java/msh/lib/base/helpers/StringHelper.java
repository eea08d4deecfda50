/*
 * Small string checks. In addDot, null counts as empty, so addDot(null) gives "." and "a." comes
 * back unchanged.
 */
package msh.lib.base.helpers;

public final class StringHelper {
    private StringHelper() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static String addDot(String text) {
        String t = text == null ? "" : text;
        return t.endsWith(".") ? t : t + ".";
    }
}
