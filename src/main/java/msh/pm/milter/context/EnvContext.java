/*
 * Supplies the milter's fixed application name, ID and version, and the directories it uses, all
 * built from the install directory given to the constructor. The settings and license file names
 * are looked up through the inherited get method, with IO constants as keys.
 */
package msh.pm.milter.context;

import java.nio.file.Path;

import msh.app.lib.DEFS;
import msh.app.lib.IO;
import msh.lib.base.EnvContextAdapter;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IVersionInfo;

public class EnvContext extends EnvContextAdapter
	implements IEnvContext {

	private String installDirPath;
  
	public EnvContext(String installDirPath) {
		this.installDirPath = installDirPath;
	}
	
	@Override
  public String getAppName() {
    return "MSH Postfix Milter";
  }

  @Override
  public IVersionInfo getAppVersion() {
    return DEFS.APP_VERSION;
  }

  @Override
  public String getAppSettingsDirPath() {
    // The settings directory is installDirPath/etc, joined by FsUtils.
    return FsUtils.combinePath( installDirPath, "etc" );
  }

  @Override
  public String getAppSettingsFileName() {
    return get( IO.FILENAME_SETTINGS );
  }

  @Override
  public String getAppID() {
    return "LIC-MSHPM-CC4";
  }

  @Override
  public String getAppLicenseFileName() {
    return get( IO.FILENAME_LICENSE );
  }
  
  @Override
  public String getAppDiagnosticLogsDirPath() {
  	return FsUtils.combinePath( installDirPath, "var", "log" );
  }
  
  @Override
  public Path getUsersPropertiesDirPath() {
  	// Unlike the other paths, this one is a Path: var and then users are resolved under the
  	// install directory.
  	return Path.of( installDirPath )
  		.resolve( "var" )
  		.resolve( "users" );
  }
}
