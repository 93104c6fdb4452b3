/*
 * Pairs the Target a link resolves to with the requirement values DeepLinkParser extracted from
 * it.
 */
package com.altario.util.deeplinking;

import java.util.HashMap;
import java.util.Map;

class ParsedLink {
    private Target target = Target.HOME;
    private Map<Requirement, String> requirements = new HashMap<>();

    ParsedLink(Target target, Map<Requirement, String> requirements) {
        this.target = target;
        // The map is stored as passed, not copied, so later changes by the caller show through
        // getRequirements().
        this.requirements = requirements;
    }

    public Target getTarget() {
        return target;
    }

    public Map<Requirement, String> getRequirements() {
        return requirements;
    }
}
