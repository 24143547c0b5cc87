/*
 * Screen-size and dp helpers plus ways to run code on the main thread. runOnUiThread may run the
 * action synchronously, on an Activity's UI thread or on the main looper, and posts it to the main
 * looper otherwise.
 */
package com.obmevel.android.p1.ad.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.obmevel.android.p1.common.async.Implementable;

public class UiUtils {

    /**
     * Returns raw widthPixels.
     */
    public static float getScreenWidthPx(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int dp2px(Context context, double dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before the int cast to round: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so
        // 28 px.
        return (int) (dpValue * scale + 0.5);
    }

    public static void runOnUiThread(Context context, Runnable action) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(action);
        } else {
            if (isOnMainThread()) {
                action.run();
            } else {
                new Handler(Looper.getMainLooper()).post(action);
            }
        }
    }

    public static boolean isOnMainThread() {
        final Looper myLooper = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();
        return myLooper != null && myLooper == mainLooper;
    }

    /**
     * Always posts to the main looper, so r runs later even when this is called on the main
     * thread.
     */
    public static void runDelayedOnUiThread(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    public static void showToast(final Context context,
                                 final String msg) {
        // Goes through runOnUiThread, so a toast can be requested from any thread.
        runOnUiThread(context, new Implementable("showToast") {
            @Override
            public void implement() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
