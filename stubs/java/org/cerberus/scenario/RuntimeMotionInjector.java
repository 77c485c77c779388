/*
 * Stand-in for the Cerberus click/motion collection library (org.cerberus), which is not
 * available: records that a screen's view tree was handed over for motion collection.
 */
package org.cerberus.scenario;

import android.app.Activity;
import android.widget.FrameLayout;

import org.cerberus.event.collection.MotionCollector;

public class RuntimeMotionInjector {

    /**
     * Records a "ScreenStart" motion for the activity; its clicks are recorded by the listeners.
     */
    public static void injectEvent(FrameLayout rootView, Activity activity) {
        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                activity.getClass().getName(), "ScreenStart", "", ""));
    }
}
