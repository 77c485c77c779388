/*
 * Stand-in for the Cerberus click/motion collection library (org.cerberus), which is not
 * available: one recorded user motion.
 */
package org.cerberus.scenario;

/**
 * One user motion: when, on which screen class, what kind ("Click", "TextClick", "ListClick",
 * "BackButton", ...), its text or list position, and the resource name of the view.
 */
public class MotionVO {

    public final long time;
    public final String screen;
    public final String type;
    public final String value;
    public final String resourceName;

    public MotionVO(long time, String screen, String type, String value, String resourceName) {
        this.time = time;
        this.screen = screen;
        this.type = type;
        this.value = value;
        this.resourceName = resourceName;
    }

    @Override
    public String toString() {
        return type + " " + screen + " " + value + " " + resourceName;
    }
}
