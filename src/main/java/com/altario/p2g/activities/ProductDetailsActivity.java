/*
 * Shows the details screen for one product and picks which details fragment to host from the
 * "fromScreen" extra. onCreate first copies the category, page number and position extras into
 * fields. createFragment then reads those fields plus extras specific to each origin, so the
 * fields must be set before it runs. Going back from a notification entry opens the circular page
 * screen instead of returning to the activity below.
 */
package com.altario.p2g.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.p2g.data.enums.TypeNotificationEnum;
import com.altario.p2g.fragments.ProductDetailsAdFragment;
import com.altario.p2g.fragments.ProductDetailsBaseFragment;
import com.altario.p2g.fragments.ProductDetailsCategoryFragment;
import com.altario.p2g.fragments.ProductDetailsCircularFragment;
import com.altario.p2g.fragments.ProductDetailsProximityFragment;
import com.altario.p2g.fragments.ProductDetailsScanFragment;
import com.altario.p2g.fragments.ProductDetailsShoppingListFragment;
import com.altario.util.ActivityUtil;

public class ProductDetailsActivity extends P2GSlideMainActivity {

    /**
     * Set once in onCreate and read again in onBackPressed; the switch in createFragment throws
     * NullPointerException if the extra is absent, so every caller must supply it.
     */
    private  ProductDetailsEnum fromScreen;
    private int position;
    private long categoryId;
    private int pageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Find out what screen we came from.
        fromScreen = (ProductDetailsEnum) getIntent().getSerializableExtra("fromScreen");

        // Missing extras fall back to defaults (category 0, page number -1, position 0), and these
        // are passed unchanged to the fragment factories.
        categoryId = getIntent().getLongExtra("Category", 0);
        pageNumber= getIntent().getIntExtra("page.number",-1);
        // Read through the extras bundle itself, so the intent must carry at least one extra by
        // this point.
        position = getIntent().getExtras().getInt("Position", 0);

        // Which fragment should we display
        Fragment fragment = createFragment(fromScreen);

        // Add the fragment only when the activity is not being restored
        if (findViewById(R.id.fragment_container) != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment,"parent").commit();
        }
    }

    /**
     * Each case reads only the extras its fragment needs; an origin with no matching case leaves
     * the result null.
     */
    private Fragment createFragment(ProductDetailsEnum fromScreen) {

        ProductDetailsBaseFragment frag = null;

        switch (fromScreen) {

            case SHOPPING_LIST:
                frag = ProductDetailsShoppingListFragment.newInstance(position);
                break;
            case AD_LANDING_PAGE:
                // The product id is stored under the ProductItem class's canonical name as key and
                // defaults to 0 when absent; the CATEGORY and CIRCULAR_PAGE cases read the same
                // key.
                long id = getIntent().getLongExtra(ProductItem.class.getCanonicalName(), 0L);
                frag = ProductDetailsAdFragment.newInstance(position, id, categoryId);
                break;
            // NOTIFICATION and DEEP_LINK build the same proximity fragment from identical extras;
            // only onBackPressed treats them differently.
            case NOTIFICATION:
                String circularId = getIntent().getStringExtra("circularId");
                String itemId = getIntent().getStringExtra("itemId");
                TypeNotificationEnum typeNotification = (TypeNotificationEnum) getIntent().getSerializableExtra("typeNotification");
                frag = ProductDetailsProximityFragment.newInstance(circularId,itemId,categoryId,pageNumber,typeNotification);
                break;
            case CATEGORY:
                long id2 = getIntent().getLongExtra(ProductItem.class.getCanonicalName(), 0L);
                frag = ProductDetailsCategoryFragment.newInstance(categoryId, position, id2);
                break;
            case CIRCULAR_PAGE:
                long idP = getIntent().getLongExtra(ProductItem.class.getCanonicalName(), 0L);
                frag = ProductDetailsCircularFragment.newInstance(pageNumber, position, idP);
                break;
            case SCAN:
                // The whole scanned product arrives as one serializable extra, keyed by the
                // FeaturedProduct canonical name, the same way ProductScanActivity sends it.
                FeaturedProduct featuredProduct = (FeaturedProduct) getIntent().getSerializableExtra(FeaturedProduct.class.getCanonicalName());
                frag = ProductDetailsScanFragment.newInstance(featuredProduct);
                break;
            case DEEP_LINK:
                String circularIdDEEP = getIntent().getStringExtra("circularId");
                String itemIdDEEP = getIntent().getStringExtra("itemId");
                TypeNotificationEnum typeNotificationDEEP = (TypeNotificationEnum) getIntent().getSerializableExtra("typeNotification");
                frag = ProductDetailsProximityFragment.newInstance(circularIdDEEP,itemIdDEEP,categoryId,pageNumber,typeNotificationDEEP);
                break;
            default:
                break;
        }

        return frag;

    }

    @Override
    public void onBackPressed() {

        // Only notification entries get this handling; a deep link falls through to the normal
        // back behaviour.
        boolean returningToNotification= fromScreen == ProductDetailsEnum.NOTIFICATION;

        if(returningToNotification) {
            // Starts the circular page screen with the notification's circular id and type in
            // place of the default back step, sliding in from the left.
            ActivityUtil.launchActivityWithBundleTransitionFlag(this, CircularPageViewActivity.class, true,
                    buildNotificationBundle(),R.anim.slide_in_left,R.anim.slide_out_right,true);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected  int getContentLayoutResId(){

        return R.layout.p2g_activity_container;
    }

    // Message for the sign-in alert shown when a signed-out user tries to add an item
    // to their shopping list.
    @Override
    public String getMessage() {

        return getString(R.string.signInAlert_shoppingListItem);
    }

    /**
     * Copies the circular id and notification type from this activity's own intent and marks the
     * origin as NOTIFICATION; a copied value is null when the incoming intent lacked it.
     */
    private Bundle buildNotificationBundle() {

        Bundle bundle = new Bundle();
        bundle.putString("circularId", getIntent().getStringExtra("circularId"));
        bundle.putSerializable("fromScreen", ProductDetailsEnum.NOTIFICATION);
        bundle.putSerializable("typeNotification", getIntent().getSerializableExtra("typeNotification"));

        return bundle;
    }
}
