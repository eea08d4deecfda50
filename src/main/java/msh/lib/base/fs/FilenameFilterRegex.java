/*
 * File name filter that accepts only names matched in full by a regex.
 */
package msh.lib.base.fs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class FilenameFilterRegex implements FilenameFilter {
    private final Pattern pattern;

    public FilenameFilterRegex(String regex) {
        // The regex is compiled once; an invalid one throws PatternSyntaxException from the
        // constructor.
        this.pattern = Pattern.compile(regex);
    }

    @Override
    public boolean accept(File dir, String name) {
        return pattern.matcher(name).matches();
    }
}
