/*
 * Reads a whole file into one string by copying a buffered reader's characters into an in-memory
 * writer.
 */
package msh.app.lib.helpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;

public class BufferedReadFileToString {
    public String read(File file) throws IOException {
        // Files.newBufferedReader decodes as UTF-8, and try-with-resources closes the file even
        // when reading throws.
        try (BufferedReader reader = Files.newBufferedReader(file.toPath())) {
            StringWriter writer = new StringWriter();
            reader.transferTo(writer);
            return writer.toString();
        }
    }
}
