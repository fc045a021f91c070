// Stand-in for com.google.android.ump.FormError (UMP): a consent update or form failure. With
// consent not required none occurs; it is the type the failure listener takes.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
