package com.lanretra.application.events.friends;

/**
 * The user asked to invite Facebook friends.
 */
public class InviteFacebookFriendEvent {
}
