package com.altario.util.deeplinking;

import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TargetPrerequisites {

    private StoreManager storeManager;

    private SignInManager signInManager;

    TargetPrerequisites(StoreManager storeManager, SignInManager signInManager) {
        this.storeManager = storeManager;
        this.signInManager = signInManager;
    }

    /**
     * Enumeration of possible prerequisite actions
     */
    enum Action {
        GET_FROM_USER,
        SET_NEW_VALUE_SILENTLY,
        ASK_USER_FOR_PERMISSION_TO_CHANGE,
    }

    /**
     * This method will determine what actions (if any) need to take place.
     *
     * @param target the target to go to
     * @param incomingValues the values taken from the link, may be null
     * @return the action needed for each unsatisfied requirement
     */
    Map<Requirement, Action> determineActions(Target target, Map<Requirement, String> incomingValues) {
        // A null map is treated as a link that carries no values.
        if (incomingValues == null) {
            incomingValues = new HashMap<>();
        }
        // Null for a target missing from TargetRequirements, which makes the contains calls below
        // throw.
        List<Requirement> requirements = TargetRequirements.getRequirementsByTarget().get(target);
        Map<Requirement, Action> actions = new HashMap<>();

        // Find which requirements haven't been satisfied
        if (requirements.contains(Requirement.STORE_ID)) {
            String currentStoreId = (storeManager.getSelectedStore() == null) ? null : storeManager.getSelectedStore().getStoreId();
            String incomingStoreId = incomingValues.get(Requirement.STORE_ID);

            // With no store in the link, the selected store is kept, and the user is asked only
            // when none is selected. A store in the link fills an empty selection silently. If it
            // differs from the selected store, ignoring case, it needs permission; if it matches,
            // nothing is needed.
            if( incomingStoreId == null ) {
                if (currentStoreId == null) {
                    actions.put(Requirement.STORE_ID, Action.GET_FROM_USER);
                }
            } else if (currentStoreId == null) {
                actions.put(Requirement.STORE_ID, Action.SET_NEW_VALUE_SILENTLY);
            } else if( !incomingStoreId.equalsIgnoreCase(currentStoreId) ) {
                actions.put(Requirement.STORE_ID, Action.ASK_USER_FOR_PERMISSION_TO_CHANGE);
            }
        }
        if (requirements.contains(Requirement.SIGNED_IN)) {
            if (!signInManager.hasUserEmail()) {
                actions.put(Requirement.SIGNED_IN, Action.GET_FROM_USER);
            }

        }

        // Only STORE_ID and SIGNED_IN can produce actions. An empty map means no requirement is
        // unmet.
        return actions;
    }
}
