/*
 * Shows the user's reward points, or a zero-points screen, after loading shopping list data
 * through ShoppingListManager. onResume sends the request when the retailer feature flag is set.
 * The success callback, or a failure when an earlier retrieval date is stored, inflates one of two
 * layouts into the same ViewStub, depending on whether the rewards map has a points section. The
 * points layout takes the first reward of that section, logs a page view by its type, then binds
 * and fills its views. A failure with no stored retrieval date shows an alert that clears sign-in
 * and finishes the activity.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.callbacks.ShoppingListDelegate;
import com.altario.p2g.business.callbacks.ShoppingListUpdateDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

/**
 * Activity for displaying Points to the user. This shows either the rewards
 * points section or the "signed in but no points" screen.
 */
public class RewardsPointsActivity extends P2GSlideMainActivity implements
		ShoppingListDelegate, ShoppingListUpdateDelegate {

	private TextView pointsName;
	private TextView pointsDescription;
	private TextView pointsMessage;
	private TextView pointsText;
	private TextView totalAmountText;
	private Button pointsLinkButton;
	private Button zeroPointsLinkButton;
	private LinearLayout amountLayout;
	private LinearLayout expirationLayout;
	private TextView zeroPointsInfoText;
	/**
	 * Set when a request is sent; onResume checks it so that no second request is started while
	 * this one is marked in progress.
	 */
	private boolean retrievingList;
	private ImageView pointsImage;
	/**
	 * First reward of the points section; populatePoints and both link buttons read it.
	 */
	Reward reward;
	/**
	 * Running sum of the point amounts, built up in populatePoints.
	 */
	private double totalPoints;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText();
		
		adSlot = 3;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isFinishing()) {
			Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD,"<Name>"+RewardsPointsActivity.class.getSimpleName()+"</Name>");
			
		}
		if (!retrievingList) {
			requestShoppingList();
		}
        // The signed-in flag is cleared on each resume, after any request has been started.
        if (SignInManager.getInstance().isSignedIn()) {
            SignInManager.getInstance().setSignedIn(false);
        }
	}

	@Override
	protected int getContentLayoutResId() {
		return 0;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The superclass result is returned for every key; only a long press of Menu is
		// additionally consumed here.
		boolean wasHandled = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (event.isLongPress()) {
				return true;
			}

			return wasHandled;

		}
		return wasHandled;
	}

	@Override
	public String getMessage() {
		return getString(R.string.signInAlert_rewards_withStore);
	}

	private void showPointsLayout() {

		// A ViewStub replaces itself with the layout it inflates, so the points and zero-points
		// layouts fill this same slot.
		ViewStub stub = (ViewStub) findViewById(R.id.stub);
		stub.setLayoutResource(R.layout.p2g_rewards_screen_points);
		stub.inflate();

		// The points section maps to a list whose first element is taken as the reward; both
		// callers reach this only after checking that the section key is present.
		reward = (Reward) ((List) ShoppingListManager.getInstance().getRewardsBySection()
				.get(getString(R.string.points_category_name))).get(0);
		if(reward != null){
			// Reward types 0, 1 and 3 each log their own page view and event; other types log
			// nothing.
			switch (reward.getType()) {
			case 0:
				Logger.getInstance().logPageView("/BalancesPage");
				Logger.getInstance().logEventMap(new HashMap<String , String >(){
				{ put("BalancesPage", "View"); }});
				
				break;
			case 1:

				Logger.getInstance().logPageView("/planning/yourpoints/");
				Logger.getInstance().logEventMap(new HashMap<String , String >(){
				{ put("YourPoints", "View"); }});
				break;
				
			case 3:
				Logger.getInstance().logPageView("/BenefitsPage");
				Logger.getInstance().logEventMap(new HashMap<String , String >(){
				{ put("BenefitsPage", "View"); }});
				break;

			default:
				break;
			}
		}


		bindPointsViews();
		populatePoints();
		loadAd(3,
				R.id.rewards_screen_points_ad_linear_layout);
	}

	private void showZeroPointsLayout() {
		Logger.getInstance().logPageView("/planning/yourpoints/zero");

		ViewStub stub = (ViewStub) findViewById(R.id.stub);
		stub.setLayoutResource(R.layout.p2g_rewards_zero_points);
		stub.inflate();

		bindZeroPointsViews();
		setupZeroPointsLinks();		
		loadAd(3,
				R.id.rewards_screen_points_ad_linear_layout);
	}

	private void setTitleText() {
		((TextView) findViewById(R.id.title_bar_title_text))
				.setText(Html.fromHtml(getResources().getText(R.string.shoppingList_yourPointsSection).toString()));
	}

	private void bindPointsViews() {
		pointsImage = (ImageView) findViewById(R.id.rewards_screen_points_image);
		pointsName = (TextView) findViewById(R.id.rewards_screen_points_name);
		pointsDescription = (TextView) findViewById(R.id.rewards_screen_points_description);
		pointsMessage = (TextView) findViewById(R.id.rewards_screen_points_message);
		pointsText = (TextView) findViewById(R.id.rewards_screen_points_text_string);
		pointsLinkButton = (Button) findViewById(R.id.rewards_screen_points_link);
		totalAmountText = (TextView) findViewById(R.id.rewards_screen_points_total_amount);
		amountLayout = (LinearLayout) findViewById(R.id.rewards_screen_points_amount);
		expirationLayout = (LinearLayout) findViewById(R.id.rewards_screen_points_expiration);
	}

	private void bindZeroPointsViews() {
		zeroPointsLinkButton = (Button) findViewById(R.id.rewards_zero_points_program_link);
		zeroPointsInfoText = (TextView) findViewById(R.id.rewards_zero_points_informational_text);
	}

	/**
	 * Sends a request to retrieve the shopping list data i.e. the Rewards
	 */
	private void requestShoppingList() {
		if (ConfigurationManager.getInstance().isRetailerFlagSet(
				"FeatureRewardsAvailableInSL")) {

			ActivityUtil.showProgressDialog(this);
			retrievingList = true;
			ShoppingListManager.getInstance().updateAfterSignIn(new Object[]{this});
		}
	}

	private void populatePoints() {
		// A blank image URL hides the image and removes the padding of the name and description;
		// otherwise the image is loaded asynchronously into the view.
		if (DataUtils.isBlank(reward.getImageUrl())) {
			pointsImage.setVisibility(View.GONE);
			pointsName.setPadding(0, 0, 0, 0);
			pointsDescription.setPadding(0, 0, 0, 0);
		} else if (!(DataUtils.isBlank(reward.getImageUrl()))) {
			Picasso.with(this).load(reward.getImageUrl())
					.into(pointsImage);
		}

		// Each text view is hidden when its field is blank and filled otherwise.
		if (DataUtils.isBlank(reward.getName())) {
			pointsName.setVisibility(View.GONE);
		} else {
			pointsName.setText(reward.getName());
		}

		if (DataUtils.isBlank(reward.getCategory())) {
			pointsDescription.setVisibility(View.GONE);
		} else {
			pointsDescription.setText(reward.getCategory());
		}

		if (DataUtils.isBlank(reward.getMessage())) {
			pointsMessage.setVisibility(View.GONE);
		} else {
			pointsMessage.setText(reward.getMessage());
		}

		if (DataUtils.isBlank(reward.getText())) {
			pointsText.setVisibility(View.GONE);
		} else {
			pointsText.setText(reward.getText());
		}

		// The link needs both a URL and a label; if either is blank the button is hidden.
		if (DataUtils.isBlank(reward.getLinkUrl())
				|| DataUtils.isBlank(reward.getLinkText())) {
			pointsLinkButton.setVisibility(View.GONE);
		} else {
			pointsLinkButton.setText(reward.getLinkText());

			pointsLinkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtil.openRewardProgramDetails(RewardsPointsActivity.this, reward);
				}
			});
		}

		// Each point value adds one right-aligned amount row and one expiration row formatted as
		// MM/dd/yy, so both columns line up by index; amounts 100 and 250.5 give two rows in each
		// column and a total of 350.5.
		for (int i = 0; i < reward.getPointValues().size(); i++) {

			TextView amount = new TextView(this);
			amount.setText(DisplayUtils.formatNumber(((PointValue) reward
					.getPointValues().get(i)).getAmount()));
			amount.setTextSize(13.0F);
			amount.setGravity(Gravity.RIGHT);
			amount.setTextColor(getResources().getColor(R.color.black));
			amountLayout.addView(amount);

			TextView expirationDate = new TextView(this);
			expirationDate.setText(String
					.format(getString(R.string.rewardsScreen_Points_expire_text),
							DateFormatUtils
									.formatDateInTimeZone(
											((PointValue) reward.getPointValues().get(i)).getExpirationDate(),
											"MM/dd/yy",
											null)));
			expirationDate.setTextSize(13.0F);
			expirationDate.setTextColor(getResources().getColor(R.color.black));
			expirationLayout.addView(expirationDate);

			totalPoints += ((PointValue) reward.getPointValues()
					.get(i)).getAmount();
		}

		// Shows the accumulated total, formatted the same way as the single amounts.
		totalAmountText.setText(DisplayUtils.formatNumber(totalPoints));

	}

	private void setupZeroPointsLinks() {
		// The link label and the info text are HTML string resources rendered through
		// Html.fromHtml.
		zeroPointsLinkButton.setText(Html.fromHtml(getResources().getText(R.string.rewardsInfoScreen_link_text).toString()));

		zeroPointsLinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					ActivityUtil.openRewardProgramDetails(RewardsPointsActivity.this, reward);
			}
		});
        zeroPointsInfoText.setText(Html.fromHtml(getResources().getText(R.string.rewardsInfoScreen_info_text).toString()));
	}

	/**
	 * Nothing happens on a successful update; the screen is built from onItemsRetrieved instead.
	 */
	@Override
	public void onShoppingListUpdated() {
	}

	@Override
	public void onShoppingListUpdateFailed() {
		handleRetrievalFailure();
	}

	/**
	 * Both error callbacks end here, and the progress dialog is dismissed before any layout or
	 * alert is shown.
	 */
	private void handleRetrievalFailure() {
		ActivityUtil.dismissDialog(this);
		showLastRetrievalAlert();
	}

	private void showLastRetrievalAlert() {
		SharedPreferences prefs = DataUtils.getAppPreferences();
		// A stored last retrieval date means earlier data exists, so the screen is built from what
		// ShoppingListManager holds and an alert says when that data was fetched.
		if (prefs.contains("LastSlRetrievalDate")) {

            if(ShoppingListManager.getInstance().getRewardsBySection().containsKey(getString(R.string.points_category_name))){
                showPointsLayout();
            }else{
                showZeroPointsLayout();
            }

			String dateStr = prefs.getString(
					"LastSlRetrievalDate", "");

			// Format the date and time for display
			String formattedDate = DateFormatUtils
					.reformatDate(dateStr, "yyyy-MM-dd'T'kk:mm:ss",
							"M/d/yy");
			String formattedTime = DateFormatUtils
					.reformatDate(dateStr, "yyyy-MM-dd'T'kk:mm:ss",
							"h:mm a");
			showNoConnectionAlert(null, String.format(
					getString(R.string.shoppingList_lastRetrievalDate_format),
					formattedDate, formattedTime));
		} else {
			String alertMsg = getString(R.string.message_connectionError);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			// With no earlier data there is nothing to show, so OK clears the signed-in flag and
			// closes the activity; the dialog cannot be dismissed any other way.
			alert.setMessage(alertMsg)
					.setPositiveButton(R.string.alert_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (SignInManager.getInstance().isSignedIn()) {
										SignInManager.getInstance().setSignedIn(false);
									}
									finish();
								}
							}).setCancelable(false).create().show();
		}
	}

	@Override
	public void onItemsRetrieved() {
		ActivityUtil.dismissDialog(this);
		// The points layout is used when the rewards map has the points section key, and the
		// zero-points layout otherwise.
		if(ShoppingListManager.getInstance().getRewardsBySection().containsKey(getString(R.string.points_category_name))){
            showPointsLayout();
        }else{
            showZeroPointsLayout();
        }
	}

	@Override
	public void onShoppingListError(ErrorMessage errorMessage) {
		handleRetrievalFailure();
	}
}// end class
