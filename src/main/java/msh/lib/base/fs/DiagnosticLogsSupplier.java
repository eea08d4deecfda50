/*
 * Lists the files in one directory whose names pass a filter, for example as input to
 * DeleteFilesRotator.
 */
package msh.lib.base.fs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DiagnosticLogsSupplier implements Supplier<List<File>> {
    private final String dirPath;
    private final FilenameFilter filter;

    @Override
    public List<File> get() {
        File[] files = new File(dirPath).listFiles(filter);
        // listFiles gives null when the path is not a readable directory; that case becomes an
        // empty list.
        return files == null ? List.of() : List.of(files);
    }
}
