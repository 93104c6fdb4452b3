package com.altario.beacon.network;

/**
 * Outcome of a failed proximity API request: the HTTP status (-1 when no response arrived) and an
 * optional message.
 */
public class ApiResult {
    private final int statusCode;
    private final String message;

    public ApiResult(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return statusCode + (message != null ? " " + message : "");
    }
}
