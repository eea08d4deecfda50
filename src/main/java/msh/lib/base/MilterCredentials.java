package msh.lib.base;

import java.io.Serial;

import msh.lib.base.iface.IUserCredentials;

/** Marks a call made by the milter itself; the settings service lets it through by its type, in-process only. */
public class MilterCredentials implements IUserCredentials {
    /**
     * Serializable through IUserCredentials. Changing this value stops earlier serialized
     * instances from being read.
     */
    @Serial
    private static final long serialVersionUID = 1L;

    @Override
    public String getLogin() {
        return "milter";
    }

    @Override
    public String getPassword() {
        return "";
    }
}
