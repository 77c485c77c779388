package com.lanretra.application.events.activity_events;

/**
 * Asks to open a web page. title names the page for analytics, e.g. "42_Foo" for card 42.
 */
public class ShowWebViewEvent {
    public final String url;
    public final String title;

    public ShowWebViewEvent(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
