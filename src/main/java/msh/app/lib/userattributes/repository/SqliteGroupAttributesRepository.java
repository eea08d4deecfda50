/*
 * Maps the groups table, name plus members, to GroupAttributes, keeping the member list as JSON
 * text in the second column.
 */
package msh.app.lib.userattributes.repository;

import com.fasterxml.jackson.core.type.TypeReference;

import java.sql.ResultSet;
import java.util.List;

import javax.sql.DataSource;

import msh.app.lib.userattributes.GroupAttributes;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.lib.base.iface.IContext;

public class SqliteGroupAttributesRepository extends SqliteRepository<GroupAttributes, GroupAttributesList> {
    public SqliteGroupAttributesRepository(IContext context) {
        super(context.getAs(DataSource.class), "groups", List.of("name", "members"), GroupAttributesList::new);
    }

    @Override
    GroupAttributes read(ResultSet rs) throws Exception {
        // The JSON text is parsed back into a list of strings through the shared mapper.
        return new GroupAttributes(rs.getString(1), JSON.readValue(rs.getString(2), new TypeReference<List<String>>() { }));
    }

    @Override
    List<Object> values(GroupAttributes item) throws Exception {
        // A member list of x and y is stored as the text ["x","y"].
        return List.of(item.name(), JSON.writeValueAsString(item.members()));
    }
}
