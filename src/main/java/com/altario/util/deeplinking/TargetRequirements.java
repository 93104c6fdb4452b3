package com.altario.util.deeplinking;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * This data model is a static definition of all the prerequisites needed for every Target.
 * This serves as a baseline of information to determine which variables need to be resolved.
 */
final class TargetRequirements {
    /**
     * requirementsByTarget
     *
     * Dictionary containing the prerequisites required for reaching particular targets
     */
    private static final HashMap<Target, List<Requirement>> requirementsByTarget = new HashMap<Target, List<Requirement>>() {{
        // Every Target must be listed here, or determineActions fails on a null list. The lists
        // are fixed-size, so adding to one throws. Of these requirements, only STORE_ID and
        // SIGNED_IN are acted on by determineActions.
        put(Target.HOME, Collections.<Requirement>emptyList());
        put(Target.SIGN_IN_LANDING, Collections.<Requirement>emptyList());
        put(Target.REGISTRATION, Collections.<Requirement>emptyList());
        put(Target.STORE_LOCATOR, Collections.<Requirement>emptyList());
        put(Target.CIRCULAR_LANDING, Collections.singletonList(Requirement.STORE_ID));
        put(Target.CIRCULAR_FULLSCREEN, Arrays.asList(Requirement.STORE_ID, Requirement.CIRCULAR_ID));
        put(Target.RECIPE_LANDING, Collections.<Requirement>emptyList());
        put(Target.RECIPE_CATEGORY_LISTING, Collections.singletonList(Requirement.RECIPE_CATEGORY_ID));
        put(Target.RECIPE_DETAIL, Collections.singletonList(Requirement.RECIPE_ID));
        put(Target.SHOPPING_LIST, Collections.singletonList(Requirement.SIGNED_IN));
        put(Target.MY_MIXX, Collections.singletonList(Requirement.SIGNED_IN));
        put(Target.RECEIPTS_LISTING, Collections.singletonList(Requirement.SIGNED_IN));
        put(Target.COUPON_LISTING, Collections.<Requirement>emptyList());
        put(Target.COUPON_DETAIL, Collections.singletonList(Requirement.COUPON_ID));
        put(Target.CLIPPED_COUPONS, Collections.singletonList(Requirement.SIGNED_IN));
        put(Target.GAS_STATION, Collections.<Requirement>emptyList());
        put(Target.BLOG, Collections.<Requirement>emptyList());
    }};

    /**
     * getRequirementsByTarget
     *
     * @return Return the requirementsByTarget that defines which requirements need to be met for various views
     */
    public static HashMap<Target, List<Requirement>> getRequirementsByTarget() {
        // Returns the shared mutable map itself, so a caller's put or remove changes it for every
        // later lookup.
        return TargetRequirements.requirementsByTarget;
    }
}
