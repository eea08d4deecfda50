/*
 * Collects the string keys for file names and directory paths as dotted lower-case names; the
 * private constructor keeps the class from being created.
 */
package msh.app.lib;

/** Keys into IEnvContext.get/put. */
public final class IO {
    public static final String FILENAME_LICENSE = "filename.license";
    public static final String FILENAME_SETTINGS = "filename.settings";
    public static final String FILENAME_THRESHOLD = "filename.threshold";
    public static final String DIRPATH_TEMPLATES = "dirpath.templates";
    public static final String DIRPATH_ATTACHMENTS = "dirpath.attachments";
    public static final String DIRPATH_MISC = "dirpath.misc";
    public static final String DIRPATH_BIN = "dirpath.bin";

    private IO() {
    }
}
