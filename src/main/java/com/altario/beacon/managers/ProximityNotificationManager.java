package com.altario.beacon.managers;

import android.content.Context;

import com.altario.beacon.core.ConfigurationHolder;
import com.altario.beacon.listeners.NotificationListener;
import com.altario.beacon.model.Beacon;
import com.altario.beacon.model.Notification;
import com.altario.beacon.network.ApiResult;
import com.altario.beacon.network.ApiResultCallback;
import com.altario.beacon.network.VolleyManager;
import com.altario.beacon.network.proximity.NotificationApi;

/**
 * Fetches the notification for a store the user entered or a beacon found in it. The listener
 * hears it with the current store's id; a failed request comes as a silent null notification.
 * The proximity API classes take the service address from the configuration (ConfigManager).
 */
public enum ProximityNotificationManager {
    INSTANCE;

    private String currentStore;

    public void setCurrentStore(String storeId) {
        currentStore = storeId;
    }

    public void requestStoreNotification(Context context, NotificationListener listener, String serviceUrl,
            String chainId, String storeId) {
        init(context);
        NotificationApi.INSTANCE.fetchUserNotification(callback(listener, storeId),
                ConfigurationHolder.INSTANCE.getConfiguration().getUserId(), chainId, storeId);
    }

    public void requestBeaconNotification(Context context, NotificationListener listener, String serviceUrl,
            Beacon beacon) {
        init(context);
        NotificationApi.INSTANCE.fetchNotification(callback(listener, currentStore),
                ConfigurationHolder.INSTANCE.getConfiguration().getUserId(), beacon);
    }

    private static void init(Context context) {
        if (!VolleyManager.INSTANCE.isInitialized()) {
            VolleyManager.INSTANCE.initQueue(context.getApplicationContext());
        }
    }

    private static ApiResultCallback callback(final NotificationListener listener, final String storeId) {
        return new ApiResultCallback() {
            @Override
            public void onResult(Object data, ApiResult result) {
                listener.onNotification((Notification) data, storeId, data == null);
            }
        };
    }
}
