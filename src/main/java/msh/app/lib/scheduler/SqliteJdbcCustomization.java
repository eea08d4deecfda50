/*
 * Adapts the db-scheduler library's JDBC access to SQLite by overriding its name, how instants are
 * written and read, and how the query limit is expressed.
 */
package msh.app.lib.scheduler;

import com.github.kagkarlsson.scheduler.jdbc.DefaultJdbcCustomization;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;

/** SQLite has no timestamp type: instants are kept as epoch milliseconds; LIMIT instead of FETCH FIRST. */
public class SqliteJdbcCustomization extends DefaultJdbcCustomization {
    public SqliteJdbcCustomization() {
        super(false);
    }

    @Override
    public String getName() {
        return "SQLite";
    }

    @Override
    public void setInstant(PreparedStatement p, int index, Instant value) throws SQLException {
        if (value == null) {
            // A null instant is stored as SQL NULL of type BIGINT, matching the millisecond
            // column.
            p.setNull(index, Types.BIGINT);
        } else {
            p.setLong(index, value.toEpochMilli());
        }
    }

    @Override
    public Instant getInstant(ResultSet rs, String column) throws SQLException {
        // getLong returns 0 for NULL, so wasNull is what tells a stored NULL apart from the epoch
        // instant.
        long millis = rs.getLong(column);
        return rs.wasNull() ? null : Instant.ofEpochMilli(millis);
    }

    @Override
    public String getQueryLimitPart(int limit) {
        // Example: a limit of 10 gives " LIMIT 10"; the leading space lets it be appended straight
        // after the query.
        return " LIMIT " + limit;
    }
}
