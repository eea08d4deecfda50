/*
 * A dialog listing template names in collection order, so a list index maps straight to a
 * template; it can preselect by id and returns the selection.
 */
package msh.app.lib.ui.panel.content.templates;

import java.awt.Window;
import java.util.Optional;

import javax.swing.JList;

import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.lib.base.iface.IContext;
import msh.lib.ui.dlg.DlgBase;

/**
 * Picks one template of the context's TemplateCollection (none in the context lists nothing).
 */
public class DlgTemplateSelect extends DlgBase
{
    private static final long serialVersionUID = -5301946216716457750L;
    private final TemplateCollection templates;
    private final JList<String> wndListTemplates;

    // --------------------------------------------------------------------------

    public DlgTemplateSelect(Window frame, IContext context, String title)
    {
        super(frame);
        setTitle(title);
        templates = Optional.ofNullable(context.getAs(TemplateCollection.class)).orElse(new TemplateCollection());

        wndListTemplates = new JList<>(templates.stream().map(Template::name).toArray(String[]::new));
        addSelectionList(wndListTemplates);
    }

    // --------------------------------------------------------------------------

    public void setSelectedTemplateId(String id)
    {
        // An id with no match, null included, leaves the selection as it was.
        templates.findById(id).ifPresent(t -> wndListTemplates.setSelectedIndex(templates.indexOf(t)));
    }

    // --------------------------------------------------------------------------

    public Template getSelectedTemplate()
    {
        int index = wndListTemplates.getSelectedIndex();
        // Nothing selected gives -1 and so null.
        return index < 0 ? null : templates.get(index);
    }
}
