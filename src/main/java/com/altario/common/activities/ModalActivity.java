package com.altario.common.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.altario.AcmeCircular.R;

/**
 * Base of the screens that open over the others (sign in, clubs, store picker): a toolbar without
 * the drawer, whose up button goes back, over R.id.fragment_container where subclasses commit their
 * fragments. Subclasses may add their own nav bar views to navBarContainer.
 */
@SuppressLint("Registered")
public class ModalActivity extends BaseActivity {

    protected Toolbar toolbar;
    protected ViewGroup navBarContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_modal_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        navBarContainer = toolbar;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(getResources().getColor(isOnShop2Grow() ? R.color.branded_color_tertiary : R.color.branded_color_primary));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
