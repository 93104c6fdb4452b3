package com.altario.s2g.activities;

import android.view.ViewTreeObserver;

/**
 * Recomputes the scan rectangle each time the camera layout's view tree lays out.
 */
class ScanActivity$1 implements ViewTreeObserver.OnGlobalLayoutListener {

    final ScanActivity  activity;

    ScanActivity$1(ScanActivity activityx) {
        super();
		activity = activityx;
    }

    /**
     * Place the camera preview "hole" in the center of the camera layout
     */
    @Override
    public void onGlobalLayout() {

		activity.updateScanRect();

    }
}
