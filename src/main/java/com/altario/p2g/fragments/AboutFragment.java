/*
 * Shows the About screen inside the layout its AdvertisedFragment superclass creates. onCreateView
 * inflates the content, binds views with ButterKnife and hides link buttons that are switched off
 * or have no configured link, and onStart logs the screen view. Most click handlers log an
 * analytics event and then open either an external URL or BrowserActivity with a page enum. When
 * multi-language is enabled, setupLanguageSelector reads the saved language code from shared
 * preferences, and the language dialog writes the chosen code back and restarts at HomeActivity.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.CircularData.p2g.data.enums.LanguageEnum;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.AboutActivity;
import com.altario.p2g.activities.BrowserActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AboutFragment extends AdvertisedFragment {

    @InjectView(R.id.about_retailerName_textView)
    TextView mAappNameTextView;

    @InjectView(R.id.about_version_textView)
    TextView mVersionTextView;

    @InjectView(R.id.about_screen_mwg_website_button)
    Button mOpenMWGWebsiteButton;

    @InjectView(R.id.about_retailerPrivacy_button)
    Button mRetailerPrivacyPolicyButton;

    @InjectView(R.id.about_mwgPrivacy_button)
    Button mPrivacyPolicyButton;

    @InjectView(R.id.about_coupons_privacy_policy)
	Button mCouponsPrivacyPolicyButton;

	@InjectView(R.id.about_changeLanguage_button)
	Button mLanguageButton;

    @InjectView(R.id.about_license_information_button)
    Button licenceInformationButton;

	/**
	 * Built by setupLanguageSelector from LanguageEnum.values(), so every item is a LanguageEnum
	 * and showLanguageDialog can cast getItem results. It stays null when the multi-language
	 * feature is off.
	 */
	public ArrayAdapter languageAdapter;
	/**
	 * Position of the saved language in LanguageEnum.values(), used as the checked row of the
	 * dialog. It keeps its previous value, 0 on a new fragment, when no code matches.
	 */
	private int selectedLanguageIndex;

    /**
     * Logs the screen three ways: a page view for "/general/about/", a Logger event map that tags
     * the same path with the retailer's ChainID, and a Tune content view with no extra values.
     */
    private void trackScreenView() {
        String screenTag = "/general/about/";
        Logger.getInstance().logPageView(screenTag);
        Map<String, Object> eventProperties = new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", screenTag);
            put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        }};
        Logger.getInstance().logEventMap(eventProperties);

	    TuneLogger.trackContentView("About", new String[0]);

    }


    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the outer layout. This screen's layout must be inflated into
        // nonAdContainer before ButterKnife.inject, because injection looks up each required view
        // under view and fails if one isn't there yet.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        nonAdContainer.setLayoutResource(R.layout.p2g_about_screen);
        nonAdContainer.inflate();

        ButterKnife.inject(this, view);
        mAappNameTextView.setText(R.string.retailerConfig_appDisplayName);

	    String versionName = DataUtils.getVersionName();
        // Appends a space and the version name to whatever label the layout put in the text view,
        // rather than replacing it.
        mVersionTextView.setText(new StringBuilder(mVersionTextView.getText()).append(" ").append(versionName));

        ConfigurationManager configManager = ConfigurationManager.getInstance();

        // Each link button is hidden when its feature flag is off or its configured link property
        // is blank.
        if(configManager.isRetailerFlagSet("FeatureShowMwgLink") == false){
            mOpenMWGWebsiteButton.setVisibility(View.GONE);
        }

        if(DataUtils.isBlank(configManager.getAppProperty("RetailerPolicyLink"))){
            mRetailerPrivacyPolicyButton.setVisibility(View.GONE);
        }

        if(DataUtils.isBlank(configManager.getAppProperty("PrivacyPolicyLink"))){
            mPrivacyPolicyButton.setVisibility(View.GONE);
        }

	    if(DataUtils.isBlank(configManager.getAppProperty("CouponPolicyLink"))){
		    mCouponsPrivacyPolicyButton.setVisibility(View.GONE);
	    }

	    // Without this feature the language adapter is never built, and the button keeps whatever
	    // visibility the layout gives it.
	    if(ConfigurationManager.getInstance().isFeatureEnabled("MultiLanguageEnabled")){
			setupLanguageSelector();
	    }

        if(DataUtils.isBlank(configManager.getAppProperty("LicenseInformationLink"))){
            licenceInformationButton.setVisibility(View.GONE);
        }
        else{
	        licenceInformationButton.setText(
			        ConfigurationManager.getInstance().getAppProperty("LicenseInformationText"));
            // ORs in the underline flag so the button's other paint flags are kept.
            licenceInformationButton.setPaintFlags(licenceInformationButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();

        // The page-load entry is skipped while the activity is finishing, so a screen being closed
        // is not counted as loaded; the screen view above is still tracked.
        if(!getActivity().isFinishing()) {
            Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD, "<Name>" + AboutActivity.class.getSimpleName() + "</Name>");
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Clears the injected view fields once the view hierarchy is gone, so the fragment holds
        // no stale views until the next onCreateView.
        ButterKnife.reset(this);
    }

    @Override
    protected  int getAdType(){
        return 14;
    }

    @OnClick(R.id.about_retailerWebsite_relativeLayout)
    void onOpenChainWebsiteClicked()
    {
        // Like the other link handlers, this sends an About analytics event with an empty label
        // and value -1 before navigating.
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
            put("KeyEventCategory", "About");
            put("KeyEventAction", "Retailer website");
            put("KeyEventLabel", "");
            put("KeyEventValue", -1);
        }});

        String url = ConfigurationManager.getInstance().getAppProperty("ChainWebSiteLink");
        ActivityUtil.viewUrl(getActivity(), url);
    }

    @OnClick(R.id.about_screen_mwg_website_button)
    void onOpenMWGWebsiteClicked()
    {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
            put("KeyEventCategory", "About");
            put("KeyEventAction", "Mwg Link");
            put("KeyEventLabel", "");
            put("KeyEventValue", -1);
        }});

        String url = ConfigurationManager.getInstance().getAppProperty("MWGWebSiteLink");
        ActivityUtil.viewUrl(getActivity(), url);
    }

    @OnClick(R.id.about_mwgPrivacy_button)
    void onPrivacyPolicyClicked()
    {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
            put("KeyEventCategory", "About");
            put("KeyEventAction", "privacy policy");
            put("KeyEventLabel", "");
            put("KeyEventValue", -1);
        }});

        // Opens the in-app BrowserActivity instead of an external URL; it receives the page to
        // show as a BrowserEnum under "browser.Page".
        Bundle bundle = new Bundle();
        bundle.putSerializable("browser.Page", BrowserEnum.MWG_PRIVACY_POLICY);
        ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), BrowserActivity.class, false, bundle,
		        R.anim.slide_in_right, R.anim.slide_out_left, true);
    }

    @OnClick(R.id.about_retailerPrivacy_button)
    void onRetailerPrivacyPolicyClicked()
    {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
            put("KeyEventCategory", "About");
            put("KeyEventAction", "retailer privacy policy");
            put("KeyEventLabel", "");
            put("KeyEventValue", -1);
        }});

        Bundle bundle = new Bundle();
        bundle.putSerializable("browser.Page", BrowserEnum.PRIVACY_POLICY);
        ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), BrowserActivity.class, false, bundle,
		        R.anim.slide_in_right, R.anim.slide_out_left, true);
    }

	@OnClick(R.id.about_coupons_privacy_policy)
	void onCouponsPrivacyPolicyClicked()
	{
		Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
			put("KeyEventCategory", "About");
			put("KeyEventAction", "Coupon Policy");
			put("KeyEventLabel", "");
			put("KeyEventValue", -1);
		}});

		String url = ConfigurationManager.getInstance().getAppProperty("CouponPolicyLink");
		ActivityUtil.viewUrl(getActivity(), url);
	}

	@OnClick(R.id.about_changeLanguage_button)
	void onLanguageButtonClicked()
	{
		showLanguageDialog();
	}

    @OnClick(R.id.about_license_information_button)
    void onLicenseInformationButtonClicked()
    {
        // Logs a LICENSE_INFORMATION_SELECTED info entry in addition to the analytics event.
        // Unlike the other handlers, that event carries only a category and an action.
        Logger.getInstance().logInfo(LoggerEventId.LICENSE_INFORMATION_SELECTED, null);
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("KeyEventCategory", "About");
        eventProperties.put("KeyEventAction", "License Information Selected");
        Logger.getInstance().logAnalytics(eventProperties);

        // The LicenseInformationWebView app flag chooses between showing the license page in
        // BrowserActivity and handing LicenseInformationLink to ActivityUtil.viewUrl.
        if(ConfigurationManager.getInstance().isAppFlagSet("LicenseInformationWebView")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("browser.Page", BrowserEnum.LICENSE_INFORMATION);
            ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), BrowserActivity.class, false, bundle,
                    R.anim.slide_in_right, R.anim.slide_out_left, true);
        } else{
            String url = ConfigurationManager.getInstance().getAppProperty("LicenseInformationLink");
            ActivityUtil.viewUrl(getActivity(), url);
        }

    }


    /*******************

    ** language **
     */

	private void setupLanguageSelector()
	{
		// Reads the language code from the same preference file and key that saveLanguageCode
		// writes. With nothing saved, it falls back to the device's current default language.
		SharedPreferences prefs = getActivity().getSharedPreferences("languageSharedPrefs",Context.MODE_PRIVATE);
		String selectedLanguageCode = prefs.getString("languageCode", Locale.getDefault().getLanguage());

		String languageLabel = "";

		// Searches LanguageEnum.values() for the first entry whose code equals the saved one. If
		// it matched the entry at position 2, selectedLanguageIndex becomes 2 and that entry's
		// display name becomes the button label. When nothing matches, the label stays an empty
		// string.
		for (int i = 0; i<LanguageEnum.values().length; i++)
		{
			if(LanguageEnum.values()[i].getCode().equals(selectedLanguageCode))
			{
				selectedLanguageIndex = i;
				languageLabel = LanguageEnum.values()[i].getDisplayName();
				break;
			}
		}

		// A raw ArrayAdapter over the enum values, laid out as single-choice rows; each row's text
		// comes from the enum value's toString.
		languageAdapter = new ArrayAdapter(getActivity(),android.R.layout.select_dialog_singlechoice, LanguageEnum.values());

		languageAdapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);

		mLanguageButton.setText(languageLabel);
		mLanguageButton.setVisibility(View.VISIBLE);
	}

	private void showLanguageDialog()
	{

		// Builds a cancelable single-choice dialog with the saved language checked; cancelling it
		// changes nothing.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
			.setSingleChoiceItems(languageAdapter, selectedLanguageIndex, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// which is the tapped row position, so the LanguageEnum at that position gives
					// the code to apply.
					String languageCode = ((LanguageEnum) languageAdapter.getItem(which)).getCode();
                    DisplayUtils.applyLanguage(languageCode);
					// The code is saved before HomeActivity is relaunched, so
					// setupLanguageSelector finds it the next time this screen is built.
					saveLanguageCode(languageCode);
					dialog.dismiss();
					ActivityUtil.launchActivityWithTransitionFlag(getActivity(),HomeActivity.class,true,
							R.anim.slide_in_right, R.anim.slide_out_left, true);
				}
			}).setCancelable(true)
			.create();

		alertDialog.show();
	}

	/**
	 * Writes under the preference file and key that setupLanguageSelector reads. apply() updates
	 * the in-memory preferences at once and writes to disk in the background.
	 */
	final void saveLanguageCode(String languageCode)
	{
		SharedPreferences prefs = getActivity().getSharedPreferences("languageSharedPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("languageCode",languageCode);
		editor.apply();
	}
}
