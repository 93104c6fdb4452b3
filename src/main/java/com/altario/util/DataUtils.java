/*
 * Static helpers used across the app: string trimming and escaping, URL encoding, number parsing,
 * timers, and access to several SharedPreferences files and to package metadata. Every preference,
 * package, version and advertising-id method reads the static appContext, so setAppContext must
 * run before any of them. User preferences live in "user.preferences", tokens in
 * "authorization.token.preferences", service URLs in "service.urls" and notification settings in
 * "notification.preference"; clearPreferences wipes the first three. The version name is cached
 * after its first successful lookup, while the version code is looked up on each call.
 */
package com.altario.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Log;

import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ShoppingCart;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

public class DataUtils
{
    /**
     * Set by setAppContext. Until then, every preference, package and advertising-id helper here,
     * and BrowserUtils' store lookup, throws NullPointerException.
     */
    private static Context appContext;
    /**
     * Overwritten by each successful getVersionCode. When a lookup fails it keeps its last value,
     * which starts at 0.
     */
    private static int versionCode;
    /**
     * Null until getVersionName succeeds once; after that it is returned without another lookup.
     */
    private static String versionName = null;
    /**
     * Subject name compared with each signing certificate's subject in isSignedWithDebugCert.
     */
    private static final X500Principal debugCertificatePrincipal = new X500Principal(
            "CN=Android Debug,O=Android,C=US");

    public static Context getAppContext()
    {
        return appContext;
    }

    public static void setAppContext(
        Context context)
    {
        DataUtils.appContext = context;
    }

    /**
     * returns the SDK_INT field of the Android.os.Build.VERSION class for the device that is running the app.
     * Falls back to 3 if the field cannot be read.
     * 
     * @return the SDK_INT value
     */
    public static int getSdkInt()
    {
        // Returned unchanged if the reflective read below throws.
        int sdkInt = 3;

        try
        {
            Class<?> myClassInt = Class.forName("android.os.Build$VERSION");
            Field mySDK_INT = myClassInt.getField("SDK_INT");
            // SDK_INT is static, so getInt ignores its object argument.
            sdkInt = mySDK_INT.getInt(mySDK_INT);
        }
        catch (Exception e)
        {
            // field not readable, keep the fallback value
        }

        return sdkInt;
    }

    /**
     * 
     * Prints long messages to the log in chunks of at most 7000 characters
     * 
     * @param message
     */
    public static void logLongMessage(String message)
    {
        // Recurses on the remainder, so a 15000-character message is logged as 7000, 7000 and 1000
        // characters. A null message throws NullPointerException.
        if (message.length() > 7000)
        {
            Log.d("TAG", message.substring(0, 7000));
            logLongMessage(message.substring(7000));
        }
        else
        {
            Log.d("TAG", message);
        }
    }

    /**
     * Null stays null; "a" becomes "a/", and "a/" is returned as it is.
     */
    public static String ensureTrailingSlash(String input)
    {
        String result = null;
        if (input != null)
        {
            result = input;
            if (!input.endsWith("/"))
            {
                result = result + "/";
            }
        }
        return result;
    }

    public static String stripCdata(String input)
    {
        String result = input;
        // Removes every "<![CDATA[" and "]]>" anywhere in the text, not only at the ends. A null
        // input throws.
        if (input.contains("<![CDATA["))
        {
            result = input.replace("<![CDATA[", "");
        }
        if (result.contains("]]>"))
        {
            result = result.replace("]]>", "");
        }

        return result;
    }

    public static boolean isBlank(String string)
    {
        // Whitespace-only strings count as blank.
        return (string == null || string.trim().equals(""));
    }
    
    public static boolean isNotEmpty(List<? > list)
    {
        return (list != null && !list.isEmpty());
    }

    /**
     * Null stays null, and shorter strings come back whole. A negative number makes substring
     * throw for any non-null input.
     */
    public static String truncate(String input, int number)
    {
        String result = input;
        if (input != null)
        {
            if (input.length() > number)
            {
                result = input.substring(0, number);
            }
        }

        return result;
    }

    public static String truncateAt(String input, String marker)
    {
        String result = input;

        if (input != null)
        {
            StringBuilder sb = new StringBuilder(input);
            // Cuts before the first marker, so "abc?x" with "?" gives "abc". Without the marker,
            // the input is returned unchanged.
            if (sb.indexOf(marker, 0) != -1)
            {
                result = truncate(input, sb.indexOf(marker, 0));
            }
        }
        return result;
    }

    public static String urlEncode(String decoded)
    {
        String encoded = decoded;
        try
        {
            // URLEncoder writes spaces as "+", which are turned into "%20" here. A literal plus
            // has already been encoded as "%2B" and is unaffected, so "a b+c" becomes "a%20b%2Bc".
            encoded = URLEncoder.encode(decoded, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return encoded;
    }

    public static String urlDecode(String encoded)
    {
        String decoded = encoded;
        try
        {
            // Both "+" and "%20" decode to a space. A malformed escape such as "%zz" throws
            // IllegalArgumentException, which is not caught.
            decoded = URLDecoder.decode(encoded, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return decoded;
    }

    public static String getServiceUrl(String serviceUrl)
    {
        String result = null;

        SharedPreferences preferences = appContext.getSharedPreferences("service.urls", Context.MODE_PRIVATE);
        String value = preferences.getString(serviceUrl, null);
        // Missing or blank values return null.
        if( !DataUtils.isBlank(value))
        {
            // Every double quote is removed, so "\"abc\"" yields abc.
            value = value.replace("\"", "");
            result = value;
        }
        return result;
    }

    public static String getAuthToken(String key)
    {
        SharedPreferences preferences = appContext.getSharedPreferences(
                "authorization.token.preferences", Context.MODE_PRIVATE);
        // Null when no token is stored under key.
        String token = preferences.getString(key, null);
        return token;
    }

    public static String getMethodNameAt(int stackDepth)
    {
        // The depth counts from this method's own frame, wherever the runtime puts it in
        // getStackTrace (ART adds a frame before Thread.getStackTrace; the JVM does not). Too
        // large a depth throws ArrayIndexOutOfBoundsException.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int self = 0;
        while (!stack[self].getMethodName().equals("getMethodNameAt")) self++;
        // Depth 1 returns "getMethodNameAt" itself, and depth 2 returns its direct caller.
        return stack[self + stackDepth - 1].getMethodName();
    }

    public static GregorianCalendar toCalendar(Date date)
    {
        // Uses the default time zone and locale. A null date throws NullPointerException.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return calendar;
    }

    public static String stripBracketed(String input)
    {
        // The lazy match removes each {...} group, so "a{x}b{y}c" gives "abc". Nested "{a{b}c}"
        // leaves "c}" because the first "}" ends the match.
        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        String result =  pattern.matcher(input).replaceAll("");
        return result;
    }

    public static String getUserPreference(String key)
    {
        // getUserPreference, getUserPreferenceValue, getUserPreferenceText and
        // getUserPreferenceString read the same file the same way, returning null for a missing
        // key.
        String result = null;
        SharedPreferences prefs = appContext.getSharedPreferences("user.preferences", Context.MODE_PRIVATE);
        result = prefs.getString(key, null);
        return result;
    }

    /**
     * Arguments come as value then key, as in storeUserPreference and saveUserPreference. apply()
     * writes to disk in the background, while the in-memory value changes at once.
     */
    public static void setUserPreference(String value, String key)
    {
        SharedPreferences prefs = appContext.getSharedPreferences("user.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(key, value);
        editor.apply();
    }
    /**
     * @param key a {@code String} object with the preference key name.
     * @return The preference value.
     */
    public static String getUserPreferenceValue(final String key)
    {
        final SharedPreferences prefs = appContext.getSharedPreferences("user.preferences", Context.MODE_PRIVATE);
        final String result = prefs.getString(key, null);
        return result;
    }

    /**
     * @param value The preference value.
     * @param key a {@code String} object with the preference key name.
     */
    public static void storeUserPreference(final String value, final String key)
    {
        final SharedPreferences prefs = appContext.getSharedPreferences("user.preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        editor.putString(key, value);
        editor.apply();
    }

    /**
     * @param key a {@code String} object with the preference key name.
     * @return The preference value.
     */
    public static String getUserPreferenceText(final String key)
    {
        final SharedPreferences prefs = appContext.getSharedPreferences("user.preferences", Context.MODE_PRIVATE);
        final String result = prefs.getString(key, null);
        return result;
    }

    /**
     * Stores the preference synchronously.
     *
     * @param value The preference value.
     * @param key a {@code String} object with the preference key name.
     */
    public static void saveUserPreference(final String value, final String key)
    {
        // commit() writes to disk before returning, unlike setUserPreference and
        // storeUserPreference, and its success result is discarded.
        appContext.getSharedPreferences("user.preferences", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * @param key a {@code String} object with the preference key name.
     * @return The preference value.
     */
    public static String getUserPreferenceString(final String key)
    {
        final SharedPreferences prefs = appContext.getSharedPreferences("user.preferences", Context.MODE_PRIVATE);
        final String result = prefs.getString(key, null);
        return result;
    }

    /**
     * True as soon as any signing certificate's subject equals the debug principal. A package
     * lookup or certificate parsing failure is logged and leaves the result false.
     */
    public static boolean isSignedWithDebugCert()
    {
        boolean result = false;
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                                                                        PackageManager.GET_SIGNATURES);
            for ( Signature signature : packageInfo.signatures )
            {
                byte[] signatureBytes = signature.toByteArray();
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate signatureCertificate = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(signatureBytes));
                X500Principal signatureCertificatePrincipal = signatureCertificate.getSubjectX500Principal();

                // The break keeps a match from being overwritten by a later certificate.
                result = signatureCertificatePrincipal.equals(debugCertificatePrincipal);
                if ( result == true )
                {
                    break;
                }
            }
        }
        catch (PackageManager.NameNotFoundException | CertificateException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Replaces character with additional character for escaping
     * 
     * @param original
     *            - unescaped string
     * @param characterToEscape
     *            {@code char} to escape through the string
     * @return String with given {@code char} escaped
     */
    public static String escapeCharacter(String original, char characterToEscape)
    {
        // Examples: "a'b" becomes "a''b"; "a\"b" becomes "a\\\"b"; "a&b" becomes "a&amp;b".
        StringBuilder sb = new StringBuilder(original);
        int index = 0;
        // Each pass searches from index, which has already been moved past the last escape, so the
        // same character is not found again.
        while(sb.indexOf(Character.toString(characterToEscape), index) > -1)
        {
            index = sb.indexOf(Character.toString(characterToEscape), index);

            switch(characterToEscape)
            {
                case '\'':
                    // The inserted quote pushes the match to index + 1, so adding 2 resumes the
                    // search after it.
                    sb.insert(index, '\'');
                    index += 2;
                    break;
                case '"':
                    sb.insert(index, '\\');
                    index += 2;
                    break;
                case '&':
                    sb.insert(index + 1, "amp;");
                    // Moves the index past the inserted "amp;" so the search resumes after it.
                    index += 5;
                    break;
            }
        }
        return sb.toString();
    }

    public static String getAdvertisingId()
    {
        AdvertisingIdClient.Info adInfo = null;
        try
        {
            // Makes a blocking call into Google Play services, which rejects calls made on the
            // main thread with an IllegalStateException that this catch does not cover.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
        }
        catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e)
        {
            e.printStackTrace();
        }
        // Falls back to ANDROID_ID when the Play services lookup threw and left adInfo null.
        return adInfo == null ? Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID)
                : adInfo.getId();
    }

    public static int getVersionCode()
    {
        PackageManager manager = appContext.getPackageManager();

        try
        {
            // Looked up on every call. On failure the previously stored code is returned.
            versionCode = manager.getPackageInfo(appContext.getPackageName(), 0).versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName()
    {
        PackageManager manager = appContext.getPackageManager();

        // A failed lookup leaves versionName null, so the next call tries again.
        if (versionName == null)
        {
            try
            {
                versionName = manager.getPackageInfo(appContext.getPackageName(), 0).versionName;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    public static int parseIntSafe(String string)
    {
        // -1 marks unparsable or null input, so a genuine "-1" cannot be told apart from a
        // failure.
        int result = -1;

        try
        {
            result = Integer.parseInt(string);
        }
        catch (NumberFormatException nfe)
        {
            nfe.printStackTrace();
        }

        return result;
    }

    /**
     * Clears user, authorization and service URL preferences
     */
    public static void clearPreferences()
    {
        // Clears "user.preferences", then the authorization tokens, then the service URLs. The
        // notification, app and rating preference files are left as they are.
        SharedPreferences preferences = appContext.getSharedPreferences("user.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();

        SharedPreferences authorizationPreferences = appContext.getSharedPreferences("authorization.token.preferences", Context.MODE_PRIVATE);
        editor = authorizationPreferences.edit();
        editor.clear();
        editor.apply();

        //clear service urls as well
        clearServiceUrls();
    }

    /**
     * Clear the Service URL's preferences
     */
    public static void clearServiceUrls() {
        SharedPreferences serviceUrlPreferences = appContext.getSharedPreferences("service.urls", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = serviceUrlPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /***
     * Strips any non number and separator characters from the given string.
     * Converts the resulting string into a float and returns the result
     * 
     * @param priceToConvert
     *            formatted monetary price string
     * @return the priceToConvert in float format
     */
    public static float parseNumericFloat(String priceToConvert)
    {
        // Keeps only digits and dots, so "$1,234.50" becomes 1234.5 but "12,50" becomes 1250.0.
        // Text with no digits, or with more than one dot, throws NumberFormatException, and null
        // throws NullPointerException.
        priceToConvert = priceToConvert.replaceAll("[^0-9.]", "");
        return Float.parseFloat(priceToConvert);
    }

    public static void setNotificationEnabled(boolean enabled)
    {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("notification.preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("notification.key", enabled);
        editor.apply();
    }

    public static void cancelTimer(Timer timer)
    {
        if (timer != null)
        {
            // cancel stops future runs and purge drops the cancelled tasks from the timer's queue.
            // A null timer is ignored.
            timer.cancel();
            timer.purge();
        }
    }

    public static boolean isNotificationEnabled()
    {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("notification.preference", Context.MODE_PRIVATE);
        // False until setNotificationEnabled has stored a value.
        return sharedPreferences.getBoolean("notification.key", false);
    }

    public static void setProximityStoreId(String proximityStoreId)
    {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("notification.preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("proximity.store.id.key", proximityStoreId);
        editor.apply();
    }

    public static String getProximityStoreId()
    {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("notification.preference", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no store id has been saved.
        return sharedPreferences.getString("proximity.store.id.key", "");
    }

    public static SharedPreferences getAppPreferences()
    {
        // Goes through the application context rather than using appContext directly.
        SharedPreferences sharedPreferences = appContext.getApplicationContext().getSharedPreferences("app.preferences",
                                                                                                      Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * The cart's products as product id to quantity, the form in which the checkout event carries
     * the basket.
     */
    public static HashMap<String, String> hashBasket(ShoppingCart cart)
    {
        HashMap<String, String> basket = new HashMap<String, String>();
        // Flattens every category list. A product id that appears twice keeps the quantity of the
        // last one visited, and quantities become decimal strings such as "3".
        for (List<Product> products : cart.getProductsByCategory().values())
        {
            for (Product product : products)
            {
                basket.put(product.getProductId(), Integer.toString(product.getConfirmedQuantity()));
            }
        }
        return basket;
    }

    /**
     * Removes the first four characters if the string has at least four
     * @param givenString
     * @return stripped string
     */
    public static String stripFourCharPrefix(String givenString)
    {
        String result = givenString;
        // "ABCD123" gives "123", exactly four characters give "", and shorter strings come back
        // unchanged. Null throws.
        if (givenString.length() >= 4)
        {
            result = givenString.substring(4, givenString.length());
        }
        return result;
    }

    /**
     * Checks whether the given strings are integers
     *
     * @param strs
     * @return
     */
    public static boolean allAreIntegers(String... strs) {
        try {

            // An empty argument list returns true. A null element, or a value outside int range,
            // throws an exception that is caught and turned into false.
            for(String s : strs){
                Integer.parseInt(s);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * Checks whether given strings are Long
     *
     * @param strs
     * @return
     */
    public static boolean allAreLongs(String... strs) {
        try {

            // Same as allAreIntegers but over the long range, so "3000000000" passes here and
            // fails there.
            for(String s : strs){
                Long.parseLong(s);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
