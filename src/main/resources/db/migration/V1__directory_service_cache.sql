CREATE TABLE users (
    email TEXT NOT NULL PRIMARY KEY,
    attributes TEXT NOT NULL
);

CREATE TABLE groups (
    name TEXT NOT NULL PRIMARY KEY,
    members TEXT NOT NULL
);

CREATE TABLE domains (
    name TEXT NOT NULL PRIMARY KEY
);

-- db-scheduler's table; instants are epoch milliseconds (see SqliteJdbcCustomization)
CREATE TABLE scheduled_tasks (
    task_name TEXT NOT NULL,
    task_instance TEXT NOT NULL,
    task_data BLOB,
    execution_time INTEGER NOT NULL,
    picked BOOLEAN NOT NULL,
    picked_by TEXT,
    last_success INTEGER,
    last_failure INTEGER,
    consecutive_failures INTEGER,
    last_heartbeat INTEGER,
    version INTEGER NOT NULL,
    priority INTEGER,
    PRIMARY KEY (task_name, task_instance)
);

CREATE INDEX scheduled_tasks_execution_time_idx ON scheduled_tasks (execution_time);
CREATE INDEX scheduled_tasks_last_heartbeat_idx ON scheduled_tasks (last_heartbeat);
