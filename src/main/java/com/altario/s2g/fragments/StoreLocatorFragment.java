/*
 * Store locator screen with a two-page ViewPager: stores as a list on page 0 and a map on page 1.
 * Stores are found either from a typed zip code or "city, state", or from the device location
 * through LocationModule. Either way the request goes to StoreManager, which answers through
 * onStoresRetrieved or onStoresError. locationPromptShown records whether the current search came
 * from location, and on an empty result it decides between doubling the radius and retrying, or
 * showing a message. The error dialog's text is kept in a RetainedFragment, so it can be shown
 * again after recreation.
 */
package com.altario.s2g.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.Optional;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.common.MWGApp;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.AuthenticationActivity;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.callbacks.StoresRetrieveDelegate;
import com.altario.p2g.fragments.RetainedFragment;
import com.altario.p2g.gui.misc.MovingBar;
import com.altario.p2g.misc.LocationModule;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.logging.tune.TuneLogger;

import icepick.Icepick;

import java.util.HashMap;
import java.util.Locale;

public class StoreLocatorFragment extends Fragment implements StoresRetrieveDelegate, LocationModule.GetLocationListener, LocationModule.ProviderDisabledDialogListener
{

	@InjectView(R.id.store_locator_view_pager)
	ViewPager viewPager;

	@InjectView(R.id.storeLocator_dragRadiusLayout_linearLayout)
	MovingBar storeLocatorBar;
    @InjectView(R.id.storeLocator_enterZip_editText)
	EditText searchEditText;

	/**
	 * Optional, so it may be null; onViewCreated sets up the radius controls only when the layout
	 * has it.
	 */
	@InjectView(R.id.storeLocator_changeRadius_seekBar)
	@Optional
    SeekBar rangeSeekBar;


	/**
	 * Assigned nowhere in this class; it is read right after the injection call in onCreate.
	 */
	LocationModule locationModule;

	/**
	 * True while the current search came from the device location. The location paths set it and
	 * performSearch clears it. onStoresError reads it to choose between widening the radius and
	 * reporting failure.
	 */
	boolean locationPromptShown;
	/**
	 * Error dialog built by showErrorDialog. alertMessage holds its text so onSaveInstanceState
	 * can keep it only while the dialog is showing.
	 */
	private AlertDialog alertDialog;
	private String alertMessage;
	private StoreLocatorTabsAdapter tabsAdapter;

	/**
	 * Key for the RetainedFragment that keeps the error dialog's message across recreation. It is
	 * saved in onSaveInstanceState and read back in onViewCreated.
	 */
	private static final String retainedFragmentTag =  StoreLocatorFragment.class.getSimpleName()+ "_RETAINED_FRAG";
	/**
	 * Key under which the retained fragment stores the pending error message.
	 */
	private static final String alertDialogTag = retainedFragmentTag + "_ALERT_DIALOG";

	public static StoreLocatorFragment newInstance()
	{
		return new StoreLocatorFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// locationModule is not set anywhere else here, so this injection has to run before the
		// next line uses it.
		MWGApp.getAppComponent().inject(this);
		locationModule.attachTo(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.common_store_locator, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Fills the @InjectView fields. Everything below reads them, so this must come first.
		ButterKnife.inject(this, view);
		Icepick.restoreInstanceState(this, savedInstanceState);
		
		locationModule.setProviderDisabledDialogListener(this);

		if (RetainedFragment.hasRetained(getFragmentManager(), retainedFragmentTag))
		{
			RetainedFragment retained = RetainedFragment.getRetained(getFragmentManager(), retainedFragmentTag);
			String retainedMessage = (String) retained.get(alertDialogTag);
			// Read once, so a return from the back stack does not show an old error again.
			retained.put(alertDialogTag, null);
			if (retainedMessage != null)
			{
				showErrorDialog(retainedMessage);
			}
		}

		if (rangeSeekBar != null)
		{
			initRangeSeekBar(view);
		}
		// Built after view injection because the adapter's page 0 reads storeLocatorBar's offset.
		tabsAdapter = new StoreLocatorTabsAdapter(this);
		viewPager.setAdapter(tabsAdapter);
	}

	private void initRangeSeekBar(View view)
	{
		final TextView radiusValueView = ButterKnife.findById(view, R.id.storeLocator_radiusValue_textView);

		String maxRadius = ConfigurationManager.getInstance().getAppProperty("StoreLocatorMaxRadius");
		try
		{
            // Each seek bar step is 5 radius units. A configured maximum of 50 gives 10 steps. A
            // missing or non-numeric property makes parseInt throw, and the catch falls back to 10
            // steps, a radius of 50.
            rangeSeekBar.setMax(Integer.parseInt(maxRadius) / 5);
		}
		catch (NumberFormatException e)
		{
			rangeSeekBar.setMax(10);
		}

        // Unlike the maximum, this parse is not guarded. A stored radius of "25" gives progress 5,
        // and the label shows 25.
        rangeSeekBar.setProgress(Integer.parseInt(StoreManager.getInstance().getRadius()) / 5);
		radiusValueView.setText("" + rangeSeekBar.getProgress() * 5);

		rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Progress 0 is pushed back to 1, so the smallest radius the user can pick is 5.
				if (progress < 1)
				{
					seekBar.setProgress(1);
					radiusValueView.setText("5");
				}
				else
				{
					radiusValueView.setText(progress * 5 + "");
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar)
			{

				// Radius in the same units as the label: progress 7 gives 35.
				final int value = seekBar.getProgress() * 5;
				Logger.getInstance().logAnalytics(new HashMap<String, Object>()
				{
					{
						put("KeyEventCategory", "Store Locator");
						put("KeyEventAction", "set search radius");
						put("KeyEventLabel", Integer.toString(value));
					}
				});

				// The new radius goes both to StoreManager for the next search and to preferences
				// under "StoreRadius".
				StoreManager.getInstance().setRadius(Integer.toString(seekBar.getProgress() * 5));
				DataUtils.getAppPreferences().edit().putString("StoreRadius", Integer.toString(seekBar.getProgress() * 5)).apply();
				
				// Re-runs the search with the new radius: by location if the field is empty,
				// otherwise with the typed term.
				if (DataUtils.isBlank(searchEditText.getText().toString()))
				{
					startLocationLookup();
				}
				else
				{
                    performSearch();
				}
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();
		logPageView();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Outside the AuthenticationActivity flow, having no last location forces a location
		// search and skips the typed term. Otherwise an empty field searches by location and a
		// filled one re-runs the typed search.
		if (StoreManager.getInstance().getTargetClass() != AuthenticationActivity.class)
		{
			if (locationModule.getLastLocation() == null)
			{
				searchByCurrentLocation();
				return;
			}
		}

		if(DataUtils.isBlank(searchEditText.getText().toString()))
		{
			searchByCurrentLocation();
		}
		else
		{
			performSearch();
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Paired with setLoadingVisible(true), which runs once stores or an error come back.
		setLoadingVisible(false);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The dialog belongs to this view's window, so it is dismissed here. Nulling it lets
		// showErrorDialog build a fresh one for the next view.
		if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}
		alertDialog = null;
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		Icepick.saveInstanceState(this, state);

		if (alertDialog != null)
		{
			// null is stored when the dialog was already closed, so onViewCreated has nothing to
			// show again.
			RetainedFragment.findOrAddRetained(getFragmentManager(), retainedFragmentTag).put(alertDialogTag, alertDialog.isShowing() ? alertMessage : null);
		}
	}

	@OnEditorAction(R.id.storeLocator_enterZip_editText)
	public boolean onSearchFieldEditorAction(int actionId, KeyEvent event)
	{
		// A search runs when there is no key event at all (a plain IME action), or on a key-down
		// with IME_ACTION_GO or Enter. Pressing Enter sends a down and an up event: only the down
		// one searches. The method returns true either way, so every editor action on this field
		// is consumed.
		if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && ((actionId == EditorInfo.IME_ACTION_GO) || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		{
			performSearch();
		}
		return true;
	}

	@OnClick(R.id.storeLocator_locationButton_imageView) void onClickSearchStoresByCurrentLocation()
	{
		Logger.getInstance().logAnalytics(new HashMap<String, Object>()
		{
			{
				put("KeyEventCategory", "Store Locator");
				put("KeyEventAction", "Current Location Button");
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}
		});

		searchByCurrentLocation();
	}

	public void showMapTab()
	{
		Logger.getInstance().logPageView("/general/locator/map/");
		Logger.getInstance().logEventMap(new HashMap<String, Object>()
		{
			{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", "/general/locator/map/");
				put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));

			}
		});

		Logger.getInstance().logAnalytics(new HashMap<String, Object>()
		{
			{
				put("KeyEventCategory", "Store Locator");
				put("KeyEventAction", "map view");
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}
		});

		// Page 1 is the map in StoreLocatorTabsAdapter.getItem. false switches pages without the
		// scroll animation.
		viewPager.setCurrentItem(1, false);
	}

	public void showListTab()
	{
		Logger.getInstance().logPageView("/general/locator/list/");

		Logger.getInstance().logEventMap(new HashMap<String, Object>()
		{
			{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", "/general/locator/list/");
				put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
			}
		});

		viewPager.setCurrentItem(0, false);
	}

	private void logPageView()
	{
		// Called from onStart, so each start is logged as the list page whatever tab is selected.
		Logger.getInstance().logPageView("/general/locator/list/");

		Logger.getInstance().logEventMap(new HashMap<String, Object>()
		{
			{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", "/general/locator/list/");
				put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
			}
		});
		Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD, "<Name>" + StoreLocatorFragment.class.getSimpleName() + "</Name>");
		TuneLogger.trackContentView("Store Locator", new String[]{});
	}

	final void startLocationLookup()
	{
		DisplayUtils.hideKeyboard(searchEditText, getActivity());

		// Shows the cancellable progress dialog only once per location search, yet asks for a
		// location every time. Cancelling only stops location updates. searchByCurrentLocation's
		// cancel also dismisses the dialog.
		if (!locationPromptShown)
		{
			locationPromptShown = true;

			ActivityUtil.showCancellableProgressDialog(getActivity(), getResources().getString(R.string.message_30), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					locationModule.stopLocationUpdates();
				}
			});
		}

		locationModule.requestLocation();
	}

	final void performSearch()
	{
		// The trimmed term is saved as the zip preference before it is validated.
		String searchTerm = searchEditText.getText().toString().trim();
        DataUtils.saveUserPreference(searchTerm, "delivery.range.zipcode");
        // Radius from the seek bar, 5 units per step, as in initRangeSeekBar.
        StoreManager.getInstance().setRadius(String.valueOf(rangeSeekBar.getProgress() * 5));
		TuneLogger.trackSearch("Store Search", searchTerm, new String[]{});

		// Tried in order: zip code, then city/state on the upper-cased text, then an invalid-term
		// alert.
		if (DisplayUtils.isZipCode(searchTerm))
		{
			DisplayUtils.hideKeyboard(searchEditText, getActivity());
			ActivityUtil.showProgressDialog(getActivity());
			StoreManager.getInstance().findStores(searchTerm, this);
		}
		else if (DisplayUtils.isCityState(searchTerm.toUpperCase(Locale.getDefault())))
		{
			DisplayUtils.hideKeyboard(searchEditText, getActivity());
			ActivityUtil.showProgressDialog(getActivity());
			// Splits at the first comma only: "Portland, OR" becomes "Portland", which is
			// URL-encoded, and "OR". Any later commas stay in the second part.
			String[] terms = searchTerm.split(",", 2);
			StoreManager.getInstance().findStoresByArea(DataUtils.urlEncode(terms[0].trim()), terms[1].trim(), this);
		}
        else{
                // Local dialog, not stored in alertDialog, so it is neither saved nor restored
                // across recreation.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.message_storesSearchTermInvalid);
                builder.setPositiveButton(R.string.alert_ok, null);
                AlertDialog dialog = builder.create();
                dialog.show();
        }

        // Cleared after every typed search, so an empty result reports failure instead of widening
        // the radius around the last location.
        locationPromptShown = false;
	}


	@Override
	public void onStoresRetrieved()
	{

		// Both getters fall back to a new instance when the child fragment manager has no fragment
		// under the adapter's tag.
		if( getListingFragment() != null)
			getListingFragment().refreshStoreList();

		if( getMapFragment() != null)
			getMapFragment().refresh();

		if (getActivity() != null)
		{
			ActivityUtil.dismissDialog(getActivity());
		}

		setLoadingVisible(true);

	}

	@Override
	public void onStoresError(int errorCode)
	{
		if (getActivity() != null)
		{
			// Upper limit for the automatic radius doubling below.
			int maxRadius = 6400;
			String message = "";
			setLoadingVisible(true);
			switch (errorCode)
			{
			case 204:
			case 404:
				// 204 and 404 mean no stores. A typed search reports the service failure at once.
				// A location search retries with a wider radius.
				if (!locationPromptShown)
				{
					message = getResources().getString(R.string.message_getStoresServiceFailed);
				}
				else
				{
					int storeRadius = Integer.parseInt(StoreManager.getInstance().getRadius());

					if (storeRadius < maxRadius)
					{
				    	// Doubles the radius, capped at 6400: 25 goes to 50, 100, …, 3200, then
				    	// 6400. 4000 becomes 6400 rather than 8000. Once the radius reaches 6400,
				    	// the next empty result shows the not-found message.
				    	storeRadius = (storeRadius * 2) < maxRadius ? storeRadius * 2 : maxRadius;
					    StoreManager.getInstance().setRadius(String.valueOf(storeRadius));
					    // Retries around the stored last location. message stays blank on this
					    // path, so no dialog is shown while the next result is awaited.
					    StoreManager.getInstance().findStoresNear(locationModule.getLastLocation().getLatitude(), locationModule.getLastLocation().getLongitude(), this);
					}
					else
					{
						message = getString(R.string.message_storesNotFoundByCurrentLocation);
					}

				}
				break;
			case 400:
				showErrorDialog(DataUtils.getAppContext().getString(R.string.message_getStoresServiceFailed));
				break;
			default:
				showErrorDialog(DataUtils.getAppContext().getString(R.string.message_connectionError));
				break;
			}

			// Only the 204/404 branch sets message; 400 and other codes have already shown their
			// dialog.
			if (!DataUtils.isBlank(message))
			{
				ActivityUtil.dismissDialog(getActivity());
				showErrorDialog(message);
			}
		}
	}


    private void searchByCurrentLocation()
    {
        // The flag, dialog and keyboard change only when requestLocation returns true; otherwise
        // nothing happens here.
        if(locationModule.requestLocation())
        {
            DisplayUtils.hideKeyboard(searchEditText, getActivity());
            locationPromptShown = true;
            ActivityUtil.showCancellableProgressDialog(getActivity(), getString(R.string.message_30), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
				{
                    locationModule.stopLocationUpdates();

                    if (getActivity() != null)
                    {
                        ActivityUtil.dismissDialog(getActivity());
                    }
			    }
			});

		}
	}

	@Override
	public void onLocationReceived(Location location)
	{
		if( getActivity() != null )
		{
			ActivityUtil.dismissProgressDialog(getActivity());
			// Searches around the module's stored last location, not the location argument.
			StoreManager.getInstance().findStoresNear( locationModule.getLastLocation().getLatitude(), locationModule.getLastLocation().getLongitude(), this );
		}
	}

	@Override
	public void onLocationError()
	{
		if( getActivity() != null )
		{
			ActivityUtil.dismissDialog( getActivity() );
			AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
			builder.setMessage( R.string.message_28 );
			builder.setPositiveButton( R.string.alert_ok, null );
			// Not cancelable, so the only way to close it is the OK button.
			builder.setCancelable( false );
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void onProviderDialogAllowed() {
		Logger.getInstance().logAnalytics(new HashMap<String, Object>()
		{
			{
				put("KeyEventCategory", "Store Locator");
				put("KeyEventAction", "Allow");
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}
		});
	}

	@Override
	public void onProviderDialogDenied() {
		// Closes the location progress dialog, because no location will arrive after a denial.
		ActivityUtil.dismissProgressDialog(getActivity());
		Logger.getInstance().logAnalytics(new HashMap<String, Object>()
		{
			{
				put("KeyEventCategory", "Store Locator");
				put("KeyEventAction", "Geolocation Don't allow");
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}
		});

	}

	private void showErrorDialog(String message)
	{
		// Only one error dialog at a time. A message that arrives while one is showing is dropped,
		// and alertMessage keeps the visible text.
		if (alertDialog == null || !alertDialog.isShowing())
		{
			alertMessage = message;
			alertDialog = new AlertDialog.Builder(getActivity())
					.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (getActivity() != null)
							{
								// OK also dismisses the dialog that ActivityUtil tracks for the
								// activity, such as a search progress dialog.
								ActivityUtil.dismissDialog(getActivity());
							}
						}
					}).setMessage(message).setCancelable(false).create();


			alertDialog.show();
		}
	}

	/**
	 * Gets listing fragment to manipulate
     */
	private StoreLocatorListingFragment getListingFragment()
	{
		// The tag comes from the adapter's instantiateItem and stays null until the list page has
		// been instantiated.
		StoreLocatorListingFragment storeLocatorListingFragment = (StoreLocatorListingFragment)getChildFragmentManager().findFragmentByTag(tabsAdapter.getListTag());
		if(storeLocatorListingFragment == null)
			storeLocatorListingFragment = StoreLocatorListingFragment.newInstance();
		return storeLocatorListingFragment;
	}

	/**
	 * Gets map fragment for manipulation
     */
	private MapFragment getMapFragment()
	{
		MapFragment fragment = (MapFragment)getChildFragmentManager().findFragmentByTag(tabsAdapter.getMapTag());
		if( fragment == null )
			fragment = MapFragment.newInstance();

		return fragment;
	}

	public void setLoadingVisible(boolean visible)
	{
		storeLocatorBar.animateToggle(visible);
	}

	/**
	 * Pager with two pages, list and map, held in the owner's child fragment manager. It records
	 * the tags FragmentPagerAdapter gives each page so the owner can find them again.
	 */
	public static class StoreLocatorTabsAdapter extends FragmentPagerAdapter
	{
		private StoreLocatorFragment owner;
		private String listTag,mapTag;

		public StoreLocatorTabsAdapter(final StoreLocatorFragment owner)
		{
			super(owner.getChildFragmentManager());
			this.owner = owner;
		}

		@Override
		public Fragment getItem(int i)
		{
			Fragment fragment = null;

			switch (i)
			{
			case 0:
				StoreLocatorListingFragment slFragment = StoreLocatorListingFragment.newInstance();
				fragment = slFragment;
				// Gives the list a header height equal to the bar's offset. This needs the owner's
				// views to be injected already.
				slFragment.setHeaderHeight(owner.storeLocatorBar.getOffset());
				break;
			case 1:
				fragment = MapFragment.newInstance();
				break;
			default:
				break;
			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The base class reuses a fragment already in the manager under its generated tag, so
			// the recorded tags stay right after recreation.
			Fragment fragment = (Fragment)super.instantiateItem(container, position);

			switch (position)
			{
				case 0:
					listTag = fragment.getTag();
					break;
				case 1:
					mapTag = fragment.getTag();
					break;
				default:
					break;
			}

			return fragment;
		}


		@Override
		public int getCount()
		{
			// Must match the cases in getItem; any other position would yield a null fragment.
			return 2;
		}

		public String getListTag()
		{
			return listTag;
		}

		public String getMapTag()
		{
			return mapTag;
		}
	}
}
