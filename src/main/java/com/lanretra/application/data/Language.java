package com.lanretra.application.data;

/**
 * A language the app offers: its code (e.g. "en") and its name as shown to the user.
 */
public class Language {
    public final String mCode;
    public final String mName;

    public Language(String code, String name) {
        mCode = code;
        mName = name;
    }
}
