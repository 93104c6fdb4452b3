/*
 * Shows a list of circular categories under a banner ad. When the "FeatureCircularPageEnabled"
 * property is "true", the list also gets a header holding a ViewPager of circular covers, with
 * slide buttons and a title and date, plus a footer. Categories and circulars come from the
 * SpecialsListManager singleton: requests go out with the stored store id, and results return
 * through the delegate callbacks, which fill the shared categories list and build the pager. The
 * categories list and both adapters outlive view recreation, so onCreateView clears and rebinds
 * them instead of replacing them. Category taps go to the host activity through
 * CircularLandingCallback.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.common.activities.BaseActivity;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.callbacks.CircularCategoriesDelegate;
import com.altario.p2g.business.callbacks.CircularsDelegate;
import com.altario.p2g.gui.adapters.CircularCategoriesAdapter;
import com.altario.p2g.gui.misc.ZoomOutPageTransformer;
import com.altario.util.ActivityUtil;
import com.altario.util.AdParams;
import com.altario.util.AdViewHelper;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.ArrayList;
import java.util.List;

public class CircularLandingFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
                                                                 View.OnTouchListener, AdapterView.OnItemClickListener,
                                                                 AppEventListener, CircularCategoriesDelegate,
                                                                 CircularsDelegate {
    //CircularLandingFragment needs to be loaded from activities that implement the CircularLandingCallback
    public interface CircularLandingCallback {
        /**
         * Receives the category behind a tapped row, after onItemClick has removed the header
         * offset from the row position.
         */
        void onCategoryClicked(Category category);
        void onCircularClicked(Circular circular, String scene7ImageUrl);
    }

    /**
     * Set in onAttach and used as the context for dialogs, progress display, the adapter and back
     * navigation.
     */
    BaseActivity activity;

    //View Members
    private View fragmentView;
    private ListView categoryListView;
    private View headerView;
    private View footerView;
    private ViewPager viewPager;
    private ImageButton leftSlideButton;
    private ImageButton rightSlideButton;

    /**
     * The attached activity, kept only when it implements the interface; otherwise onAttach
     * throws.
     */
    protected CircularLandingCallback callback;
    private CircularCategoriesAdapter categoriesAdapter;
    /**
     * The same list instance is handed to the categories adapter, so it is cleared and refilled in
     * place, never reassigned, or the adapter would keep showing the old list.
     */
    protected List<Category> categories;
    /**
     * Built once on the first error and reused afterwards, with only its message replaced.
     */
    private AlertDialog alertDialog;

    private Resources resources;
    private AdViewHelper adViewHelper;

    /**
     * Kept across view recreation; a non-null value tells onCreateView that circulars were already
     * loaded, so it rebuilds the pager without a new request.
     */
    private PagerAdapter slidePagerAdapter;
    private LayoutInflater layoutInflater;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs before the interface check, so a context that is not a BaseActivity fails
        // here with ClassCastException.
        this.activity = (BaseActivity) context;

        if (context instanceof CircularLandingCallback) {
            callback = (CircularLandingCallback) context;
        } else {
            throw new IllegalStateException("Activity must implement CircularLandingCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        resources = getResources();
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        fragmentView = inflater.inflate(R.layout.p2g_circular_page_view_browse_circulars_fragment, container, false);

        categoryListView = (ListView) fragmentView.findViewById(R.id.circular_page_view_category_list);
        categoryListView.setOnItemClickListener(this);

        // The list is emptied for each view, keeping the one a reused adapter holds; loadCategories
        // appends to it.
        if (categories == null) {
            categories = new ArrayList<>();
        } else {
            categories.clear();
        }

        adViewHelper = new AdViewHelper();

        LinearLayout categoryAdLayout = (LinearLayout)fragmentView.findViewById(R.id.category_list_adlayout);
        // Requests an ad view for slot 2 and passes this fragment as the app event listener.
        PublisherAdView expandingBannerAdView = adViewHelper.createAdView(getActivity(), new AdParams.Builder()
                .setAdSlot(2)
                .build(), this);
        // A view can have only one parent, and addView throws IllegalStateException on a view that
        // still has one, so the ad is detached from any earlier layout first.
        if (expandingBannerAdView != null && expandingBannerAdView.getParent() != null) {
            ((ViewGroup) expandingBannerAdView.getParent()).removeView(expandingBannerAdView);
        }
        categoryAdLayout.addView(expandingBannerAdView);
        AdParams midAdParams = new AdParams.Builder().setPosition(1)
                .setAdSlot(2)
                .build();
        adViewHelper.loadAd(getActivity(), expandingBannerAdView, midAdParams);


        // The property is compared case-insensitively with "true", so "TRUE" also enables the
        // circular header.
        if (ConfigurationManager.getInstance().getAppProperty("FeatureCircularPageEnabled")
                .equalsIgnoreCase(Boolean.toString(Boolean.TRUE))) {
            setupHeaderView();
            setupFooterView();
            // The pager lives inside the list header, so it can only be found after
            // setupHeaderView has inflated that header.
            viewPager = (ViewPager)headerView.findViewById(R.id.circular_page_view_pager);
            // Circulars already loaded for an earlier view are shown again right away; otherwise a
            // load starts, and onCircularsRetrieved builds the pager later.
            if (slidePagerAdapter != null) {
                setupPager();
            } else {
                loadCirculars();
            }
        }

        // Header and footer are added before the adapter is set, which ListView requires on older
        // platform versions.
        setupCategoriesAdapter();

        // When the manager marks its data stale, categories are fetched again and arrive in
        // onCategoriesRetrieved; otherwise the manager's cached categories are used at once.
        if (SpecialsListManager.getInstance().getNeedsRefresh()) {
            // A progress dialog appears here only when the feature is off, matching
            // onCategoriesRetrieved, which dismisses it only in that case.
            if (ConfigurationManager.getInstance().getAppProperty("FeatureCircularPageEnabled")
                    .equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
                ActivityUtil.showProgressDialog(activity);
            }
            SpecialsListManager.getInstance().loadCategories(this, getStoreId());
        } else {
            loadCategories();
        }

        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a content view each time the fragment starts, including when it returns from the
        // back stack.
        TuneLogger.trackContentView("Circular Landing", new String[]{});
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Row positions count header rows, so the header count is removed to index into
        // categories. Example: with one header, a tap at position 3 opens categories.get(2).
        if (categoryListView.getHeaderViewsCount() != 0) {
            i -= categoryListView.getHeaderViewsCount();
        }

        callback.onCategoryClicked(categories.get(i));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Asks the parents not to intercept these events, so horizontal swipes reach the
                // pager instead of scrolling the list. Returning false lets the pager still handle
                // each event.
                view.getParent().requestDisallowInterceptTouchEvent(true);
        }

        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Unused method left empty to satisfy contract
    }

    @Override
    public void onPageSelected(int position) {
        // Page positions match indexes in getCirculars because the pager adapter takes its count
        // from that same list.
        Circular circular = SpecialsListManager.getInstance().getCirculars().get(position);
        bindCircularHeader(circular);
        updateSlideButtons(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //Unused method left empty to satisfy contract
    }

    @Override
    public void onClick(View view) {
        // Each button moves one page and stops at the ends. Example: with 3 circulars at page 2,
        // the right button does nothing.
        if (view.getId() == R.id.circular_left_slide) {
            int currentCircular = viewPager.getCurrentItem();
            if (currentCircular != 0) {
                viewPager.setCurrentItem(currentCircular - 1);
            }

        } else if (view.getId() == R.id.circular_right_slide) {
            int currentCircular = viewPager.getCurrentItem();
            if (currentCircular < SpecialsListManager.getInstance().getCirculars().size() - 1) {
                viewPager.setCurrentItem(currentCircular + 1);
            }
        }
    }

    /**
     * Ad app events are received but ignored.
     */
    @Override
    public void onAppEvent(String s, String s1) {
    }

    //CircularCategoriesDelegate implementation
    @Override
    public void onCategoriesRetrieved() {
        // Closes the progress dialog only when the feature is off, the only case in which the
        // category request showed one.
        if (ConfigurationManager.getInstance().getAppProperty("FeatureCircularPageEnabled")
                .equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
            ActivityUtil.dismissDialog(activity);
        }

        // An empty cursor after loading opens a dialog: OK marks the data for refresh and leaves
        // the screen, Retry requests categories again, with progress only when the feature is off
        // (only then does this method dismiss it).
        if (SpecialsListManager.getInstance().getCursor().getCount() < 1) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setMessage(R.string.message_getSpecialsError);

            alert.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    SpecialsListManager.getInstance().setNeedsRefresh(true);
                    // Marking the data for refresh makes the next visit fetch categories again
                    // before leaving this screen.
                    activity.onBackPressed();
                }
            });

            alert.setNegativeButton(R.string.alert_retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (ConfigurationManager.getInstance().getAppProperty("FeatureCircularPageEnabled")
                            .equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
                        ActivityUtil.showProgressDialog(activity);
                    }
                    SpecialsListManager.getInstance().loadCategories(CircularLandingFragment.this, getStoreId());
                }
            });

            alert.create().show();
        } else {
            loadCategories();
        }
    }

    @Override
    public void onCategoriesError(ErrorMessage message) {
        // The result can arrive after the fragment has been detached; without this check,
        // getString and the dialog would run without a host.
        if (!isAdded()) {
            return;
        }
        categoryListView.removeFooterView(footerView);
        // Codes 400 and 404 get the categories-failed message, and every other code gets the
        // connection error message.
        if (message.getCode() == 400 || message.getCode() == 404) {
            showErrorDialog(getString(R.string.message_getSpecialsCategoriesFailed));
        } else {
            showErrorDialog(getString(R.string.message_connectionErrorShoppingList));
        }
    }

    //CircularsDelegate implementation
    @Override
    public void onCircularsRetrieved() {
        // Closes the progress dialog that loadCirculars opened, then builds the pager.
        ActivityUtil.dismissDialog(activity);
        setupPager();
    }

    @Override
    public void onCircularsError() {
        ActivityUtil.dismissDialog(activity);
        showNoCircularsMessage(true);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The header text is set to the multiple-circulars string for every count. With no circulars,
     * the no-circulars text replaces the pager; with one or more, the first circular fills the
     * header until setupPager selects another page.
     */
    private void updateCircularsState() {
        setCategoriesHeader(resources.getString(R.string.circular_pageView_categoriesHeader_multipleCirculars));
        switch (SpecialsListManager.getInstance().getCirculars().size()) {
            case 0:
                showNoCircularsMessage(true);
                break;

            case 1:
                showNoCircularsMessage(false);
                Circular circular = SpecialsListManager.getInstance().getCirculars().get(0);
                bindCircularHeader(circular);
                break;

            default: //Multiple Edition Scenario
                showNoCircularsMessage(false);
                Circular firstCircular = SpecialsListManager.getInstance().getCirculars().get(0);
                bindCircularHeader(firstCircular);
                break;
        }
    }

    /**
     * Appends only categories whose item count is non-zero. Clearing the list is left to
     * onCreateView.
     */
    protected void loadCategories() {
        if (categoryListView.getFooterViewsCount() != 0) {
            categoryListView.removeFooterView(footerView);
        }
        for (Category category : SpecialsListManager.getInstance().getCategories()) {
            if (category.getItemCount() != 0) {
                categories.add(category);
            }
        }

        if (categoriesAdapter != null) {
            categoriesAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The dialog cannot be dismissed with Back, only with its buttons. Retry reloads circulars
     * when the feature is on and always reloads categories; Cancel only dismisses the progress
     * display.
     */
    private void showErrorDialog(String message) {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(activity)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ConfigurationManager.getInstance().getAppProperty("FeatureCircularPageEnabled")
                                    .equalsIgnoreCase(Boolean.toString(Boolean.TRUE))) {
                                loadCirculars();
                            }
                            SpecialsListManager.getInstance().loadCategories(CircularLandingFragment.this, getStoreId());
                        }
                    })
                    .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtil.dismissDialog(activity);
                        }
                    })
                    .setMessage(message)
                    .setCancelable(false)
                    .create();
        } else {
            alertDialog.setMessage(message);
        }

        alertDialog.show();
    }

    /**
     * The pager and the no-circulars text are shown one at a time, never both.
     */
    private void showNoCircularsMessage(boolean shouldShow) {
        TextView noCircularsTextView = (TextView)headerView.findViewById(R.id.circular_page_view_no_circulars);
        if (shouldShow) {
            viewPager.setVisibility(View.GONE);
            noCircularsTextView.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            noCircularsTextView.setVisibility(View.GONE);
        }
    }

    private void bindCircularHeader(Circular circular) {
        TextView circularTitle = (TextView)headerView.findViewById(R.id.circular_page_view_title);
        TextView circularDate = (TextView)headerView.findViewById(R.id.circular_page_view_date);
        circularTitle.setText(circular.getName());
        // The start date is formatted as MM/dd/yy, and the end date is passed on as the run date's
        // display text.
        circularDate.setText(String.format(getString(R.string.circular_pageView_availabilityDate,
                DateFormatUtils.formatDate(circular.getRunDate().getStartDate(), "MM/dd/yy"),
                circular.getRunDate().getDisplayEndDate())));
    }
    
    private void setupHeaderView() {
        // Inflated with no parent; it is attached as a non-selectable list header just below.
        headerView = layoutInflater.inflate(R.layout.p2g_circular_page_view_list_header,
                null, false);
        leftSlideButton = (ImageButton)headerView.findViewById(R.id.circular_left_slide);
        rightSlideButton = (ImageButton)headerView.findViewById(R.id.circular_right_slide);

        // The header is added only when the list has none, so repeated calls do not stack headers.
        if (categoryListView.getHeaderViewsCount() == 0) {
            categoryListView.addHeaderView(headerView, null, false);
        }
    }

    private void setupFooterView() {
        footerView = layoutInflater.inflate(R.layout.p2g_circular_page_view_list_footer, null, false);
        if (categoryListView.getFooterViewsCount() == 0) {
            categoryListView.addFooterView(footerView, null, false);
        }
    }

    /**
     * Sets up listeners, margins, the transformer and buttons, then the adapter and header state.
     * Last, it selects the manager's current circular. If that page differs from page 0,
     * onPageSelected rebinds the header and buttons for it.
     */
    private void setupPager() {
        viewPager.setOnTouchListener(this);
        viewPager.setOnPageChangeListener(this);
        configurePagerMargins();
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        // With zero or one circular, the slide buttons keep the visibility the layout gives them.
        if (SpecialsListManager.getInstance().getCirculars().size() > 1) {
            showSlideButtons();
        }
        setupPagerAdapter();
        updateCircularsState();

        // indexOf returns -1 when the manager's current circular is not in the list, and the pager
        // then stays on its first page.
        if (SpecialsListManager.getInstance().getCirculars().indexOf(SpecialsListManager.getInstance().getCircular()) != -1) {
            viewPager.setCurrentItem(SpecialsListManager.getInstance().getCirculars().indexOf(SpecialsListManager.getInstance().getCircular()));
        }
    }

    /**
     * The pager starts at page 0, so only the right button is shown at first.
     */
    private void showSlideButtons() {
        leftSlideButton.setVisibility(View.GONE);
        rightSlideButton.setVisibility(View.VISIBLE);
        leftSlideButton.setOnClickListener(this);
        rightSlideButton.setOnClickListener(this);
    }

    /**
     * Returns the saved store id, or "" when none is stored.
     */
    protected String getStoreId() {
        SharedPreferences settings = DataUtils.getAppPreferences();
        return settings.getString("StoreId", "");
    }

    /**
     * Shows progress, then requests circulars; onCircularsRetrieved or onCircularsError closes the
     * progress and updates the header.
     */
    final void loadCirculars() {
        ActivityUtil.showProgressDialog(activity);
        SpecialsListManager.getInstance().loadCirculars(this, getStoreId());
    }

    /**
     * Created once around the shared categories list and rebound to each new ListView.
     */
    private void setupCategoriesAdapter() {
        if (categoriesAdapter == null) {
            categoriesAdapter = new CircularCategoriesAdapter(activity, R.layout.p2g_category_row, categories);
        }
        categoryListView.setAdapter(categoriesAdapter);
    }

    /**
     * A negative page margin pulls neighbouring pages into view. Example: a 1080 px screen and an
     * 800 px image give a margin of -(1080-800-10) = -270. Keeping two offscreen pages on each
     * side keeps those visible neighbours built.
     */
    private void configurePagerMargins() {
        int screenWidth = DisplayUtils.getScreenWidth(activity);
        int imageWidth = resources.getDimensionPixelSize(R.dimen.circular_page_view_browse_image_width);
        viewPager.setPageMargin(-(screenWidth - imageWidth - 10));
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Uses the child fragment manager because the cover pages are fragments nested inside this
     * one.
     */
    private void setupPagerAdapter() {
        if (slidePagerAdapter == null) {
            slidePagerAdapter = new CircularSlidePagerAdapter(getChildFragmentManager());
        }
        viewPager.setAdapter(slidePagerAdapter);
    }

    private void setCategoriesHeader(String text) {
        ((TextView)fragmentView.findViewById(R.id.circular_page_view_browse_categories_header)).setText(text);
    }

    /**
     * The last page hides the right button, the first hides the left, and middle pages show both.
     * With a single circular, position 0 is also the last, so the first branch applies: left
     * shown, right hidden.
     */
    private void updateSlideButtons(int position) {
        if (position == SpecialsListManager.getInstance().getCirculars().size() - 1) {
            if (rightSlideButton.getVisibility() == View.VISIBLE) {
                rightSlideButton.setVisibility(View.GONE);
            }

            if (leftSlideButton.getVisibility() == View.GONE) {
                leftSlideButton.setVisibility(View.VISIBLE);
            }
        } else if (position == 0) {
            if (leftSlideButton.getVisibility() == View.VISIBLE) {
                leftSlideButton.setVisibility(View.GONE);
            }

            if (rightSlideButton.getVisibility() == View.GONE) {
                rightSlideButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (rightSlideButton.getVisibility() == View.GONE) {
                rightSlideButton.setVisibility(View.VISIBLE);
            }
            if (leftSlideButton.getVisibility() == View.GONE) {
                leftSlideButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds one cover fragment per circular; the state adapter may destroy offscreen pages and
     * recreate them from their saved state.
     */
    private class CircularSlidePagerAdapter extends FragmentStatePagerAdapter {
        public CircularSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            CircularCoverViewFragment coverViewFragment;
            // Each cover page is created from its position index only.
            coverViewFragment = CircularCoverViewFragment.newInstance(position);
            return coverViewFragment;
        }

        @Override
        public int getCount() {
            // The count is read from the manager's list on each call.
            return SpecialsListManager.getInstance().getCirculars().size();
        }
    }
}
