/*
 * Checks that the directory-service cache scheduler skips sync for a configuration with no
 * directory and runs an overdue recurring task that it finds in the database. The test builds a
 * context over a temp folder, migrates a fresh cache database with Flyway, and swaps in a sync
 * service that fails on any call. It then seeds a task row, starts the scheduler and polls the row
 * until the run is recorded.
 */
package msh.pm.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.sql.ResultSet;

import javax.sql.DataSource;

import msh.app.lib.IO;
import msh.app.lib.directoryservice.DirectoryServiceCacheDataSourceFactory;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheSyncService;
import msh.app.lib.settings.SettingsManager;
import msh.lib.base.ContextAdapter;
import msh.lib.base.iface.IEnvContext;
import msh.pm.settings.context.EnvContext;

import org.flywaydb.core.Flyway;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryServiceCacheSchedulerTest {
    @Test
    void runsDueTaskOnSqliteAndSkipsConfigWithoutDirectory(@TempDir Path dir) throws Exception {
        var env = new EnvContext(dir.toString());
        env.put(IO.FILENAME_SETTINGS, "settings.xml");
        var context = new ContextAdapter();
        context.put(IEnvContext.class, env);
        DataSource ds = DirectoryServiceCacheDataSourceFactory.create(env.getUsersPropertiesDirPath());
        Flyway.configure().dataSource(ds).load().migrate();
        context.put(DataSource.class, ds);
        // The null constructor arguments are never used, because any call to syncAndPersist fails
        // the test; both runs must skip the configuration.
        context.put(DirectoryServiceCacheSyncService.class, new DirectoryServiceCacheSyncService(null, null, null) {
            @Override
            public void syncAndPersist(DirectoryConfig config) {
                fail("no directory is configured");
            }
        });
        var scheduler = new DirectoryServiceCacheScheduler(context, new SettingsManager(context));
        // A direct run before start shows the skip without waiting for the scheduler thread.
        scheduler.executeSync();

        // an overdue execution: the scheduler picks it on start, runs it and reschedules it
        try (var c = ds.getConnection()) {
            // An execution_time of 0 is already past and picked 0 leaves the row free, so the
            // scheduler should take it at once on start.
            c.createStatement().executeUpdate("INSERT INTO scheduled_tasks (task_name, task_instance, execution_time,"
                    + " picked, version) VALUES ('directory-service-cache-sync', 'recurring', 0, 0, 1)");
            scheduler.start();
            String state = "";
            // At most 100 polls 200 ms apart, about 20 s; the loop ends early once last_success is
            // set.
            for (int i = 0; i < 100 && !state.startsWith("1"); i++) {
                Thread.sleep(200);
                ResultSet rs = c.createStatement().executeQuery("SELECT (last_success > 0) || ':' ||"
                        + " coalesce(last_failure, '-') || ':' || (execution_time > 0) FROM scheduled_tasks");
                state = rs.next() ? rs.getString(1) : "";
            }
            // "1:-:1" means a recorded success, no failure and a new positive execution_time from
            // the rescheduling.
            assertEquals("1:-:1", state);
        } finally {
            scheduler.stop();
        }
    }
}
