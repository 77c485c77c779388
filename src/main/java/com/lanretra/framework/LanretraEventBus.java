package com.lanretra.framework;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. Posting is allowed from any thread; postAsync and postDelayed hand the
 * event to the main thread first, so subscribers run there after the current work is done.
 */
public class LanretraEventBus extends Bus {

    private static final LanretraEventBus sInstance = new LanretraEventBus();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private LanretraEventBus() {
        super(ThreadEnforcer.ANY);
    }

    public static LanretraEventBus getInstance() {
        return sInstance;
    }

    public void postAsync(Object event) {
        postDelayed(event, 0);
    }

    public void postDelayed(final Object event, long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        }, delayMillis);
    }
}
