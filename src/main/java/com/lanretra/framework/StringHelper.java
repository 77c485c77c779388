package com.lanretra.framework;

public class StringHelper {

    /**
     * Joins the parts with the separator between them, e.g. join("/", {"a", "b"}) gives "a/b".
     */
    public static String join(String separator, String[] parts) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }
}
