package com.altario.beacon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A proximity notification as the proximity API sends it ({"notificationId":..,"message":..,
 * "content":{..}}). It travels to the app's NotificationReceiver as a parcel.
 */
public class Notification implements Parcelable {

    private String notificationId;
    private String message;
    private NotificationContent content;

    public Notification() {
    }

    private Notification(Parcel in) {
        notificationId = in.readString();
        message = in.readString();
        content = (NotificationContent) in.readSerializable();
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * What the notification opens; null opens the home screen.
     */
    public NotificationContent getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notificationId);
        dest.writeString(message);
        dest.writeSerializable(content);
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
