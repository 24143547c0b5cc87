/*
 * Shows one native ad from the ad SDK inside views supplied by the host and reports its lifecycle
 * through the BasicAd callbacks. The host first hands over its views with setContainerView and
 * then calls load or loadCache. Both methods fetch the shared GdtNativeUnifiedADCache, register
 * this object as its listener and take whatever ad it holds. load binds a cached ad at once and
 * prefetches the next one, or, with nothing cached, requests a fresh ad that arrives later in
 * onADLoaded. A fresh ad is bound on the main thread through mHandler, and mAdData keeps the ad
 * being shown for close, onResume and the next load.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GdtNativeUnifiedAD extends BasicAd implements INativeUnifiedAD, GdtNativeUnifiedADCache.UnifiedADCacheListener {
    /**
     * Message codes for mHandler: MSG_INIT_AD carries the ad to bind in obj, and the other two
     * switch between the video view and the poster.
     */
    public static final int MSG_INIT_AD = 0;
    public static final int MSG_VIDEO_START = 1;
    public static final int MSG_IMAGE_START = 2;
    public NativeAdContainer mContainer;
    // 视频广告数据
    public MediaView mMediaView;
    // 图片广告数据
    public ImageView mImagePoster;
    public ImageView mImageLogo;
    public TextView mTextTitle;
    public TextView mTextDesc;
    public Button mDownloadButton;
    public Button mCTAButton;
    /**
     * While true, load and loadCache report a load failure at once and leave the cache untouched.
     */
    public boolean mNewUserProtect = false; //是否是新用户保护期

    /**
     * The ad currently held; load and loadCache destroy it before taking a new one, and close
     * destroys it.
     */
    public NativeUnifiedADData mAdData;

    /**
     * Created on the first load or loadCache, because the cache needs the position id that BasicAd
     * holds.
     */
    public GdtNativeUnifiedADCache unifiedADCache;

    /**
     * Bound to the main looper, so view changes run on the UI thread even when the message is sent
     * from another thread. Returning false lets the Handler's own handleMessage run as well, which
     * does nothing here.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_AD:
                    NativeUnifiedADData ad = (NativeUnifiedADData) msg.obj;

                    Log.d(TAG, String.format(Locale.getDefault(), "(pic_width,pic_height) = (%d , %d)",
                            ad.getPictureWidth(), ad.getPictureHeight()));

                    try {
                        // If binding fails, for example on pattern type 3, the error is printed
                        // and reported, after the load-success callback that was already sent.
                        bindAdToViews(ad);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackOnError(e);
                    }
                    Log.d(TAG, "eCPMLevel = " + ad.getECPMLevel() + " , videoDuration = " + ad.getVideoDuration());
                    break;
                case MSG_VIDEO_START: {
                    LOG.d(TAG, "MSG_VIDEO_START");
                    // Both views are required by setContainerView, so they are set whenever an ad
                    // has been bound.
                    mImagePoster.setVisibility(View.GONE);
                    mMediaView.setVisibility(View.VISIBLE);
                    break;
                }
                case MSG_IMAGE_START: {
                    LOG.d(TAG, "MSG_IMAGE_START");
                    mImagePoster.setVisibility(View.VISIBLE);
                    mMediaView.setVisibility(View.GONE);
                    break;
                }
            }

            return false;
        }
    });


    public GdtNativeUnifiedAD(Context ctx) {
        super(ctx, GdtNativeUnifiedAD.class.getSimpleName());
    }

    public GdtNativeUnifiedAD(Activity activity) {
        super(activity, GdtNativeUnifiedAD.class.getSimpleName());
    }

    /**
     * Built fresh on each call and passed to bindMediaView, so it is used only for video ads
     * (pattern type 2).
     */
    @Nullable
    public static VideoOption getVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(1)
                .setAutoPlayMuted(false) // 自动播放时不静音
                .setNeedCoverImage(true) // 播放前封面需要显示预览图
                .setNeedProgressBar(true) // 视频有进度条
                .setEnableDetailPage(false) // 禁用视频点击后的详情页可以使用MediaListener 的 onVideoClicked 自行处理事件
                .setEnableUserControl(false); // 禁用控制进而不能暂停、重新播放或点击视频跳转
        return builder.build();
    }

    /**
     * Types 1 and 2 fit the poster to the screen and load the logo and the poster image, while
     * type 4 clears the poster and loads only the logo. Any other type, 3 included, renders
     * nothing, and bindAdToViews then decides what happens.
     */
    private void renderAd(NativeUnifiedADData ad) {
        int patternType = ad.getAdPatternType();
        BitmapAjaxCallback posterCallback = null;
        switch (patternType) {
            case 2:
            case 1:

                mImagePoster.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams posterParams = mImagePoster.getLayoutParams();
                // Here the activity is preferred over the context, while the image loads below
                // prefer the context over the activity.
                Context ctx = mActivity == null ? mContext : mActivity;
                float screenWidth = UiUtils.getScreenWidthPx(ctx);
                // The poster width is the screen width less 20dp, both in pixels. For example,
                // 1080 pixels at density 3 gives 1080 - 60 = 1020.
                int paddingWidth = (int) (screenWidth - UiUtils.dp2px(mActivity == null ? mContext : mActivity, 20.0));
                posterParams.width = paddingWidth;

                // The height keeps the picture's proportions. For example, a 1280 by 720 picture
                // in a 1020-pixel-wide poster gives 1020 / 1280 = 0.797 and a height of 573.
                float aspectRatio = (float) posterParams.width / ad.getPictureWidth();
                posterParams.height = (int) (aspectRatio * (ad.getPictureHeight()));
                LOG.d(TAG, "mImagePoster=" + ad.getImgUrl() + ",ad=" + ad.getPictureWidth() + "," + ad.getPictureHeight());
                new BitmapAjaxCallback() {

                    @Override
                    public void callback(String url, ImageView iv, Bitmap bm,
                                         AjaxStatus status) {
                        // A bitmap is only applied while the target view is visible, so a poster
                        // hidden for video is not overwritten; the logo view may be absent.
                        if (iv != null && iv.getVisibility() == View.VISIBLE) {
                            iv.setImageBitmap(bm);
                        }
                    }
                }.url(ad.getIconUrl())
                        .memCache(false)
                        .fileCache(true)
                        .imageView(mImageLogo)
                        .async(mContext == null ? mActivity : mContext);
                // No null check is needed here, because setContainerView always supplies the
                // poster. For type 2, bindAdToViews posts MSG_VIDEO_START, which hides the poster,
                // so a bitmap that arrives after that is dropped.
                posterCallback = new BitmapAjaxCallback() {

                    @Override
                    public void callback(String url, ImageView iv, Bitmap bm,
                                         AjaxStatus status) {
                        if (iv.getVisibility() == View.VISIBLE) {
                            iv.setImageBitmap(bm);
                        }
                    }
                }
                        .url(ad.getImgUrl())
                        .memCache(false)
                        .fileCache(true)
                        .imageView(mImagePoster);
                posterCallback.async(mContext == null ? mActivity : mContext);
                if (mTextTitle != null) mTextTitle.setText(ad.getTitle());
                if (mTextDesc != null) mTextDesc.setText(ad.getDesc());
                break;
            case 4:
                // Type 4 shows no poster image, so any bitmap left from an earlier ad is removed.
                mImagePoster.setImageBitmap(null);
                new BitmapAjaxCallback()
                        .targetWidth(0)
                        .fallback(0)
                        .url(ad.getIconUrl())
                        .memCache(false)
                        .fileCache(true)
                        .imageView(mImageLogo)
                        .async(mContext == null ? mActivity : mContext);
                if (mTextTitle != null) mTextTitle.setText(ad.getTitle());
                if (mTextDesc != null) mTextDesc.setText(ad.getDesc());
                break;
        }

    }

    /**
     * Each view is checked because the logo, title and description are optional in
     * setContainerView. Only content is cleared; visibility stays as it was.
     */
    private void clearViews() {
        if (mImagePoster != null) {
            mImagePoster.setImageBitmap(null);
        }
        if (mImageLogo != null) {
            mImageLogo.setImageBitmap(null);
        }
        if (mTextTitle != null) {
            mTextTitle.setText("");
        }
        if (mTextDesc != null) {
            mTextDesc.setText("");
        }
    }

    /**
     * Called on the main thread from mHandler for fresh ads and on the caller's thread from load
     * for cached ads. The steps run in this order: render the content, register the clickable
     * views and bind the ad to the container, set up video or image, then the event listener, the
     * action label and the CTA button. The container is shown last.
     */
    private void bindAdToViews(NativeUnifiedADData ad) throws Exception {
        renderAd(ad);

        // 可点击的视图
        List<View> clickableViews = new ArrayList<>();
        // 可点击的视图的二级容器，如果没用可以传null
        List<View> customClickableViews = new ArrayList<>();
        // Added even when the host supplied no download button, so the list can hold null.
        clickableViews.add(mDownloadButton);
        // For types 1 and 4 the poster is also clickable, for type 2 only the download button.
        // Type 3 throws before the ad is bound to the container.
        if (ad.getAdPatternType() == 1
                || ad.getAdPatternType() == 4) {
            clickableViews.add(mImagePoster);
        } else {
            if (ad.getAdPatternType() == 3) {
                throw new Exception("has not AdPatternType = NATIVE_3IMAGE");
            }
        }
        ad.bindAdToView(mContext == null ? mActivity : mContext, mContainer, null, clickableViews, customClickableViews);
        if (ad.getAdPatternType() == 2) {

            // Posted rather than run directly, so the visibility change also reaches the main
            // thread when load binds a cached ad.
            mHandler.sendEmptyMessage(MSG_VIDEO_START);

            // The media listener only logs. Playback behavior comes from getVideoOption.
            ad.bindMediaView(mMediaView, getVideoOption(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    Log.d(TAG, "onVideoInit: ");
                }

                @Override
                public void onVideoLoading() {
                    Log.d(TAG, "onVideoLoading: ");
                }

                @Override
                public void onVideoReady() {
                    Log.d(TAG, "onVideoReady");
                }

                @Override
                public void onVideoStart() {
                    Log.d(TAG, "onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    Log.d(TAG, "onVideoPause: ");
                }

                @Override
                public void onVideoResume() {
                    Log.d(TAG, "onVideoResume: ");
                }

                @Override
                public void onVideoCompleted() {
                    Log.d(TAG, "onVideoCompleted: ");
                }

                @Override
                public void onVideoLoaded(int duration) {
                    Log.d(TAG, "onVideoLoaded: ");
                }

                @Override
                public void onVideoError(AdError error) {
                    Log.d(TAG, "onVideoError: ");
                }

                @Override
                public void onVideoClicked() {
                    Log.d(TAG, "onVideoClicked");
                }

                @Override
                public void onVideoStop() {
                    Log.d(TAG, "onVideoStop");
                }
            });
        } else if (ad.getAdPatternType() == 1
                || ad.getAdPatternType() == 4) {
            mHandler.sendEmptyMessage(MSG_IMAGE_START);
            clickableViews.add(mImagePoster);
        }
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADClicked() {
                Log.d(TAG, "onADClicked:  clickUrl: " + NativeUnifiedADData.ext.get("clickUrl"));
                // Click and exposure are reported with the ad's position id through the BasicAd
                // callbacks.
                callbackOnAdClicked("GDT", mPosId);
            }

            @Override
            public void onADError(AdError error) {
                Log.d(TAG, "onADError error code :" + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
                // SDK errors are passed on as exceptions whose message is "code:message".
                callbackOnError(new Exception(error.getErrorCode() + ":" + error.getErrorMsg()));
            }

            @Override
            public void onADExposed() {
                callbackOnAdShowed("GDT", mPosId);
                Log.d(TAG, "onADExposed: ");
            }

            @Override
            public void onADStatusChanged() {
                // The SDK reports status changes here, for example download progress, so the
                // button label stays current.
                updateAdAction(mDownloadButton, ad);
            }
        });
        // Sets the first label before any status change arrives.
        updateAdAction(mDownloadButton, ad);

        List<View> ctaViews = new ArrayList<>();
        // ctaViews can hold null when the host supplied no CTA button.
        ctaViews.add(mCTAButton);
        ad.bindCTAViews(ctaViews);
        String ctaText = ad.getCTAText();
        // With no CTA text, the CTA button is hidden but keeps its layout space, and the download
        // button is colored green instead.
        if (TextUtils.isEmpty(ctaText)) {
            if (mCTAButton != null) mCTAButton.setVisibility(View.INVISIBLE);
            if (mDownloadButton != null) mDownloadButton.setBackgroundColor(Color.GREEN);
        } else if (mCTAButton != null) {
            mCTAButton.setText(ctaText);
            mCTAButton.setVisibility(View.VISIBLE);
        }

        mContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Non-app ads always show "浏览". For app ads, the SDK status codes map to labels, where 4 shows
     * the download percent, for example "42%". Unknown codes fall back to "浏览". Without a
     * button, which the host may leave out, nothing is labelled.
     */
    public void updateAdAction(Button button, NativeUnifiedADData ad) {
        if (button == null) {
            return;
        }
        if (!ad.isAppAd()) {
            button.setText("浏览");
            return;
        }
        String buttonText = null;
        // Status 0 and 32 both show the download label.
        switch (ad.getAppStatus()) {
            case 0:
                buttonText = "下载";
                break;
            case 1:
                buttonText = "启动";
                break;
            case 4:
                buttonText = ad.getProgress() + "%";
                break;
            case 8:
                buttonText = "安装";
                break;
            case 16:
                buttonText = "下载失败，重新下载";
                break;
            case 32:
                buttonText = "下载";
                break;
        }
        if (buttonText != null) {
            button.setText(buttonText);
        } else {
            button.setText("浏览");
        }
    }

    public void close() {
        // The cache and its listener are left in place, so a later load uses the same cache again.
        clearViews();
        if (mAdData != null) {
            mAdData.destroy();
        }
    }

    @Override
    public void load(int aCount) throws Exception {
        if (mNewUserProtect) {
            callbackOnLoadFail("GDT", mPosId, "mMewUserProtect=" + mNewUserProtect);
            return;
        }
        // An invalid position id is reported as an error, not as a load failure, and nothing is
        // requested.
        if (INVALID_POSID.equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));

            return;
        }
        // The cache is one shared object for the whole process. Setting the listener replaces any
        // earlier one, so refresh results go to the last ad object that created the cache.
        if (unifiedADCache == null) {
            unifiedADCache = GdtNativeUnifiedADCache.getInstance(mContext == null ? mActivity : mContext, mPosId);
            unifiedADCache.setUnifiedADCacheListener(this);
        }
        // The previous ad is cleared from the views and destroyed before a replacement is taken,
        // so only one ad is held at a time.
        if (mAdData != null) {
            clearViews();
            mAdData.destroy();
            mAdData = null;
        }
        if (unifiedADCache != null) {
            mAdData = unifiedADCache.getAdData();
            if (mAdData != null) {
                clearViews();
                // If binding throws, for example for pattern type 3, the exception leaves load
                // before the prefetch and the success callback.
                bindAdToViews(mAdData);
                unifiedADCache.loadAd(false);

                callbackOnLoadSuccess("GDT", mPosId, String.valueOf(mAdData.getAdPatternType()));

            } else
                unifiedADCache.loadAd(true);

            callbackToLoad("GDT", mPosId);
        } else {
            LOG.d(TAG, "unifiedADCache == null");
            callbackOnError(new Exception("unifiedADCache == null"));
        }

    }

    @Override
    public void loadCache(int aCount) {
        if (mNewUserProtect) {
            callbackOnLoadFail("GDT", mPosId, "mMewUserProtect=" + mNewUserProtect);
            return;
        }
        if (INVALID_POSID.equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));

            return;
        }
        if (unifiedADCache == null) {
            unifiedADCache = GdtNativeUnifiedADCache.getInstance(mContext == null ? mActivity : mContext, mPosId);
            unifiedADCache.setUnifiedADCacheListener(this);
        }
        if (mAdData != null) {
            clearViews();
            mAdData.destroy();
            mAdData = null;
        }
        if (unifiedADCache != null) {
            mAdData = unifiedADCache.getAdData();
            if (mAdData == null) {
                unifiedADCache.loadAd(false);
            }
            callbackToLoad("GDT", mPosId);
        } else {
            LOG.d(TAG, "unifiedADCache == null");
            callbackOnError(new Exception("unifiedADCache == null"));
        }

    }


    @Override
    public void onADLoaded(NativeUnifiedADData nativeUnifiedADData) {

        LOG.d(TAG, "onADLoaded");
        if (nativeUnifiedADData != null) {
            // Kept like a cached ad, so close, resume and the next load reach it.
            mAdData = nativeUnifiedADData;
            callbackOnLoadSuccess("GDT", mPosId, String.valueOf(nativeUnifiedADData.getAdPatternType()));

            Message msg = Message.obtain();
            msg.what = MSG_INIT_AD;
            msg.obj = nativeUnifiedADData;
            mHandler.sendMessage(msg);
        } else {
            // A null ad from the cache is treated as a load failure.
            callbackOnLoadFail("GDT", mPosId, "mAdData = null");
        }
        if (unifiedADCache != null) {
            // Starts a silent prefetch for the next load. The cache's in-flight flag was already
            // cleared before this callback, so the request goes out.
            unifiedADCache.loadAd(false);
        }
    }

    @Override
    public void onNoAD(AdError error) {
        Log.d(TAG, "onNoAd error code: " + error.getErrorCode() + ", error msg: " + error.getErrorMsg());
        // Reached only for refresh requests and reported as a load failure with "code:message".
        callbackOnLoadFail("GDT", mPosId, error.getErrorCode() + ":" + error.getErrorMsg());

    }

    @Override
    public void onResume() {
        if (mAdData != null) {
            // Forwards to the held ad, which may already have been destroyed by close.
            mAdData.resume();
        }
    }


    @Override
    public void setContainerView(Map<String, View> aViewMap) throws Exception {
        // Runs before the views are replaced, so the old views are emptied.
        clearViews();

        View view = aViewMap.get(GDT_MEDIA_VIEW);
        if (view instanceof MediaView) {
            this.mMediaView = (MediaView) view;
        } else {
            throw new Exception("GDT_MEDIA_VIEW view not instanceof MediaView");
        }

        view = aViewMap.get(IMG_POSTER);
        if (view instanceof ImageView) {
            this.mImagePoster = (ImageView) view;
        } else {
            throw new Exception("IMG_POSTER view not instanceof ImageView");
        }

        view = aViewMap.get(IMG_LOGO);
        if (view instanceof ImageView) {
            this.mImageLogo = (ImageView) view;
        } else if (view != null) {
            throw new Exception("IMG_LOGO view not instanceof ImageView");
        }

        view = aViewMap.get(CONTAINER);
        if (view instanceof NativeAdContainer) {
            this.mContainer = (NativeAdContainer) view;
        } else {
            throw new Exception("CONTAINER view not instanceof NativeAdContainer");
        }


        view = aViewMap.get(TEXT_TITLE);
        if (view instanceof TextView) {
            this.mTextTitle = (TextView) view;
        } else if (view != null) {
            throw new Exception("TEXT_TITLE view not instanceof TextView");
        }

        view = aViewMap.get(TEXT_DESC);
        if (view instanceof TextView) {
            this.mTextDesc = (TextView) view;
        } else if (view != null) {
            throw new Exception("TEXT_DESC view not instanceof TextView");
        }

        view = aViewMap.get(BTN_DOWNLOAD);
        if (view instanceof Button) {
            this.mDownloadButton = (Button) view;
        } else if (view != null) {
            throw new Exception("BTN_DOWNLOAD view not instanceof Button");
        }

        view = aViewMap.get(BTN_CTA);
        if (view instanceof Button) {
            this.mCTAButton = (Button) view;
        } else if (view != null) {
            throw new Exception("BTN_CTA view not instanceof Button");
        }
    }

    @Override
    public void setNewUserProtect(boolean aFlag) {
        mNewUserProtect = aFlag;
    }
}
