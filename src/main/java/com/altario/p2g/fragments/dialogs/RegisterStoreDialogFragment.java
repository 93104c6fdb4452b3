/*
 * Asks the user either to register a given store or to keep the currently selected one, with the
 * mode chosen by whether setStore supplied a store. onCreateDialog inflates the layout and
 * attaches this fragment as the listener for the two buttons and the close image. onResume fills
 * in the texts from the given store or from StoreManager's selected store, and takes the
 * navigation callback from the target fragment. onClick routes the clicks: with a store, the top
 * button selects it and reports onStoreConfirmed, and the bottom button reports onStoreCancelled.
 * Without a store, the top button reports onStoreCancelled and the bottom button only closes the
 * dialog.
 */
package com.altario.p2g.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Store;
import com.altario.logging.AnalyticsCallback;
import com.altario.logging.Logger;
import com.altario.p2g.business.StoreManager;

/**
 * Dialog to prompt the user to register a store or keep the current one
 */
public class RegisterStoreDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Null means the dialog is about the current store; setStore fills it and a confirm clears it
     * again.
     */
    private Store store;
    //Views
    private TextView storeNameHeader;
    private TextView storeNameView;
    private Button topButton;
    private Button bottomButton;
    private ImageView closeButton;

    /**
     * Assigned in onResume, so the click handlers rely on onResume having run before any button
     * can be pressed.
     */
    private StoreDialogNavigationCallback navigationCallback;

    /**
     * Creates the dialog
     * @param savedInstanceState The saved state of the fragment
     * @return The created dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setInverseBackgroundForced(Build.VERSION.SDK_INT < 11);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // No parent is passed; setView places the layout inside the dialog.
        View dialogView = inflater.inflate(R.layout.common_register_store_dialog, null);

        builder.setView(dialogView);

        //Init views
        storeNameHeader = (TextView)dialogView.findViewById(R.id.register_store_dialog_store_name_header);
        storeNameView = (TextView)dialogView.findViewById(R.id.register_store_dialog_store_name);
        topButton = (Button)dialogView.findViewById(R.id.register_store_dialog_button_top);
        bottomButton = (Button)dialogView.findViewById(R.id.register_store_dialog_button_bottom);
        closeButton = (ImageView)dialogView.findViewById(R.id.register_store_dialog_close_button);

        //Set listeners
        topButton.setOnClickListener(this);
        // All three views share this fragment as listener, and onClick tells them apart by
        // reference.
        bottomButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        String storeDisplayText;

        // Only in this mode are the button labels replaced; in current-store mode both buttons
        // keep the labels from the layout.
        if(store != null) {
            storeDisplayText = store.getName() + " " + store.getAddress();
            storeNameHeader.setText(getString(R.string.register_store_dialog_foundStore));
            storeNameView.setText(storeDisplayText);
            topButton.setText(R.string.register_store_dialog_foundStore_button_text);
            bottomButton.setText(R.string.register_store_dialog_changeFoundStore_button_text);
        }
        else {
            // In this mode StoreManager must have a selected store, because its name and address
            // are read without a null check.
            storeDisplayText = StoreManager.getInstance().getSelectedStore().getName() + " " + StoreManager.getInstance().getSelectedStore().getAddress();
            storeNameHeader.setText(getString(R.string.register_store_dialog_currentStore_info));
            storeNameView.setText(storeDisplayText);
        }

        // Checked on every resume; instanceof is false for a null target, so a fragment shown
        // without setTargetFragment throws here.
        if(!(getTargetFragment() instanceof StoreDialogNavigationCallback)) {
            throw new IllegalStateException("Make sure to use setTargetFragment with fragment that implements StoreDialogNavigationCallback");
        }
        else {
            navigationCallback = (StoreDialogNavigationCallback)getTargetFragment();
        }
    }

    @Override
    public void onClick(View view) {

        // The same button means different things in the two modes, so each branch first checks
        // whether a store was supplied.
        if(view == topButton) {
            // If the store is null, that means that we are changing the current store
            if(store == null) {
                navigationCallback.onStoreCancelled();
                dismiss();
            }
            else {
                // Otherwise, log this interaction
                Logger.getInstance().logAnalytics(new AnalyticsCallback() {

                    @Override
                    public String getQuestion() {
                        return "What action are you taking in storeDialog?";
                    }

                    @Override
                    public String getAnswer() {
                        return "Store Register";
                    }
                });

                // The selection is changed before the callback runs, so the target fragment
                // already sees the new store in onStoreConfirmed.
                StoreManager.getInstance().setSelectedStore(store);

                navigationCallback.onStoreConfirmed();

                dismiss();

                // Clearing the store after a confirm makes a later resume of this same instance
                // show current-store mode.
                store = null;
            }
        }
        else if(view == bottomButton) {
            //If the store is null, that means we don't want to change the current store
            if(store == null) {
                dismiss();
            }
            else {
                // Otherwise, log this interaction
                Logger.getInstance().logAnalytics(new AnalyticsCallback() {

                    @Override
                    public String getQuestion() {
                        return "What action are you taking in storeDialog?";
                    }

                    @Override
                    public String getAnswer() {
                        return "Store Select";
                    }
                });
                // Reports a cancel without changing StoreManager's selection.
                navigationCallback.onStoreCancelled();

                dismiss();
            }
        }
        else if(view == closeButton) {
            // The close image only dismisses; it triggers no callback and no logging.
            dismiss();
        }
    }

    /**
     * Sets the store member variable. Used when trying to register a store that is not the selected one.
     * @param store The store
     */
    public void setStore(Store store) {
        this.store = store;
    }

    /**
     * Must be implemented by the fragment passed to setTargetFragment; onResume enforces this.
     */
    public interface StoreDialogNavigationCallback {
        public void onStoreConfirmed();
        public void onStoreCancelled();
    }
}
