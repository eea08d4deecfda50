/*
 * Maps the domains table's single name column to plain strings: read takes column 1, and values
 * writes each string as that one column.
 */
package msh.app.lib.userattributes.repository;

import java.sql.ResultSet;
import java.util.List;

import javax.sql.DataSource;

import msh.app.lib.userattributes.DomainAttributesList;
import msh.lib.base.iface.IContext;

public class SqliteDomainAttributesRepository extends SqliteRepository<String, DomainAttributesList> {
    public SqliteDomainAttributesRepository(IContext context) {
        super(context.getAs(DataSource.class), "domains", List.of("name"), DomainAttributesList::new);
    }

    @Override
    String read(ResultSet rs) throws Exception {
        return rs.getString(1);
    }

    @Override
    List<Object> values(String item) throws Exception {
        return List.of(item);
    }
}
