// Stand-in for the ad kit's listener-type enum (download library): MAIN is a main-thread listener.
package com.ss.android.socialbase.downloader.a;

public enum h_2 {
    MAIN
}
