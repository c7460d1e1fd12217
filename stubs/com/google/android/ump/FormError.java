package com.google.android.ump;

// Stand-in for the User Messaging Platform (not served by the registries here): no network, no form content.
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String toString() {
        return "Code: " + errorCode + " Message: " + message;
    }
}
