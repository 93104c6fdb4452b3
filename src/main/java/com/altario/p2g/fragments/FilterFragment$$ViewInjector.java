/*
 * Binds a FilterFragment's views by id and wires its clicks. inject looks up six views from the
 * source, stores four of them in the target's fields and attaches click listeners to four, each
 * calling one handler on the target. reset clears the stored fields. Every lookup is required, so
 * a layout missing any of these ids makes inject fail with the quoted description naming the field
 * or method.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.AcmeCircular.R;

public class FilterFragment$$ViewInjector<T extends com.altario.p2g.fragments.FilterFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The sort button is both stored and clickable, so this one lookup serves both the field
        // cast and the listener below.
        view = (View) finder.findRequiredView(source, R.id.refine_view_sort_btn, "field 'sortButton' and method 'handleSortTabClick'");
        target.sortButton = (Button) finder.castView(
            view, R.id.refine_view_sort_btn, "field 'sortButton'");
        // DebouncingOnClickListener ignores clicks that arrive before the main thread has
        // re-enabled clicking after the previous one, so a quick double tap calls the handler
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
                    ) {
                target.handleSortTabClick();
            }
        });


        view = (View) finder.findRequiredView(source, R.id.refine_view_filter_btn, "field 'filterButton' and method 'handleFilterTabClick'");
        target.filterButton = (Button) finder.castView(
            view, R.id.refine_view_filter_btn, "field 'filterButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
                    ) {
                target.handleFilterTabClick();
            }
        });


        // The two list views are only stored, with no listener, since their clicks are not handled
        // through this injector.
        view = (View) finder.findRequiredView(source, R.id.refine_view_filter_list, "field 'filterListView'");
        target.filterListView = (ListView) finder.castView(
            view, R.id.refine_view_filter_list, "field 'filterListView'");


        view = (View) finder.findRequiredView(source, R.id.refine_view_sort_list, "field 'sortListView'");
        target.sortListView = (ListView) finder.castView(
            view, R.id.refine_view_sort_list, "field 'sortListView'");


        // The apply and clear buttons get a click listener but no field, so reset has nothing of
        // theirs to clear.
        view = (View) finder.findRequiredView(source, R.id.refine_view_apply_btn, "method 'handleApplyButtonClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
                    ) {
                target.handleApplyButtonClick();
            }
        });


        view = (View) finder.findRequiredView(source, R.id.refine_view_clear_btn, "method 'handleClearButtonClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
                    ) {
                target.handleClearButtonClick();
            }
        });

    }
    /**
     * Nulls the four view fields so the fragment keeps no references to views after its view is
     * destroyed; the click listeners stay on the views themselves.
     */
    @Override public void reset(T target) {
        target.sortButton = null;
        target.filterButton = null;
        target.filterListView = null;
        target.sortListView = null;
    }
}
