/*
 * Stand-in for AndroidQuery's AjaxStatus (the served android-query jar loads images through
 * Apache HttpClient, which the Android runtime here does not have): the result of one load.
 */
package com.androidquery.callback;

public class AjaxStatus {
    public static final int NETWORK_ERROR = -101;
    private final int code;
    private final String message;

    public AjaxStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
