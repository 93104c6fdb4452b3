/*
 * Shows one reward as a benefits-and-balances card. The caller hands in a Reward through setReward
 * before the view is created. onCreateView then inflates the layout, looks up the child views and
 * fills them from that reward. The image and each text field are hidden when their value is blank.
 * The link button appears only when both a link and its label exist, and a tap passes the link to
 * ActivityUtil.viewUrl.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

public class RewardsFragment extends Fragment {

    private View rootView;
    private ImageView imageView;
    private TextView nameView, descriptionView, messageView, textStringView;
    private Button linkButton;
    /**
     * Set through setReward. It has to be assigned before onCreateView, or populateViews returns
     * early and leaves the inflated layout untouched.
     */
    Reward reward;

    public static RewardsFragment newInstance() {
        return new RewardsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.p2g_rewards_screen_benefits_balances_fragment, container,
                false);
        // findViews must run first because populateViews writes through the view fields it
        // assigns.
        findViews();
        populateViews();

        return rootView;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    private void findViews() {
        imageView = (ImageView) rootView.findViewById(R.id.rewards_screen_benefits_balances_image);
        nameView = (TextView) rootView.findViewById(R.id.rewards_screen_benefits_balances_name);
        descriptionView = (TextView) rootView.findViewById(R.id.rewards_screen_benefits_balances_description);
        messageView = (TextView) rootView.findViewById(R.id.rewards_screen_benefits_balances_message);
        textStringView = (TextView) rootView.findViewById(R.id.rewards_screen_benefits_balances_text_string);
        linkButton = (Button) rootView.findViewById(R.id.rewards_screen_benefits_balances_link);
    }

    private void populateViews() {
        if (reward == null) {
            // With no reward, every view keeps whatever the layout file gives it.
            return;
        }
        if (DataUtils.isBlank(reward.getImageUrl())) {
            imageView.setVisibility(View.GONE);
            // When the image is hidden, the name's padding is cleared as well.
            nameView.setPadding(0, 0, 0, 0);
        } else {
            // The same branded drawable is shown while the image loads and again if the load
            // fails.
            Picasso.with(getActivity()).load(reward.getImageUrl())
                    .placeholder(R.drawable.branded_image_coming_soon)
                    .error(R.drawable.branded_image_coming_soon).into(imageView);
        }
        if (DataUtils.isBlank(reward.getName())) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setText(reward.getName());
        }
        if (DataUtils.isBlank(reward.getCategory())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(reward.getCategory());
        }
        if (DataUtils.isBlank(reward.getMessage())) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(reward.getMessage());
        }
        if (DataUtils.isBlank(reward.getText())) {
            textStringView.setVisibility(View.GONE);
        } else {
            textStringView.setText(reward.getText());
        }
        // Both the link and its label are required. If either is blank, the button is hidden and
        // no click listener is attached.
        if (DataUtils.isBlank(reward.getProgramLink())
                || DataUtils.isBlank(reward.getLinkText())) {
            linkButton.setVisibility(View.GONE);
        } else {
            SpannableString content = new SpannableString(reward.getLinkText());
            linkButton.setText(content);
            linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reward field is read at click time, so calling setReward after the view
                    // exists changes where a tap goes without changing the button text.
                    ActivityUtil.viewUrl(getActivity(), reward.getProgramLink());
                }
            });
        }
    }
}
