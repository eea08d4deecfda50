/*
 * Tests the per-sender message threshold against a fake clock. The constructor builds a context
 * whose clock returns the mutable field now and whose settings provider always hands back one
 * shared settings object, set to allow 2 messages per 1-minute window. The first test drives the
 * protector across a window and reads back what the XML storage holds. The second passes counters
 * to the orphan remover. Tests move now and flip the enabled flag mid-test, and the code under
 * test sees the change on its next call.
 */
package msh.app.lib.protector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import msh.app.lib.settings.IPostfixMilterSettingsProvider;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.ThresholdConfig;
import msh.lib.base.ContextAdapter;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.pm.milter.context.EnvContext;

import org.junit.jupiter.api.Test;

class ThresholdProtectorTest {
    /**
     * Seconds returned by the overridden clock; tests advance it to cross the window boundary.
     */
    private long now = 1000;
    private final PostfixMilterSettings settings = new PostfixMilterSettings();
    private final IContext context = new ContextAdapter();

    ThresholdProtectorTest() {
        context.put(IEnvContext.class, new EnvContext("/") {
            @Override
            public long getCurrentTimeInSeconds() {
                return now;
            }
        });
        // The lambda returns the same settings object every time, so a later setEnabled(false)
        // reaches the protector and remover without rebuilding the context.
        context.put(IPostfixMilterSettingsProvider.class, (IPostfixMilterSettingsProvider) () -> settings);
        ThresholdConfig config = settings.getThresholdConfig();
        config.setEnabled(true);
        config.setMaxMessages(2);
        config.setIntervalMinutes(1);
    }

    @Test
    void senderIsLimitedPerWindow() throws Exception {
        File file = Files.createTempDirectory("msh").resolve("threshold.xml").toFile();
        ThresholdProtector protector = new ThresholdProtector(context, new ThresholdXmlFileStorage(file));

        assertFalse(protector.countAndExceeds("a@example.com"));
        assertFalse(protector.countAndExceeds("a@example.com"));
        assertFalse(protector.countAndExceeds("b@example.com"));
        // At 1059 the clock is still inside the 60-second window that opened at 1000.
        now += 59;
        assertTrue(protector.countAndExceeds("A@example.com"));
        // A second storage object reads the file from disk, so the counters were persisted, each
        // keeping its window start of 1000 and its count.
        assertEquals(List.of(new ThresholdCounter("a@example.com", 1000, 3), new ThresholdCounter("b@example.com", 1000, 1)),
                new ThresholdXmlFileStorage(file).load());

        now += 1; // the window has ended
        // A new window has started at 1060, so the count restarts and the message is not over the
        // limit.
        assertFalse(protector.countAndExceeds("a@example.com"));

        // With protection off, no message counts as over the limit, not even a third one from the
        // same sender.
        settings.getThresholdConfig().setEnabled(false);
        for (int i = 0; i < 3; i++) {
            assertFalse(protector.countAndExceeds("c@example.com"));
        }
    }

    @Test
    void orphansAreCountersOfEndedWindowsOrOfProtectionOff() {
        ThresholdOrphansRemover remover = new ThresholdOrphansRemover(context);
        // With now at 1000 and a 60 s window, a counter started at 941 runs until 1001 and is
        // still live, while one started at 940 ends exactly at 1000 and is an orphan.
        ThresholdCounter live = new ThresholdCounter("a@example.com", 941, 5);
        List<ThresholdCounter> counters = List.of(live, new ThresholdCounter("b@example.com", 940, 1));

        assertEquals(List.of(live), remover.removeOrphans(counters));
        settings.getThresholdConfig().setEnabled(false);
        // Turning protection off makes every counter an orphan.
        assertEquals(List.of(), remover.removeOrphans(counters));
    }
}
