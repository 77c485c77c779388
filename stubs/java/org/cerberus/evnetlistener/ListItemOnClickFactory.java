/*
 * Stand-in for the Cerberus click/motion collection library (org.cerberus), which is not
 * available: click listeners that record the click as a motion and pass it on.
 */
package org.cerberus.evnetlistener;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;

public class ListItemOnClickFactory {

    /**
     * For the view of a list item: records a "ListClick" motion with the position, named after
     * the list's resource id.
     */
    public static View.OnClickListener newInstance(final View.OnClickListener listener, final int position,
            final ViewGroup parent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record(listener, "ListClick", String.valueOf(position), parent);
                listener.onClick(v);
            }
        };
    }

    /**
     * Records a "Click" motion named after the clicked view's resource id.
     */
    public static View.OnClickListener newInstanceClickScanner(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record(listener, "Click", "", v);
                listener.onClick(v);
            }
        };
    }

    /**
     * The name is "" for a view without a resource id.
     */
    private static void record(View.OnClickListener listener, String type, String value, View named) {
        String name;
        try {
            name = named.getResources().getResourceEntryName(named.getId());
        } catch (Resources.NotFoundException e) {
            name = "";
        }
        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                listener.getClass().getName(), type, value, name));
    }
}
