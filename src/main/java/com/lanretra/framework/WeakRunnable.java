package com.lanretra.framework;

import java.lang.ref.WeakReference;

/**
 * A Runnable that holds its target weakly, so a delayed run does not keep a view or screen alive.
 * run(T) is called only while the target still exists.
 */
public abstract class WeakRunnable<T> implements Runnable {

    private final WeakReference<T> mTarget;

    public WeakRunnable(T target) {
        mTarget = new WeakReference<T>(target);
    }

    @Override
    public final void run() {
        T target = mTarget.get();
        if (target != null) {
            run(target);
        }
    }

    public abstract void run(T target);
}
