/*
 * Shows the user's receipts below the refine bar provided by RefinableFragment. The
 * ReceiptsManager singleton holds the receipts, the filter and sort facets, and the selected
 * index. onCreateView inflates the list into the parent's content stub, binds its views and passes
 * the current facets to showFilters, which starts a fetch. Results come back through the
 * ReceiptsDelegate callbacks and are shown in a ListView with an empty-state text. Tapping a row
 * stores its position in the manager and opens the details screen.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.Receipt;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.ReceiptDetailsActivity;
import com.altario.p2g.business.ReceiptsManager;
import com.altario.p2g.business.callbacks.ReceiptsDelegate;
import com.altario.p2g.gui.adapters.ReceiptAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.logging.tune.TuneLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReceiptsListFragment extends RefinableFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ReceiptsDelegate {

    @InjectView(R.id.receipts_list_view) @Optional ListView receiptsListView;
    @InjectView(R.id.emptyElement) @Optional TextView receiptsEmptyTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The stub has to be inflated before ButterKnife.inject, because the list and empty text
        // only exist once the stub's layout is in place.
        mContentStub.setLayoutResource(R.layout.p2g_receipts_list_fragment_layout);
        mContentStub.inflate();

        ButterKnife.inject(this, view);
        // This must be set before showFilters, which copies the flag into the filter panel's
        // arguments and uses it to show only the first selected filter facet.
        setMultipleFilterDisabled(true);
        showFilters(ReceiptsManager.getInstance().getFilterFacets(), ReceiptsManager.getInstance().getSortFacets());
        // On restore, the receipts the manager already holds are shown at once, while the fetch
        // started by showFilters is still running.
        if (savedInstanceState != null) {
            showReceipts(ReceiptsManager.getInstance().getReceipts());
        }
        receiptsListView.setEmptyView(receiptsEmptyTextView);
        receiptsListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        logScreenView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The details activity reads the chosen receipt from the manager's selected index, so the
        // index is stored before the launch.
        ReceiptsManager.getInstance().setSelectedIndex(position);
        ActivityUtil.launchActivity(getActivity(), ReceiptDetailsActivity.class, false);
    }

    @Override
    protected void fetchReceipts() {
        // The progress dialog is dismissed in both onReceiptsRetrieved and onReceiptsFailed.
        ActivityUtil.showProgressDialog(getActivity());
        // Passing the fragment as the delegate routes the result to onReceiptsRetrieved or
        // onReceiptsFailed.
        ReceiptsManager.getInstance().fetchReceipts(ReceiptsListFragment.this, "application/vnd.altario.receipts+json");
    }

    @Override
    protected void applyFacets(ArrayList<Facet> facets) {
        ReceiptsManager.getInstance().setFilterFacets(facets);
    }

    @Override
    protected void applySortFacets(ArrayList<Facet> sortFacets) {
        ReceiptsManager.getInstance().setSortFacets(sortFacets);
    }

    @Override
    protected void resetFilters() {
        ReceiptsManager.getInstance().initFacets();
    }

    @Override
    protected int getAdType() {
        return 14;
    }

    @Override
    public void onReceiptsRetrieved(List<Receipt> receiptsList) {
        // Unlike onReceiptsFailed, this method has no isAdded check; showReceipts returns early if
        // the activity is gone or the list is not bound.
        ActivityUtil.dismissDialog(getActivity());
        showReceipts(receiptsList);
    }

    @Override
    public void onReceiptsFailed() {
        // A detached fragment has no activity to host the dialog and no resources for getString,
        // so the failure is dropped.
        if (!isAdded()) {
            return;
        }
        ActivityUtil.dismissDialog(getActivity());
        showErrorDialog(getString(R.string.message_connectionError));
    }

    /**
     * Retry repeats the same progress dialog and fetch as fetchReceipts. Cancel only closes the
     * dialog, which cannot be dismissed any other way, and leaves the list as it was.
     */
    public void showErrorDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityUtil.showProgressDialog(getActivity());
                        ReceiptsManager.getInstance().fetchReceipts(ReceiptsListFragment.this, "application/vnd.altario.receipts+json");
                    }
                })
                .setNegativeButton(R.string.alert_cancel, null)
                .setMessage(message)
                .setCancelable(false).create();
        dialog.show();
    }

    private void showReceipts(List<Receipt> receiptsList) {
        if (receiptsListView == null || getActivity() == null) {
            return;
        }
        // A new adapter is built for every result instead of updating the existing one.
        ReceiptAdapter adapter = new ReceiptAdapter(getActivity(), R.layout.p2g_receipt_row, receiptsList);
        receiptsListView.setAdapter(adapter);
    }

    private void logScreenView() {
        Logger.getInstance().logPageView("/planning/receipts/");
        // The anonymous HashMap subclass fills itself in its instance initializer, with the same
        // screen path that is logged as the page view.
        Logger.getInstance().logEventMap(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", "/planning/receipts/");
            put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        }});
        TuneLogger.trackContentView("Receipt Listing", new String[0]);
    }

}
