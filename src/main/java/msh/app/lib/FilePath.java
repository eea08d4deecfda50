/*
 * Holds one path; @Value makes it immutable and compared by value.
 */
package msh.app.lib;

import lombok.Value;

import msh.app.lib.iface.IFilePath;

@Value
public class FilePath implements IFilePath {
    private static final long serialVersionUID = 1L;

    String path;
}
