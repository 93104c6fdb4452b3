/*
 * Persists the beacon configuration and builds the intent that carries a notification to the app's
 * own receiver. A configuration is Java-serialized and Base64-encoded into a string, and that
 * string is again written with Java serialization to configuration.settings in the app's files
 * directory. Loading reverses the chain and places the result in the shared ConfigurationHolder
 * singleton. Other helpers hex-encode bytes, map proximity names to codes, log, and record an
 * in-store value in shared preferences.
 */
package com.altario.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import com.altario.beacon.core.ConfigurationHolder;
import com.altario.beacon.model.Configuration;
import com.altario.beacon.model.Notification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class Utils {
   private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

   // Serializes the object and returns it Base64-encoded, or null on failure.
   public static String encodeObject(Serializable object) {
      String encoded = null;
      ByteArrayOutputStream objectBytes = new ByteArrayOutputStream();

      try {
         (new ObjectOutputStream(objectBytes)).writeObject(object);
         byte[] bytes = objectBytes.toByteArray();
         objectBytes.close();
         ByteArrayOutputStream base64Bytes = new ByteArrayOutputStream();
         Base64OutputStream base64Stream = new Base64OutputStream(base64Bytes, 0);
         base64Stream.write(bytes);
         // Closing the Base64 stream flushes the last partial group and its padding, so it must
         // happen before base64Bytes is read.
         base64Stream.close();
         base64Bytes.close();
         encoded = new String(base64Bytes.toByteArray());
      } catch (IOException e) {
         e.printStackTrace();
      }

      return encoded;
   }

   /**
    * Reverses encodeObject by Base64-decoding with the same default flags and then deserializing;
    * any exception, including the NullPointerException from a null string, yields null.
    */
   public static Object decodeObject(String encoded) {
      Object result;
      try {
         ObjectInputStream input = new ObjectInputStream(new Base64InputStream(new ByteArrayInputStream(encoded.getBytes()), 0));
         result = input.readObject();
      } catch (Exception e) {
         e.printStackTrace();
         result = null;
      }

      return result;
   }

   // Loads the stored configuration if none is held yet; otherwise saves the held one when requested.
   public static void loadConfiguration(Context context, boolean save) {
      String path = getConfigurationPath(context);
      // The file is read only when the holder is empty; if the file is missing, the read and the
      // decode both give null, so the holder stays null.
      if (ConfigurationHolder.INSTANCE.getConfiguration() == null) {
         String stored = (String)readObjectFromFile(path);
         Configuration configuration = (Configuration)decodeObject(stored);
         ConfigurationHolder.INSTANCE.setConfiguration(configuration);
      } else if (save) {
         // The save flag has no effect when the holder is empty, because that branch loads
         // instead.
         String encoded = encodeObject(ConfigurationHolder.INSTANCE.getConfiguration());
         saveObjectToFile(path, encoded);
      }

   }

   /**
    * The string is written as a serialized String object, not as raw text, so only
    * readObjectFromFile reads it back; any exception gives false.
    */
   public static boolean saveObjectToFile(String path, String value) {
      boolean saved = false;

      try {
         FileOutputStream fileStream = new FileOutputStream(path);
         ObjectOutputStream output = new ObjectOutputStream(fileStream);
         output.writeObject(value);
         output.flush();
         output.close();
         saved = true;
      } catch (Exception e) {
         // failure is reported through the return value
      }

      return saved;
   }

   /**
    * A missing or unreadable file gives null, not an exception.
    */
   public static Object readObjectFromFile(String path) {
      Object result;
      try {
         FileInputStream fileStream = new FileInputStream(path);
         ObjectInputStream input = new ObjectInputStream(fileStream);
         result = input.readObject();
         input.close();
      } catch (Exception e) {
         result = null;
      }

      return result;
   }

   public static String getFilesDirPath(Context context) {
      String path;
      if (context.getFilesDir() != null) {
         path = context.getFilesDir().getAbsolutePath();
      } else {
         // With no files directory, getConfigurationPath yields only the separator followed by the
         // file name.
         path = "";
      }

      return path;
   }

   public static String getConfigurationPath(Context context) {
      return getFilesDirPath(context) + File.separator + "configuration.settings";
   }

   public static boolean isAtLeastApi18() {
      boolean atLeast;
      if (Build.VERSION.SDK_INT >= 18) {
         atLeast = true;
      } else {
         atLeast = false;
      }

      return atLeast;
   }

   public static String toHexString(byte[] bytes) {
      char[] chars = new char[2 * bytes.length];

      for(int i = 0; i < bytes.length; ++i) {
         // Masking turns a signed byte into 0 to 255; for example, byte -1 becomes 255, both
         // nibbles are 15, and the output is "ff".
         int value = bytes[i] & 255;
         chars[2 * i] = HEX_DIGITS[value >>> 4];
         chars[2 * i + 1] = HEX_DIGITS[value & 15];
      }

      return new String(chars);
   }

   // Maps a proximity name to 1 (immediate), 2 (near), 3 (far) or 4 (anything else).
   public static int parseProximity(String proximity) {
      int result;
      // The name must not be null; the match ignores case, so "near" also gives 2.
      if (proximity.equalsIgnoreCase("IMMEDIATE")) {
         result = 1;
      } else if (proximity.equalsIgnoreCase("NEAR")) {
         result = 2;
      } else if (proximity.equalsIgnoreCase("FAR")) {
         result = 3;
      } else {
         result = 4;
      }

      return result;
   }

   public static void logDebug(String tag, String message) {
      Log.d(tag, message);
   }

   public static void logError(String tag, String message) {
      Log.e(tag, message);
   }

   public static void saveInStore(Context context, int inStore) {
      // Mode 0 is MODE_PRIVATE, and apply writes to disk asynchronously.
      SharedPreferences.Editor editor = context.getSharedPreferences("DART", 0).edit();
      editor.putInt("inStore", inStore);
      editor.apply();
   }

   // Strips build-variant suffixes so all variants share one action name.
   public static String buildProximityAction(String packageName) {
      // replace removes every occurrence, not only a trailing suffix; for example, "com.x.debug"
      // becomes "com.x.PROXIMITY_ACTION".
      return packageName.replace(".debug", "").replace(".qa", "") + ".PROXIMITY_ACTION";
   }

   public static Intent buildNotificationIntent(Notification notification, String currentStoreId, String flagKey, String packageName) {
      String action = buildProximityAction(packageName);
      Intent intent = new Intent(action);
      // Android 8 and later deliver no implicit broadcast to a manifest receiver, so the intent
      // names the app's own package.
      intent.setPackage(packageName);
      // The notification is keyed by the package name, so the receiver must read it with that same
      // key, and flagKey is added with the value true.
      intent.putExtra(packageName, notification);
      intent.putExtra("currentStoreId", currentStoreId);
      intent.putExtra(flagKey, true);
      return intent;
   }

   public static enum DeliveryMode {
      INTENT,
      LIST
   }
}
