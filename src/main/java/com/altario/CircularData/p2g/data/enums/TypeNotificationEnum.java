package com.altario.CircularData.p2g.data.enums;

/**
 * What opened a screen from outside the app (the "typeNotification" extra).
 */
public enum TypeNotificationEnum {
	BEACON,
	GEOFENCE,
	DEEP_LINK
}
