/*
 * Stand-in for the Cerberus click/motion collection library (org.cerberus), which is not
 * available: finds the Resources of what the caller has at hand.
 */
package org.cerberus.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;

public class ClassCastUtil {

    /**
     * The Resources of a support Fragment, a Context or a View.
     */
    public static Resources getResource(Object owner) {
        if (owner instanceof Fragment) {
            return ((Fragment) owner).getResources();
        } else if (owner instanceof View) {
            return ((View) owner).getResources();
        }
        return ((Context) owner).getResources();
    }
}
