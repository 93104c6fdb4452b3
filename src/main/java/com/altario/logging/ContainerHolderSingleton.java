/*
 * Keeps a process-wide static list of Tag Manager container holders that callers register and
 * later look up by container ID, ignoring case.
 */
package com.altario.logging;

import com.google.android.gms.tagmanager.ContainerHolder;

import java.util.ArrayList;
import java.util.List;

public class ContainerHolderSingleton {
    /**
     * Holders stay in the order they were added and duplicates are kept, so a lookup returns the
     * earliest matching holder.
     */
    private static List<ContainerHolder> holders = new ArrayList();

    public static void addContainerHolder(ContainerHolder containerHolder)
    {
        ContainerHolderSingleton.holders.add(containerHolder);
    }

    public static ContainerHolder findContainerHolder(String containerId)
    {
        ContainerHolder result = null;

        if (containerId != null) {
            for (ContainerHolder holder : ContainerHolderSingleton.holders) {
                // Holders whose container is null are skipped; a null ID or no match returns null.
                if (holder.getContainer() != null && containerId.equalsIgnoreCase(holder.getContainer().getContainerId())) {
                    result = holder;
                    break;
                }
            }
        }

        return result;
    }
}
