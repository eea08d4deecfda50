/*
 * Kinds of text comparison that RegexHelper.match switches on.
 */
package msh.lib.base;

public enum SearchPatternType {
    EXACT
}
