/*
 * Shared base for P2G screens on top of NavigationActivity. App events arrive as query-style
 * strings: onAppEvent parses them and opens the product ad landing page or recipe details, logging
 * product loads first. It also keeps at most one no-connection alert at a time, dismisses it on
 * destroy, sets the title bar text and logs scan-button clicks.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.enums.RecipeDetailsEnum;
import com.altario.common.activities.NavigationActivity;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;
import com.altario.util.ActivityUtil;

import java.util.HashMap;

/**
 * Base for the P2G screens. It routes app events to product or recipe screens, and subclasses
 * supply their layout through getContentLayoutResId.
 */
public abstract class P2GSlideMainActivity extends NavigationActivity implements UserRetrieveDelegate {

	/**
	 * Holds the latest no-connection alert; a new alert is built only when none is showing.
	 */
	private AlertDialog alertDialog;

    @Override
	protected abstract int getContentLayoutResId();

	@Override
	public void onAppEvent( String event, String data ){
		super.onAppEvent( event, data );
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		// data must not be null. Each &-separated part must split on = into exactly two pieces, so
		// "flag" or "a=b=c" is dropped, and a repeated key keeps its last value.
		String[]  parameters = data.split( "&" );
		for( String p : parameters ) {
			String[] pair = p.split( "=" );
			if( pair.length == 2 )
				parameterMap.put( pair[0] , pair[1] );
		}

		String targetScreen = parameterMap.get( "TargetScreen_key" );
		if( targetScreen == null ) {
			// Without TargetScreen_key, an acid_key alone implies a product target; otherwise the
			// empty string matches no branch and nothing is launched. For example,
			// "acid_key=42&ad_origin_key=home" opens the product page with both values.
			targetScreen = parameterMap.containsKey( "acid_key" ) ? "product" : "";
		}

		if( targetScreen.equalsIgnoreCase( "product" ) ) {
			if ( parameterMap.containsKey( "acid_key" ) ) {
				// Falls back to the retailer DefaultPseudoStoreID when no store is selected.
				String pseudoStoreId = StoreManager.getInstance().getSelectedStore() != null ? StoreManager.getInstance().getSelectedStore().getPseudoStoreId() : ConfigurationManager.getInstance().getRetailerProperty( "DefaultPseudoStoreID" );
				StringBuilder dataBuilder = new StringBuilder();
				dataBuilder.append( "<PseudoStoreId>" ).append( pseudoStoreId ).append( "</PseudoStoreId>" );
				// A missing ad_origin_key is appended to the log data as the text null, while the
				// bundle below simply leaves the key out.
				dataBuilder.append( "<AdOrigin>" ).append( parameterMap.get( "ad_origin_key" ) ).append( "</AdOrigin>" );
				dataBuilder.append( "<AdCampaignID>" ).append( parameterMap.get( "acid_key" ) ).append( "</AdCampaignID>" );

				Logger.getInstance().logInfo( LoggerEventId.PLP_LOAD, dataBuilder.toString() );

				Bundle bundle = new Bundle();
				bundle.putString( "acid_key", parameterMap.get( "acid_key" ));
				if( parameterMap.containsKey( "ad_origin_key" ) ) {
					bundle.putString( "ad_origin_key", parameterMap.get( "ad_origin_key" ) );
				}
				ActivityUtil.launchActivityWithBundleTransition( this, AdLandingPageProductsActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left );
			} else {
				// An explicit product target without acid_key shows the failure alert instead of
				// launching.
				showGetAdProductsFailedAlert();
			}
		} else if( targetScreen.equalsIgnoreCase( "recipe" ) ) {
			String recipeId = parameterMap.get( "TargetID_key" );
			// A missing TargetID_key passes null, which launchRecipe turns into no launch.
			launchRecipe(recipeId);
		}

	}

	protected void launchRecipe( String recipeId ){
		Bundle bundle = new Bundle();
		// A null or non-numeric recipeId opens nothing.
		long parsedRecipeId;
		try {
			parsedRecipeId = Long.parseLong( recipeId );
		} catch( NumberFormatException e ) {
			return;
		}
		// For example, "123" is stored under recipeId as 123L, with CAROUSEL as the origin screen.
		bundle.putLong("recipeId", parsedRecipeId);
		bundle.putSerializable( "fromScreen", RecipeDetailsEnum.CAROUSEL );

		ActivityUtil.launchActivityWithBundleTransition(this, RecipeDetailsActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left );
	}

	public void showNoConnectionAlert( final Class targetClass, String text ) {
		// While an alert is showing, further calls are ignored, together with their text and
		// target class.
		if( alertDialog == null || !alertDialog.isShowing() ) {
			alertDialog = new AlertDialog.Builder( this )
					.setMessage( text )
					.setPositiveButton( R.string.alert_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int which ) {
							// A null targetClass makes OK simply close the alert.
							if( targetClass != null ) {
								ActivityUtil.launchActivityWithTransition( P2GSlideMainActivity.this, targetClass, false, R.anim.slide_in_right, R.anim.slide_out_left );
							}
						}
					} )
					.setCancelable( false ).create();
			alertDialog.show();
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed before super.onDestroy, so no dialog window outlives the activity.
		if( alertDialog != null && alertDialog.isShowing() ) {
			alertDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Sets the title bar to the specific activity
	 * @param titleBarName name of the activity
	 */
	public void setTitleBar(String titleBarName){
		TextView textView = (TextView) findViewById(R.id.title_bar_title_text);
		textView.setText( titleBarName );
	}

	@Override
	public void onClick( View v ) {
		super.onClick( v );
		// Compared by reference with the inherited scan button, and the superclass handler runs
		// first for every click.
		if( v == navBarScanButton ) {
			logCategoryHeaderGAEvent( "Scan" );
		}
	}
}
