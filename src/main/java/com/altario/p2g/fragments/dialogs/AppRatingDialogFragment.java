/*
 * Shows a three-button prompt built from a custom layout and records which button the user chose.
 * onCreateDialog inflates the layout and registers the fragment itself as the click listener for
 * all three buttons. onClick then compares the clicked view against the stored button fields to
 * pick a branch, writes a flag into the private "RATE_APP" preferences file and logs a question
 * and answer pair for analytics. After every branch it applies the preference edits and dismisses
 * the dialog. onResume logs a page view and an event map each time the fragment resumes.
 */
package com.altario.p2g.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.altario.AcmeCircular.R;
import com.altario.access.webservice.WebServiceManager;
import com.altario.logging.AnalyticsCallback;
import com.altario.logging.AnalyticsEventMapCallback;
import com.altario.logging.Logger;
import com.altario.util.BrowserUtils;

/**
 * Dialog that asks the user to rate the app
 */
public class AppRatingDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Assigned in onCreateDialog and compared by reference in onClick to tell the three buttons
     * apart; they stay null until the dialog has been created.
     */
    private Button rateButton;
    private Button rateLaterButton;
    private Button noRateButton;

    /**
     * Creates a new instance of the dialog
     * @return The new dialog instance
     */
    public static AppRatingDialogFragment newInstance() {
        return new AppRatingDialogFragment();
    }

    /**
     * Creates the dialog
     *
     * @param savedInstanceState The saved state of the fragment
     * @return The created dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // An inverse background is forced only on API levels below 11.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setInverseBackgroundForced(Build.VERSION.SDK_INT < 11);

        // No parent is passed, so the inflated layout is attached to nothing here; setView places
        // it inside the dialog.
        View dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.common_rate_app_dialog, null);

        builder.setView(dialogView);

        rateButton = (Button)dialogView.findViewById(R.id.rate);
        rateLaterButton = (Button)dialogView.findViewById(R.id.rate_later);
        noRateButton = (Button)dialogView.findViewById(R.id.no_rate);

        // All three buttons share this fragment as their listener, which is why onClick branches
        // on view identity and not on separate handlers.
        rateButton.setOnClickListener(this);
        rateLaterButton.setOnClickListener(this);
        noRateButton.setOnClickListener(this);

        return builder.create();
    }


    /**
     * Logs the page view and its event map.
     */
    @Override
    public void onResume() {

        // Runs on every resume, so returning to this fragment logs the page view and event map
        // again.
        Logger.getInstance().logPageView("/planning/ratemyapp/");

        Logger.getInstance().logEventMap(new AnalyticsEventMapCallback() {


            public String getLabel() {
                return null;
            }

        });

        super.onResume();
    }

    /**
     * Decides what action to perform based on the button clicked
     * @param view The button's view
     */
    @Override
    public void onClick(View view) {

        // Rate, Remind Later, NO
        SharedPreferences preferences = getActivity().getSharedPreferences("RATE_APP", Context.MODE_PRIVATE);
        // One editor collects whichever flag the chosen branch sets; nothing reaches the
        // preferences file until apply() near the end of this method.
        SharedPreferences.Editor editPreferences = preferences.edit();

        if (view == rateButton) {
            // The store page is only attempted when the network is available; otherwise the error
            // dialog is shown and no flag is written.
            if (WebServiceManager.isNetworkAvailable()) {
                try {
                    BrowserUtils.openStorePage(getActivity(), getActivity().getPackageName());
                    // Reached only if openStorePage returns without an ActivityNotFoundException;
                    // when it throws, the stack trace is printed, no flag is set, and the "Rate"
                    // analytics event below is still logged because it sits outside the try block.
                    editPreferences.putBoolean("PREF_NO_RATING", true);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                // Log this interaction
                Logger.getInstance().logAnalytics(new AnalyticsCallback() {


                    public String getQuestion() {
                        return "Do you want to rate this app?";
                    }


                    public String getAnswer() {
                        return "Rate";
                    }
                });


            } else {
                // This branch puts nothing into the editor, but apply() and dismiss() below still
                // run, so the rating dialog closes while the error dialog stays on screen.
                showErrorDialog(getString(R.string.rate_app_message_connectionError));
            }

        } else if (view == rateLaterButton) {
            // Remind-later uses its own key, separate from the key shared by the rate and decline
            // branches.
            editPreferences.putBoolean("PREF_REMIND_LATER", true);

            // Log this interaction
            Logger.getInstance().logAnalytics(new AnalyticsCallback() {


                public String getQuestion() {
                    return "Do you want to rate this app?";
                }


                public String getAnswer() {
                    return "Remind Later";
                }
            });
        } else if (view == noRateButton) {
            // Same key as the successful rate path, so declining and rating leave the same stored
            // flag.
            editPreferences.putBoolean("PREF_NO_RATING", true);

            // Log this interaction
            Logger.getInstance().logAnalytics(new AnalyticsCallback() {


                public String getQuestion() {
                    return "Do you want to rate this app?";
                }


                public String getAnswer() {
                    return "No Rating";
                }
            });
        }

        // Runs for every click, including the error branch where the editor holds no changes;
        // apply() writes asynchronously.
        editPreferences.apply();

        // The dialog closes whichever branch ran, even when no button field matched the view.
        dismiss();
    }

    /**
     * Displays an error dialog with the given message
     * @param message The message the dialog should display
     */
    private void showErrorDialog(String message) {
        // Not cancelable, so it can only be closed with the OK button, whose handler calls this
        // fragment's dismiss().
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();

    }
}
