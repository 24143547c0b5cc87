/*
 * Stand-in for the GDT ad SDK (not the real SDK): only what the ad plugin calls. The native
 * unified ad's data is a placeholder: a title, a description, a CTA text and an image ("Ad" on a
 * solid colour) written once to the cache directory and named by a file URL.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.ad.AdPlaceholder;

public class NativeUnifiedAD {
    /**
     * Test switch: the pattern type every ad reports (1: one image, 3: three images).
     */
    public static volatile int sPatternType = 1;
    private final Context context;
    private final NativeADUnifiedListener listener;
    private int loads;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Empty in this stub, as is setVideoADContainerRender; the real SDK applies both to the video
     * ads it loads.
     */
    public void setVideoPlayPolicy(int policy) {
    }

    public void setVideoADContainerRender(int render) {
    }

    public void loadData(final int count) {
        AdPlaceholder.post(() -> {
            if (GDTADManager.sNoFill) {
                listener.onNoAD(AdError.noFill());
                return;
            }
            String url = imageUrl(context);
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) {
                ads.add(new Data(++loads, url));
            }
            listener.onADLoaded(ads);
        });
    }

    static String imageUrl(Context context) {
        File file = new File(context.getCacheDir(), "gdt_standin_ad.png");
        if (!file.exists()) {
            Bitmap bm = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            canvas.drawColor(AdPlaceholder.GDT_COLOR);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(120);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("Ad", 320, 220, paint);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception ignored) {
            }
        }
        return file.toURI().toString();
    }

    /**
     * One ad: image pattern, clicks on the bound views, exposure once its container is on screen.
     */
    public static class Data implements NativeUnifiedADData {
        public final int number;
        public final String url;
        public NativeADEventListener eventListener;
        public boolean destroyed;
        public int resumed;

        Data(int number, String url) {
            this.number = number;
            this.url = url;
        }

        /**
         * The picture size is fixed at 640 by 360, the size imageUrl draws, rather than each real
         * ad image's size.
         */
        @Override
        public int getPictureWidth() {
            return 640;
        }

        @Override
        public int getPictureHeight() {
            return 360;
        }

        /**
         * Always an empty string here, and getVideoDuration always 0, while the real SDK reports
         * these per ad.
         */
        @Override
        public String getECPMLevel() {
            return "";
        }

        @Override
        public int getVideoDuration() {
            return 0;
        }

        @Override
        public int getAdPatternType() {
            return sPatternType;
        }

        @Override
        public String getImgUrl() {
            return url;
        }

        @Override
        public String getIconUrl() {
            return url;
        }

        @Override
        public String getTitle() {
            return "Ad title " + number;
        }

        @Override
        public String getDesc() {
            return "Ad description " + number;
        }

        @Override
        public String getCTAText() {
            return "Open";
        }

        @Override
        public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews, List<View> customClickViews) {
            bindClicks(clickViews);
            bindClicks(customClickViews);
            if (container.isAttachedToWindow()) AdPlaceholder.post(this::exposed);
            else AdPlaceholder.onShown(container, this::exposed);
        }

        void bindClicks(List<View> views) {
            if (views == null) return;
            for (View v : views) {
                if (v != null) v.setOnClickListener(view -> {
                    if (!destroyed && eventListener != null) eventListener.onADClicked();
                });
            }
        }

        void exposed() {
            if (!destroyed && eventListener != null) eventListener.onADExposed();
        }

        /**
         * Does nothing in this stub, so no video plays and the media listener is never called; the
         * real SDK binds its video into the MediaView.
         */
        @Override
        public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        }

        @Override
        public void setNativeAdEventListener(NativeADEventListener listener) {
            eventListener = listener;
        }

        @Override
        public void bindCTAViews(List<View> ctaViews) {
            bindClicks(ctaViews);
        }

        /**
         * Every ad here is a non-app ad, with status and progress fixed at 0.
         */
        @Override
        public boolean isAppAd() {
            return false;
        }

        @Override
        public int getAppStatus() {
            return 0;
        }

        @Override
        public int getProgress() {
            return 0;
        }

        @Override
        public void destroy() {
            destroyed = true;
        }

        @Override
        public void resume() {
            resumed++;
        }
    }
}
