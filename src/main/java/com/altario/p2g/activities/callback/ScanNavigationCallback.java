package com.altario.p2g.activities.callback;

/**
 * Implemented by the activities that host screens with a scan button; the request code tells
 * which scan is wanted.
 */
public interface ScanNavigationCallback {
    void onScanRequested(int requestCode);
}
