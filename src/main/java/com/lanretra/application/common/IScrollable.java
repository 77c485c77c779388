package com.lanretra.application.common;

/**
 * A screen whose content can be scrolled back to its top, e.g. when its tab is tapped again.
 */
public interface IScrollable {

    void scrollToTop();
}
