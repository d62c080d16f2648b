/*
 * Converts between the one-letter language names "A" and "E" and the numeric codes 1 and 2, in
 * both directions.
 */
package com.norrifen.datalookup;

public class GeneralSelector {

    public static final int LANGUAGE_ARABIC_CODE = 1;
    public static final int LANGUAGE_ENGLISH_CODE = 2;
    public static final String LANGUAGE_ARABIC_NAME = "A";
    public static final String LANGUAGE_ENGLISH_NAME = "E";

    /**
     * Matching ignores case, so "e" gives 2. A null name or any other name gives null.
     */
    public static Integer getLanguage(String name) {
        if (name == null) {
            return null;
        }

        if (name.equalsIgnoreCase(LANGUAGE_ARABIC_NAME)) {
            return new Integer(LANGUAGE_ARABIC_CODE);
        } else if (name.equalsIgnoreCase(LANGUAGE_ENGLISH_NAME)) {
            return new Integer(LANGUAGE_ENGLISH_CODE);
        } else {
            return null;
        }
    }

    /**
     * Any code other than 1 or 2 gives null.
     */
    public static String getLanguage(int lang) {
        if (lang == LANGUAGE_ARABIC_CODE) {
            return LANGUAGE_ARABIC_NAME;
        } else if (lang == LANGUAGE_ENGLISH_CODE) {
            return LANGUAGE_ENGLISH_NAME;
        } else {
            return null;
        }
    }

}
