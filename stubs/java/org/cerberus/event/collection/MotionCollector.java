/*
 * Stand-in for the Cerberus click/motion collection library (org.cerberus), which is not
 * available: keeps the motions it is given, in order, in memory.
 */
package org.cerberus.event.collection;

import org.cerberus.scenario.MotionVO;

import java.util.ArrayList;
import java.util.List;

public class MotionCollector {

    private static final MotionCollector sInstance = new MotionCollector();

    private final List<MotionVO> mMotions = new ArrayList<MotionVO>();

    public static MotionCollector getInstance() {
        return sInstance;
    }

    public synchronized void putMotion(MotionVO motion) {
        mMotions.add(motion);
    }
}
