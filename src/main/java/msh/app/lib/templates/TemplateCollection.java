/*
 * A list of templates whose findById scans in list order and returns the first entry with an equal
 * id, or an empty Optional.
 */
package msh.app.lib.templates;

import java.util.ArrayList;
import java.util.Optional;

public class TemplateCollection extends ArrayList<Template> {
    private static final long serialVersionUID = 1L;

    public Optional<Template> findById(String id) {
        return stream().filter(t -> t.id().equals(id)).findFirst();
    }
}
