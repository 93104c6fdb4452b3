package com.altario.beacon.model;

import java.io.Serializable;

/**
 * The target of a notification: its type (ad, circular, category, product, recipe,
 * recipe-category or coupon), the target's id, and for circular and product targets the circular
 * ({"circularId":..,"pageNumber":..}).
 */
public class NotificationContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String targetId;
    private CircularInfo circularInfo;

    public String getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public CircularInfo getCircularInfo() {
        return circularInfo;
    }

    public static class CircularInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String circularId;
        private String pageNumber;

        public String getCircularId() {
            return circularId;
        }

        public String getPageNumber() {
            return pageNumber;
        }
    }
}
