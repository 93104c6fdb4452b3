// Stand-in for Icepick, which saves a target's @State fields into a Bundle and restores them from it.
// None of the app's classes has such a field, so there is nothing to save or restore.
package icepick;

import android.os.Bundle;

public class Icepick {

    public static <T> void saveInstanceState(T target, Bundle state) {
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
    }
}
