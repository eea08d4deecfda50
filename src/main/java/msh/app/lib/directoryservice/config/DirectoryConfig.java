/*
 * Holds directory connection settings, defaulting to no directory.
 */
package msh.app.lib.directoryservice.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DirectoryConfig implements Serializable {
    private DirectoryType type = DirectoryType.NONE;
    private String url;
    private String baseDn;
    private String bindDn;
    private String password;

    @JsonIgnore
    public boolean isScheduledSyncSupported() {
        return type == DirectoryType.LDAP;
    }
}
