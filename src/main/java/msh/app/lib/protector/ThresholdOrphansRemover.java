/*
 * Drops threshold counters whose time window has ended, judged by the interval in the current
 * settings and the env clock. Its static thresholdConfig lookup is also what ThresholdProtector
 * uses to read the settings.
 */
package msh.app.lib.protector;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.IPostfixMilterSettingsProvider;
import msh.app.lib.settings.ThresholdConfig;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

@RequiredArgsConstructor
public class ThresholdOrphansRemover {
    private final IContext context;

    /** The counters whose window is still open; none when protection is off. */
    public List<ThresholdCounter> removeOrphans(List<ThresholdCounter> counters) {
        ThresholdConfig config = thresholdConfig(context);
        IEnvContext env = context.get(IEnvContext.class);
        long now = env.getCurrentTimeInSeconds();

        // Example: with an interval of 60 minutes and a windowStart of 1000, a counter is kept
        // while now is below 4600 and dropped from 4600 on.
        return counters.stream()
                .filter(c -> config != null && config.isEnabled()
                        && now < c.getWindowStart() + config.getIntervalMinutes() * 60L)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    static ThresholdConfig thresholdConfig(IContext context) {
        IPostfixMilterSettingsProvider provider = context.get(IPostfixMilterSettingsProvider.class);
        // A missing provider or missing settings yields null, which both callers read as
        // protection off.
        IPostfixMilterSettings settings = provider == null ? null : provider.get();
        return settings == null ? null : settings.getThresholdConfig();
    }
}
