/*
 * Builds an SQLite data source for the directory cache file inside a given directory.
 */
package msh.app.lib.directoryservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sql.DataSource;

import org.sqlite.SQLiteDataSource;

public class DirectoryServiceCacheDataSourceFactory {
    public static DataSource create(Path dir) {
        try {
            // Creates the directory and its parents first so the database file can be created
            // there; a failure is rethrown unchecked.
            Files.createDirectories(dir);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        SQLiteDataSource ds = new SQLiteDataSource();
        ds.setUrl("jdbc:sqlite:" + dir.resolve("directory-cache.db"));
        return ds;
    }
}
