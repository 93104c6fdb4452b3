/*
 * Shows a reward's points program in one of two layouts, picked by the reward's program type. Type
 * 1 lists the reward's details, then one amount row and one expiration row per point value,
 * followed by their total. Type 2 shows a fixed informational screen built only from string
 * resources. setReward must be called before the view is created. onCreateView then inflates the
 * chosen layout and runs the matching find-then-populate pair. The points screen's link opens
 * program details for this reward, while the zero-points link opens a generic details screen.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;
import com.squareup.picasso.Picasso;

public class RewardsPointsFragment extends Fragment {

    private View rootView;
    private ImageView imageView;
    private TextView nameView, descriptionView, messageView, textStringView, infoTextView, totalAmountView;
    private Button programLinkButton, pointsLinkButton;
    Reward reward;
    /**
     * Running sum of the amounts shown. It is reset before each fill, so building the view again
     * does not add onto an earlier total.
     */
    private double totalPoints;

    private LinearLayout amountLayout, expirationLayout;

    public static RewardsPointsFragment newInstance(boolean fromShoppingList) {
        RewardsPointsFragment fragment = new RewardsPointsFragment();
        Bundle bundle = new Bundle();
        // The flag is stored in the fragment arguments under the key fromShoppingList, so it is
        // kept when the fragment is recreated.
        bundle.putBoolean("fromShoppingList", fromShoppingList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The reward's type is read here, so reward must already be set. Only types 1 and 2
        // inflate a layout and bind views.
        if (reward.getProgramType() == 1) {
            rootView = inflater.inflate(
                    R.layout.p2g_rewards_screen_points_fragment, container,
                    false);
            // Each bind pair looks up its views before filling them, because the populate methods
            // write through the fields the find methods assign.
            bindPointsScreen();
        } else if (reward.getProgramType() == 2) {
            rootView = inflater.inflate(
                    R.layout.p2g_rewards_zero_points_fragment, container,
                    false);
            bindZeroPointsScreen();
        }

        return rootView;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    private void bindPointsScreen() {
        findPointsViews();
        populatePointsScreen();
    }

    private void bindZeroPointsScreen() {
        findZeroPointsViews();
        populateZeroPointsScreen();
    }

    private void findPointsViews() {
        imageView = (ImageView) rootView.findViewById(R.id.rewards_screen_points_image);
        nameView = (TextView) rootView.findViewById(R.id.rewards_screen_points_name);
        descriptionView = (TextView) rootView.findViewById(R.id.rewards_screen_points_description);
        messageView = (TextView) rootView.findViewById(R.id.rewards_screen_points_message);
        textStringView = (TextView) rootView.findViewById(R.id.rewards_screen_points_text_string);
        pointsLinkButton = (Button) rootView.findViewById(R.id.rewards_screen_points_link);
        totalAmountView = (TextView) rootView.findViewById(R.id.rewards_screen_points_total_amount);

        amountLayout = (LinearLayout) rootView.findViewById(R.id.rewards_screen_points_amount);
        expirationLayout = (LinearLayout) rootView.findViewById(R.id.rewards_screen_points_expiration);
    }

    private void findZeroPointsViews() {
        programLinkButton = (Button) rootView.findViewById(R.id.rewards_zero_points_program_link);
        infoTextView = (TextView) rootView.findViewById(R.id.rewards_zero_points_informational_text);
    }

    private void populatePointsScreen() {
        if (DataUtils.isBlank(reward.getImageUrl())) {
            imageView.setVisibility(View.GONE);
            // With no image, both the name and the description lose their padding. The plain
            // rewards card clears only the name's padding.
            nameView.setPadding(0, 0, 0, 0);
            descriptionView.setPadding(0, 0, 0, 0);
        } else {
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

        if (DataUtils.isBlank(reward.getProgramLink())
                || DataUtils.isBlank(reward.getLinkText())) {
            pointsLinkButton.setVisibility(View.GONE);
        } else {
            pointsLinkButton.setText((reward.getLinkText()));
            pointsLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Where the plain rewards card opens the link URL directly, this passes the
                    // whole reward to ActivityUtil.openRewardProgramDetails.
                    ActivityUtil.openRewardProgramDetails(getActivity(), reward);
                }
            });
        }

        // One amount row and one expiration row per point value; the amounts add up to the total
        totalPoints = 0;
        // Example: point values of 150 and 50 add two amount rows and two expiration rows, leave
        // totalPoints at 200, and show 200 formatted through DisplayUtils.formatPoints.
        for(int i = 0; i < reward.getPoints().size(); i++){
            TextView amountView = new TextView(getActivity());
            // List elements are cast to PointValue, so the points list must hold only PointValue
            // objects.
            amountView.setText(DisplayUtils.formatPoints(((PointValue) reward.getPoints().get(i)).getAmount()));
            amountView.setTextSize(13);
            // Amounts are right-aligned at 13 sp in black. The expiration rows use the same size
            // and colour, but keep default alignment.
            amountView.setGravity(Gravity.RIGHT);
            amountView.setTextColor(getResources().getColor(R.color.black));
            amountLayout.addView(amountView);

            TextView expirationView = new TextView(getActivity());
            // The expiration date is formatted as two-digit month, day and year in the pattern
            // MM/dd/yy. It is inserted into the expire text resource through String.format, so
            // that resource needs a string placeholder for it.
            expirationView.setText(String.format(getString(R.string.rewardsScreen_Points_expire_text), DateFormatUtils.formatDateInTimeZone(((PointValue) reward.getPoints().get(i)).getExpirationDate(), "MM/dd/yy", null)));
            expirationView.setTextSize(13);
            expirationView.setTextColor(getResources().getColor(R.color.black));
            expirationLayout.addView(expirationView);

            totalPoints += ((PointValue) reward.getPoints().get(i)).getAmount();
        }

        // When the list is empty, the loop adds no rows and the total shows the formatted value of
        // zero.
        totalAmountView.setText(DisplayUtils.formatPoints(totalPoints));
    }

    private void populateZeroPointsScreen() {
        // The resource text is turned into a plain string and parsed as HTML, so markup written in
        // the resource string shows as styled text on the button.
        programLinkButton.setText(Html.fromHtml(getResources().getText(R.string.rewardsInfoScreen_link_text).toString()));
        programLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zero-points link passes only the activity, not the reward, so every type 2
                // reward opens the same details screen.
                ActivityUtil.openZeroPointsDetails(getActivity());
            }
        });
        // The info text goes through the same string-then-HTML path as the link label above.
        infoTextView.setText(Html.fromHtml(getResources().getText(R.string.rewardsInfoScreen_info_text).toString()));
    }
}
