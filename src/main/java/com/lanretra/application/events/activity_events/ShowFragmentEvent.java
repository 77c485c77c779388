package com.lanretra.application.events.activity_events;

/**
 * Base of the events asking the activity to show a screen. ADD puts the screen on top of the
 * current one, so back returns to it.
 */
public class ShowFragmentEvent {
    public enum Type {
        ADD
    }

    public final Type type;

    public ShowFragmentEvent(Type type) {
        this.type = type;
    }
}
