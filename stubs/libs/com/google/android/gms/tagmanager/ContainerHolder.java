// Stand-in for Google Tag Manager's ContainerHolder: the loaded container, refreshed on request.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {

    private final Container container;

    ContainerHolder(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    /** There is no tag service to fetch a newer container from: the one held is marked fresh. */
    public void refresh() {
        container.refreshed();
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }
}
