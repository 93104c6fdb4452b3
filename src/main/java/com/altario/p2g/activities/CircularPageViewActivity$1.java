package com.altario.p2g.activities;

import android.content.Intent;
import android.widget.Toast;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.fragments.CircularLandingFragment;
import com.altario.p2g.fragments.CircularPagesBrowseFragment;
import com.altario.util.FragmentUtil;

import java.util.List;

/**
 * Completion handler for the circular fetch started by KEY_PRESELECTED_CIRCULAR_ID. It opens the
 * matching circular at the requested page.
 */
class CircularPageViewActivity$1 implements WSCompletionHandler {

    @Override
    public void onComplete(Object wsResult, ErrorMessage errorMessage) {

        List<Circular> currentCirculars = (List<Circular>)wsResult;
        boolean isCircularIdPresent = false;
        if (currentCirculars != null && errorMessage == null) {

            for (Circular circular : currentCirculars) {
                // The id matches by title or by image URL, ignoring case, and the first match
                // wins. Title and image URL must be non-null.
                if (circular.getId().equalsIgnoreCase(circularId) || circular.getName().equalsIgnoreCase(circularId)) {
                    SpecialsListManager.getInstance().setCircular(circular);
                    SpecialsListManager.getInstance().clearSelection();
                    FragmentUtil.commitFragment(activity.getSupportFragmentManager(), CircularPagesBrowseFragment.newInstance(storeId, pageNumber), R.id.circular_page_view_main_container, null, true, false);
                    isCircularIdPresent = true;
                    break;
                }
            }
        }
        // On a service error the activity restarts itself without extras, so the plain landing
        // fragment appears. With no error but no match, including a null list, a toast shows and
        // the landing fragment is committed.
        if(errorMessage != null)
        {
            activity.startActivity(new Intent(activity, CircularPageViewActivity.class));
            activity.finish();
        }
        else if(!isCircularIdPresent)
        {
            Toast.makeText(activity, R.string.circularPageView_pagesError_message, Toast.LENGTH_LONG).show();
            FragmentUtil.commitFragment(activity.getSupportFragmentManager(), new CircularLandingFragment(), R.id.circular_page_view_main_container, CircularLandingFragment.class.getName(), false, false);
        }
    }

    CircularPageViewActivity$1(CircularPageViewActivity activity, String circularId, String storeId, int pageNumber) {
                super();
        this.activity = activity;
        this.circularId = circularId;
        this.storeId = storeId;
        this.pageNumber = pageNumber;
    }

    final String circularId;
    final CircularPageViewActivity activity;
    final int pageNumber;
    final String storeId;

}
