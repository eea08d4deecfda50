/*
 * Implements IDataReceiver by delegating to a SettingsManager and a LicenseManager. Both are built
 * once in the constructor from the given context and kept for the object's lifetime. The RMI
 * exceptions in the method signatures come from the interface.
 */
package msh.pm.milter.datareceiver;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import msh.app.lib.license.iface.ILicense;
import msh.app.lib.settings.IServerSettings;
import msh.app.lib.settings.SettingsManager;
import msh.app.license.lib.LicenseManager;
import msh.app.license.lib.id.LicenseIdGenerator;
import msh.app.license.lib.service.LicenseIdService;
import msh.lib.base.iface.IContext;
import msh.pm.milter.iface.IDataReceiver;

public class LocalDataReceiver
	implements IDataReceiver {
	
	private final SettingsManager settingsManager;
	private final LicenseManager licenseManager;

	public LocalDataReceiver(IContext context) {
		this.settingsManager = new SettingsManager( context );
		// The license manager needs a LicenseIdService, which is built from the same context and a
		// new LicenseIdGenerator.
		this.licenseManager = new LicenseManager( context, new LicenseIdService(context,new LicenseIdGenerator()) );
	}
	
  @Override
  public IServerSettings getSettings()
  		throws RemoteException, NotBoundException {
    return this.settingsManager.get();
  }

  @Override
  public ILicense getLicense()
  		throws RemoteException, NotBoundException {
    return this.licenseManager.getLicense();
  }
}
