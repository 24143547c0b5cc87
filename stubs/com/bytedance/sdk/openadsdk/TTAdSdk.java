/*
 * Stand-in for the CSJ ad SDK (not the real SDK): only what the ad plugin calls. Each request is
 * answered on the main looper with a placeholder ad (a solid colour view with the word "Ad") and
 * the callbacks a fill brings; a test may set sNoFill to have every request answer no-fill.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import standin.ad.AdPlaceholder;

public class TTAdSdk {
    public static final int NO_FILL = 20001;
    public static final long PLAY_MS = 5000;
    /**
     * Test switch: while true, every load answers with onError(NO_FILL, ...).
     */
    public static volatile boolean sNoFill = false;
    public static volatile TTAdConfig sConfig;
    private static final Manager MANAGER = new Manager();

    public static TTAdManager init(Context context, TTAdConfig config) {
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            return null;
        }
        sConfig = config;
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    static class Manager implements TTAdManager {
        /**
         * getSDKVersion gives a fixed string in this stub, while the SDK reports its own build
         * version.
         */
        @Override
        public String getSDKVersion() {
            return "3.x-standin";
        }

        @Override
        public TTAdNative createAdNative(Context context) {
            return new Native(context);
        }
    }

    static class Native implements TTAdNative {
        final Context ctx;

        Native(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * The timeout argument is ignored and onTimeout is never called here, while the SDK calls
         * onTimeout when the splash load runs past it.
         */
        @Override
        public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
            AdPlaceholder.post(() -> {
                if (sNoFill) listener.onError(NO_FILL, "no fill");
                else listener.onSplashAdLoad(new Splash(ctx));
            });
        }

        @Override
        public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            loadExpress(adSlot, listener, false);
        }

        @Override
        public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            loadExpress(adSlot, listener, true);
        }

        @Override
        public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            loadExpress(adSlot, listener, false);
        }

        void loadExpress(final AdSlot slot, final NativeExpressAdListener listener, final boolean popup) {
            AdPlaceholder.post(() -> {
                if (sNoFill) {
                    listener.onError(NO_FILL, "no fill");
                    return;
                }
                int count = Math.max(1, slot.getAdCount());
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new Express(ctx, slot, popup, count > 1 ? "Ad " + (i + 1) : "Ad"));
                }
                listener.onNativeExpressAdLoad(ads);
            });
        }

        @Override
        public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
            AdPlaceholder.post(() -> {
                if (sNoFill) {
                    listener.onError(NO_FILL, "no fill");
                    return;
                }
                listener.onFullScreenVideoAdLoad(new Video(adSlot));
                listener.onFullScreenVideoCached();
            });
        }

        @Override
        public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
            AdPlaceholder.post(() -> {
                if (sNoFill) {
                    listener.onError(NO_FILL, "no fill");
                    return;
                }
                listener.onRewardVideoAdLoad(new Video(adSlot));
                listener.onRewardVideoCached();
            });
        }
    }

    /**
     * Shown when on screen; a click on the ad, the skip button, or the end of its time.
     */
    static class Splash implements TTSplashAd {
        final Context ctx;
        AdInteractionListener listener;
        View view;
        boolean ended;

        Splash(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * Fixed at 3 here, as in Express and Video, while the SDK returns the interaction type of
         * the ad it loaded.
         */
        @Override
        public int getInteractionType() {
            return 3;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        /**
         * The download listener is dropped, so no download callbacks come from this stub; the SDK
         * reports download progress through it.
         */
        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public View getSplashView() {
            if (view == null) {
                View ad = AdPlaceholder.view(ctx, AdPlaceholder.CSJ_COLOR, "Ad", () -> {
                    if (listener != null) listener.onAdShow(view, 3);
                    AdPlaceholder.postDelayed(() -> end(false), PLAY_MS);
                }, () -> {
                    if (listener != null) listener.onAdClicked(view, 3);
                });
                view = AdPlaceholder.frame(ctx, ad, AdPlaceholder.corner(ctx, "Skip", AdPlaceholder.TAG_SKIP, () -> end(true)));
            }
            return view;
        }

        void end(boolean skipped) {
            if (ended) return;
            ended = true;
            AdPlaceholder.remove(view);
            if (listener == null) return;
            if (skipped) listener.onAdSkip();
            else listener.onAdTimeOver();
        }
    }

    /**
     * Banner, native or interstitial express ad. Its close button asks the dislike callback, or
     * for the interstitial popup dismisses it.
     */
    static class Express implements TTNativeExpressAd {
        final Context ctx;
        final AdSlot slot;
        final boolean popup;
        final String text;
        ExpressAdInteractionListener listener;
        TTAdDislike.DislikeInteractionCallback dislike;
        View view;
        boolean destroyed;
        int slideIntervalMs;

        Express(Context ctx, AdSlot slot, boolean popup, String text) {
            this.ctx = ctx;
            this.slot = slot;
            this.popup = popup;
            this.text = text;
        }

        @Override
        public void destroy() {
            destroyed = true;
            AdPlaceholder.remove(view);
        }

        /**
         * The interval is stored but nothing rotates here, while the SDK's banner carousels at
         * this interval.
         */
        @Override
        public void setSlideIntervalTime(int intervalMs) {
            slideIntervalMs = intervalMs;
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            this.dislike = callback;
        }

        @Override
        public int getInteractionType() {
            return 3;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        /**
         * Only onRenderSuccess is ever sent here, never onRenderFail, with the slot's accepted
         * express size; the SDK can report a failed render.
         */
        @Override
        public void render() {
            AdPlaceholder.post(() -> {
                if (!destroyed && listener != null) {
                    listener.onRenderSuccess(getExpressAdView(), slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
                }
            });
        }

        @Override
        public void showInteractionExpressAd(Activity activity) {
            AdPlaceholder.remove(getExpressAdView());
            AdPlaceholder.overlay(activity, getExpressAdView(), false);
        }

        @Override
        public View getExpressAdView() {
            if (view == null) {
                View ad = AdPlaceholder.view(ctx, AdPlaceholder.CSJ_COLOR, text, () -> {
                    if (listener != null) listener.onAdShow(view, 3);
                }, () -> {
                    if (listener != null) listener.onAdClicked(view, 3);
                });
                view = AdPlaceholder.frame(ctx, ad, AdPlaceholder.corner(ctx, "×", AdPlaceholder.TAG_CLOSE, this::close));
            }
            return view;
        }

        /**
         * The close button calls onSelected at once in this stub; the SDK first shows its dislike
         * dialog and reports the user's choice.
         */
        void close() {
            if (popup) {
                AdPlaceholder.remove(view);
                if (listener instanceof AdInteractionListener) ((AdInteractionListener) listener).onAdDismiss();
            } else if (dislike != null) {
                dislike.onSelected(0, "close");
            }
        }
    }

    /**
     * Full-screen or reward video: plays PLAY_MS over the activity in the slot's orientation, then
     * completes (and verifies the reward); the close button closes it.
     */
    static class Video implements TTFullScreenVideoAd, TTRewardVideoAd {
        final AdSlot slot;
        FullScreenVideoAdInteractionListener fullScreenListener;
        RewardAdInteractionListener rewardListener;
        View view;

        Video(AdSlot slot) {
            this.slot = slot;
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            fullScreenListener = listener;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            rewardListener = listener;
        }

        @Override
        public int getInteractionType() {
            return 3;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
            show(activity);
        }

        @Override
        public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
            show(activity);
        }

        void show(Activity activity) {
            activity.setRequestedOrientation(slot.getOrientation() == TTAdConstant.HORIZONTAL
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            View ad = AdPlaceholder.view(activity, AdPlaceholder.CSJ_COLOR, "Ad", () -> {
                if (fullScreenListener != null) fullScreenListener.onAdShow();
                if (rewardListener != null) rewardListener.onAdShow();
                AdPlaceholder.postDelayed(this::complete, PLAY_MS);
            }, () -> {
                if (fullScreenListener != null) fullScreenListener.onAdVideoBarClick();
                if (rewardListener != null) rewardListener.onAdVideoBarClick();
            });
            view = AdPlaceholder.frame(activity, ad, AdPlaceholder.corner(activity, "×", AdPlaceholder.TAG_CLOSE, this::close));
            AdPlaceholder.overlay(activity, view, true);
        }

        /**
         * The reward is always verified as true with the slot's amount and name, and
         * onSkippedVideo and onVideoError never fire here; the SDK can report a failed
         * verification.
         */
        void complete() {
            if (view == null || view.getParent() == null) return;
            if (fullScreenListener != null) fullScreenListener.onVideoComplete();
            if (rewardListener != null) {
                rewardListener.onVideoComplete();
                rewardListener.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName());
            }
        }

        void close() {
            AdPlaceholder.remove(view);
            if (fullScreenListener != null) fullScreenListener.onAdClose();
            if (rewardListener != null) rewardListener.onAdClose();
        }
    }
}
