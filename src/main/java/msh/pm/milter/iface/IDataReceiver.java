/*
 * Declares the two reads a milter needs, server settings and license, either of which may fail
 * with RemoteException or NotBoundException.
 */
package msh.pm.milter.iface;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import msh.app.lib.license.iface.ILicense;
import msh.app.lib.settings.IServerSettings;

public interface IDataReceiver {
	 IServerSettings getSettings() throws RemoteException, NotBoundException;

   ILicense getLicense() throws RemoteException, NotBoundException;
}
