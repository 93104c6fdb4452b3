/*
 * Shows the featured home screen: an ad carousel and a quick menu inside the sliding main layout,
 * with the title bar hidden. On resume, an open drawer closes itself after a delay. Back shows a
 * navigation alert.
 */
package com.altario.s2g.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.altario.AcmeCircular.R;
import com.altario.s2g.fragments.S2GAdCarouselFragment;
import com.altario.s2g.fragments.S2GQuickMenuFragment;
import com.altario.util.FragmentUtil;

import java.util.Timer;
import java.util.TimerTask;

public class S2GFeaturedActivity extends S2GSlideMainActivity {

    private S2GQuickMenuFragment quickMenuFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                
        // Set right after the base onCreate and before the ad fragment is committed.
        adSlot = 7;   
        
        if(this.quickMenuFragment == null){
            quickMenuFragment = new S2GQuickMenuFragment();            
        }

        FragmentUtil.commitFragment(getSupportFragmentManager(),
                S2GAdCarouselFragment.displayAds(), 
                R.id.home_screen_pager_layout, null, false, false);
        
        FragmentUtil.commitFragment(getSupportFragmentManager(),
                quickMenuFragment, R.id.quick_menu_container, null, false, false);
        
        ((RelativeLayout) findViewById(R.id.title_bar)).setVisibility(View.GONE);

        // The drawer is opened at start only when the launching intent carries menuVisible set to
        // true.
        if(getIntent().hasExtra("menuVisible")) {
            if(getIntent().getBooleanExtra("menuVisible", false)) {
                this.toggleDrawer();
            }
        }
    }
    
    @Override
    protected int getContentLayoutResId(){
        return R.layout.common_featured;
    }

    @Override
    public void onResume() {
    	super.onResume();
        // An open drawer is closed after 2000 ms. The timer task cancels its own timer and passes
        // the close to the UI thread.
        if(isDrawerOpen()) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    });
                }

            }, 2000);
        }
    }


    @Override
    public void onBackPressed() {
        // Back shows a navigation alert instead of the default finish.
        showP2GNavigationAlert();
    }        
    @Override
    protected void onItemsRetrieved() {
    }
}
