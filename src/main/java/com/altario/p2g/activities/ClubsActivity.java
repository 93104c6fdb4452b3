/*
 * Modal screen hosting ClubsFragment and acting on its callbacks. A progress dialog is shown at
 * creation. A successful save returns RESULT_OK and closes the screen. An error shows the message,
 * dismisses the dialog and keeps the screen open.
 */
package com.altario.p2g.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.altario.AcmeCircular.R;
import com.altario.common.activities.ModalActivity;
import com.altario.p2g.fragments.ClubsFragment;
import com.altario.util.ActivityUtil;
import com.altario.util.DisplayUtils;
import com.altario.util.FragmentUtil;

@SuppressLint("Registered")
public class ClubsActivity extends ModalActivity implements ClubsFragment.ClubsNavigationCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The dialog stays up until the fragment calls onSaveComplete or showError, each of which
        // dismisses it.
        ActivityUtil.showProgressDialog(this);
        if(findViewById(R.id.fragment_container) != null)
        {
            // On a fresh start only; after recreation the fragment manager restores the existing
            // fragment, so adding another would duplicate it.
            if(savedInstanceState == null)
            {
                ClubsFragment clubsFragment = ClubsFragment.newInstance();
                FragmentUtil.commitFragment(getSupportFragmentManager(), clubsFragment, R.id.fragment_container, clubsFragment.getClass().getSimpleName(), false, false);
            }
        }
    }

    @Override
    public void onSaveComplete() {
        setResult(RESULT_OK);
        ActivityUtil.dismissDialog(this);
        finish();
    }

    @Override
    public void showError(String message) {
        DisplayUtils.showMessage(this, message);
        ActivityUtil.dismissDialog(this);
    }

    @Override
    public void onBackPressed() {
        // A result is set only when the screen was started for a result.
        if (getCallingActivity() != null)
        {
            // User cancelled so notify calling activity of result.
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }
}
