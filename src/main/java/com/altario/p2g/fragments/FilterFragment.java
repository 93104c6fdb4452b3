/*
 * Shows filter and sort facet lists as two tabs. Flags and facet lists are read from the arguments
 * in onCreate. The view is inflated, bound and given adapters according to the disabled flags in
 * onCreateView, and the tab buttons switch which list is visible. Apply and clear pass the current
 * facet lists to the parent fragment when it is a RefinableFragment. View bindings are cleared
 * again in onDestroyView.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.p2g.gui.adapters.FacetAdapter;
import com.altario.util.DisplayUtils;

import java.util.ArrayList;

/**
 * Displays sort and filter facets.
 */
public class FilterFragment extends Fragment {

    private boolean filterDisabled;

    private boolean sortDisabled;

    private boolean multipleFilterDisabled;

    /**
     * These fields are package-private because the view injector in the same package assigns them
     * directly.
     */
    @InjectView(R.id.refine_view_sort_btn)
    Button sortButton;

    @InjectView(R.id.refine_view_filter_btn)
    Button filterButton;

    @InjectView(R.id.refine_view_filter_list)
    ListView filterListView;

    @InjectView(R.id.refine_view_sort_list)
    ListView sortListView;

    /**
     * Both lists stay null when no arguments were supplied, and the adapters then receive null
     * lists.
     */
    private ArrayList<Facet> filterFacets;
    private ArrayList<Facet> sortFacets;

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p2g_refine_filter_sort, container, false);
        // Binding must come before the calls below, which use sortButton and the list views.
        ButterKnife.inject(this, view);

        fitHeightToScreen(view);
        // Only the sort text colour is set here; neither tab's enabled state nor either list's
        // visibility changes until a tab is clicked.
        sortButton.setTextColor(getResources().getColor(R.color.branded_refine_buttons_color));
        bindAdapters();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    private void readArguments() {
        // Without arguments every flag keeps its default of false and both lists stay null;
        // getBoolean also yields false for a missing key.
        if (getArguments() != null) {
            filterDisabled = getArguments().getBoolean("filterDisabled");
            sortDisabled = getArguments().getBoolean("sortDisabled");
            multipleFilterDisabled = getArguments().getBoolean("multipleFilterDisabled");
            filterFacets = getArguments().getParcelableArrayList("filterFacets");
            sortFacets = getArguments().getParcelableArrayList("sortFacets");
        }
    }

    private void bindAdapters() {
        FacetAdapter filterFacetAdapter = new FacetAdapter(
                getActivity(),
                R.layout.common_generic_refine_row,
                filterFacets,
                !multipleFilterDisabled);
        FacetAdapter sortFacetAdapter = new FacetAdapter(
                getActivity(),
                R.layout.common_generic_refine_row,
                sortFacets,
                !multipleFilterDisabled);

        // With both flags false, both lists are bound. With only filterDisabled set, the filter
        // list is bound, the filter button is restyled and the sort button is hidden. With only
        // sortDisabled set, the sort list is bound and restyled and the filter button is hidden.
        // With both set, neither list gets an adapter.
        if (!filterDisabled && !sortDisabled) {
            filterListView.setAdapter(filterFacetAdapter);
            sortListView.setAdapter(sortFacetAdapter);
        } else if (!sortDisabled) {
            filterListView.setAdapter(filterFacetAdapter);
            filterButton.setBackgroundResource(R.drawable.brandable_filter_apply_button);
            sortButton.setVisibility(View.GONE);
        } else if (!filterDisabled) {
            sortListView.setAdapter(sortFacetAdapter);
            sortListView.setBackgroundResource(R.drawable.brandable_filter_apply_button);
            filterButton.setVisibility(View.GONE);
        }
    }

    private void fitHeightToScreen(View sortFilterView) {
        ViewGroup.LayoutParams params = sortFilterView.getLayoutParams();

        // When inflate is given no container, the view has no layout params yet, and its height is
        // left as the layout declares.
        if (params != null) {
            params.height = DisplayUtils.getScreenHeight(getActivity());
            sortFilterView.setLayoutParams(params);
        }
    }

    @OnClick(R.id.refine_view_apply_btn)
    public void handleApplyButtonClick() {
        Fragment parentFragment = getParentFragment();

        // With any other parent, or none, the click does nothing.
        if (parentFragment instanceof RefinableFragment) {
            ((RefinableFragment) parentFragment).refreshFacets(filterFacets, sortFacets);
        }
    }

    @OnClick(R.id.refine_view_clear_btn)
    public void handleClearButtonClick() {
        Fragment parentFragment = getParentFragment();

        // Passes the same lists as apply, but to updateFacets instead of refreshFacets; what each
        // does is left to the parent.
        if (parentFragment instanceof RefinableFragment) {
            ((RefinableFragment) parentFragment).updateFacets(filterFacets, sortFacets);
        }
    }

    @OnClick(R.id.refine_view_sort_btn)
    public void handleSortTabClick() {
        // Disabling the selected tab stops it from being clicked again, and its white text marks
        // it as current, while the other tab is re-enabled in the branded colour.
        sortButton.setEnabled(false);
        sortButton.setTextColor(getResources().getColor(R.color.stateful_white));

        filterButton.setEnabled(true);
        filterButton.setTextColor(getResources().getColor(R.color.branded_refine_buttons_color));

        filterListView.setVisibility(View.GONE);
        sortListView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.refine_view_filter_btn)
    public void handleFilterTabClick() {
        // Mirrors handleSortTabClick with the two tabs and lists swapped.
        filterButton.setEnabled(false);
        filterButton.setTextColor(getResources().getColor(R.color.stateful_white));

        sortButton.setEnabled(true);
        sortButton.setTextColor(getResources().getColor(R.color.branded_refine_buttons_color));

        filterListView.setVisibility(View.VISIBLE);
        sortListView.setVisibility(View.GONE);
    }
}
