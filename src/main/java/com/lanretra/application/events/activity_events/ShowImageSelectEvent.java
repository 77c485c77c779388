package com.lanretra.application.events.activity_events;

import android.net.Uri;

import com.lanretra.application.data.Resource;

import java.util.ArrayList;

/**
 * Asks to show the images of one bucket for selection. selectedResources is the live selection
 * list shared with the bucket screen; imageUris are the bucket's images, newest first.
 */
public class ShowImageSelectEvent {
    public final String viewName;
    public final String bucketName;
    public final ArrayList<Resource> selectedResources;
    public final ArrayList<Uri> imageUris;

    public ShowImageSelectEvent(String viewName, String bucketName, ArrayList<Resource> selectedResources,
                                ArrayList<Uri> imageUris) {
        this.viewName = viewName;
        this.bucketName = bucketName;
        this.selectedResources = selectedResources;
        this.imageUris = imageUris;
    }
}
