/*
 * Mutable, serializable login and password pair with Lombok getters, setters and both
 * constructors, used as the entries of access-control user lists.
 */
package msh.lib.base;

import java.io.Serial;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import msh.lib.base.iface.IUserCredentials;

// No @Data: its toString would print the password.
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UserCredentials implements IUserCredentials {
    @Serial
    private static final long serialVersionUID = 1L;
    private String login;
    private String password;
}
