/*
 * Shows a store's circular as two linked page pagers, one of full-size pages and one strip of
 * small page images, above a sliding panel that lists the products on the current page.
 * onCreateView wires the views and asks SpecialsListManager for the pages. onPagesRetrieved then
 * builds both pager adapters, picks the starting page and requests that page's items.
 * onItemsRetrieved and onPageChanged fill the list from the shared itemsByPage map, keyed by page
 * id. Sliding the panel resizes the full pager and swaps in the small-page strip at the bottom of
 * the slide, and tapping a product area on a page moves that product to the top of the list. Load
 * failures show one shared dialog whose retry repeats the request that failed.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.p2g.data.enums.ViewTypeEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.logging.Logger;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.callbacks.CircularItemsDelegate;
import com.altario.p2g.business.callbacks.CircularPagesDelegate;
import com.altario.p2g.gui.adapters.BaseProductListArrayAdapter;
import com.altario.p2g.gui.adapters.CircularItemArrayAdapter;
import com.altario.p2g.gui.delegates.CoordinateProductDelegate;
import com.altario.p2g.gui.delegates.LayoutMeasureDelegate;
import com.altario.p2g.gui.delegates.ProductRowDelegate;
import com.altario.p2g.gui.misc.CacheFragmentStatePagerAdapter;
import com.altario.p2g.gui.misc.MultiTouchViewPager;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.p2g.gui.misc.SlidingUpPanelLayout;
import com.altario.p2g.gui.misc.TouchImageView;
import com.altario.p2g.gui.misc.ZoomOutPageTransformer;
import com.altario.util.ActivityUtil;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircularPagesBrowseFragment extends Fragment
        implements CircularItemsDelegate, CircularPagesDelegate, CoordinateProductDelegate,
        LayoutMeasureDelegate, ProductRowDelegate, SlidingUpPanelLayout.PanelSlideListener
{
    /**
     * Resting pixel width of a full page image, read from resources; onPanelSlide grows the
     * current image from this width up to the sliding layout's width.
     */
    private int imageWidth;
    /**
     * Position, within the current page's item list, of the product last hit by a tap, recorded
     * before that product is moved to the front; persistSelectedItem passes it on with
     * currentItems.
     */
    private int selectedItemIndex;
    /**
     * Pages delivered by onPagesRetrieved; pager positions index into this list, and every lookup
     * by current position assumes it has already been set.
     */
    private List<CircularPage> circularPages;
    /**
     * List of the page where a product was last tapped, taken straight from itemsByPage; it stays
     * null until onCoordinateSelected finds a hit.
     */
    private List<CircularItem> currentItems;

    private ListView itemList;
    private ProgressBar itemListSpinner;
    private TextView pageNumberText;
    /**
     * One dialog shared by both error paths; errorDialogRetriesPages records whether its retry
     * button reloads pages (true) or reloads the current page's items (false).
     */
    private AlertDialog errorDialog;
    private boolean errorDialogRetriesPages;
    private TextView availabilityDateText;
    /**
     * Item lists keyed by page id written as a decimal string, for example page id 42 gives key
     * "42"; shared with SpecialsListManager, so changes to a list here are seen there too.
     */
    private Map<String, List<CircularItem>> itemsByPage;
    /**
     * The last add-to-list button pressed in a product row, kept so onResume can press it again
     * after a sign-in.
     */
    private Button lastClickedButton;

    /**
     * Image of the current full page as found during the last panel slide; onFullPageChanged
     * widens it back when the user switches pages.
     */
    private ImageView currentPageImage;
    private ImageView handleImage;
    private SlidingUpPanelLayout slidingLayout;

    private BaseProductListArrayAdapter itemAdapter;

    private static final String CIRCULAR_PAGE_NUMBER = "circularPageNumber";

    String storeId;
    CircularPageViewActivity activity;
    MultiTouchViewPager minimizedPagePager;
    MultiTouchViewPager fullPagePager;

    /**
     * Builds the fragment with its store id and a starting page that is never below 1, so a page
     * number of 0 or -3 is stored as 1. onPagesRetrieved reads the starting page from the host
     * activity's intent under the same key, not from these arguments.
     */
    public static CircularPagesBrowseFragment newInstance(String storeId, int pageNumber)
    {
        CircularPagesBrowseFragment fragment = new CircularPagesBrowseFragment();

        Bundle args = new Bundle();
        args.putString("storeID", storeId);
        args.putInt(CIRCULAR_PAGE_NUMBER, pageNumber < 1 ? 1 : pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must be a CircularPageViewActivity; any other host makes this cast throw a
        // ClassCastException.
        activity = (CircularPageViewActivity) context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            // A missing store id becomes an empty string, which is then passed unchanged to every
            // load request.
            storeId = getArguments().getString("storeID", "");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // When a user comes back signed in and with an email, the flag is cleared first so that
        // this replay happens only once, and then the add click that was interrupted is repeated.
        if (SignInManager.getInstance().isSignedIn() && SignInManager.getInstance().hasUserEmail())
        {
            SignInManager.getInstance().setSignedIn(false);

            if (null != lastClickedButton)
            {
                lastClickedButton.performClick();
            }
        }

        // Recreates the adapter for the current page when one already exists
        if (null != itemAdapter)
        {
            // The adapter is rebuilt over the current full page's list so that rows show changes
            // made while another screen was in front, for example quantities changed in product
            // details.
            List<CircularItem> items = itemsByPage.get(Long.toString(circularPages.get(fullPagePager.getCurrentItem()).getPageId()));
            if (null != items && !items.isEmpty())
            {
                itemAdapter = new CircularItemArrayAdapter<>(activity, items, this);
                itemList.setAdapter(itemAdapter);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When no circular is loaded, the inflated layout is returned with no pagers wired and
        // nothing requested, so none of the callbacks below will run.
        Circular circular = SpecialsListManager.getInstance().getCircular();

        View view = inflater.inflate(R.layout.p2g_circular_full_page_view_pager, container, false);

        imageWidth = getResources().getDimensionPixelSize(R.dimen.circular_full_page_view_image_width);

        itemsByPage = SpecialsListManager.getInstance().getItemsByKey();

        if (null != circular)
        {
            ((CircularPageViewActivity) getActivity()).setTitleBar(circular.getName());

            // A circular whose run has not started yet gets a preview suffix on its title.
            if (circular.getRunDate().getStartDate().after(new Date()))
            {
                activity.setTitle(circular.getName() + " " + getString(R.string.circular_pageView_fullPage_preview));
            }
            else
            {
                activity.setTitle(circular.getName());
            }

            initSlidingPanel(view);

            minimizedPagePager = (MultiTouchViewPager) view.findViewById(R.id.circular_minimized_page_pager);
            fullPagePager = (MultiTouchViewPager) view.findViewById(R.id.circular_full_page_pager);

            // Allows small pages to show next and previous
            minimizedPagePager.setPageMargin(-(DisplayUtils.getScreenWidth(activity) - getResources().getDimensionPixelSize(R.dimen.circular_full_page_view_image_frame_width)));

            // Choosing a page in the small strip calls onFullPageChanged, which moves the full
            // pager to match. The full pager's own listener below then runs onPageChanged, whose
            // setCurrentItem on this pager uses the same position, so the two listeners do not
            // keep calling each other.
            minimizedPagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    // no-op
                }

                @Override
                public void onPageSelected(int position)
                {
                    onFullPageChanged(position);
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                    // no-op
                }
            });

            fullPagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    // no-op
                }

                @Override
                public void onPageSelected(int position)
                {
                    // Every page change in the full pager reloads or redisplays the product list
                    // and updates the page number text.
                    onPageChanged(position);
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                    // no-op
                }
            });

            itemList = (ListView) view.findViewById(R.id.circular_page_view_item_list);
            itemListSpinner = (ProgressBar) view.findViewById(R.id.circular_page_view_item_list_spinner);
            availabilityDateText = (TextView) view.findViewById(R.id.handle_pull_availability_date_text);
            pageNumberText = (TextView) view.findViewById(R.id.handle_pull_page_number);

            // The progress indicator stays up until onPagesRetrieved or onPagesError
            // hides it.
            ActivityUtil.showProgressDialog(activity);

            // The result comes back in onPagesRetrieved or onPagesError; both of them dismiss the
            // progress dialog.
            SpecialsListManager.getInstance().loadPages(this, storeId);
        }

        return view;
    }

    /**
     * Slide offset runs from 0 to 1. It sets the full pager's height, chooses which pager is
     * visible, and widens the current page image in step with the slide.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset)
    {
        resizeFullPage(slideOffset);

        if (slideOffset == 0.0F)
        {
            // Short delay before swapping to the small page images
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (minimizedPagePager.getVisibility() == View.GONE)
                    {
                        fullPagePager.setVisibility(View.GONE);
                        minimizedPagePager.setVisibility(View.VISIBLE);
                        minimizedPagePager.setPageTransformer(true, new ZoomOutPageTransformer());
                        updateMinimizedHighlight();
                    }
                }
            }, 200);
        }
        else
        {
            // Any offset above 0 brings back the full pager and removes the zoom-out transformer
            // from the hidden strip.
            if (fullPagePager.getVisibility() == View.GONE)
            {
                fullPagePager.setVisibility(View.VISIBLE);
                minimizedPagePager.setVisibility(View.GONE);
                minimizedPagePager.setPageTransformer(true, null);
            }
        }

        // Each page view's image carries its page index as a tag, so only the image of the current
        // page is reset and resized.
        for (int i = 0; i < fullPagePager.getChildCount(); i++)
        {
            TouchImageView imageView = (TouchImageView) fullPagePager.getChildAt(i).findViewById(R.id.circulars_circularPage_imageView);

            if ((int) imageView.getTag() == fullPagePager.getCurrentItem())
            {
                imageView.resetZoom();

                currentPageImage = imageView;

                ViewGroup.LayoutParams params = imageView.getLayoutParams();

                int imageWidthDiff = slidingLayout.getLayoutWidth() - imageWidth;
                // Width grows linearly from imageWidth to the layout width, for example a 1080 px
                // layout, a 600 px image and offset 0.25 give 600 + 120 = 720 px.
                int imageWidthChange = (int) (imageWidthDiff * slideOffset);
                params.width = imageWidthChange + imageWidth;

                imageView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onPanelExpanded(View view)
    {
        // For a circular named Weekly on pager position 2, this gives
        // "/planning/circular/Weekly/3/", because page numbers shown to users start at 1.
        final String pageName = "/planning/circular/{circular name}/{page#}/"
                .replace("{page#}", Integer.toString(fullPagePager.getCurrentItem() + 1))
                .replace("{circular name}", SpecialsListManager.getInstance().getCircular().getName());

        Logger.getInstance().logPageView(pageName);
        Logger.getInstance().logEventMap(new HashMap<String, Object>()
        {
            {
                put("circularName", SpecialsListManager.getInstance().getCircular().getName());
                put("pageName", pageName);
            }
        });

        // Before the list is refreshed, the tapped-product order is handed to SpecialsListManager,
        // and the list then scrolls back to its first row.
        if (null != itemAdapter)
        {
            persistSelectedItem();
            itemAdapter.notifyDataSetChanged();
            itemList.setSelectionAfterHeaderView();
        }

        handleImage.setImageResource(R.drawable.brandable_pull_up_circular_list_view);
    }

    @Override
    public void onPanelCollapsed(View view)
    {
        // This is the listing variant of the page name, logged when the panel settles with the
        // product list showing.
        final String pageName = "/planning/circular/{circular name}/listing/{page#}/"
                .replace("{page#}", Integer.toString(fullPagePager.getCurrentItem() + 1))
                .replace("{circular name}", SpecialsListManager.getInstance().getCircular().getName());

        Logger.getInstance().logPageView(pageName);
        Logger.getInstance().logEventMap(new HashMap<String, Object>()
        {
            {
                put("circularName", SpecialsListManager.getInstance().getCircular().getName());
                put("pageName", pageName);
            }
        });

        handleImage.setImageResource(R.drawable.brandable_pull_down_circular_list_view);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The secondary instruction overlay appears once per install; the preference flag is set
        // right after it is shown.
        if (!prefs.getBoolean("item.Instructions", false))
        {
            showInstructionOverlay(R.layout.p2g_circular_page_view_instruction_secondary_overlay);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("item.Instructions", true);
            editor.apply();
        }
    }

    @Override
    public void onPanelAnchored(View view)
    {
        // no-op
    }

    // <editor-fold desc="Product Row">
    @Override
    public void onRowImageButtonClicked(ImageButton button, ProductListViewHolder holder, String updatedQuantity, int position, ProductItem product)
    {
        // Plus and minus are told apart by view id; any other image button in the row does nothing
        // here.
        if (button.getId() == R.id.productRow_plus_button)
        {
            holder.quantityView.getQuantityHandler().increaseQuantity(product, holder, false, "Circular Page Listing");
        }
        else if (button.getId() == R.id.productRow_minus_button)
        {
            holder.quantityView.getQuantityHandler().decreaseQuantity(product, product.getCategoryName(), false, null, holder, "Circular Page Listing");
        }
    }

    @Override
    public void onRowButtonClicked(Button button, ProductListViewHolder holder, String updatedQuantity, int position, ProductItem product)
    {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>()
        {
            {
                put("screen", "Circular Page Listing");
            }
        });

        // The button is kept so that onResume can replay this click if adding the product sends
        // the user off to sign in.
        lastClickedButton = button;
        holder.quantityView.getQuantityHandler().onAddClicked(product, product.getCategoryId(), holder);
        // This cast requires every row product to be a CircularItem; its price text is what gets
        // sent to the tracker as the page name.
        String pageName = ((CircularItem) product).getPriceText();
        TuneLogger.trackAddToCart("Circular", product.getName(), pageName);
    }

    @Override
    public void onRowListScrolled(AbsListView view, int lastVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // no-op
    }
    // </editor-fold>

    @Override
    public void onProductRowAction(int position, String updatedQuantity, ProductItem product)
    {
        // Product details are given the whole current page's list, and the extras carry the
        // product id, the row position and the 1-based page number.
        SpecialsListManager.getInstance().setItems(itemsByPage.get(Long.toString(circularPages.get(fullPagePager.getCurrentItem()).getPageId())));

        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        intent.putExtra(ProductItem.class.getCanonicalName(), product.getProductId());
        intent.putExtra("Position", position);
        intent.putExtra("page.number", fullPagePager.getCurrentItem() + 1);
        intent.putExtra("fromScreen", ProductDetailsEnum.CIRCULAR_PAGE);

        startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //region Coordinate Product

    @Override
    public void onCoordinateSelected(float x, float y, int Id)
    {
        // Item areas are stored unscaled and are multiplied by the page zoom before the hit test.
        // For example, with zoom 2 an area from x 10 to 50 matches taps from x 20 to 100, and
        // edges count as hits.
        List<CircularItem> items = itemsByPage.get(Long.toString(circularPages.get(fullPagePager.getCurrentItem()).getPageId()));
        CircularPage selectedPage = circularPages.get(fullPagePager.getCurrentItem());

        if (items != null && selectedPage != null)
        {
            for (int i = 0; i < items.size(); i++)
            {
                CircularItem item = items.get(i);

                if (x < item.getArea().getStartX() * selectedPage.getZoom() ||
                        x > item.getArea().getEndX() * selectedPage.getZoom() ||
                        y < item.getArea().getStartY() * selectedPage.getZoom() ||
                        y > item.getArea().getEndY() * selectedPage.getZoom())
                {
                    continue;
                }

                SpecialsListManager.getInstance().setCircularItem(item);
                selectedItemIndex = i;
                // Because currentItems is the same list object that the map holds, removing and
                // reinserting the product reorders the page's list for every user of itemsByPage.
                if (itemsByPage.containsKey(Long.toString(circularPages.get(fullPagePager.getCurrentItem()).getPageId())))
                {
                    //Moves the selected item to the top of the current page's list
                    currentItems = itemsByPage.get(Long.toString(circularPages.get(fullPagePager.getCurrentItem()).getPageId()));     //Get List of items on the current page

                    currentItems.remove(selectedItemIndex);                                                                 //Remove from current place
                    currentItems.add(0, SpecialsListManager.getInstance().getCircularItem());                   //Add to the beginning of list
                    if (null != itemAdapter)
                    {
                        itemAdapter.notifyDataSetChanged();
                    }
                }

                // Only the first product whose area contains the tap is used, and the panel then
                // collapses to show the reordered list.
                slidingLayout.collapsePanel();

                break;
            }
        }
    }

    //endregion

    public void selectMinimizedPage(int id)
    {
        // Tapping the page that is already selected in the strip opens the panel; tapping any
        // other page only moves the strip, and its listener then moves the full pager.
        if (minimizedPagePager.getCurrentItem() == id)
        {
            slidingLayout.expandPanel();
        }
        else
        {
            minimizedPagePager.setCurrentItem(id);
        }
    }

    //region Calculations

    @Override
    public void resetPanelHeight(int height)
    {
        // Sets the strip pager to the sliding layout's minimum height; the height argument is not
        // read.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) minimizedPagePager.getLayoutParams();
        params.height = slidingLayout.getMinHeight();
        minimizedPagePager.setLayoutParams(params);
    }

    //endregion

    //region Callbacks

    //region Pages Callbacks

    @Override
    public void onPagesRetrieved(List<CircularPage> pages)
    {
        ActivityUtil.dismissDialog(activity);
        // The progress dialog is dismissed first so that it cannot stay on screen after the
        // fragment has been removed.
        if (!isAdded())
        {
            return;
        }
        circularPages = pages;

        // Defaults to page 1 when the intent names no page; a page number past the last page also
        // falls back to 1, so 12 with 10 pages gives 1.
        int currentPageNumber = 1;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!prefs.getBoolean("fullPage.Instructions", false))
        {
            showInstructionOverlay(R.layout.p2g_circular_page_view_instruction_overlay_layout);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("fullPage.Instructions", true);
            editor.apply();
        }

        // Both adapters share one child fragment manager and the same page list, and differ only
        // in the view type they render.
        CacheFragmentStatePagerAdapter adapter = new CacheFragmentStatePagerAdapter(getChildFragmentManager(), ViewTypeEnum.NORMAL, pages);
        CacheFragmentStatePagerAdapter adapterMinimized = new CacheFragmentStatePagerAdapter(getChildFragmentManager(), ViewTypeEnum.MINIMIZED, pages);

        minimizedPagePager.setAdapter(adapterMinimized);
        // The strip starts hidden, and onPanelSlide shows it once the panel reaches offset 0.
        minimizedPagePager.setVisibility(View.GONE);
        fullPagePager.setAdapter(adapter);

        Intent i = getActivity().getIntent();

        if (i.hasExtra(CIRCULAR_PAGE_NUMBER))
        {
            currentPageNumber = i.getIntExtra(CIRCULAR_PAGE_NUMBER, 1);

            if (currentPageNumber > pages.size())
            {
                currentPageNumber = 1;
            }

            minimizedPagePager.setCurrentItem(currentPageNumber - 1);
            fullPagePager.setCurrentItem(currentPageNumber - 1);
        }

        final String pageName = "/planning/circular/{circular name}/{page#}/"
                .replace("{page#}", Integer.toString(fullPagePager.getCurrentItem() + 1))
                .replace("{circular name}", SpecialsListManager.getInstance().getCircular().getName());

        Logger.getInstance().logPageView(pageName);
        Logger.getInstance().logEventMap(new HashMap<String, Object>()
        {
            {
                put("circularName", SpecialsListManager.getInstance().getCircular().getName());
                put("pageName", pageName);
            }
        });

        updatePageNumberText();

        // The start date is formatted here as two-digit month, day and year, while the end date's
        // display text comes ready-made from the run date.
        String startDate = DateFormatUtils.formatDate(SpecialsListManager.getInstance().getCircular().getRunDate().getStartDate(), "MM/dd/yy");
        String endDate = SpecialsListManager.getInstance().getCircular().getRunDate().getDisplayEndDate();

        availabilityDateText.setText(getString(R.string.circular_pageView_availabilityDate, startDate, endDate));

        //Loads the product items for the page number
        SpecialsListManager.getInstance().loadItemsForPage(this, storeId, currentPageNumber);
    }

    @Override
    public void onPagesError(ErrorMessage error)
    {
        ActivityUtil.dismissDialog(activity);
        if (!isAdded())
        {
            return;
        }
        String messageText;

        // 400 and 404 get a message that the pages could not be found, and any other code is shown
        // as a connection error; both offer a retry of the page load.
        if (error.getCode() == 400 || error.getCode() == 404)
        {
            messageText = getString(R.string.circularPageView_pagesError_message);
        }
        else
        {
            messageText = getString(R.string.message_connectionError);
        }

        showRetryDialog(messageText);
    }

    //endregion

    //region Items Callbacks

    @Override
    public void onItemsRetrieved()
    {
        // Shows the page the full pager is on now, which can differ from the page whose items were
        // requested if the user has since swiped.
        showItemsForPage(fullPagePager.getCurrentItem());
    }

    @Override
    public void onItemsError(ErrorMessage error)
    {
        if (!isAdded())
        {
            return;
        }

        String messageText;

        // Uses the same code split as onPagesError, but with the items-unavailable message, and
        // the retry reloads only the current page's items.
        if (error.getCode() == 400 || error.getCode() == 404)
        {
            messageText = getString(R.string.message_circularPageItemsUnavailable);
        }
        else
        {
            messageText = getString(R.string.message_connectionError);
        }

        showPageErrorDialog(messageText);
    }

    //endregion

    //endregion

    /*
        Helper Methods
    */

    public ViewPager getMinimizedPager()
    {

        return minimizedPagePager;
    }

    //region Helpers

    private void showInstructionOverlay(int layoutResourceId)
    {
        // The overlay fills the window without a title and closes only when its close area is
        // tapped.
        final Dialog dialog = new Dialog(activity, R.style.InstructionsOverlayTheme);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutResourceId);
        dialog.show();

        RelativeLayout closeTap = (RelativeLayout) dialog.findViewById(R.id.circular_overlay_instruction_layout_screen_close);
        closeTap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    private void showItemsForPage(int currentPage)
    {
        // Returns quietly when pages or the item map are not there yet or the fragment is
        // detached; a page with no list in the map leaves the spinner showing.
        if (null == itemsByPage || null == circularPages || isDetached())
        {
            return;
        }

        List<CircularItem> items = itemsByPage.get(Long.toString(circularPages.get(currentPage).getPageId()));

        if (null != items && isAdded())
        {
            itemAdapter = new CircularItemArrayAdapter<>(activity, items, this);
            itemList.setAdapter(itemAdapter);
            itemList.setVisibility(View.VISIBLE);
            itemListSpinner.setVisibility(View.GONE);

            // The text joins the 1-based page position out of the total with the item count, for
            // example page 3 of 10 followed by 8 items.
            String fullText = String.format(getResources().getString(R.string.circular_pageView_pageListing_pageNumber), fullPagePager.getCurrentItem() + 1, circularPages.size()) + " " +
                    String.format(getResources().getString(R.string.circular_pageView_pageListing_itemsNumber), items.size());

            pageNumberText.setText(fullText);
        }
    }

    private void updatePageNumberText()
    {
        pageNumberText.setText(String.format(getResources().getString(R.string.circular_pageView_pageListing_pageNumber), fullPagePager.getCurrentItem() + 1, circularPages.size()));
    }

    private void persistSelectedItem()
    {
        // currentItems and selectedItemIndex are passed as they stand, so before any tap on a page
        // the list passed is null.
        SpecialsListManager.getInstance().insertSelectedItem(currentItems, selectedItemIndex);
    }

    private void initSlidingPanel(View view)
    {
        RelativeLayout handle = (RelativeLayout) view.findViewById(R.id.handle);
        handleImage = (ImageView) view.findViewById(R.id.handle_pull_image);
        slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);

        // This fragment receives slide events and the layout-measure callbacks, and only the
        // handle view starts a drag.
        slidingLayout.setPanelSlideListener(this);
        slidingLayout.setDragView(handle);
        slidingLayout.setDelegate(this);
    }

    //endregion

    private void showRetryDialog(String message)
    {
        // The dialog is shared with showPageErrorDialog and rebuilt when the other method built
        // it last, so the retry button matches the failed request. Otherwise later calls only
        // replace the message. It cannot be cancelled, so the user must pick retry or leave.
        if (errorDialog == null || !errorDialogRetriesPages)
        {
            errorDialogRetriesPages = true;
            errorDialog = new AlertDialog.Builder(activity)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            ActivityUtil.showProgressDialog(activity);
                            SpecialsListManager.getInstance().loadPages(CircularPagesBrowseFragment.this, storeId);
                        }
                    })
                    .setNegativeButton(R.string.alert_ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            activity.onBackPressed();
                        }
                    })
                    .setMessage(message)
                    .setCancelable(false).create();
        }
        else
        {
            errorDialog.setMessage(message);
        }

        errorDialog.show();
    }

    private void showPageErrorDialog(String message)
    {
        if (errorDialog == null || errorDialogRetriesPages)
        {
            errorDialogRetriesPages = false;
            errorDialog = new AlertDialog.Builder(activity)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Retries the items load for the page the full pager shows now, as a
                            // 1-based number.
                            SpecialsListManager.getInstance().loadItemsForPage(CircularPagesBrowseFragment.this, storeId, fullPagePager.getCurrentItem() + 1);
                        }
                    })
                    .setNegativeButton(R.string.alert_ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            activity.onBackPressed();
                        }
                    })
                    .setMessage(message)
                    .setCancelable(false).create();
        }
        else
        {
            errorDialog.setMessage(message);
        }

        errorDialog.show();
    }

    //region View Updates

    final void onPageChanged(int position)
    {
        // Moves the strip without animation to keep it in step with the full pager.
        minimizedPagePager.setCurrentItem(position, false);

        // The zoom-out transform is applied through the activity while the strip holds fewer than
        // three page views.
        if (minimizedPagePager.getChildCount() < 3)
        {
            ((CircularPageViewActivity) getActivity()).applyZoomOutTransform(minimizedPagePager);
        }

        updatePageNumberText();
        // The list is hidden and the spinner shown until items for this page are displayed, either
        // straight away from the map or after the load finishes.
        itemList.setVisibility(View.GONE);
        itemListSpinner.setVisibility(View.VISIBLE);

        if (null == itemsByPage || !itemsByPage.containsKey(Long.toString(circularPages.get(position).getPageId())))
        {
            //Page has not been loaded
            SpecialsListManager.getInstance().requestCircularItems();
            // Pager positions start at 0 while page numbers start at 1, so position 4 requests
            // page 5.
            SpecialsListManager.getInstance().loadItemsForPage(CircularPagesBrowseFragment.this, storeId, position + 1);
        }
        else
        {
            showItemsForPage(position);
        }
    }

    final void onFullPageChanged(int position)
    {
        fullPagePager.setCurrentItem(position, false);
        if (null != currentPageImage)
        {
            ViewGroup.LayoutParams fullImageLayout = currentPageImage.getLayoutParams();
            // The previous page's image may still be at a narrower slide width, so it is widened
            // back to full layout width so that it does not stay shrunk.
            if (fullImageLayout.width < slidingLayout.getLayoutWidth())
            {
                fullImageLayout.width = slidingLayout.getLayoutWidth();
                currentPageImage.setLayoutParams(fullImageLayout);
            }
        }
        updateMinimizedHighlight();
        persistSelectedItem();
    }

    private void resizeFullPage(float slideOffset)
    {
        ViewGroup.LayoutParams params = fullPagePager.getLayoutParams();
        // Height is interpolated between the panel's limits, for example min 200 px, max 1000 px
        // and offset 0.5 give 600 px.
        int newHeight = (int) ((slidingLayout.getMaxHeight() - slidingLayout.getMinHeight()) * slideOffset + slidingLayout.getMinHeight());
        params.height = newHeight;
        fullPagePager.setLayoutParams(params);
    }

    @SuppressWarnings("deprecation")
    final void updateMinimizedHighlight()
    {
        for (int i = 0; i < minimizedPagePager.getChildCount(); i++)
        {
            View minimizedImageLayout = minimizedPagePager.getChildAt(i).findViewById(R.id.circular_minimized_image_layout);

            // Each strip page layout must carry its page index as an Integer tag; a missing tag
            // makes this unboxing throw.
            int tag = (int) minimizedImageLayout.getTag();

            // Only the current page gets the branded outline colour, and all other visible pages
            // are reset to black so that an old highlight does not remain.
            if (tag == minimizedPagePager.getCurrentItem())
            {
                int color = getResources().getColor(R.color.branded_circular_page_outline_color);
                minimizedImageLayout.setBackgroundColor(color);
            }
            else
            {
                int color = getResources().getColor(R.color.black);
                minimizedImageLayout.setBackgroundColor(color);
            }
        }
    }
    //endregion
}
