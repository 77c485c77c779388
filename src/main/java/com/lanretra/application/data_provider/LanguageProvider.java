package com.lanretra.application.data_provider;

import com.lanretra.application.data.Language;

import java.util.LinkedHashMap;

/**
 * The languages cards can be written in, by code. Names are shown in their own language.
 */
public class LanguageProvider {

    private static final String[][] LANGUAGES = {
            {"en", "English"},
            {"ko", "한국어"},
            {"ja", "日本語"},
            {"zh", "中文"},
            {"es", "Español"},
            {"fr", "Français"},
            {"de", "Deutsch"},
            {"it", "Italiano"},
            {"pt", "Português"},
            {"ru", "Русский"},
            {"id", "Bahasa Indonesia"},
            {"th", "ไทย"},
            {"vi", "Tiếng Việt"},
            {"tr", "Türkçe"},
            {"ar", "العربية"}
    };

    private static LanguageProvider sInstance;

    private final LinkedHashMap<String, Language> mLanguages = new LinkedHashMap<String, Language>();

    private LanguageProvider() {
        for (String[] language : LANGUAGES) {
            mLanguages.put(language[0], new Language(language[0], language[1]));
        }
    }

    public static synchronized LanguageProvider getInstance() {
        if (sInstance == null) {
            sInstance = new LanguageProvider();
        }
        return sInstance;
    }

    /**
     * @return the language with this code, or null when the code is null or not offered.
     */
    public Language getLanguage(String code) {
        return mLanguages.get(code);
    }
}
