/*
 * Supplies the current milter settings; ThresholdOrphansRemover treats a null result as protection
 * off.
 */
package msh.app.lib.settings;

@FunctionalInterface
public interface IPostfixMilterSettingsProvider {
    IPostfixMilterSettings get();
}
