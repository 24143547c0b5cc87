package standin.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in helper shared by the CSJ and GDT ad SDK stand-ins (not part of either SDK): answers on
 * the main looper and builds the placeholder ad, a solid colour view with the word "Ad".
 */
public class AdPlaceholder {
    public static final int CSJ_COLOR = 0xFF3F51B5;
    public static final int GDT_COLOR = 0xFF009688;
    public static final String TAG_CLOSE = "ad_close";
    public static final String TAG_SKIP = "ad_skip";

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    /**
     * The placeholder: clicks run onClick, and onShown runs once, when the view first reaches a
     * window.
     */
    public static TextView view(Context ctx, int color, String text, final Runnable onShown, final Runnable onClick) {
        TextView v = new TextView(ctx);
        v.setBackgroundColor(color);
        v.setTextColor(Color.WHITE);
        v.setTextSize(28);
        v.setGravity(Gravity.CENTER);
        v.setText(text);
        if (onClick != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClick.run();
                }
            });
        }
        onShown(v, onShown);
        return v;
    }

    public static void onShown(View v, final Runnable onShown) {
        if (onShown == null) {
            return;
        }
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                post(onShown);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * A small corner button (close or skip) over the ad.
     */
    public static TextView corner(Context ctx, String text, String tag, final Runnable onClick) {
        TextView button = new TextView(ctx);
        button.setText(text);
        button.setTag(tag);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0x80000000);
        button.setPadding(16, 8, 16, 8);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.run();
            }
        });
        return button;
    }

    /**
     * The ad with a corner button, in a frame.
     */
    public static FrameLayout frame(Context ctx, View ad, View cornerButton) {
        FrameLayout frame = new FrameLayout(ctx);
        frame.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (cornerButton != null) {
            frame.addView(cornerButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return frame;
    }

    /**
     * Shows the ad over the activity's content, full screen or as a centred popup.
     */
    public static void overlay(Activity activity, View frame, boolean fullScreen) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int w = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : content.getWidth() * 4 / 5;
        int h = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : content.getHeight() / 2;
        content.addView(frame, new FrameLayout.LayoutParams(w > 0 ? w : ViewGroup.LayoutParams.MATCH_PARENT,
                h > 0 ? h : ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public static void remove(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
