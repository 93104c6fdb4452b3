/*
 * Hosts circular browsing in a single container and picks the first fragment in onCreate from the
 * intent extras. A category id or a circular id opens a notification landing fragment, and no
 * known extra opens the plain landing fragment. A preselected circular id first fetches the
 * store's current circulars, and PreselectedCircularHandler then opens that circular's pages,
 * restarts the activity on a fetch error, or falls back to the landing fragment. Landing callbacks
 * store the chosen category or circular in the SpecialsListManager singleton before navigating.
 * Back presses pop an open pages-browse fragment.
 */
package com.altario.p2g.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.fragments.CircularLandingFragment;
import com.altario.p2g.fragments.CircularPagesBrowseFragment;
import com.altario.p2g.fragments.NotificationCircularLandingFragment;
import com.altario.p2g.gui.misc.ZoomOutPageTransformer;
import com.altario.util.FragmentUtil;

import java.util.HashMap;
import java.util.List;

public class CircularPageViewActivity extends P2GSlideMainActivity implements CircularLandingFragment.CircularLandingCallback
{

    @Override
    protected int getContentLayoutResId() {
        return R.layout.p2g_circular_page_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title depends on a configuration flag, so the same screen is labelled either as
        // specials or as the circular.
        if(ConfigurationManager.getInstance().isAppFlagSet("FeatureCircularPageEnabled"))
        {
            setTitleBar(getString(R.string.mainWindow_tabBar_specialsText));
        }
        else
        {
            setTitleBar(getString(R.string.circularScreen_title));
        }

        // Only the first matching extra is used, checked in this order: categoryId, then
        // circularId, then KEY_PRESELECTED_CIRCULAR_ID. An intent carrying both categoryId and
        // circularId opens the category.
        if(getIntent().hasExtra("categoryId"))
        {
            long categoryId = getIntent().getLongExtra("categoryId", -1L);
            NotificationCircularLandingFragment notificationCircularLandingFragment =  NotificationCircularLandingFragment.newInstanceForCategory(categoryId);
            FragmentUtil.commitFragment(getSupportFragmentManager(), notificationCircularLandingFragment, R.id.circular_page_view_main_container, NotificationCircularLandingFragment.class.getName(), false, false);

        }
        else if(getIntent().hasExtra("circularId"))
        {
            String circularId = getIntent().getStringExtra("circularId");
            // The fragment is built from the circular id and committed under the same tag as the
            // category case.
            NotificationCircularLandingFragment notificationCircularLandingFragment =  NotificationCircularLandingFragment.showErrorDialog(circularId);
            FragmentUtil.commitFragment(getSupportFragmentManager(), notificationCircularLandingFragment, R.id.circular_page_view_main_container, NotificationCircularLandingFragment.class.getName(), false, false);
        }
        else if(getIntent().hasExtra("KEY_PRESELECTED_CIRCULAR_ID"))
        {
            final String circularId = getIntent().getStringExtra("KEY_PRESELECTED_CIRCULAR_ID");
            // The store id is read once here and passed both to the fetch and to the handler, so
            // the browse fragment uses the same store the list was fetched for.
            final String storeId = StoreManager.getInstance().getSelectedStore().getStoreId();
            // A missing page number stays -1 and is passed unchanged to
            // CircularPagesBrowseFragment.newInstance.
            final int pageNumber = getIntent().getIntExtra("circularPageNumber", -1);
            /**
             * Comparing the incoming circular ID with the current circulars
             */
            WSManagerCircularApi.getInstance().fetchCircularPages(new PreselectedCircularHandler(this, circularId, storeId, pageNumber), storeId);
        }
        else
        {
            FragmentUtil.commitFragment(getSupportFragmentManager(), new CircularLandingFragment(), R.id.circular_page_view_main_container, CircularLandingFragment.class.getName(), false, false);
        }



    }

    @Override
    public void onResume() {
        super.onResume();

        // Both the page view and the browse event are logged on every resume, not just on first
        // creation.
        Logger.getInstance().logPageView("/planning/circular/");
        Logger.getInstance().logEventMap(new BrowseEventMap(this));
    }

    @Override
    public void onBackPressed() {

        FragmentManager fmManager = getSupportFragmentManager();
        // The tag looked up is the class's simple name, which is the tag showFragment gives, so
        // browse fragments opened through onCircularClicked are found here.
        Fragment fragment=fmManager.findFragmentByTag(CircularPagesBrowseFragment.class.getSimpleName());

        if (fragment!=null) {
            fmManager.popBackStack();
            // After the pop the landing screen is visible again, so the title is reset to the
            // specials text.
            setTitleBar(getString(R.string.mainWindow_tabBar_specialsText));
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public String getMessage()
    {
        return getString(R.string.signInAlert_shoppingListItem);
    }

    public void showFragment(int containerId, Fragment fragment) {
        // The tag is the fragment's simple class name, which is what onBackPressed searches for.
        FragmentUtil.commitFragment(getSupportFragmentManager(), fragment, containerId, fragment.getClass().getSimpleName(), true, true);
    }

    /**
     * Precondition: every pager child contains the circular page image view and its tag is an
     * Integer page position; otherwise the cast or lookup throws. Each child that is not the
     * current item is transformed as if one page off-screen (offset 1.0), and the current item as
     * centered (offset 0).
     */
    public void applyZoomOutTransform(ViewPager viewPager)
    {
        for(int i=0;i<viewPager.getChildCount();i++) {

            View child=viewPager.getChildAt(i);
            ImageView imageView=(ImageView) child.findViewById(R.id.circulars_circularPage_imageView);
            int position=(Integer)imageView.getTag();
            ZoomOutPageTransformer zoomOutPageTransformer=new ZoomOutPageTransformer();
            if(position != viewPager.getCurrentItem()) {
                zoomOutPageTransformer.transformPage(child, (float) 1.0);
            } else {
                zoomOutPageTransformer.transformPage(child, (float) 0);
            }
        }
    }

    @Override
    public void onCategoryClicked(Category selectedCategory) {
        Intent intent = new Intent(CircularPageViewActivity.this, SpecialsActivity.class);
        // The incoming extras are forwarded, or an empty bundle if there are none, so
        // SpecialsActivity receives the same extras this screen was started with.
        Bundle bundle = getIntent().getExtras();
        intent.putExtras(bundle == null ? new Bundle() : bundle);
        // Only id, name and item count are copied into a new Category, and that copy is what
        // SpecialsActivity reads from the manager.
        Category category = new Category();
        category.setCategoryId(selectedCategory.getCategoryId());
        category.setName(selectedCategory.getName());
        category.setItemCount(selectedCategory.getItemCount());
        SpecialsListManager.getInstance().setCategory(category);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onCircularClicked(Circular circular, String storeId) {
        // The circular is stored and any previous selection is cleared before the browse fragment
        // reads them; the browse always starts at page 1.
        SpecialsListManager.getInstance().setCircular(circular);
        SpecialsListManager.getInstance().clearSelection();
        showFragment(R.id.circular_page_view_main_container, CircularPagesBrowseFragment.newInstance(storeId, 1));
    }

    /**
     * Completion handler for the preselected-circular fetch. It holds the activity, the requested
     * id, the store id and the page number that it needs once the result arrives.
     */
    static class PreselectedCircularHandler implements WSCompletionHandler {

        @Override
        public void onComplete(Object wsResult, ErrorMessage errorMessage) {

            // The result is treated as a List<Circular>. It is only iterated when it is non-null
            // and no error was reported.
            List<Circular> currentCirculars = (List<Circular>)wsResult;
            boolean isCircularIdPresent = false;
            if (currentCirculars != null && errorMessage == null) {

                for (Circular circular : currentCirculars) {
                    // The requested id matches either a circular's id or its name, ignoring case,
                    // and the loop stops at the first match.
                    if (circular.getId().equalsIgnoreCase(circularId) || circular.getName().equalsIgnoreCase(circularId)) {
                        SpecialsListManager.getInstance().setCircular(circular);
                        SpecialsListManager.getInstance().clearSelection();
                        FragmentUtil.commitFragment(activity.getSupportFragmentManager(), CircularPagesBrowseFragment.newInstance(storeId, pageNumber), R.id.circular_page_view_main_container, null, true, false);
                        isCircularIdPresent = true;
                        break;
                    }
                }
            }
            if(errorMessage != null)
            {
                // On a fetch error a fresh instance is started with no extras, so its onCreate
                // takes the landing-fragment branch, and this instance finishes.
                activity.startActivity(new Intent(activity, CircularPageViewActivity.class));
                activity.finish();
            }
            else if(!isCircularIdPresent)
            {
                // Reached when there is no error but the list is null or no circular matched: a
                // toast is shown and the landing fragment fills the still-empty container.
                Toast.makeText(activity, R.string.circularPageView_pagesError_message, Toast.LENGTH_LONG).show();
                FragmentUtil.commitFragment(activity.getSupportFragmentManager(), new CircularLandingFragment(), R.id.circular_page_view_main_container, CircularLandingFragment.class.getName(), false, false);
            }
        }

        PreselectedCircularHandler(CircularPageViewActivity activity, String circularId, String storeId, int pageNumber) {
            super();
            this.activity = activity;
            this.circularId = circularId;
            this.storeId = storeId;
            this.pageNumber = pageNumber;
        }

        final String circularId;
        final CircularPageViewActivity activity;
        final int pageNumber;
        final String storeId;

    }

    /**
     * Event map logged on each resume. Its keys are filled in the constructor: event id, screen
     * name and the retailer's ChainID property.
     */
    static class BrowseEventMap extends HashMap<String, Object> {


        BrowseEventMap(CircularPageViewActivity activity) {
            super();
            this.activity = activity;
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", "/planning/circular/");
            put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        }

        final CircularPageViewActivity activity;


    }
}
