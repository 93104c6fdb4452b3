/*
 * Follows a proximity notification from the API's JSON to the broadcast Intent the app consumes.
 * BeaconNotificationListener parses the JSON into a Notification, and
 * Utils.buildNotificationIntent wraps it with the store id, a source flag and a target package.
 * The Intent is then passed through a Parcel the way delivery to another process serializes it.
 * tapNotification is a public helper for other tests: it runs the app's NotificationReceiver on
 * such a broadcast and returns the Intent behind the posted notification's tap action.
 */
package com.altario.beacon.network.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.beacon.Utils;
import com.altario.beacon.model.Notification;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.business.NotificationReceiver;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A proximity notification from the API's answer to the broadcast the app's
 * NotificationReceiver reads.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationIntentTest {

    /**
     * What a tap on the notification that the app shows for a proximity notification of this
     * content (store 101) starts: the home screen's first-run pitch is declined first, which turns
     * notifications on.
     */
    public static Intent tapNotification(String content) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Home must be up and its first-run dialog declined before the receiver runs, because
        // declining is what turns notifications on.
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.retailer_custom_modal_negative_button).performClick();
        AppDriver.follow(home, 100);
        // The content is spliced into the JSON unquoted, so callers must pass a JSON object
        // literal, not a plain string.
        Notification notification = new Gson().fromJson("{\"notificationId\":\"n-9\",\"message\":\"This week\",\"content\":"
                + content + "}", Notification.class);
        new NotificationReceiver().onReceive(app, Utils.buildNotificationIntent(notification, "101", "Beacon", app.getPackageName()));
        // get(0) takes the first posted notification, so this relies on nothing having been posted
        // earlier in the same test.
        android.app.Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // A PendingIntent can hold several intents; the last of the saved ones is returned.
        Intent[] sent = shadowOf(shown.contentIntent).getSavedIntents();
        return sent[sent.length - 1];
    }

    @Test
    public void broadcastsTheNotificationToTheAppUnderItsPackageName() {
        Notification[] parsed = new Notification[1];
        // The listener hands the parsed Notification to its callback as the first argument, and
        // the one-element array lets the lambda keep it. The JSON must wrap the notification under
        // a "notification" key.
        new BeaconNotificationListener(NotificationApi.INSTANCE, (data, result) -> parsed[0] = (Notification) data)
                .parseNotification("{\"notification\":{\"notificationId\":\"n-101\",\"message\":\"Salmon $9.99/lb\","
                        + "\"content\":{\"type\":\"product\",\"targetId\":\"77\","
                        + "\"circularInfo\":{\"circularId\":\"5501\",\"pageNumber\":\"2\"}}}}");

        // The package argument here differs from the app's own id. The asserts below show that the
        // action keeps a fixed prefix, while setPackage and the extra key follow this argument.
        Intent sent = Utils.buildNotificationIntent(parsed[0], "101", "Beacon", "com.altario.AcmeCircular.debug");
        // Writing the Intent into a Parcel and reading it back checks that Notification and its
        // nested content and circular info survive serialization.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);

        assertEquals("com.altario.AcmeCircular.PROXIMITY_ACTION", received.getAction());
        assertEquals("com.altario.AcmeCircular.debug", received.getPackage());
        assertEquals("101", received.getStringExtra("currentStoreId"));
        assertTrue(received.getBooleanExtra("Beacon", false));
        // The received bundle needs the app's class loader to rebuild the custom Notification type
        // when it is unparcelled.
        received.setExtrasClassLoader(Notification.class.getClassLoader());
        // The Notification is filed under the target package name as its extra key.
        Notification notification = received.getParcelableExtra("com.altario.AcmeCircular.debug");
        assertEquals("n-101", notification.getNotificationId());
        assertEquals("Salmon $9.99/lb", notification.getMessage());
        assertEquals("product", notification.getContent().getType());
        assertEquals("77", notification.getContent().getTargetId());
        assertEquals("5501", notification.getContent().getCircularInfo().getCircularId());
        assertEquals("2", notification.getContent().getCircularInfo().getPageNumber());
    }
}
