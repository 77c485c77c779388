package com.lanretra.application.events.add_card;

import com.lanretra.application.data.Resource;

import java.util.List;

/**
 * The image grid went back to the bucket list with this selection.
 */
public class BackToImageBucketEvent {
    public final List<Resource> selectedResources;

    public BackToImageBucketEvent(List<Resource> selectedResources) {
        this.selectedResources = selectedResources;
    }
}
