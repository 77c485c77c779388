package com.lanretra.stub.sns;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's app requests (invitations sent to friends) and its install ping.
 * Nothing leaves the machine: each request and ping is kept in memory, in order, for a reader.
 */
public class FacebookRequests {

    /** One entry per request: "recipient id (or 'picked' when the user picks in the dialog)|message". */
    public static final List<String> sent = new ArrayList<String>();
    /** Package names whose install was published. */
    public static final List<String> publishedInstalls = new ArrayList<String>();

    public static void send(String to, String message) {
        sent.add((to == null ? "picked" : to) + "|" + message);
    }

    public static void publishInstall(String packageName) {
        if (!publishedInstalls.contains(packageName)) {
            publishedInstalls.add(packageName);
        }
    }
}
