/*
 * Shows the user's saved lists by loading them through ListsManager each time the screen resumes
 * and hearing the result as a broadcast. onResume registers the two receivers in onItemsRetrieved
 * before it shows progress and starts the load, so the reply always finds a listener. The success
 * receiver passes ListsManager's lists to showLists, which keeps them in the lists field and
 * builds the adapter from them. The failure receiver opens a dialog whose retry repeats the same
 * load. A tap maps its row position back into that same field to pick the list to open.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.MyList;
import com.altario.logging.Logger;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ListsManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.gui.adapters.MyListsArrayAdapter;
import com.altario.util.ActivityUtil;

import java.util.ArrayList;

/**
 * The user's saved shopping lists. Choosing one lists its products in ProductListing.
 */
public class Lists extends S2GSlideMainActivity implements AdapterView.OnItemClickListener {

    /**
     * Set on every showLists call; the adapter is built from this same list, so the row position
     * that onItemClick receives indexes the tapped list.
     */
    private ArrayList<MyList> lists;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.title_bar_title_text)).setText(getString(R.string.panelView_myLists_text));

        // listView and placeholderText are fields inherited from S2GSlideMainActivity; showLists
        // switches between them through showPlaceholder.
        listView = (ListView) findViewById(R.id.my_lists_list);
        listView.setOnItemClickListener(this);
        placeholderText = (TextView) findViewById(R.id.my_lists_no_content_label);
    }

    @Override
    public void onResume() {
        super.onResume();
        onItemsRetrieved();
        // Loaded once the receivers are in place, and again on each return to the screen.
        ActivityUtil.showProgressDialog(this);
        // The reply comes back as a LISTS_LOADED or LISTS_FAILED broadcast, and each path ends the
        // progress dialog.
        ListsManager.getInstance().loadLists();

        // Logged on every resume, including each return from ProductListing.
        Logger.getInstance().logPageView("/mcom/MyLists/");

        // After a re-authorization the queued request is sent again; show progress meanwhile.
        if (ServicesApiEntryManager.getInstance().isAuthenticated()) {
            ActivityUtil.showProgressDialog(this);
            // Clearing the flag limits this extra progress dialog to the one resume that follows
            // the re-authorization.
            ServicesApiEntryManager.getInstance().setAuthenticated(false);
        }
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.s2g_my_lists;
    }

    /**
     * Registers the receivers of the lists request; S2GSlideMainActivity unregisters them on pause.
     */
    @Override
    protected void onItemsRetrieved() {
        // Each receiver is built only once and kept in its inherited field, so later resumes
        // register the same instance again rather than a new one.
        if (listReceiver == null) {
            listReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Takes the lists from ListsManager, not from the intent; the broadcast only
                    // signals that they are ready.
                    showLists(ListsManager.getInstance().getLists());
                }
            };
        }
        if (errorReceiver == null) {
            errorReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The extra may be missing or carry no message; showError then falls back to
                    // the connection error text.
                    showError((ErrorMessage) intent.getSerializableExtra("Error Message"));
                }
            };
        }
        registerReceiver(listReceiver, new IntentFilter(BusinessConstants.LISTS_LOADED));
        registerReceiver(errorReceiver, new IntentFilter(BusinessConstants.LISTS_FAILED));
    }

    /**
     * No lists shows the placeholder instead of the list.
     */
    final void showLists(ArrayList<MyList> newLists) {
        // Ends the progress shown by onResume or by the retry button.
        ActivityUtil.dismissDialog(this);
        lists = newLists;
        // Null and an empty list are treated alike.
        if (lists == null || lists.isEmpty()) {
            showPlaceholder(listView, true);
        } else {
            listView.setAdapter(new MyListsArrayAdapter(this, R.layout.s2g_my_lists_row, lists));
            showPlaceholder(listView, false);
        }
    }

    final void showError(ErrorMessage error) {
        ActivityUtil.dismissDialog(this);
        // For example, a null error, or one whose message is null, shows the connection error
        // string.
        String message = error != null && error.getMessage() != null ? error.getMessage() : getString(R.string.message_connectionError);
        // Not cancelable, so the back key cannot close it; the user has to pick retry or cancel.
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityUtil.showProgressDialog(Lists.this);
                        // A retry goes back through the same receivers, so success or a new
                        // failure ends this progress.
                        ListsManager.getInstance().loadLists();
                    }
                })
                .setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Opens the chosen list's products, read from the list's "self" link.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap can only come from a row of the adapter built from this list, so the position is
        // in range.
        MyList list = lists.get(position);

        // The category carries only the list's name and is stored as CategoryManager's selected
        // category.
        Category category = new Category();
        category.setName(list.getListName());
        CategoryManager.getInstance().setSelectedCategory(category);

        Bundle bundle = new Bundle();
        // The extras give ProductListing the list's "self" link under "Url", the marker "MyLists"
        // under "ActivityContent", and the list's name.
        bundle.putString("Url", list.getItems().get("self"));
        bundle.putString("ActivityContent", "MyLists");
        bundle.putString("MyListName", list.getListName());
        ActivityUtil.launchActivityWithBundleTransition(this, ProductListing.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
