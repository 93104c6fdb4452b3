package com.altario.beacon.listeners;

import com.altario.beacon.model.Notification;

/**
 * Receives a proximity notification for the store given in informedBy. A silent call carries
 * nothing to show: the request failed or the store has no notification.
 */
public interface NotificationListener {
    void onNotification(Notification notification, String informedBy, boolean silent);
}
