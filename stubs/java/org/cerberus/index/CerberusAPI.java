/*
 * Stand-in for the Cerberus click/motion collection library (org.cerberus), which is not
 * available: starting a collection session records a "Start" motion.
 */
package org.cerberus.index;

import android.content.Context;
import android.util.Log;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;

public class CerberusAPI {

    private final Context mContext;
    private final String mAppId;
    private final boolean mDebug;

    public CerberusAPI(Context context, String appId, boolean debug) {
        mContext = context;
        mAppId = appId;
        mDebug = debug;
    }

    public void start() {
        MotionVO motion = new MotionVO(System.currentTimeMillis(), mContext.getPackageName(), "Start", mAppId, "");
        MotionCollector.getInstance().putMotion(motion);
        if (mDebug) {
            Log.d("Cerberus", motion.toString());
        }
    }
}
