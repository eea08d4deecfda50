/*
 * EXACT matching is case sensitive by default. The trailing true ignores case but still demands
 * the whole text match, so "MSH test" fails.
 */
package msh.lib.base.helpers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import msh.lib.base.SearchPatternType;

import org.junit.jupiter.api.Test;

class RegexHelperTest {
    @Test
    void exactMatchHonoursCaseUnlessAskedToIgnoreIt() {
        assertTrue(RegexHelper.match(SearchPatternType.EXACT, "MSH", "MSH"));
        assertFalse(RegexHelper.match(SearchPatternType.EXACT, "msh", "MSH"));
        assertTrue(RegexHelper.match(SearchPatternType.EXACT, "msh", "MSH", true));
        assertFalse(RegexHelper.match(SearchPatternType.EXACT, "MSH test", "MSH", true));
    }
}
