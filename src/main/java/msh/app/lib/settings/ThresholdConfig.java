package msh.app.lib.settings;

import java.io.Serial;
import java.io.Serializable;

import lombok.Data;

/** How many messages one sender may pass per interval. */
@Data
public class ThresholdConfig implements Serializable {
    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * Off by default. When enabled, the defaults defer a sender's 101st message within 60 minutes.
     */
    private boolean enabled;
    private int maxMessages = 100;
    private int intervalMinutes = 60;
}
