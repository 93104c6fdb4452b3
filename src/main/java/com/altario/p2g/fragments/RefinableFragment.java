/*
 * Base class for screens whose results can be narrowed with filter and sort facets. It inflates
 * its layout into the ad container and wires a refine button in the activity's title bar that
 * toggles a child FilterFragment. Each selected facet appears as a removable chip in a horizontal
 * strip. Subclasses supply the data operations: applyFacets and applySortFacets store the lists,
 * fetchReceipts reloads, and resetFilters restores defaults. Rendering the facets, removing a chip
 * and clearing all facets each end in a fetch, and the refine button's styling follows whether the
 * strip has any chips.
 */
package com.altario.p2g.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class RefinableFragment extends AdvertisedFragment implements View.OnClickListener {

    @InjectView(R.id.selected_filter_layout_view) protected LinearLayout mRefineHorizontalScrollView;
    @InjectView(R.id.refinable_fragment_content) @Optional protected ViewStub mContentStub;

    private FilterFragment filterFragment;
    private LinearLayout titleBarLayout;
    private LayoutInflater layoutInflater;

    private boolean multipleFilterDisabled;
    private boolean sortDisabled;
    private boolean filterDisabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The layout goes into the parent's nonAdContainer stub before injection, so the refine
        // strip and content stub can be found in the view.
        nonAdContainer.setLayoutResource(R.layout.p2g_refinable_fragment);
        nonAdContainer.inflate();
        ButterKnife.inject(this, view);
        // The refine button belongs to the host activity's title bar, so it is looked up on the
        // activity. It stays hidden until showFilters runs.
        titleBarLayout = (LinearLayout) getActivity().findViewById(R.id.title_bar_refine_layout);
        titleBarLayout.setOnClickListener(this);
        titleBarLayout.setVisibility(View.GONE);
        // A new FilterFragment is created each time the view is created. showFilters sets its
        // arguments later, but only while it is not added.
        filterFragment = FilterFragment.newInstance();
        layoutInflater = inflater;
        // Defaults are applied only on first creation, so on restore the facets the subclass
        // already stores are kept.
        if (savedInstanceState == null) {
            resetFilters();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onClick(View view) {
        // The title bar button toggles the filter panel, and a view with the chip remove button id
        // is handled as a chip removal.
        if (view.getId() == R.id.title_bar_refine_layout) {
            showFilterFragment(filterFragment, R.id.refinable_fragment_drawer_content);
        } else if (view.getId() == R.id.refine_item_remove_button) {
            removeFacetView(view);
        }
    }

    public void updateFacets(ArrayList<Facet> filterFacets, ArrayList<Facet> sortFacets) {
        // Only the first selected sort facet is cleared, while every selected filter facet is
        // cleared. The strip is then emptied, the top child fragment popped and results fetched
        // again.
        deselectFacets(sortFacets, true);
        deselectFacets(filterFacets, false);
        setRefineActive(false);
        mRefineHorizontalScrollView.removeAllViews();
        getChildFragmentManager().popBackStack();
        fetchReceipts();
    }

    public void refreshFacets(ArrayList<Facet> filterFacets, ArrayList<Facet> sortFacets) {
        renderFacets(filterFacets, sortFacets);
    }

    /**
     * The Facet is kept as the view's tag, so removeFacetView can deselect it from the chip alone.
     */
    public View createFacetView(Facet facet) {
        View view = layoutInflater.inflate(R.layout.p2g_refine_scroll_item_layout, null);
        ((TextView) view.findViewById(R.id.refine_item_name)).setText(facet.getName());
        view.setOnClickListener(this);
        view.setTag(facet);
        return view;
    }

    /**
     * The active state uses the highlighted background with white text and icon; the inactive
     * state goes back to the plain selector and the branded subtitle color.
     */
    public void setRefineActive(boolean isRefineActive) {
        TextView titleBarSubtitle = (TextView) titleBarLayout.findViewById(R.id.title_bar_refine_text);
        ImageView refineDisclosure = (ImageView) titleBarLayout.findViewById(R.id.title_bar_refine_disclosure);
        if (isRefineActive) {
            titleBarLayout.setBackgroundResource(R.drawable.generic_refine_on_selector);
            titleBarSubtitle.setTextColor(Color.WHITE);
            refineDisclosure.setColorFilter(Color.WHITE);
        } else {
            titleBarLayout.setBackgroundResource(R.drawable.generic_selector);
            titleBarSubtitle.setTextColor(getResources().getColor(R.color.branded_title_bar_subtitle));
            refineDisclosure.setColorFilter(getResources().getColor(R.color.branded_title_bar_subtitle));
        }
    }

    protected abstract void fetchReceipts();
    protected abstract void applyFacets(ArrayList<Facet> facets);
    protected abstract void applySortFacets(ArrayList<Facet> sortFacets);
    protected abstract void resetFilters();

    /**
     * Shows the refine button, packs the disable flags and both facet lists into a bundle, and
     * renders the chips, which also starts a fetch. The bundle is not given to a panel that is
     * already added, so an open panel keeps the arguments it started with.
     */
    protected void showFilters(ArrayList<Facet> filterFacets, ArrayList<Facet> sortFacets) {
        titleBarLayout.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putBoolean("multipleFilterDisabled", multipleFilterDisabled);
        args.putBoolean("sortDisabled", sortDisabled);
        args.putBoolean("filterDisabled", filterDisabled);
        args.putParcelableArrayList("filterFacets", filterFacets);
        args.putParcelableArrayList("sortFacets", sortFacets);
        renderFacets(filterFacets, sortFacets);
        if (!filterFragment.isAdded()) {
            filterFragment.setArguments(args);
        }
    }

    /**
     * Deselects the facet tagged on the chip, removes the chip, restyles the refine button from
     * the chip count that remains, and fetches again.
     */
    private void removeFacetView(View v) {
        Facet facet = (Facet) v.getTag();
        facet.setSelected(false);
        mRefineHorizontalScrollView.removeView(v);

        updateRefineState();

        fetchReceipts();
    }

    /**
     * Rebuilds the strip with the selected filter chips followed by at most one sort chip. It then
     * passes both lists to the subclass, restyles the button, pops any open filter panel and
     * fetches. For example, with filters A and B selected, multipleFilterDisabled true and sort X
     * selected, the strip shows A and X.
     */
    private void renderFacets(ArrayList<Facet> filterFacets, ArrayList<Facet> sortFacets) {
        mRefineHorizontalScrollView.removeAllViews();

        addSelectedFacets(filterFacets, multipleFilterDisabled);
        addSelectedFacets(sortFacets, true);

        applyFacets(filterFacets);
        applySortFacets(sortFacets);

        updateRefineState();

        // remove Intermediate Refine Fragments
        if (getChildFragmentManager().findFragmentByTag(FilterFragment.class.getSimpleName()) != null) {
            getChildFragmentManager().popBackStack();
        }
        fetchReceipts();
    }

    /**
     * A null or empty list adds nothing. With shouldAddFirstFound the loop stops after the first
     * selected facet, so later selected ones get no chip.
     */
    private void addSelectedFacets(ArrayList<Facet> facets, boolean shouldAddFirstFound) {
        if (DataUtils.isNotEmpty(facets)) {
            for (Facet f : facets) {
                if (f.isSelected()) {
                    mRefineHorizontalScrollView.addView(createFacetView(f));
                    if (shouldAddFirstFound) break;
                }
            }
        }
    }

    private void updateRefineState() {
        // Any chip in the strip counts as refine active; an empty strip turns it off.
        if (mRefineHorizontalScrollView.getChildCount() != 0) {
            setRefineActive(true);
        } else {
            setRefineActive(false);
        }
    }

    private void showFilterFragment(FilterFragment fragment, int id) {
        // Works as a toggle: a tap while the panel is added pops it, and a tap while the panel is
        // being removed is ignored so it is not added twice.
        if (fragment.isAdded()) {
            getChildFragmentManager().popBackStack();
        } else if (!fragment.isRemoving()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_top_for_refine_cloud, R.anim.no_slide,
                    R.anim.no_slide, R.anim.slide_out_top_for_refine_cloud);
            transaction.add(id, fragment, FilterFragment.class.getSimpleName());
            transaction.addToBackStack(FilterFragment.class.getSimpleName());
            // commitAllowingStateLoss lets the transaction run even after state has been saved, at
            // the cost of the change not being restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Mirrors addSelectedFacets: with shouldDeselectFirstFound only the first selected facet is
     * cleared; otherwise every selected one is.
     */
    private void deselectFacets(List<Facet> facets, boolean shouldDeselectFirstFound) {
        if (DataUtils.isNotEmpty(facets)) {
            for (Facet f : facets) {
                if (f.isSelected()) {
                    f.setSelected(false);
                    if (shouldDeselectFirstFound) break;
                }
            }
        }
    }

    /**
     * The stored flag only reaches the filter panel through the bundle built in showFilters, so it
     * must be set before that call.
     */
    public void setFilterDisabled(boolean filterDisabled) {
        this.filterDisabled = filterDisabled;
    }

    public void setMultipleFilterDisabled(boolean multipleFilterDisabled) {
        this.multipleFilterDisabled = multipleFilterDisabled;
    }

}
