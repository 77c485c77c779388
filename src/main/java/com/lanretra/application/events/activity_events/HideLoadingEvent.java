package com.lanretra.application.events.activity_events;

/**
 * Asks the activity to hide its loading dialog.
 */
public class HideLoadingEvent {
}
