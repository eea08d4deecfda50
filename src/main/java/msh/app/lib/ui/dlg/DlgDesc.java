/*
 * Wraps any IDescPanel in a dialog: the panel's title and description label the window, the
 * panel's events switch the OK button, and OK stores the panel's desc as result. The listener must
 * be attached before updateControlsState runs, because that call is what sets OK's first state.
 */
package msh.app.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import lombok.Getter;

import msh.app.lib.ui.IDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.dlg.DlgMshException;

/**
 * Shows a desc panel with its title and description; OK follows the panel's enableButtonOK and
 * takes the panel's desc as the result.
 */
public class DlgDesc<T> extends DlgBase
{
    private static final long serialVersionUID = 3320167745069158346L;
    private final IContext context;
    private final IDescPanel<T> panel;
    @Getter private T result;

    // --------------------------------------------------------------------------

    public DlgDesc(IContext context, Window frame, IDescPanel<T> panel)
    {
        super(frame);
        this.context = context;
        this.panel = panel;
        setTitle(panel.getWindowTitle());
        setMinimumSize(new Dimension(480, 320));

        JLabel wndLabelDescription = new JLabel(panel.getDescription());
        wndLabelDescription.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        getContentPane().add(wndLabelDescription, BorderLayout.NORTH);
        // The cast requires the panel to be a Swing component.
        getContentPane().add((Component)panel, BorderLayout.CENTER);

        panel.setDescPanelListener(e -> wndButtonOK.setEnabled(e.enableButtonOK));
        panel.updateControlsState();
    }

    // --------------------------------------------------------------------------

    @Override
    protected void onOK()
    {
        try
        {
            // If getDesc throws, super.onOK is skipped, so the dialog stays open with the error
            // shown and result keeps its earlier value.
            result = panel.getDesc();
            super.onOK();
        }
        catch (Exception ex)
        {
            DlgMshException.showDialog(context, ex);
        }
    }
}
