package com.lanretra.application.events.add_card;

import com.lanretra.application.data.Resource;

import java.util.List;

/**
 * Picking photos is over; selectedImagePaths is the chosen images, in order.
 */
public class ImageSelectFinishEvent {
    public final List<Resource> selectedImagePaths;

    public ImageSelectFinishEvent(List<Resource> selectedImagePaths) {
        this.selectedImagePaths = selectedImagePaths;
    }
}
