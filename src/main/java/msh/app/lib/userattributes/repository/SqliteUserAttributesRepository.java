/*
 * Maps the users table, email plus attributes, to UserAttributes, storing the attribute map as a
 * JSON object in the second column.
 */
package msh.app.lib.userattributes.repository;

import com.fasterxml.jackson.core.type.TypeReference;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.iface.IContext;

public class SqliteUserAttributesRepository extends SqliteRepository<UserAttributes, UsersAttributesList> {
    public SqliteUserAttributesRepository(IContext context) {
        super(context.getAs(DataSource.class), "users", List.of("email", "attributes"), UsersAttributesList::new);
    }

    @Override
    UserAttributes read(ResultSet rs) throws Exception {
        // The JSON text is parsed back into a string-to-string map.
        return new UserAttributes(rs.getString(1), JSON.readValue(rs.getString(2), new TypeReference<Map<String, String>>() { }));
    }

    @Override
    List<Object> values(UserAttributes item) throws Exception {
        // A map with key cn and value X is written as {"cn":"X"}.
        return List.of(item.email(), JSON.writeValueAsString(item.attributes()));
    }
}
