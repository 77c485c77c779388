package com.lanretra.application.events.activity_events;

/**
 * Asks the activity to go back without asking the top fragment: pop the back stack, or finish.
 */
public class BackPressedWithoutPropagationToFragmentEvent {
}
