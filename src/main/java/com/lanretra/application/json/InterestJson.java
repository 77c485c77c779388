package com.lanretra.application.json;

/**
 * An interest. title_in_language is its title in the asked language, when the server has one.
 */
public class InterestJson {
    public int id;
    public String title;
    public String title_in_language;

    /**
     * The title in the asked language, or the plain title when there is none.
     */
    public String getTitle() {
        if (title_in_language != null && title_in_language.length() > 0) {
            return title_in_language;
        }
        return title;
    }
}
