package com.obvovan.cys.photo.activity.impl;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.photo.detail.PathWrapper;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the process lifecycle: when the app comes back to the foreground after going to the
 * background, it posts a PathWrapper so that the screen on top opens the lock screen.
 */
public class LifeCycleChecker implements LifecycleEventObserver {
    public boolean inBackground;

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_STOP) {
            // The stop marks the app as gone to the background.
            inBackground = true;
        } else if (event == Lifecycle.Event.ON_START && inBackground) {
            inBackground = false;
            EventBus.getDefault().post(new PathWrapper("bgSwitch"));
        }
    }
}
