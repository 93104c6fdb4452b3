package com.altario.scan.access;

/**
 * A failed product lookup: the HTTP status (204 when no product has the code, -1 when no response
 * arrived) and a message.
 */
public class WebServiceError {
    private final int statusCode;
    private final String message;

    public WebServiceError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
