/*
 * Kinds of transition passed to GeofencingService.dispatchTransition; only store entry acts.
 */
package com.altario.beacon.services;

public enum GeofenceTransition {
    TRANSITION_ENTER_STORE,
    TRANSITION_EXIT_STORE,
    TRANSITION_EXIT_OUTER_REGION
}
