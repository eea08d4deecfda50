/*
 * Holds one header name and value, fixed at construction, with Lombok getters.
 */
package msh.app.lib;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MimeHeader implements Serializable {
    private final String name;
    private final String value;
}
