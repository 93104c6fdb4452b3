package com.altario.p2g.gui.misc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.EmailCampaign;
import com.altario.util.DataUtils;
import com.altario.util.TintUtils;

/**
 * An email campaign opt-in view that can be added to any layout
 */
public class EmailCampaignView extends LinearLayout
{
	/**
	 * Provides callback methods when various email campaign events have occurred
	 */
	public interface EmailCampaignDelegate
	{
		/**
		 * The campaign selection has changed
		 * @param userWantsEmails Indicates if the campaign checkbox is checked
		 */
		void onCampaignChecked(EmailCampaign campaign, boolean userWantsEmails);

		/**
		 * The details button has been clicked
		 * @param view The view whose details button was clicked
		 */
		void onDetailsClicked(EmailCampaignView view, EmailCampaign campaign);
	}

	@InjectView(R.id.registration_email_campaign_checkbox)
	CheckBox campaignCheckBox;

	@InjectView(R.id.registration_email_campaign_details_button)
	Button campaignDetailsButton;

	public EmailCampaignView(final Context context) {
		super(context);

		setupLayout();
	}

	public EmailCampaignView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);

		setupLayout();
	}

	/**
	 * Inflates the opt-in layout into this view and injects both fields. It runs from every
	 * constructor, and bind() depends on both injected views.
	 */
	private void setupLayout()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.common_registration_email_campaign, this, true);
		ButterKnife.inject(this);

		float dp = getResources().getDisplayMetrics().density;
		// Margin in pixels is the layout left margin plus 14dp minus half the icon size, with the
		// half truncated. For example, a 16px margin at density 2 with a 24px icon gives 16 + 28 -
		// 12 = 32.
		int leftMargin = (int)(getResources().getDimension(R.dimen.register_layout_marginLeft) + 14f * dp - (int)(getResources().getDimension(R.dimen.register_info_icon_size) / 2f));

		//right margin derived from the layout's left margin and half the info icon size
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(campaignDetailsButton.getLayoutParams());
		params.setMargins(0, 0, leftMargin, 0);

		LinearLayout.LayoutParams layoutParams = new LayoutParams(params);
		campaignDetailsButton.setLayoutParams(layoutParams);
	}

	/**
	 * Fills the view from the campaign. A null delegate is allowed, and clicks are then ignored.
	 */
	public void bind(final EmailCampaign campaign, final EmailCampaignDelegate delegate)
	{
		ColorStateList csl = getResources().getColorStateList(R.color.checkmark_statelist);
		// Only the left compound drawable is tinted and put back; any other compound drawables on
		// the checkbox are cleared.
		Drawable checkmark = campaignCheckBox.getCompoundDrawables()[0];
		Drawable tintedCheckmark = TintUtils.tintWithStateList(checkmark, csl, PorterDuff.Mode.SRC_IN);
		campaignCheckBox.setCompoundDrawablesWithIntrinsicBounds(tintedCheckmark, null, null, null);

		campaignCheckBox.setText(campaign.getDisplayName());
		campaignCheckBox.setTag(campaign.getDisplayName());
		// The checked state is set before this bind's listener is attached, so binding does not
		// call the new delegate. A listener left from an earlier bind still receives this change.
		campaignCheckBox.setChecked(campaign.isOptedIn());

		campaignCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(final CompoundButton compoundButton, final boolean b)
			{
				if (delegate != null)
				{
					delegate.onCampaignChecked(campaign, b);
				}
			}
		});

		ColorStateList infoIconList = getResources().getColorStateList(R.color.info_button_statelist);
		// The info icon is taken from the button background and set again as a left compound
		// drawable; the background itself is left in place.
		Drawable infoDrawable = campaignDetailsButton.getBackground();

		Drawable tinted = TintUtils.tintWithStateList(infoDrawable, infoIconList, PorterDuff.Mode.SRC_IN);
		campaignDetailsButton.setCompoundDrawablesWithIntrinsicBounds(tinted, null, null, null);
		campaignDetailsButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (delegate != null)
				{
					delegate.onDetailsClicked(EmailCampaignView.this, campaign);
				}
			}
		});

		// The details button is hidden when the campaign has no description. Nothing here makes it
		// visible again, so a view bound a second time keeps it hidden.
		if (DataUtils.isBlank(campaign.getDescription()))
		{
			campaignDetailsButton.setVisibility(GONE);
		}
	}
}
