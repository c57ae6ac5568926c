// Stand-in for the Google User Messaging Platform (com.google.android.ump): not served; plain replacement that lets the project's code run.
package com.google.android.ump;

public final class FormError {

    private final String message;

    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
