/*
 * Turns beacon and geofence broadcasts into system notifications that open a screen of the app.
 * onReceive pulls the Notification parcel, checks that notifications are enabled, stores the
 * proximity store and logs an analytics event. buildIntent then maps the content type to a target
 * activity with its extras, and showNotification wraps that intent in a task stack and posts it. A
 * category target is handed over through the SpecialsListManager singleton rather than the intent,
 * so it sits in shared state until the specials screen reads it.
 */
package com.altario.p2g.business;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.p2g.data.enums.RecipeDetailsEnum;
import com.altario.CircularData.p2g.data.enums.TypeNotificationEnum;
import com.altario.beacon.model.Notification;
import com.altario.beacon.model.NotificationContent;
import com.altario.logging.Logger;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.activities.AdLandingPageProductsActivity;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.CouponListingActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.activities.RecipeDetailsActivity;
import com.altario.p2g.activities.RecipesCategoriesActivity;
import com.altario.p2g.activities.RecipesListActivity;
import com.altario.p2g.activities.SpecialsActivity;
import com.altario.util.DataUtils;

import java.util.HashMap;

/**
 *         Class representing an NotificationReceiver.
 */
public class NotificationReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

    	// The parcel is keyed by this app's package name; broadcasts without that extra are
    	// ignored.
    	if(intent.hasExtra(context.getPackageName())) {
    		
    		Notification notification = intent.getParcelableExtra(context.getPackageName());
    		
			if (DataUtils.isNotificationEnabled() && notification != null) {
	
				NotificationContent content = notification.getContent();
				
	            final String notificationId = notification.getNotificationId();
	            
	            //Configure the logger from the ConfigurationManager
	            try {
	            	// A failure to configure the logger is only printed, so the notification is
	            	// still processed.
	            	LoggerUtils.getInstance(DataUtils.getAppContext()).configure(ConfigurationManager.getInstance().toMap());
				} catch (Exception e) {					
					e.printStackTrace();
				}
	            
	            //Store the proximity store id when it is supplied
	            if(intent.hasExtra("currentStoreId")) {
	            	// Stored before the target is resolved, so it is kept even when no
	            	// notification ends up shown.
	            	DataUtils.setProximityStoreId(intent.getStringExtra("currentStoreId"));
	            }
	            
	            // Beacon is checked first and wins when both extras are present; with neither,
	            // this stays null and the target intent gets no typeNotification extra.
	            TypeNotificationEnum typeNotification = null;
	            //Checking if the Notification was for a Beacon or GeoFence
	            if(intent.hasExtra("Beacon")) {

	                //Logging the push received
	                Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
	                    put("KeyEventCategory", "Beacon");
	                    put("KeyEventAction", "Notification Pushed");
	                    // For notification id "42" the label becomes "beacon_42".
	                    put("KeyEventLabel", "beacon_[Notification ID]".replace("[Notification ID]", notificationId));
	                    put("KeyEventValue", -1);
	                }});
	                
	                typeNotification = TypeNotificationEnum.BEACON;
	            	
	            } else if(intent.hasExtra("Geofence")) {
	            	
	            	Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
	            		put("KeyEventCategory", "Geofence");
	            		put("KeyEventAction", "Notification Pushed");
	            		put("KeyEventLabel", "geofence_[Notification ID]".replace("[Notification ID]", notificationId));
	            		put("KeyEventValue", -1);
	            	}});
	            	
	            	typeNotification = TypeNotificationEnum.GEOFENCE;
	            	
	            }
				
				Intent intentContent = buildIntent(context, content, notification.getNotificationId(), typeNotification);
				// A null intent means the content type matched no case, and then nothing is
				// posted.
				if(intentContent != null) {
					showNotification(context, notification, intentContent);
				}
				
            }
        }
    }
    
    /**
     * Returns the activity intent for the content type, or null when no case matches. Every built
     * intent carries notificationID. The "fromScreen" key holds an enum in some branches and a
     * boolean true in others, so each target screen must read it as its own type.
     */
    private Intent buildIntent(Context context, NotificationContent content, String notificationID, TypeNotificationEnum typeNotification) {

		Intent intent = null;       

		Bundle extras = new Bundle();
		
		extras.putString("notificationID", notificationID);
		
		if(content == null){    
			
			intent = new Intent(context, HomeActivity.class);
			extras.putSerializable("fromScreen", ProductDetailsEnum.NOTIFICATION);
			
        } else {
        	
        	switch (content.getType()) {
        	
				case "ad":
					
					//<AD> item
					intent = new Intent(context, AdLandingPageProductsActivity.class);
					extras.putSerializable("fromScreen", ProductDetailsEnum.NOTIFICATION);
					break;
				
				case "circular":
					
					//<CIRCULAR> item
					intent = new Intent(context, CircularPageViewActivity.class);
					extras.putString("circularId", content.getCircularInfo().getCircularId());
					extras.putInt("circularPageNumber", DataUtils.parseIntSafe(content.getCircularInfo().getPageNumber()));
					break;
				
				case "category":
					
					//<CATEGORY> item
					intent = new Intent(context, SpecialsActivity.class);
					extras.putSerializable("fromScreen", ProductDetailsEnum.NOTIFICATION);
					
					Category category = new Category();
					// The target id must be numeric text, or Long.parseLong throws
					// NumberFormatException and nothing is posted.
					category.setCategoryId(Long.parseLong(content.getTargetId()));
					// Replaces whatever category the shared manager held; only fromScreen goes on
					// the intent, so SpecialsActivity gets the category from here.
					SpecialsListManager.getInstance().setCategory(category);
					
					break;
				
				case "product":
					
					if(content.getTargetId() == null) {
						//No item given: open the circular
						intent = new Intent(context, CircularPageViewActivity.class);
						// Without a target id, only an empty circularId is passed and no
						// fromScreen extra is set.
						extras.putString("circularId", "");
					} else {
						// <ITEM> item
						intent = new Intent(context, ProductDetailsActivity.class);
						extras.putString("circularId", content.getCircularInfo().getCircularId());
						extras.putString("itemId", content.getTargetId());
						extras.putSerializable("fromScreen", ProductDetailsEnum.NOTIFICATION);
					}
					break;
				
				case "recipe":
					
					// <RECIPE> item
					if(content.getTargetId() != null) {
						//Navigate to RecipeDetailsActivity
						intent = new Intent(context, RecipeDetailsActivity.class);
						// The recipe id travels as a long, so the target id must parse as one.
						extras.putLong("recipeId", Long.parseLong(content.getTargetId()));
						extras.putSerializable("fromScreen", RecipeDetailsEnum.RECIPE_NOTIFICATION);

					} else {
						//Navigate to RecipesCategoriesActivity
						intent = new Intent(context, RecipesCategoriesActivity.class);						
						extras.putInt("SCREEN_ID", 1);
						extras.putBoolean("fromScreen", true);
					}
					break;
				
				case "recipe-category":
					
					// <RECIPE-CATEGORY> item
					if(content.getTargetId() != null) {
						//Navigate to RecipeListActivity
						intent = new Intent(context, RecipesListActivity.class);
						extras.putInt("SCREEN_ID", 5);
						extras.putLong("recipeCategoryId", Long.parseLong(content.getTargetId()));
					} else {
						//Navigate to RecipesCategoriesActivity
						intent = new Intent(context, RecipesCategoriesActivity.class);	
						extras.putInt("SCREEN_ID", 1);
					}
					
					// Set after the if, so both the list branch and the categories branch carry
					// fromScreen true.
					extras.putBoolean("fromScreen", true);
					break;
					
				case "coupon":
					
					// <COUPON> item
					intent = new Intent(context, CouponListingActivity.class);
					extras.putString("couponId", content.getTargetId());
					extras.putBoolean("fromScreen", true);
					break;
			}
    	}
		
        if(intent != null) {  
        	
        	// Tag the intent with the notification type
        	if(typeNotification != null) {
        		// Added only when the broadcast named a beacon or geofence source.
        		extras.putSerializable("typeNotification", typeNotification);
        	}
        	intent.putExtras(extras);
        }
        
        return intent;
    }
    
    private void showNotification(Context context, Notification notification, Intent intent) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        		.setSmallIcon(R.drawable.branded_launch_icon)
                .setContentText(notification.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getMessage()))
                .setAutoCancel(true)
                .setDefaults(1);

        // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP removes
        // activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        if(notification.getContent() != null && notification.getContent().getType() != null && notification.getContent().getType().equalsIgnoreCase("ad")) {
        	// Ad notifications also carry their target id under acid_key, on top of the extras set
        	// by buildIntent.
        	intent.putExtra("acid_key", notification.getContent().getTargetId());	
        }
        intent.putExtra("fromNotification", true);


        
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Places the parent activities declared for HomeActivity below the target intent in the
        // task that the notification opens.
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);

        // Request code 0 is shared, so for the same target activity FLAG_UPDATE_CURRENT overwrites
        // the extras of a still pending earlier intent; FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        
        builder.setContentIntent(pendingIntent);
        
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, builder.build());

    }
}
