package com.lanretra.application.home.interest;

/**
 * A page of the home interest header was tapped.
 */
public class HomeInterestHeaderClickEvent {
    public final int position;

    public HomeInterestHeaderClickEvent(int position) {
        this.position = position;
    }
}
