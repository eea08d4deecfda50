package msh.app.lib;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** The answer for a message; message and codes are used by a CUSTOM reply only. */
@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class MilterHandlerStatus {
    public enum Type { CONTINUE, ACCEPT, DISCARD, REJECT, TEMPFAIL, CUSTOM }

    /**
     * The constructor is private, so other instances can only come from this class.
     */
    public static final MilterHandlerStatus CONTINUE = new MilterHandlerStatus(Type.CONTINUE, null, null, null);
    public static final MilterHandlerStatus TEMPFAIL = new MilterHandlerStatus(Type.TEMPFAIL, null, null, null);

    private final Type type;
    private final String message;
    private final String rCode;
    private final String xCode;
}
