package com.lanretra.application.common;

/**
 * Facts of this build that do not need a Context, such as where the app is shared from.
 */
public class BuildHelper {

    static final String PACKAGE_NAME = "com.lanretra.android";

    private static final BuildHelper sInstance = new BuildHelper();

    private BuildHelper() {
    }

    public static BuildHelper getInstance() {
        return sInstance;
    }

    /**
     * The store page of this app. Invitations add their install referrer to it.
     */
    public String getShareUri() {
        return "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
    }
}
