package com.lanretra.application.events.add_card;

import com.lanretra.application.data.Resource;

import java.util.List;

/**
 * Picking photos is over; selectedResources is the chosen images, in order.
 */
public class ImageSelectFinishEvent {
    public final List<Resource> selectedResources;

    public ImageSelectFinishEvent(List<Resource> selectedResources) {
        this.selectedResources = selectedResources;
    }
}
