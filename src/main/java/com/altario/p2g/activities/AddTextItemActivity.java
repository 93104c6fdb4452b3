/*
 * Hosts the AddTextItemFragment in the shared container layout under the additional-items title.
 */
package com.altario.p2g.activities;

import android.os.Bundle;

import com.altario.AcmeCircular.R;
import com.altario.p2g.fragments.AddTextItemFragment;

public class AddTextItemActivity extends P2GSlideMainActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(getString(R.string.enterAdditionalItemsScreen_title));

        // If the layout has no fragment_container, nothing is added and only the title is set.
        if (findViewById(R.id.fragment_container) != null) {
            // After recreation the fragment manager restores the fragment itself, so returning
            // early avoids adding a second copy.
            if (savedInstanceState != null) {
                return;
            }

            // Add the Add Text Item Fragment
            AddTextItemFragment addTextItemFragment = AddTextItemFragment.newInstance();

            // The tag is Class.toString(), i.e. "class
            // com.altario.p2g.fragments.AddTextItemFragment", not the simple name.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, addTextItemFragment, AddTextItemFragment.class.toString())
                    .commit();
        }
    }

    /**
     * The shared p2g_activity_container layout supplies the fragment_container view that onCreate
     * checks for.
     */
    @Override
    protected int getContentLayoutResId() {
        return R.layout.p2g_activity_container;
    }
}
