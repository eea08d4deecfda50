/*
 * Subclasses supply the table name, its column list and a list factory, and map one row with read
 * and one item with values; the order in values must match the columns list. findAll builds a
 * SELECT from those parts and fills a fresh list; replaceAll deletes every row and inserts each
 * item through one prepared statement.
 */
package msh.app.lib.userattributes.repository;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.function.Supplier;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;

/** Reads a whole cache table, or replaces it in one transaction. */
@RequiredArgsConstructor
abstract class SqliteRepository<T, L extends List<T>> {
    /**
     * Shared JSON mapper the subclasses use for columns holding lists and maps.
     */
    static final ObjectMapper JSON = new ObjectMapper();

    private final DataSource dataSource;
    private final String table;
    private final List<String> columns;
    private final Supplier<L> newList;

    abstract T read(ResultSet rs) throws Exception;

    abstract List<Object> values(T item) throws Exception;

    public L findAll() {
        // Sorted by the first column, so users come back ordered by email.
        String sql = "SELECT " + String.join(", ", columns) + " FROM " + table + " ORDER BY " + columns.get(0);
        try (Connection c = dataSource.getConnection();
             Statement st = c.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            L list = newList.get();
            while (rs.next()) {
                list.add(read(rs));
            }
            return list;
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot read " + table, ex);
        }
    }

    public void replaceAll(List<T> items) {
        // One placeholder per column: two columns give VALUES (?, ?).
        String sql = "INSERT OR REPLACE INTO " + table + " (" + String.join(", ", columns) + ") VALUES (?"
                + ", ?".repeat(columns.size() - 1) + ")";
        try (Connection c = dataSource.getConnection()) {
            // Manual commit makes the delete and all inserts one unit.
            c.setAutoCommit(false);
            try (Statement delete = c.createStatement(); PreparedStatement insert = c.prepareStatement(sql)) {
                // An empty items list commits an empty table.
                delete.executeUpdate("DELETE FROM " + table);
                for (T item : items) {
                    List<Object> values = values(item);
                    for (int i = 0; i < values.size(); i++) {
                        insert.setObject(i + 1, values.get(i));
                    }
                    insert.executeUpdate();
                }
                c.commit();
            } catch (Exception ex) {
                // Undoes the delete too, so a failing item leaves the previous rows; the error is
                // rethrown and wrapped below.
                c.rollback();
                throw ex;
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot write " + table, ex);
        }
    }
}
