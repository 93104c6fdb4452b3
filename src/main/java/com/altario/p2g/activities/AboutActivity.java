/*
 * Shows the About screen by placing an AboutFragment in the shared container layout and setting
 * the title.
 */
package com.altario.p2g.activities;

import android.os.Bundle;

import com.altario.AcmeCircular.R;
import com.altario.p2g.fragments.AboutFragment;

public class AboutActivity extends P2GSlideMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a duplicate.
        if (findViewById(R.id.fragment_container) != null && savedInstanceState == null) {

            // Add the About Fragment
            AboutFragment aboutFragment = AboutFragment.newInstance();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, aboutFragment, AboutFragment.class.getSimpleName())
                    .commit();
        }
        setTitleBar(getString(R.string.aboutScreen_title));
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.p2g_activity_container;
    }
}
