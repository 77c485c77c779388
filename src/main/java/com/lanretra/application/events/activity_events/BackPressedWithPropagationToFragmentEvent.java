package com.lanretra.application.events.activity_events;

/**
 * Asks the activity to go back as the back key does, letting the top fragment handle it first.
 */
public class BackPressedWithPropagationToFragmentEvent {
}
