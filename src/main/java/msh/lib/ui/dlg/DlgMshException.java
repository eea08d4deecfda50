/*
 * Reports an exception to the user: it logs the exception with its stack trace, then shows an
 * error message box over the main window when a UI context is registered.
 */
package msh.lib.ui.dlg;

import java.util.Objects;
import java.util.Optional;

import javax.swing.JOptionPane;

import lombok.extern.slf4j.Slf4j;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;

@Slf4j
public final class DlgMshException
{
    private DlgMshException()
    {
    }

    // --------------------------------------------------------------------------

    public static void showDialog(IContext context, Exception ex)
    {
        log.error("UI error", ex);

        // Callers report a missing IUIEnvContext through this dialog too, so it must open without one.
        Optional<IUIEnvContext> env = Optional.ofNullable(context.getAs(IUIEnvContext.class));
        // Without a UI context the box has no parent window and the title "Error"; when the
        // exception has no message, its class name is shown instead.
        JOptionPane.showMessageDialog(
            env.map(IUIEnvContext::getMainFrame).orElse(null),
            Objects.toString(ex.getMessage(), ex.getClass().getName()),
            env.map(IUIEnvContext::getAppName).orElse("Error"),
            JOptionPane.ERROR_MESSAGE);
    }
}
