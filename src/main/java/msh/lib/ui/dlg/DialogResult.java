/*
 * How a DlgBase dialog was closed: OK or Cancel.
 */
package msh.lib.ui.dlg;

public enum DialogResult
{
    OK, CANCEL
}
