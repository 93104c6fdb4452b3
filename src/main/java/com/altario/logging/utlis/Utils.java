/*
 * Static helpers for blank-string checks, device and app identification, date formatting and
 * screen size. The version name and code are read from the package manager once and cached in
 * static fields; a failed lookup leaves them null, so the next call tries again. Date formatting
 * shares one SimpleDateFormat, whose pattern and time zone are reset on each call.
 */
package com.altario.logging.utlis;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
	private static String versionName;
	private static String versionCode;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat();

	public static boolean isBlank(String str) {
		
		// The literal string "null" in any case counts as blank, so "NULL" and "   " both return
		// true.
		return str == null || str.trim().equals("") || str.equalsIgnoreCase("null");
	}
	
    public static String getDeviceName() {
    	String deviceName;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already starts with the manufacturer, only the upper-cased model is used.
        // For example, manufacturer "foo" with model "Bar1" gives "FOO Bar1".
        if (model.startsWith(manufacturer)) {
        	deviceName = model.toUpperCase();
        } else {
        	deviceName = manufacturer.toUpperCase() + " " + model;
        }
        return deviceName;
    }

	public static String formatDate(Date date, String style) {
		// Shorthand that always formats in GMT.
		return formatDateInZone(date, style, "GMT");
	}

	public static String formatDateInZone(Date date, String style, String timeZoneId) {
		String strDate = null;

		// Changes the process-wide default locale to US, which affects all later locale-dependent
		// formatting in the app.
		if (!Locale.getDefault().equals(Locale.US)) {
			Locale.setDefault(Locale.US);
		}

		// The time zone set on the shared formatter persists, so a null zone id keeps whatever
		// zone the previous call left.
		dateFormat.applyLocalizedPattern(style);
		
		if (timeZoneId != null) {
			dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));	
		}
		
		// A null date returns null; a formatting exception is printed and also leads to null.
		if (date != null) {
			try {
				strDate = dateFormat.format(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return strDate;
	}
	
	public static String getVersionName(Context context) {
		
		PackageManager packageManager = context.getPackageManager();

		if (versionName == null) {
			try {
				versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return versionName;
	}
	
	public static String getVersionCode(Context context) {
		
		PackageManager packageManager = context.getPackageManager();

		if (versionCode == null) {
			try {
				versionCode = Integer.toString(packageManager.getPackageInfo(context.getPackageName(), 0).versionCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return versionCode;
	}
	
    /**
     * Used as the User-agent value for logging requests, so it reads the version name through the
     * cached lookup.
     */
    public static String getSystemInfo(Context context) {
    	StringBuilder buf = new StringBuilder();
    	buf.append("Android OS").append("|").append(Build.VERSION.RELEASE).append("|").append(android.os.Build.BRAND).append("|").append(Build.MODEL).append("|Version:").append(Utils.getVersionName(context));
        return buf.toString();
    }
    
    public static Point getScreenSize(Context context) {
    	Point screenSize = new Point(0, 0);

    	if (context != null) {
	    	Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    	// From API 13 Display.getSize fills the point; older versions read width and height
	    	// from DisplayMetrics. A null context returns (0, 0).
	    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
	    		display.getSize(screenSize);	
	    	} else {
	    		DisplayMetrics displayMetrics = new DisplayMetrics();
	    		display.getMetrics(displayMetrics);
	    		screenSize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
	    	}
    	}

    	return screenSize;
    }
}
