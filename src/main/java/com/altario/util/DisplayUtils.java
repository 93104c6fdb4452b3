package com.altario.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.widget.DrawerLayout;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.altario.CircularData.p2g.data.Reward;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Screen helpers shared by the activities and fragments: keyboard, dialogs, view animations,
 * screen size, number formats, input checks and the app's language.
 */
public class DisplayUtils
{
    /**
     * Shortest password that sign-in and registration accept.
     */
    public static final int PASSWORD_MIN_LENGTH = 6;

    public static void hideKeyboard(View view, Context context)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view, Context context)
    {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Fades the view out over duration milliseconds (0 hides it at once) and leaves it GONE.
     */
    public static void hideView(Context context, View view, int duration)
    {
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        fadeOut.setDuration(duration);
        view.startAnimation(fadeOut);
        view.setVisibility(View.GONE);
    }

    /**
     * Makes the view VISIBLE, fading it in over duration milliseconds.
     */
    public static void showView(Context context, View view, int duration)
    {
        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeIn.setDuration(duration);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeIn);
    }

    /**
     * Lets the user open the drawer (enabled) or keeps it closed. A screen without a drawer passes
     * null, which is ignored.
     */
    public static void updateDrawer(DrawerLayout drawer, boolean enabled)
    {
        if (drawer != null)
        {
            drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Both sides are multiplied by scaleFactor and rounded, e.g. 100x50 by 2.5 gives 250x125.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleFactor)
    {
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleFactor),
                Math.round(bitmap.getHeight() * scaleFactor), true);
    }

    public static AlertDialog createAlertDialog(Context context, int messageId)
    {
        return new AlertDialog.Builder(context).setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    public static void showAlertDialog(Context context, int messageId)
    {
        showAlertDialog(context, messageId, null);
    }

    public static void showAlertDialog(Context context, int messageId, DialogInterface.OnClickListener onClick)
    {
        showAlertDialog(context, context.getString(messageId), onClick);
    }

    public static void showAlertDialog(Context context, String message)
    {
        showAlertDialog(context, message, null);
    }

    /**
     * Shows the message with one OK button; onClick, if not null, runs when it is pressed.
     */
    public static void showAlertDialog(Context context, String message, DialogInterface.OnClickListener onClick)
    {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, onClick).create().show();
    }

    public static void showMessage(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Distances have one decimal, e.g. 2.25 gives "2.3" (in an English locale).
     */
    public static String formatDistance(double distance)
    {
        return String.format(Locale.getDefault(), "%.1f", distance);
    }

    /**
     * Thousands are grouped and at most two decimals kept, e.g. 1234.5 gives "1,234.5" (in an
     * English locale).
     */
    public static String formatNumber(double number)
    {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setMaximumFractionDigits(2);
        return format.format(number);
    }

    public static String formatPoints(double points)
    {
        return formatNumber(points);
    }

    /**
     * The analytics page of a reward's screen, chosen by its group: 0 balances, 1 points,
     * 2 zero points, 3 benefits. Other groups have none (null).
     */
    public static String getRewardPageName(Reward reward)
    {
        switch (reward.getProgramType())
        {
            case 0:
                return "/BalancesPage";
            case 1:
                return "/planning/yourpoints/";
            case 2:
                return "/planning/yourpoints/zero";
            case 3:
                return "/BenefitsPage";
            default:
                return null;
        }
    }

    public static boolean isValidEmail(String email)
    {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * A password needs at least PASSWORD_MIN_LENGTH characters other than surrounding spaces.
     */
    public static boolean isValidPassword(String password)
    {
        return password != null && password.trim().length() >= PASSWORD_MIN_LENGTH;
    }

    /**
     * A US ZIP code: five digits, optionally followed by "-" and four digits.
     */
    public static boolean isValidZipCode(String zipCode)
    {
        return zipCode != null && zipCode.trim().matches("\\d{5}(-\\d{4})?");
    }

    public static boolean isZipCode(String searchTerm)
    {
        return isValidZipCode(searchTerm);
    }

    /**
     * "City, ST": a city name, a comma and a two-letter state, in capitals (callers upper-case the
     * search text first).
     */
    public static boolean isCityState(String searchTerm)
    {
        return searchTerm != null && searchTerm.trim().matches("[A-Z][A-Z .'-]*,\\s*[A-Z]{2}");
    }

    /**
     * Keeps the user's e-mail opt-in where the signed-in user's details are kept ("UserTerms").
     */
    public static void updateUserOptIn(Context context, boolean optIn)
    {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("app.preferences",
                Context.MODE_PRIVATE);
        preferences.edit().putString("UserTerms", Boolean.toString(optIn)).apply();
    }

    /**
     * Switches the app to the language with the given code (e.g. "es"): the default locale and
     * the app's resources use it from now on, so screens created afterwards show its texts.
     */
    public static void applyLanguage(String languageCode)
    {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = DataUtils.getAppContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void setLanguage(String languageCode)
    {
        applyLanguage(languageCode);
    }
}
