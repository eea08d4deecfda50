/*
 * Swing helper that wraps a resource URL in an ImageIcon; the class cannot be instantiated.
 */
package msh.lib.ui;

import java.net.URL;

import javax.swing.ImageIcon;

public final class Resource
{
    private Resource()
    {
    }

    // --------------------------------------------------------------------------

    public static ImageIcon getIcon(URL url)
    {
        return new ImageIcon(url);
    }
}
