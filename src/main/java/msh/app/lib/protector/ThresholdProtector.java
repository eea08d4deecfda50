/*
 * Keeps per-sender message counters in memory. They are loaded once from ThresholdXmlFileStorage,
 * and the whole list is saved after each counted message. Each count first drops expired windows,
 * then finds or opens the sender's window and raises its count. Windows are fixed: each one starts
 * at the sender's first message and does not slide.
 */
package msh.app.lib.protector;

import java.io.IOException;
import java.util.List;

import msh.app.lib.settings.ThresholdConfig;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

/** Limits how many messages one sender may pass per interval (the settings' ThresholdConfig). */
public class ThresholdProtector {
    private final IContext context;
    private final ThresholdXmlFileStorage storage;
    private final ThresholdOrphansRemover orphansRemover;
    /**
     * Replaced on each count by the pruned list, which must stay mutable because new senders are
     * added to it.
     */
    private List<ThresholdCounter> counters;

    public ThresholdProtector(IContext context, ThresholdXmlFileStorage storage) throws IOException {
        this.context = context;
        this.storage = storage;
        this.orphansRemover = new ThresholdOrphansRemover(context);
        // Errors while loading are thrown from the constructor.
        this.counters = storage.load();
    }

    /** Counts a message of the sender; true when the sender is now over the limit of its window. */
    public synchronized boolean countAndExceeds(String sender) throws IOException {
        ThresholdConfig config = ThresholdOrphansRemover.thresholdConfig(context);
        // While protection is off, nothing is counted and nothing is saved.
        if (config == null || !config.isEnabled()) {
            return false;
        }

        // Pruning first means that a sender whose window expired starts a fresh window at the
        // current time.
        counters = orphansRemover.removeOrphans(counters);
        IEnvContext env = context.get(IEnvContext.class);
        ThresholdCounter counter = counters.stream()
                .filter(c -> c.getSender().equalsIgnoreCase(sender))
                .findFirst()
                .orElseGet(() -> {
                    // A new window opens now with a count of zero, which the next step raises to
                    // one.
                    ThresholdCounter c = new ThresholdCounter(sender, env.getCurrentTimeInSeconds(), 0);
                    counters.add(c);
                    return c;
                });
        counter.setCount(counter.getCount() + 1);
        // The file is rewritten on every counted message; an IO error propagates after the count
        // has already been raised in memory.
        storage.save(counters);

        // Example: with maxMessages 100, the 100th message in a window passes, and the 101st and
        // every later one return true until the window ends.
        return counter.getCount() > config.getMaxMessages();
    }
}
