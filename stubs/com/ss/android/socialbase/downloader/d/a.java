// Stand-in for the ad kit's download error type (download library): an error code and a message.
package com.ss.android.socialbase.downloader.d;

public class a extends Exception {
    private final int code;

    public a(int code, String message) {
        super(message);
        this.code = code;
    }

    public int a() {
        return code;
    }

    public String b() {
        return getMessage();
    }
}
