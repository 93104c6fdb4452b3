/*
 * Opens the circular landing screen straight at one circular or one category, depending on which
 * factory built it. The id travels in the fragment arguments and is read in onCreate. It is
 * matched once the inherited flow reaches onCircularsRetrieved or loadCategories, and a match is
 * handed to the callback as if the user had tapped it. Store lookups use the proximity store id.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.util.DataUtils;

public class NotificationCircularLandingFragment extends CircularLandingFragment {

    private long categoryId;
    private String circularId;

    /**
     * Only circularId goes into the arguments, so categoryId falls back to -1 in onCreate and the
     * category jump is skipped.
     */
    public static NotificationCircularLandingFragment showErrorDialog(String circularId) {


        NotificationCircularLandingFragment f = new NotificationCircularLandingFragment();

        Bundle args = new Bundle();
        args.putString("circularId", circularId);
        f.setArguments(args);


        return f;
    }

    /**
     * Only categoryId is stored, so circularId defaults to "" and the circular jump is skipped.
     */
    public static NotificationCircularLandingFragment newInstanceForCategory(long categoryID) {


        NotificationCircularLandingFragment f = new NotificationCircularLandingFragment();

        Bundle args = new Bundle();
        args.putLong("categoryId", categoryID);
        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // -1 marks "no category"; without any arguments, both fields keep their Java defaults
            // of 0 and null.
            categoryId = getArguments().getLong("categoryId", -1);
            circularId = getArguments().getString("circularId", "");
        }
    }

    @Override
    protected String getStoreId() {
        return DataUtils.getProximityStoreId();
    }

    @Override
    public void onCircularsRetrieved() {
        // The inherited handling runs first, and the notification jump happens only after it.
        super.onCircularsRetrieved();

        // check if user stepped from notification with specific circular id, display it right away
        if (!TextUtils.isEmpty(circularId)) {

            // find circular with selected title

            for (Circular circular : SpecialsListManager.getInstance().getCirculars()) {

                // Compares by id and stops at the first hit, so at most one circular opens; with
                // no match the landing list just stays.
                if (circular.getId().equals(circularId)) {

                    // found and displayed item
                    callback.onCircularClicked(circular, getStoreId());
                    break;
                }
            }
        }
    }

    @Override
    protected void loadCategories() {
        super.loadCategories();

        // check if user stepped from notification with specific category, display it right away

        if (categoryId != -1) {

            // Scans the inherited categories after the inherited load has run, and the first
            // category with an equal id is opened.
            for (Category category : categories) {

                if (category.getCategoryId() == categoryId) {

                    // found and displayed item
                    callback.onCategoryClicked(category);
                    break;
                }
            }
        }
    }
}
