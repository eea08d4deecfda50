/*
 * Holds one MTA macro name and value, both fixed at construction.
 */
package msh.app.lib;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class MtaMacro {
    private final String name;
    private final String value;
}
