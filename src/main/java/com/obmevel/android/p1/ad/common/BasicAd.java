/*
 * Base for ad classes: it holds an event listener, an Activity or Context, a log tag and a slot
 * id, and relays each ad event to the listener on the UI thread. Every callback method checks for
 * a listener, then hands an Implementable task to UiUtils.runOnUiThread with the Activity if one
 * was given, else the Context. The task checks the listener again when it runs, because the
 * listener may have been cleared or replaced meanwhile. The close event reaches the listener at
 * most once per instance, guarded by mCallbackOnClosed.
 */
package com.obmevel.android.p1.ad.common;

import android.app.Activity;
import android.content.Context;

import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.common.async.Implementable;

public class BasicAd {

    public final String INVALID_POSID = "110";

    /**
     * Log tag supplied by whichever constructor ran; it is final, so it cannot change later.
     */
    public final String TAG;

    /**
     * Target of every callback; while it is null each callback posts nothing and the event is
     * dropped.
     */
    public OnAdEventListener mOnAdEventListener;

    /**
     * The Activity constructor sets only this field and the Context constructor only mContext, so
     * one of the two stays null; callbacks use this one whenever it is set.
     */
    public Activity mActivity;

    public Context mContext;

    public String mPosId;
    /**
     * Becomes true once a close has been handled on the UI thread; nothing here resets it, so
     * later callbackOnClosed calls post tasks that do nothing.
     */
    public boolean mCallbackOnClosed = false;

    /**
     * With an Activity, callbacks go through Activity.runOnUiThread, which runs the task at once
     * when already on the UI thread and posts it otherwise.
     */
    public BasicAd(Activity activity, String logTag) {
        this.mActivity = activity;
        this.TAG = logTag;
    }

    /**
     * With a plain Context, UiUtils runs the task at once on the main thread and posts it to a
     * main-looper Handler from other threads; an Activity passed here as a Context still takes the
     * Activity path, since UiUtils tests its type.
     */
    public BasicAd(Context context, String logTag) {
        this.mContext = context;
        this.TAG = logTag;
    }

    public void setOnAdEventListener(OnAdEventListener l) {
        this.mOnAdEventListener = l;
    }

    /**
     * The lock on this instance covers only the check and the hand-off; a task posted from a
     * background thread runs later outside it, while a call made on the UI thread runs the
     * listener at once with the lock still held.
     */
    public synchronized void callbackOnAdVideoCached(final String vendor,
                                                     final String slotId) {
        if (mOnAdEventListener != null) {
            UiUtils.runOnUiThread(mActivity != null ? mActivity : mContext,
                    new Implementable("callbackOnAdVideoCached") {
                        @Override
                        public void implement() {
                            // Checked again because the listener can change between posting and
                            // running; the event goes to whichever listener is set at run time.
                            if (mOnAdEventListener != null) {
                                mOnAdEventListener.onAdVideoCached(vendor, slotId);
                            }
                        }
                    });
        }
    }

    public synchronized void callbackOnAdShowed(final String vendor,
                                                final String slotId) {
        if (mOnAdEventListener != null) {
            UiUtils.runOnUiThread(mActivity != null ? mActivity : mContext,
                    new Implementable("callbackOnAdShowed") {
                        @Override
                        public void implement() {
                            if (mOnAdEventListener != null) {
                                mOnAdEventListener.onAdShowed(vendor, slotId);
                            }
                        }
                    });
        }
    }

    /**
     * Fail. <br/></br>
     * 加载广告失败回调. <br/></br>
     *
     * @param vendor : 广告商标识 <br/></br>
     * @param slotId : 广告位ID <br/></br>
     * @param msg    : 错误信息 <br/></br>
     */
    public synchronized void callbackOnLoadFail(final String vendor,
                                                final String slotId,
                                                final String msg) {
        // vendor, slotId and msg are captured as final and reach the listener unchanged when the
        // task runs.
        if (mOnAdEventListener != null) {
            UiUtils.runOnUiThread(mActivity != null ? mActivity : mContext,
                    new Implementable("callbackOnLoadFail") {
                        @Override
                        public void implement() {
                            if (mOnAdEventListener != null) {
                                mOnAdEventListener.onLoadFail(vendor, slotId, msg);
                            }
                        }
                    });
        }
    }

    /**
     * Success. <br/></br>
     * 加载广告成功回调. <br/></br>
     *
     * @param vendor : 广告商标识 <br/></br>
     * @param slotId : 广告位ID <br/></br>
     * @param ecpm   : ecpm <br/></br>
     */
    public synchronized void callbackOnLoadSuccess(final String vendor,
                                                   final String slotId,
                                                   final String ecpm) {
        // ecpm travels as a String and is handed to the listener as given, with no parsing here.
        if (mOnAdEventListener != null) {
            UiUtils.runOnUiThread(mActivity != null ? mActivity : mContext,
                    new Implementable("callbackOnLoadSuccess") {
                        @Override
                        public void implement() {
                            if (mOnAdEventListener != null) {
                                mOnAdEventListener.onLoadSuccess(vendor, slotId, ecpm);
                            }
                        }
                    });
        }
    }

    /**
     * 设置sdk版本号
     *
     * @param vendor   : 广告商标识
     * @param version: sdk的版本号
     */
    public synchronized void callbackSetSdkVersion(final String vendor, final String version) {
        if (mOnAdEventListener != null) {
            UiUtils.runOnUiThread(mActivity != null ? mActivity : mContext,
                    new Implementable("callbackSetSdkVersion") {
                        @Override
                        public void implement() {
                            if (mOnAdEventListener != null) {
                                mOnAdEventListener.setSDKVersion(vendor, version);
                            }
                        }
                    });
        }
    }

    /**
     * toLoad 回调
     *
     * @param vendor   : 广告商标识
     * @param workType : 广告类型
     */
    public synchronized void callbackToLoad(final String vendor, final String workType) {
        if (mOnAdEventListener != null) {
            UiUtils.runOnUiThread(mActivity != null ? mActivity : mContext,
                    new Implementable("callbackToLoad") {
                        @Override
                        public void implement() {
                            if (mOnAdEventListener != null) {
                                mOnAdEventListener.toLoad(vendor, workType);
                            }
                        }
                    });
        }

    }

    /**
     * 适配广告的 不展示 调用
     */
    public synchronized void callbackOnAdNoShow(final String vendor,
                                                final String slotId,
                                                final String message) {
        if (mOnAdEventListener != null) {
            UiUtils.runOnUiThread(mActivity != null ? mActivity : mContext,
                    new Implementable("callbackOnAdNoShow") {
                        @Override
                        public void implement() {
                            if (mOnAdEventListener != null) {
                                mOnAdEventListener.onAdNoShow(vendor, slotId, message);
                            }
                        }
                    });
        }
    }


    /**
     * Error. <br/></br>
     * 广告内部错误回调。<br/>
     *
     * @param e : 错误信息 <br/></br>
     */
    public synchronized void callbackOnError(final Exception e) {
        // The exception object itself reaches the listener on the UI thread, not a message built
        // from it.
        if (mOnAdEventListener != null) {
            UiUtils.runOnUiThread(mActivity != null ? mActivity : mContext,
                    new Implementable("callbackOnError") {
                        @Override
                        public void implement() {
                            if (mOnAdEventListener != null) {
                                mOnAdEventListener.onError(e);
                            }
                        }
                    });
        }
    }

    /**
     * 广告商的点击回调
     */
    public synchronized void callbackOnAdClicked(final String vendor,
                                                 final String slotId) {
        if (mOnAdEventListener != null) {
            UiUtils.runOnUiThread(mActivity != null ? mActivity : mContext,
                    new Implementable("callbackOnAdClicked") {
                        @Override
                        public void implement() {
                            if (mOnAdEventListener != null) {
                                mOnAdEventListener.onAdClicked(vendor, slotId);
                            }
                        }
                    });
        }
    }

    /**
     * 所有广告通用的关闭回调
     */
    public void callbackOnClosed() {
        if (mOnAdEventListener != null) {
            UiUtils.runOnUiThread(mActivity != null ? mActivity : mContext,
                    new Implementable("callbackOnClosed") {
                        @Override
                        public void implement() {
                            // The flag is set even when the listener has become null by run time,
                            // so a close that found no listener still uses up the single close for
                            // this instance.
                            if (!mCallbackOnClosed) {
                                if (mOnAdEventListener != null) {
                                    mOnAdEventListener.onClosed();
                                }
                                mCallbackOnClosed = true;
                            }
                        }
                    });
        }
    }


    /**
     * Stores the id in mPosId; the callbacks take their slot id as an argument and do not read
     * this field.
     */
    public void setSlotId(String posId) {
        this.mPosId = posId;
    }

}
