/*
 * Holds one name/value pair for display, with getName turning underscore-joined keys into
 * title-cased words.
 */
package com.quadario.mwrecharge.models;

public class Bill {

    String name;
    String value;

    public Bill(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Capitalizes the first non-whitespace character at the start and after any whitespace,
     * lowercases the rest and keeps whitespace as is, so "WATER  bill" becomes "Water  Bill". Null
     * input returns null.
     */
    public static String toTitleCase(String input) {
        if (input == null) {
            return null;
        }

        StringBuilder titleCase = new StringBuilder(input);
        boolean nextTitleCase = true;

        for (int i = 0, len = titleCase.length(); i < len; i++) {
            char c = titleCase.charAt(i);

            if (nextTitleCase) {
                if (!Character.isWhitespace(c)) {
                    titleCase.setCharAt(i, Character.toTitleCase(c));
                    nextTitleCase = false;
                }

            } else {
                if (Character.isWhitespace(c)) {
                    nextTitleCase = true;
                } else {
                    titleCase.setCharAt(i, Character.toLowerCase(c));
                }
            }
        }
        return titleCase.toString();
    }

    public String getName() {
        // Underscores become spaces before title-casing; name must not be null.
        return toTitleCase(name.replace("_", " "));
    }

    public String getValue() {
        return value;
    }
}
