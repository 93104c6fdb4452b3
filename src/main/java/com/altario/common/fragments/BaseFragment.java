/*
 * Fragment base that keeps a title string and pushes it to the hosting activity's support action
 * bar once its view is created.
 */
package com.altario.common.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseFragment extends Fragment {

    private String title;
    public String getTitle() {

        return title;
    }

    /**
     * The title reaches the action bar only in onViewCreated, so set it before the view is
     * created.
     */
    public void setTitle2(String title) {

        this.title = title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateActionBarTitle();
    }

    private void updateActionBarTitle () {

        FragmentActivity activity = getActivity();
        // Activities that are not an AppCompatActivity, or have no action bar, are left unchanged.
        if (activity != null && activity instanceof AppCompatActivity) {
            ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
            if (ab != null) {
                ab.setTitle(getTitle());
            }
        }
    }
}
