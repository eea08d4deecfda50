/*
 * Runs the directory service cache sync twice a day, at midnight and at noon, through a
 * database-backed task scheduler. The scheduler uses the context's DataSource with SQLite
 * customizations and a single worker thread. The constructor only builds the scheduler; start and
 * stop must be called to run and halt it. Each run reads the directory configuration again from
 * the settings manager, so a settings change applies from the next run on.
 */
package msh.pm.settings;

import com.github.kagkarlsson.scheduler.Scheduler;
import com.github.kagkarlsson.scheduler.task.helper.RecurringTask;
import com.github.kagkarlsson.scheduler.task.helper.Tasks;
import com.github.kagkarlsson.scheduler.task.schedule.Schedules;

import java.time.LocalTime;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.directoryservice.service.DirectoryServiceCacheSyncService;
import msh.app.lib.scheduler.SqliteJdbcCustomization;
import msh.app.lib.settings.SettingsManager;
import msh.lib.base.iface.IContext;

@Slf4j
public class DirectoryServiceCacheScheduler
{
    private static final String TASK_NAME = "directory-service-cache-sync";
    private static final LocalTime SYNC_TIME_MIDNIGHT = LocalTime.of(0, 0);
    private static final LocalTime SYNC_TIME_NOON = LocalTime.of(12, 0);

    private final Scheduler scheduler;
    private final DirectoryServiceCacheSyncService syncService;
    private final SettingsManager settingsManager;

    public DirectoryServiceCacheScheduler(IContext context, SettingsManager settingsManager)
    {
        // Both the sync service and the DataSource must already be in the context; Entry puts them
        // there before creating this scheduler.
        this.syncService = context.getAs(DirectoryServiceCacheSyncService.class);
        this.settingsManager = settingsManager;
        DataSource dataSource = context.getAs(DataSource.class);

        // The scheduler stores this recurring task under the task name in its database.
        RecurringTask<Void> syncTask = Tasks.recurring(TASK_NAME, Schedules.daily(SYNC_TIME_MIDNIGHT, SYNC_TIME_NOON))
            .execute((instance, ctx) -> executeSync());

        this.scheduler = Scheduler.create(dataSource)
            .jdbcCustomization(new SqliteJdbcCustomization())
            .startTasks(syncTask)
            .threads(1)
            .build();
    }

    void executeSync()
    {
        var dirConfig = settingsManager.get().getDirectoryConfig();
        // Configurations whose type has no scheduled sync only log a skip message and return
        // without syncing.
        if (!dirConfig.isScheduledSyncSupported())
        {
            log.info("Skipping scheduled sync - not supported for config type: {}", dirConfig.getType());
            return;
        }

        log.info("Running scheduled directory service cache sync...");
        syncService.syncAndPersist(dirConfig);
        log.info("Scheduled directory service cache sync completed.");
    }

    public void start()
    {
        log.info("Starting directory service cache scheduler (daily at {} and {})...", SYNC_TIME_MIDNIGHT, SYNC_TIME_NOON);
        scheduler.start();
    }

    public void stop()
    {
        log.info("Stopping directory service cache scheduler...");
        scheduler.stop();
    }
}
